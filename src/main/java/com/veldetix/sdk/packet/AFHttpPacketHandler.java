/*
 * Android Handler that receives packet phase messages, maps the what field back to a PhaseEnum and
 * calls onFinish for FINISHED; other phases are ignored.
 */
package com.veldetix.sdk.packet;

import android.os.Handler;
import android.os.Message;

import com.veldetix.sdk.util.AFLogger;

public abstract class AFHttpPacketHandler<PacketType extends AFHttpPacket> extends Handler {

  
  @Override
  public void handleMessage(Message msg) {
    super.handleMessage(msg);
    
    AFHttpPacket.Phase.PhaseEnum phase = AFHttpPacket.Phase.PhaseEnum.INITIATED;
    try {
      // An ordinal outside PhaseEnum is logged and the message is dropped.
      phase = AFHttpPacket.Phase.PhaseEnum.values()[msg.what];
    } 
    catch (Exception e) {
      AFLogger.e(this, "[Unknown Phase Ordinal] " + msg.what + " - " + msg.obj);
      return;
    }
    
    // Unchecked: a handler must only be registered on packets of its PacketType.
    @SuppressWarnings("unchecked")
    PacketType packet = (PacketType)msg.obj;
    
    switch(phase) {
      case FINISHED:
        onFinish(packet);
        break;
      default:
        break;
    }
    
  }
  

  /**
   * Runs on this Handler's thread once the packet posts its FINISHED phase.
   */
  public abstract void onFinish(PacketType packet);
   
  
}
