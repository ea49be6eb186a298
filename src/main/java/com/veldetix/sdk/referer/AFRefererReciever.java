/*
 * Receives the install-referrer broadcast, URL-decodes its "referrer" extra as UTF-8 and saves it
 * in shared preferences under one key, where getReferrer reads it back. The stored value changes
 * only when the action is the install-referrer action and the extra is present.
 */
package com.veldetix.sdk.referer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veldetix.sdk.util.AFLogger;
import com.veldetix.sdk.util.AFSharedPreference;

import java.net.URLDecoder;

public class AFRefererReciever extends BroadcastReceiver {
    /**
     * Preference key that getReferrer and setReferrer share; renaming it makes an already stored
     * referrer unreachable.
     */
    private static final String REF_KEY = "referrer";

    public static String getReferrer(Context context) {
        return AFSharedPreference.getString(context, REF_KEY);
    }

    public static void setReferrer(Context context, String referrer) {
        AFSharedPreference.putString(context, REF_KEY, referrer);
    }

    public AFRefererReciever() {
        AFLogger.d(this, "AFRefererReciever.ReferrerReceiver()");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AFLogger.d(this, "ReferrerReceiver.onReceive(Context, Intent)");
        if (intent != null) {
            try {
                String action = intent.getAction();
                if (action.equals("com.android.vending.INSTALL_REFERRER")) {
                    String referrer = intent.getStringExtra("referrer");
                    if (referrer != null) {
                        // Percent escapes and plus signs are turned back into text before storing,
                        // so a%3Db+c is saved as a=b c.
                        String decodedReferrer = URLDecoder.decode(referrer, "UTF-8");
                        AFLogger.d(this, "ReferrerReceiver.onReceive(Context, Intent)\n" +
                                "Raw referrer: " + referrer + "\n" +
                                "Referrer: " + decodedReferrer);
                        setReferrer(context, decodedReferrer);
                    }
                }
            } catch (Exception e) {
                // The exception is logged and not rethrown, so the previously stored referrer
                // stays as it was.
                AFLogger.e(this, e.toString());
            }
        }
    }
}
