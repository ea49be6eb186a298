/*
 * Handles a tap on a push notification with a transparent, full-screen activity that has no title.
 * It opens either the click URL from the intent extras or the given target activity. It then
 * records the push token, fetches device info, sends a push-run request built from the token's
 * JSON, and finishes. Each stage has its own try/catch, so a failure in one does not stop the
 * later ones.
 */
package com.veldetix.ads;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.veldetix.sdk.AFException;
import com.veldetix.sdk.etc.AFGlobal;
import com.veldetix.sdk.push.AFPushManager;
import com.veldetix.sdk.push.AFPushManager.AFPushToken;
import com.veldetix.sdk.push.AFPushNotification;
import com.veldetix.sdk.request.AFRequestManager;
import com.google.gson.Gson;

public class VeldeTixPushActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		
		String token = getIntent().getStringExtra("ad_fresca_push_token");
        String clickUrl = getIntent().getStringExtra("ad_fresca_click_url");
        Class<?> targetClass = (Class<?>) getIntent().getSerializableExtra("ad_fresca_target_class");
        
        try {
    		Intent newIntent = null;
    		// A click URL takes precedence, so the target class is used only when no URL was sent.
    		if (clickUrl != null) {
    			Uri uri = Uri.parse(clickUrl);
    			newIntent = new Intent(Intent.ACTION_VIEW, uri);
    		} else {
    			newIntent = new Intent(this, targetClass);
    		}
    		// A value of -1 means no custom flags were set, so the default CLEAR_TOP | SINGLE_TOP
    		// flags are used.
    		newIntent.setFlags(AFPushNotification.customIntentFlags != -1 ? AFPushNotification.customIntentFlags :
    			Intent.FLAG_ACTIVITY_CLEAR_TOP
    			| Intent.FLAG_ACTIVITY_SINGLE_TOP);
    		startActivity(newIntent);
        } catch (Exception e) {
        	Log.w("Nudge", e.getMessage());
        }
		
		AFPushManager.setPushToken(token);
		
		DeviceInfo deviceInfo = DeviceInfo.sharedDevice();
		try {
			// Device data is fetched here, before requestPushRun is called.
			deviceInfo.fetchData(this);
		} catch (Exception e) {
			AFGlobal.onExceptionCaught(new AFException(e));
		}
		
		try {
			Gson gson = new Gson();
			// The token extra holds JSON; if parsing fails, the request is skipped and the failure
			// is only logged.
			AFPushToken pushToken = gson.fromJson(token, AFPushToken.class);
			
			AFRequestManager.getInstance().requestPushRun(pushToken);
		} catch (Exception e) {
			Log.w("Nudge", "requestPushRun failed: " + e.getMessage());
		}	
        
        // Finishing inside onCreate keeps the activity from staying on screen.
        this.finish();
	}
	
}
