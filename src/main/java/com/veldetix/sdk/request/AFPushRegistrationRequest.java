/*
 * Starts push registration without blocking: start queues a packet on the shared processor, and
 * PushRegistrationPacketHandler later records errors, schedules retries and finishes this request.
 */
package com.veldetix.sdk.request;

import com.veldetix.sdk.packet.AFHttpPacketProcessor;
import com.veldetix.sdk.packet.AFPushRegistrationPacket;

public class AFPushRegistrationRequest extends AFRequest {
  private AFPushRegistrationPacket pushRegistrationPacket = null;
  
  public AFRequestType getRequestType() {
    return AFRequestType.PUSH_REG;
  }
  
  @Override
  public void start() {
    super.start();

    pushRegistrationPacket = new AFPushRegistrationPacket();
    pushRegistrationPacket.setHttpPacketHandler(new PushRegistrationPacketHandler(this));    
    pushRegistrationPacket.setTimeout(this.getTimeout());
    
    // Unlike the blocking requests, start does not call finish here; the handler's onFinish does.
    AFHttpPacketProcessor.getInstance().addPacket(pushRegistrationPacket);
  }
}
