/*
 * Stand-in for the analytics tracker: keeps every hit it is handed in the list hits (with the
 * current screen name under "screen") and logs it; nothing leaves the device.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class r {
    public final int configResId;
    public final List<Map<String, String>> hits = new ArrayList<>();
    private String screenName;

    r(int configResId) {
        this.configResId = configResId;
    }

    /** Sets the screen name that later hits carry. */
    public void a(String screenName) {
        this.screenName = screenName;
    }

    /** Records one hit. */
    public void a(Map<String, String> hit) {
        Map<String, String> kept = new HashMap<>(hit);
        if (screenName != null) {
            kept.put("screen", screenName);
        }
        synchronized (hits) {
            hits.add(kept);
        }
        Log.i("AnalyticsStandIn", kept.toString());
    }
}
