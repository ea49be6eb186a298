/*
 * Stand-in for the analytics install-referrer receiver: keeps and logs the referrer of each
 * install broadcast it is handed.
 */
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class c extends BroadcastReceiver {
    public static final List<String> referrers = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        synchronized (referrers) {
            referrers.add(referrer);
        }
        Log.i("AnalyticsStandIn", "referrer " + referrer);
    }
}
