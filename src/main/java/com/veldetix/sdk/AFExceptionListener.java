package com.veldetix.sdk;

/**
 * Receives every exception the SDK reports.
 */
public interface AFExceptionListener {
	/**
	 * Declares no checked exceptions, so an implementation cannot throw one.
	 */
	void onExceptionCaught(AFException exception);
}
