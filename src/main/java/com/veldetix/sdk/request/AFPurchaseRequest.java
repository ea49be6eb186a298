/*
 * Reports one purchase with its index, validated date and delay offset in one blocking call: start
 * hands these values to a new packet, processes it on the calling thread, marks an error if it
 * failed and then finishes whether or not it failed.
 */
package com.veldetix.sdk.request;

import com.veldetix.sdk.iap.AFPurchase;
import com.veldetix.sdk.packet.AFHttpPacketProcessor;
import com.veldetix.sdk.packet.AFPurchasePacket;

import java.util.Date;

public class AFPurchaseRequest extends AFRequest {
  /**
   * Null until start runs, so both getters must be called only after start.
   */
  private AFPurchasePacket packet = null;
  private AFPurchase purchase;
  private int purchaseIndex;
  private Date validPurchasedDate;
  private long delayOffset;
  
  public AFPurchaseRequest(AFPurchase purchase, int purchaseIndex, Date validPurchasedDate, long delayOffset) {
    this.purchase = purchase;
    this.purchaseIndex = purchaseIndex;
    this.validPurchasedDate = validPurchasedDate;
    this.delayOffset = delayOffset;
  }

  public AFRequestType getRequestType() {
    return AFRequestType.PURCHASE;
  }
  
  @Override
  public void start() {
    super.start();
    packet = new AFPurchasePacket(purchase, purchaseIndex, validPurchasedDate, delayOffset);
    packet.setTimeout(this.getTimeout());
    
    AFHttpPacketProcessor.getInstance().processPacket(packet);
    if (packet.isError()) {
      this.error();
    }
    
    this.finish();
  }
  
  public int getPurchaseIndex() {
    return packet.getPurchaseIndex();
  }
  
  public long getRetryTimerMilliseconds() {
    return packet.getRetryTimerMilliseconds();
  }
}
