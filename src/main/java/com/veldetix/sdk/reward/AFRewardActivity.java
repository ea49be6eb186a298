/*
 * Shows a full-screen, untitled, transparent activity. When the launching intent carries an
 * "ad_fresca_click_url" extra, it opens that URL with an ACTION_VIEW intent. After the user comes
 * back, it asks AFRewardManager to check reward items and then finishes.
 */
package com.veldetix.sdk.reward;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

/**
 * Activity for reward-ad.
 */
public class AFRewardActivity extends Activity {

	private boolean isPaused = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		String clickUrl = getIntent().getStringExtra("ad_fresca_click_url");

		if (clickUrl != null) {
			try {
				Intent resultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
				resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(resultIntent);
			} catch(Exception e) {
				Log.w("Nudge", e.getMessage());
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		isPaused = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// isPaused is set only in onPause, so the resume right after onCreate is skipped. Only a
		// resume that follows leaving for the URL runs the check and finish.
		if(isPaused) {
			isPaused = false;
			AFRewardManager.checkRewardItems(getApplicationContext(), false);
			finish();
		}
	}
}
