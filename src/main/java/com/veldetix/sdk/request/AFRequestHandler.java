/*
 * Android Handler that turns the phase messages posted by RequestPhase back into callbacks: the
 * message's what field holds a RequestPhaseEnum ordinal and obj holds the request, and only
 * FINISHED reaches onFinish.
 */
package com.veldetix.sdk.request;

import android.os.Handler;
import android.os.Message;

import com.veldetix.sdk.util.AFLogger;

@SuppressWarnings("rawtypes")
public abstract class AFRequestHandler<RequestT extends AFRequest> extends Handler {
  @Override
  public void handleMessage(Message message) {
    super.handleMessage(message);
    
    RequestPhaseEnum phase = null;
    try {
      // An out-of-range ordinal is logged and the message dropped.
      phase = RequestPhaseEnum.values()[message.what];
    }catch(Exception e) {
      AFLogger.e(this, "[Unknown Phase Ordinal] " + message.what + " - " + message.obj);
      return;
    }
    
    @SuppressWarnings("unchecked")
    RequestT request = (RequestT)message.obj;
    switch(phase) {
      case FINISHED: onFinish(request); break;
    }
  }

  public abstract void onFinish(RequestT request);
}
