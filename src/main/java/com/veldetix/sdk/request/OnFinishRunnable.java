/*
 * Started on a new thread by the request timeout to report the given event index as finished to a
 * show listener, with null as the second argument.
 */
package com.veldetix.sdk.request;

import com.veldetix.sdk.AFShowListener;

class OnFinishRunnable implements Runnable {
  final AFRequest request;
  private AFShowListener showListener = null;
  private int eventIndex;

  public OnFinishRunnable(AFRequest request, int eventIndex, AFShowListener listener) {
    this.request = request;
    this.showListener = listener;
    this.eventIndex = eventIndex;
  }

  @Override
  public void run() {
    if (showListener != null) {
      showListener.onFinish(eventIndex, null);
    }
  }
}
