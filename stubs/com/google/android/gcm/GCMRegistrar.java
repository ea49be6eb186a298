/*
 * Stand-in for the GCM client's registrar (not served by any registry): register() makes a new
 * registration id and delivers it to the app's GCMIntentService as a REGISTRATION intent, the
 * path a real registration reply takes; the service keeps it for getRegistrationId().
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public final class GCMRegistrar {
    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String PREFS = "gcm_stand_in";

    private GCMRegistrar() {
    }

    /**
     * senderIds are ignored here; the real registrar sends them with its registration request.
     */
    public static void register(Context context, String... senderIds) {
        Intent intent = new Intent(ACTION_REGISTRATION)
                .setClassName(context, new GCMBroadcastReceiver().getGCMIntentServiceClassName(context))
                .putExtra("registration_id", UUID.randomUUID().toString());
        context.startService(intent);
    }

    /** The kept id, or "" before a registration arrived. */
    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("regId", "");
    }

    static void setRegistrationId(Context context, String id) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("regId", id).commit();
    }
}
