/*
 * Stand-in for the OpenUDID library (not served by any reachable registry): keeps one random
 * device id in the app's SharedPreferences, with only the members DeviceInfo calls.
 */
package org.openudid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class OpenUDID_manager {
	private static final String PREFS_NAME = "openudid_prefs";
	private static final String PREF_KEY = "openudid";
	private static String openUDID = null;

	/** Loads the stored id, or makes and stores a new random one on the first call. */
	public static synchronized void sync(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		openUDID = prefs.getString(PREF_KEY, null);
		if (openUDID == null) {
			openUDID = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(PREF_KEY, openUDID).commit();
		}
	}

	/** The id from the last sync(), or null before it. */
	public static synchronized String getOpenUDID() {
		return openUDID;
	}
}
