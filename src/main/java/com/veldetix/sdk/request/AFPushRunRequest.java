/*
 * Sends a push-run packet for the given token without blocking: start queues the packet, and an
 * inline handler marks this request errored if the packet failed and then finishes it, which
 * notifies any request handler.
 */
package com.veldetix.sdk.request;

import com.veldetix.sdk.packet.AFHttpPacketHandler;
import com.veldetix.sdk.packet.AFHttpPacketProcessor;
import com.veldetix.sdk.packet.AFPushRunPacket;
import com.veldetix.sdk.push.AFPushManager.AFPushToken;

public class AFPushRunRequest extends AFRequest {
  private AFPushToken pushToken = null;
  private AFPushRunPacket pushRunPacket = null;
  
  public AFPushRunRequest(AFPushToken pushToken) {
    this.pushToken = pushToken;
  }
  
  public AFRequestType getRequestType() {
    return AFRequestType.PUSH_RUN;
  }
  
  @Override
  public void start() {
    super.start();
    
    pushRunPacket = new AFPushRunPacket(pushToken);
    pushRunPacket.setTimeout(this.getTimeout());
    // The handler is attached before addPacket so that it is already set when the processor
    // completes the packet.
    pushRunPacket.setHttpPacketHandler(new AFHttpPacketHandler<AFPushRunPacket>() {
      @Override
      public void onFinish(AFPushRunPacket packet) {
        if (packet.isError()) {
          AFPushRunRequest.this.error();
        }

        AFPushRunRequest.this.finish();
      };
    });
          
    AFHttpPacketProcessor.getInstance().addPacket(pushRunPacket);
  }

}
