/*
 * Asks for a purchase index in one blocking call: start runs a new packet through the shared
 * processor, marks any error, then finishes, and the getters read from that packet.
 */
package com.veldetix.sdk.request;

import com.veldetix.sdk.packet.AFHttpPacketProcessor;
import com.veldetix.sdk.packet.AFPurchaseIndexPacket;

public class AFPurchaseIndexRequest extends AFRequest {
  private AFPurchaseIndexPacket packet;
  
  public AFRequestType getRequestType() {
    return AFRequestType.PURCHASE_INDEX;
  }
  
  @Override
  public void start() {
    super.start();
    packet = new AFPurchaseIndexPacket();
    packet.setTimeout(this.getTimeout());
    
    AFHttpPacketProcessor.getInstance().processPacket(packet);
    if (packet.isError()) {
      this.error();
    }
    
    this.finish();
  }

  /**
   * Valid only after start has built the packet; before that the field is null.
   */
  public int getPurchaseIndex() {
    return packet.getPurchaseIndex();
  }
  
  public long getRetryTimerMilliseconds() {
    return packet.getRetryTimerMilliseconds();
  }
}
