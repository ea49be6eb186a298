package com.veldetix.sdk.packet;

import android.os.Message;

import com.veldetix.sdk.etc.AFPhase;

class AFHttpPacket$Phase extends AFPhase<AFHttpPacket, AFHttpPacket$Phase$PhaseEnum> {


  public AFHttpPacket$Phase(AFHttpPacket owner) {
    super(owner, AFHttpPacket$Phase$PhaseEnum.INITIATED);
  }

  
  @Override
  protected void onPhaseChanged(AFHttpPacket$Phase$PhaseEnum oldPhase, AFHttpPacket$Phase$PhaseEnum newPhase) {
    super.onPhaseChanged(oldPhase, newPhase);
    
    // Without a handler, the phase still changes but nobody is notified.
    AFHttpPacketHandler<?> handler = owner.httpPacketHandler;
    if(handler != null) {
      Message msg = new Message();
      msg.obj = owner;
      // The receiver maps this ordinal back with values(), so both sides must use the same enum
      // order.
      msg.what = newPhase.ordinal();
      
      handler.sendMessage(msg);
    }
  }


  public void start() {
    setPhase(AFHttpPacket$Phase$PhaseEnum.IN_PROGRESS);
  }
  public boolean isInProgress() {
    return isPhase(AFHttpPacket$Phase$PhaseEnum.IN_PROGRESS);
  }
  public void finish() {
    setPhase(AFHttpPacket$Phase$PhaseEnum.FINISHED);
  }
  public boolean isFinished() {
    return isPhase(AFHttpPacket$Phase$PhaseEnum.FINISHED);
  }
  
  
}
