package com.veldetix.sdk.view;

import android.app.Activity;

/**
 * Told when the SDK's current activity changes.
 */
public interface AFOnChangeActivityListener {
	/**
	 * Receives the previous activity first and the new one second.
	 */
	void onChangeActivity(Activity oldActivity, Activity newActivity);
}
