package com.veldetix.sdk;

/**
 * Told when an ad request starts loading.
 */
public interface AFLoadListener {
	/**
	 * Takes no arguments, so the listener learns only that loading began.
	 */
	void onStart();
}
