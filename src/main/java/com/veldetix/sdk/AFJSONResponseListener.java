package com.veldetix.sdk;

/**
 * Receives the raw JSON reply of a request, or null when it failed.
 */
public interface AFJSONResponseListener {
	/**
	 * Check response for null before parsing it, because a failed request passes null.
	 */
	void onJSONResponse(String response);
}
