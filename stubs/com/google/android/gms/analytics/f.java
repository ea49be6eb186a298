/*
 * Stand-in for the analytics library (not served by any registry): hands out trackers that keep
 * what the app sends in memory. Called members only.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class f {
    private static f instance;

    /** One analytics instance for the process. */
    public static synchronized f a(Context context) {
        if (instance == null) {
            instance = new f();
        }
        return instance;
    }

    /** A new tracker for the given configuration resource. */
    public r a(int configResId) {
        return new r(configResId);
    }
}
