package com.veldetix.sdk;

import com.veldetix.sdk.view.AFView;

/**
 * Told when show() is over for an event index: view is the shown view, or null when nothing was
 * shown (failed, expired, no view or timed out).
 */
public interface AFShowListener {
	/**
	 * Check view for null before using it. eventIndex tells which show finished.
	 */
	void onFinish(int eventIndex, AFView view);
}
