/*
 * Keeps one shared profile for the signed-in user's id and type, and for the device's id and
 * market app id. Sign-in and sign-out both go through setUserId, which saves the id and type to
 * shared preferences and calls AFGlobal.onUserChanged only when the id really changes.
 * loadUserIdValues reads the saved values back without raising that event. Reads and writes of the
 * user id hold the class lock.
 */
package com.veldetix.ads;

import android.content.Context;

import com.veldetix.sdk.etc.AFGlobal;
import com.veldetix.sdk.etc.AFUserType;
import com.veldetix.sdk.util.AFLogger;
import com.veldetix.sdk.util.AFSharedPreference;
import com.veldetix.sdk.view.AFActivityManager;

public class AFUserProfile {
	
	private static AFUserProfile instance = null;
	private static final String FRESCA_USER_ID_KEY = "fresca_current_user_id";
	private static final String FRESCA_USER_TYPE_KEY = "fresca_current_user_type";
	
	private String userId;
	private AFUserType userType = AFUserType.NONE;
	private String deviceId;
	
	private String deviceMarketAppId;
	public String getDeviceMarketAppId() {
		return deviceMarketAppId;
	}
	public void setDeviceMarketAppId(String deviceMarketAppId) {
		this.deviceMarketAppId = deviceMarketAppId;
	}
	/**
	 * True once a session has given this device its market app id.
	 */
	public static boolean isValid() {
		return getInstance().getDeviceMarketAppId() != null;
	}
	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	
	public static AFUserProfile getInstance() {
		if (instance == null) {
			instance = new AFUserProfile();
		}
		return instance;
	}
	
	public void userSignIn(String userId) {
		userSignIn(userId, AFUserType.USER);
	}
	public void userSignIn(String userId, AFUserType userType) {
		synchronized (AFUserProfile.class) {
			this.userType = userType;
			setUserId(userId);
		}
	}
	
	public void userSignOut() {
		synchronized (AFUserProfile.class) {
			setUserId(null);
		}
	}
	
	/**
	 * Scopes a key to the current user: key "ads" with user "u1" gives "ads:u1", while a
	 * signed-out profile returns "ads" unchanged.
	 */
	public String getUserKey(String key) {
		String userId = getUserId();
		return (userId != null ? 
				new StringBuilder().append(key).append(":").append(userId.toString()).toString() : 
				key);
	}
	
	public String getUserId() {
		synchronized (AFUserProfile.class) {
			return userId;	
		}
	}
	
	private void setUserId(String userId) {
		synchronized (AFUserProfile.class) {
			// null is compared as the string "null" so that a change is detected either way
			boolean fire_network_event = false;
			String uid = (this.userId != null ? this.userId : "null");
			// Example: null to "u1" compares "null" with "u1" and fires the event, but signing in
			// again as "u1" does not.
			fire_network_event = (uid.compareTo(userId != null ? userId : "null") != 0);
			this.userId = userId;
			// Saving comes before the event, so the stored values already match when onUserChanged
			// runs.
			saveUserIdValues();
			if (fire_network_event) {
				AFGlobal.onUserChanged();	
			}			
		}
	}
	
	private void saveUserIdValues() {
		String uid = getUserId();
		// A null or empty id is stored as the literal "null", which loadUserIdValues turns back
		// into null.
		if (uid == null || uid.length() == 0|| uid.equals("null")) {
			uid = "null";
		}
		Context context = AFActivityManager.getInstance().getApplicationContext();
		AFSharedPreference.putString(context, FRESCA_USER_ID_KEY, uid);
		// Sign-out leaves userType as it was, so the last type is saved again alongside the "null"
		// id.
		AFSharedPreference.putInt(context, FRESCA_USER_TYPE_KEY, userType.getType());
		AFLogger.d("saveUserIdValues: " + uid);
	}
	
	public void loadUserIdValues() {
		Context context = AFActivityManager.getInstance().getApplicationContext();
		String uid = AFSharedPreference.getString(context, FRESCA_USER_ID_KEY);
		if (uid == null || uid.length() == 0|| uid.equals("null")) {
			uid = null;
		}
		// Assigns the field directly instead of through setUserId, so loading neither saves again
		// nor fires the user-changed event.
		this.userId = uid;
		this.userType = AFUserType.getAFUserType(AFSharedPreference.getInt(context, FRESCA_USER_TYPE_KEY));
		AFLogger.d("loadUserIdValues: " + uid);
	}

	public AFUserType getUserType() {
		return userType;
	}
	
	public boolean isSignedIn() {
		// Requires a non-empty id and the USER type, so a sign-in with any other AFUserType never
		// counts as signed in.
		return userId != null && userId != "null" && userId.length() > 0 && getUserType() == AFUserType.USER;
	}
	
}
