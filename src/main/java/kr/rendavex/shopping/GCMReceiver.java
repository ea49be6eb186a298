/*
 * Points the GCM broadcast receiver at GCMIntentService by its fully qualified name, so renaming
 * or moving that class requires changing this string.
 */
package kr.rendavex.shopping;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class GCMReceiver extends GCMBroadcastReceiver {
	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		return"kr.rendavex.shopping.GCMIntentService";
	}
}
