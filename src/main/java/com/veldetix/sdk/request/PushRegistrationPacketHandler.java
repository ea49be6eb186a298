/*
 * Completes an AFPushRegistrationRequest once its packet finishes. A transport error marks the
 * request errored and schedules another registration after the default timer. A server FAIL status
 * with a non-negative retry time schedules one after that time, and every other result is only
 * logged. Each rescheduling path first raises the push manager's retry count, and all paths finish
 * the request.
 */
package com.veldetix.sdk.request;

import android.annotation.SuppressLint;

import com.veldetix.sdk.packet.AFHttpPacketHandler;
import com.veldetix.sdk.packet.AFPushRegistrationPacket;
import com.veldetix.sdk.push.AFPushManager;
import com.veldetix.sdk.push.AFPushRegistrationResult;
import com.veldetix.sdk.push.AFPushRegistrationResult.PUSH_REG_STATUS;
import com.veldetix.sdk.util.AFLogger;

@SuppressLint("HandlerLeak")
class PushRegistrationPacketHandler extends AFHttpPacketHandler<AFPushRegistrationPacket> {
  final AFPushRegistrationRequest request;

  PushRegistrationPacketHandler(AFPushRegistrationRequest request) {
    this.request = request;
  }

  @SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
  @Override
  public void onFinish(AFPushRegistrationPacket packet) {
    if (packet.isError()) {
    	request.error();  
		  AFLogger.d("PushRegistrationPacketHandler = Error + Enqueue with default timer");
		  AFPushManager.getInstance().increaseRetryCount();
		  AFPushManager.getInstance().requestRegistrationAfter(AFPushRegistrationResult.defaultTimer);
		  request.finish();
    } else {
      AFPushRegistrationResult result = packet.getAFPushRegistrationResult();
      
	    // With a negative retry time such as -1, a FAIL status falls to the log-only branch and no
	    // retry is scheduled.
	    if (result.status == PUSH_REG_STATUS.STATUS_FAIL && result.retryTimerMilliseconds >= 0) {
	      AFLogger.d("PushRegistrationPacketHandler = STATUS_FAIL + enqueue after " + result.retryTimerMilliseconds + "ms");
	      AFPushManager.getInstance().increaseRetryCount();
	      AFPushManager.getInstance().requestRegistrationAfter(result.retryTimerMilliseconds);	    
	    } else {
	      AFLogger.d("PushRegistrationPacketHandler = Else (" + result.status + ", " + result.retryTimerMilliseconds + ")");
	    }
	    
	    request.finish();
    }
  }
}
