/*
 * Base for SDK requests: each request keeps a phase (initiated, in progress, finished) and a set
 * of status flags (error, canceled), and phase changes are posted to an optional request handler.
 * Subclasses override start, call super.start first to enter the in-progress phase, and call
 * finish when done. For impression and active requests, start also arms a timeout timer. If the
 * request is still in progress when the timer fires, the timer reports a timeout, cancels the
 * request and notifies the show listener on a new thread.
 */
package com.veldetix.sdk.request;

import com.veldetix.sdk.AFException;
import com.veldetix.sdk.AFShowListener;
import com.veldetix.sdk.etc.AFExceptionCode;
import com.veldetix.sdk.etc.AFGlobal;
import com.veldetix.sdk.util.AFLogger;
import com.veldetix.sdk.util.AFTimer;
import com.veldetix.sdk.view.AFViewManager.InProgressActiveRequestHandler;
import com.veldetix.sdk.view.AFViewManager.InProgressImpressionRequestHandler;

import java.util.TimerTask;

public abstract class AFRequest {
	private RequestPhase phase = new RequestPhase(this);
	private RequestStatuses statuses = new RequestStatuses(this);
	protected AFRequestHandler<?> requestHandler = null;
	/**
	 * Zero until setTimeout is called, which raises any value below 1, negatives included, to 1.
	 */
	private long timeout = 0;
  private AFTimer timeoutTimer = null;

	public abstract AFRequestType getRequestType();

	public void start() {
		phase.start();
		startTimeoutTimer();
	}

	public void finish() {
		phase.finish();
	}

	public boolean isInProgress() {
		return phase.isInProgress();
	}

	public boolean isFinished() {
		return phase.isFinished();
	}

	/**
	 * Cancel also drops the handler, so a later finish sends it no FINISHED message.
	 */
	public void cancel() {
		statuses.cancel();
		setRequestHandler(null);
	}

	public boolean isCanceled() {
		return statuses.isCanceled();
	}

	public void error() {
		statuses.error();
	}

	public boolean isError() {
		return statuses.isError();
	}

	public void setRequestHandler(AFRequestHandler<?> requestHandler) {
		this.requestHandler = requestHandler;
	}

	public void setTimeout(long timeout) {
		this.timeout = Math.max(timeout, 1);
	}

	public long getTimeout() {
		return timeout;
	}

  public AFRequestHandler<?> getRequestHandler() {
    return requestHandler;
  }

  private void startTimeoutTimer() {
    if (getRequestType() == AFRequestType.IMPRESSION || getRequestType() == AFRequestType.ACTIVE) {
      // The timer is created once and reused if start is called again on the same request.
      if (timeoutTimer == null) {
        timeoutTimer = new AFTimer();
      }

      // The task checks isInProgress first, so a request that finished before the timeout makes
      // the task do nothing.
      timeoutTimer.start(getTimeout(), new TimerTask() {
        @Override
        public void run() {
          if (isInProgress()) {
            int eventIndex = 0;
            boolean cache = false;
            AFShowListener listener = null;
            boolean exception = false;

            if (AFRequest.this.getClass().equals(AFImpressionRequest.class)) {
              AFImpressionRequest request = (AFImpressionRequest) AFRequest.this;
              eventIndex = request.getEventIndex();
              if (request.getRequestHandler() != null) {
                listener = ((InProgressImpressionRequestHandler)request.getRequestHandler()).getShowListener();
              }
              // A cached impression skips the timeout log and exception report, but the request is
              // still canceled and the listener still notified.
              cache = request.isCache();
              exception = true;
            } else if (AFRequest.this.getClass().equals(AFActiveRequest.class)) {
              AFActiveRequest request = (AFActiveRequest) AFRequest.this;
              eventIndex = request.getImpressionRequest().getEventIndex();
              InProgressActiveRequestHandler requestHandler = ((InProgressActiveRequestHandler)request.getRequestHandler());
              if (requestHandler != null) {
                listener = requestHandler.getShowListener();
              }
              exception = true;
            }
            
            if (!cache) {
              AFLogger.e(AFRequest.this, "[Timeout] " + getTimeout());
              AFGlobal.onExceptionCaught(new AFException(AFExceptionCode.AD_TIMEOUT, getTimeout()));
            }
            AFRequest.this.cancel();
            if (listener != null && exception) {
                new Thread(new OnFinishRunnable(AFRequest.this, eventIndex, listener)).start();
            }
          }
        }
      });
    }
  }
}
