package com.veldetix.sdk.util;

/**
 * Measures milliseconds from start() to the first stop() after it; a later stop() keeps that
 * value. While running, the time so far is returned; before start(), 0.
 */
public class AFStopwatch {
	private long startTime = 0;
	private long stopTime = 0;

	public void start() {
		startTime = System.currentTimeMillis();
		// Clearing stopTime lets a restart measure afresh, because stop() records a time only
		// while stopTime is 0.
		stopTime = 0;
	}

	public void stop() {
		if (startTime != 0 && stopTime == 0)
			stopTime = System.currentTimeMillis();
	}

	public long getElapsedTime() {
		if (startTime == 0)
			return 0;
		return (stopTime != 0 ? stopTime : System.currentTimeMillis()) - startTime;
	}
}
