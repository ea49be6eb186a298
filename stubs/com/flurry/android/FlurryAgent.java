/*
 * Stand-in for the Flurry analytics agent (not served by any registry): keeps and logs the key and
 * log setting the app hands it. Called members only.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
    public static boolean logEnabled;
    public static String apiKey;

    private FlurryAgent() {
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    /**
     * Sends nothing, unlike the real FlurryAgent.init.
     */
    public static void init(Context context, String key) {
        apiKey = key;
        Log.i("FlurryStandIn", "init " + key);
    }
}
