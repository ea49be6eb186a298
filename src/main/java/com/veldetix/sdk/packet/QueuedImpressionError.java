/*
 * Holds a queued-impression error; the retry timer stays at -1 unless the reply sets it.
 */
package com.veldetix.sdk.packet;

class QueuedImpressionError {
	private int type;
	private String message;
	int retry_timer_milliseconds;
	private QueuedImpressionError() {
		this.retry_timer_milliseconds = -1;
	}
}
