/*
 * Carries out one command from the page's setNudgeTrack request against the VeldeTix SDK. The
 * params object must hold cmdType, idx and param1. For incrCustParam it also needs param2; it
 * raises the named custom parameter by param2 and then loads and shows entry idx. For loadNshow it
 * only loads and shows, and any other cmdType does nothing.
 */
package kr.rendavex.shopping.views;

import android.app.Activity;
import android.util.Log;

import com.veldetix.sdk.VeldeTix;

import kr.rendavex.shopping.MainActivity;

import org.json.JSONObject;

class NudgeCommandRunnable implements Runnable {
	final ViewWebClient outer;
	final Activity activity;
	final JSONObject params;

	NudgeCommandRunnable(ViewWebClient outer, Activity activity, JSONObject params) {
		this.outer = outer;
		this.activity = activity;
		this.params = params;
	}

	@Override
	public void run() {
		try {
			VeldeTix veldeTix = VeldeTix.getInstance(activity);
			String cmdType;
			int idx;
			String param1;

			// A missing key throws here and is caught below, so no SDK call runs when cmdType, idx
			// or param1 is absent, even for loadNshow, which never uses param1.
			cmdType = params.getString("cmdType");
			idx = params.getInt("idx");
			param1 = params.getString("param1");

			if (cmdType != null && cmdType.equalsIgnoreCase("incrCustParam")) {
				MainActivity.instance.suppressNextAd();
				int param2 = params.getInt("param2");
				veldeTix.incrCustomParameterValue(param1, param2);
				veldeTix.load(idx);
				veldeTix.show();
				Log.d("nudge", "ngshow incrCustParam in web " + param1 + ", " + param2);
			}
			else if (cmdType != null && cmdType.equalsIgnoreCase("loadNshow")) {
				veldeTix.load(idx);
				veldeTix.show();
			}
		}
		catch (Exception e) {
			// Any exception is logged together with the raw params and does not reach the UI
			// thread's message loop.
			Log.e("nudge", "nudge command failed: " + params, e);
		}
	}
}
