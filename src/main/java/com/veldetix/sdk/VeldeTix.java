package com.veldetix.sdk;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.veldetix.ads.AFUserProfile;
import com.veldetix.ads.DeviceInfo;
import com.veldetix.sdk.etc.AFCampaignActionType;
import com.veldetix.sdk.etc.AFConfig;
import com.veldetix.sdk.etc.AFExceptionCode;
import com.veldetix.sdk.etc.AFGlobal;
import com.veldetix.sdk.etc.AFMessageBoxType;
import com.veldetix.sdk.etc.AFUserType;
import com.veldetix.sdk.iap.AFPromotionListener;
import com.veldetix.sdk.iap.AFPurchase;
import com.veldetix.sdk.iap.AFPurchaseExceptionListener;
import com.veldetix.sdk.iap.AFPurchaseManager;
import com.veldetix.sdk.packet.AFImageCacheTable;
import com.veldetix.sdk.push.AFPushManager;
import com.veldetix.sdk.push.AFPushNotification;
import com.veldetix.sdk.referer.AFRefererReciever;
import com.veldetix.sdk.request.AFImpressionRequest;
import com.veldetix.sdk.request.AFRequestManager;
import com.veldetix.sdk.reward.AFRewardItem;
import com.veldetix.sdk.reward.AFRewardItemListener;
import com.veldetix.sdk.reward.AFRewardManager;
import com.veldetix.sdk.util.AFLogger;
import com.veldetix.sdk.view.AFActivityManager;
import com.veldetix.sdk.view.AFViewManager;
import com.google.gson.Gson;

import java.util.List;

/**
 * A singleton which handles SDK's main actions. All the static methods related
 * to actual API are in this class. You should always obtain instance of this
 * class and then execute other methods.
 * 
 */
public class VeldeTix {

	private static VeldeTix instance = null;

	private AFMessageBoxType messageBoxType = AFMessageBoxType.DEFAULT;
	
	private VeldeTix() {
	}

	/**
	 * Return an instance of singleton.
	 * 
	 * @param activity
	 *            the current Activity instance that you pass.
	 * @return an instance of singleton, or null if activity is null
	 */
	public static synchronized VeldeTix getInstance(Activity activity) {
		// The singleton is created before the activity check, so a call with a null activity still
		// leaves an instance behind but returns null to the caller.
		if (instance == null) {
			instance = new VeldeTix();
		}

		// A null activity is reported through the exception listener instead of being thrown, and
		// the current activity is left unchanged.
		if (activity == null) {
			AFException exception = new AFException(AFExceptionCode.NO_ACTIVITY);
			AFLogger.e_ex(exception.getMessage());
			AFGlobal.onExceptionCaught(exception);

			return null;
		}

		// Touching AFViewManager here makes sure the view manager exists before any show() call on
		// this activity.
		AFViewManager.getInstance();
		// Every call replaces the stored activity, so the most recent caller's activity is the one
		// later used for device data and views.
		AFActivityManager.getInstance().setActivity(activity);
		return instance;
	}

	/**
	 * Sets API key.
	 * 
	 * @param apiKey
	 */
	public static void setApiKey(String apiKey) {
		AFConfig.setApiKey(apiKey);
	}

	/** For internal use */
	@Deprecated
	public static void setCustomParameter(int index, long value) {
		AFConfig.setCustomParameter(index, value);
	}

	/** For internal use */
	@Deprecated
	public static void setCustomParameter(int index, boolean value) {
		AFConfig.setCustomParameter(index, value);
	}

	/** For internal use */
	@Deprecated
	public static void setInAppPurchaseCount(int count) {
		AFConfig.setInAppPurchaseCount(count);
	}

	/** For internal use */
	@Deprecated
	public static void setIsInAppPurchasedUser(boolean isPurchased) {
		AFConfig.setIsInAppPurchasedUser(isPurchased);
	}

	/**
	 * Sets registration id of push
	 * @param id
	 */
	public static void setPushRegistrationId(String id) {
		AFPushManager.setPushRegistrationId(id);
	}

	/**
	 * Sets a Listener of exception
	 * 
	 * @param listener
	 */
	public static void setExceptionListener(AFExceptionListener listener) {
		AFGlobal.setExceptionListener(listener);
	}

	/**
	 * Sets timeout for http request.
	 * 
	 * @param value
	 *            unit: Second
	 */
	public static void setTimeoutInterval(int value) {
		// The public unit is seconds and the request manager works in milliseconds, so 30 is
		// stored as 30000.
		AFRequestManager.getInstance().setTimeout(value * 1000);
	}

	/**
	 * Returns current timeout interval.
	 * 
	 * @return unit: Second
	 */
	public static int getTimeoutInterval() {
		// Integer division drops any part below a full second, so a stored 2500 ms reads back as
		// 2.
		return (int) (AFRequestManager.getInstance().getTimeout() / 1000);
	}

	/**
	 * If you set a test mode, you can make sure that whether SDK work normally
	 * by logs of SDK.
	 * 
	 * @param isTest
	 */
	public static void setTestMode(boolean isTest) {
		AFConfig.setTestMode(isTest);
	}
	
	/**
	 * Returns current activity instance.
	 * 
	 */
	public static Activity getActivity() {
		return AFActivityManager.getInstance().getActivity();
	}

	/**
	 * Starts a session. Requires an API key set with "VeldeTix.setApiKey()".
	 * 
	 */
	public void startSession() {
		String apiKey = AFConfig.getApiKey();
		// A null or empty key stops the session before any device fetch or request; the failure
		// goes to the exception listener and nothing is thrown.
		if (apiKey == null || apiKey.length() == 0) {
			AFException exception = new AFException(AFExceptionCode.NO_APIKEY);
			AFLogger.e_ex(exception.getMessage());
			AFGlobal.onExceptionCaught(exception);
			return;
		}

		/** fetch data of device */
		DeviceInfo device = DeviceInfo.sharedDevice();
		// A failed device fetch is only reported; the session still goes on with whatever device
		// data is already present.
		try {
			device.fetchData(AFActivityManager.getInstance().getActivity());
		} catch (Exception e) {
			AFException exception = new AFException(e);
			AFGlobal.onExceptionCaught(exception);
		}

		/** push registration **/
		AFPushManager.validatePushRegistration();
		
		/** notify session start **/
		AFGlobal.onStartSession();

		/** start session report **/
		AFRequestManager.getInstance().requestSession();

		// This reads the activity's class name, so it needs a non-null activity set earlier
		// through getInstance().
		if (AFConfig.isTestMode()) {
			AFLogger.i_ex("startSession() with "
					+ AFActivityManager.getInstance().getActivity()
							.getClass().getSimpleName());
		}
	}

	/**
	 * Load an ad.
	 * 
	 */
	public void load() {
		// Loads a single ad, the same as load(1).
		load(1);
	}

	/**
	 * Load a number of ads you pass.
	 * 
	 * @param count
	 */
	public void load(int count) {
		String apiKey = AFConfig.getApiKey();
		// Same key check as startSession(): with no API key nothing is loaded and the error goes
		// only to the exception listener.
		if (apiKey == null || apiKey.length() == 0) {
			AFException exception = new AFException(AFExceptionCode.NO_APIKEY);
			AFLogger.e_ex(exception.getMessage());
			AFGlobal.onExceptionCaught(exception);
			return;
		}

		/** fetch data of device */
		DeviceInfo device = DeviceInfo.sharedDevice();
		// Device data is refreshed on every load; a failure is reported but the load request is
		// still sent.
		try {
			device.fetchData(AFActivityManager.getInstance().getActivity());
		} catch (Exception e) {
			AFException exception = new AFException(e);
			AFGlobal.onExceptionCaught(exception);
		}
		
		AFRequestManager.getInstance().load(count);
	}

	/**
	 * Show the latest loaded ad. If you don't want to immediately show the ad
	 * after loading, you can call this method wherever the ad you want to
	 * appear.
	 * 
	 */
	public void show() {
		// Shows the latest loaded ad with no listener.
		show(null);
	}

	/**
	 * Show the latest loaded ad and register AFShowListener. If you don't want
	 * to immediately show the ad after loading, you can call this method
	 * wherever the ad you want to appear.
	 * 
	 * @param listener
	 */
	public void show(AFShowListener listener) {
		// The true argument is passed on to the view manager unchanged; its meaning is decided
		// there.
		AFViewManager.getInstance().show(true, listener);
	}

	/**
	 * Show the loaded ad corresponding to position index you pass.
	 * 
	 * @param index
	 *            of ads which have been loaded
	 */
	public void show(int index) {
		show(index, null);
	}

	/**
	 * Show the loaded ad corresponding to position index you pass and register
	 * AFShowListener.
	 * 
	 * @param index
	 * @param listener
	 */
	public void show(int index, AFShowListener listener) {
		AFViewManager.getInstance().show(index, true, listener);
	}

	/**
	 * If you want to close the ad which is immediate display type, you can call
	 * this method wherever you want to close it.
	 * 
	 */
	public void closeDefaultView() {
		AFViewManager.getInstance().closeDefaultView(true);
	}

	/**
	 * Cancels all requests in progress.
	 * 
	 */
	public void cancel() {
		AFRequestManager.getInstance().cancelAllRequests();
	}

	/**
	 * Clears the image cache and the request cache.
	 * 
	 */
	public void clearCache() {
		// Both the image cache and the request cache are cleared, so the next load starts with
		// nothing cached.
		AFImageCacheTable.getInstance().clear();
		AFRequestManager.getInstance().clearCache();
	}

	/**
	 * Returns the unique identifier of the current device, fetching device data
	 * first if it is not available yet. This is useful when debugging or
	 * testing the SDK on specific devices.
	 * 
	 * @return unique device identifier
	 */
	public String getTestDeviceId() {
		DeviceInfo device = DeviceInfo.sharedDevice();
		try {
			// Device data is fetched only while uniqueId is still null, so the id is computed once
			// and then reused.
			if (device.uniqueId == null) {
				device.fetchData(AFActivityManager.getInstance().getActivity());
			}
		} catch (Exception e) {
			AFException exception = new AFException(e);
			AFGlobal.onExceptionCaught(exception);
		}
		// If the fetch failed this can still return null.
		return device.uniqueId;
	}

	/**
	 * To print the uuid.
	 * 
	 * @param isVisible
	 */
	public void setPrintTestDeviceId(boolean isVisible) {
		AFViewManager.getInstance().setDeviceIdVisible(isVisible);
	}

	/**
	 * Sets registration id of push
	 * 
	 * @param identifier
	 */
	public void setPushRegistrationIdentifier(String identifier) {
		// Same effect as the static setPushRegistrationId(String), exposed as an instance method.
		AFPushManager.setPushRegistrationId(identifier);
	}

	/**
	 * Check if the push intent comes from Fresca's server.
	 * 
	 * @param intent
	 * @return
	 */
	public static boolean isFrescaNotification(Intent intent) {
		return AFPushManager.isFrescaNotification(intent);
	}

	/**
	 * Generate a notification with intent.
	 * 
	 * @param context
	 * @param intent
	 * @param activity
	 * @param packageLabel
	 * @param iconResId
	 * @param when
	 */
	@Deprecated
	public static Notification generateNotification(Context context, Intent intent,
			Class<?> activity, String packageLabel, int iconResId, long when) {

		return AFPushManager.generateNotification(context, intent, activity,
				packageLabel, iconResId, when);
	}

	/**
	 * Generate a push notification with intent.
	 * 
	 * @param context
	 * @param intent
	 * @param activity
	 * @param packageLabel
	 * @param iconResId
	 * @param when
	 * @return
	 */
	public static AFPushNotification generateAFPushNotification(
			Context context, Intent intent, Class<?> activity,
			String packageLabel, int iconResId, long when) {
		return AFPushManager.generateAFPushNotification(context, intent,
				activity, packageLabel, iconResId, when);
	}

	/**
	 * Show a notification, press on it to open specific activity.
	 * 
	 * @param context
	 * @param intent
	 * @param activity
	 * @param packageLabel
	 * @param iconResId
	 * @param when
	 * 
	 */
	public static void showNotification(Context context, Intent intent,
			Class<?> activity, String packageLabel, int iconResId, long when) {
		AFPushManager.showNotification(context, intent, activity,
				packageLabel, iconResId, when);
	}

	/**
	 * Show a push notification, press on it to open specific activity.
	 * 
	 * @param notification
	 */
	public static void showNotification(AFPushNotification notification) {
		AFPushManager.showNotification(notification);
	}

	/**
	 * Handle the device's push registration id.
	 * 
	 * @param regId
	 */
	public static void handlePushRegistration(String regId) {
		// Only stores the id; it behaves the same as setPushRegistrationId(String).
		AFPushManager.setPushRegistrationId(regId);
	}

	/**
	 * Handle baidu push registration
	 * 
	 * @param intent
	 */
	public static void handleBaiduPushRegistration(Intent intent) {
		AFPushManager.handleBaiduPushRegistration(intent);
	}

	/**
	 * Gets default view's visibility.
	 * 
	 * @return
	 */
	public int getDefaultViewVisibility() {
		return AFViewManager.getInstance().getDefaultViewVisibility();
	}

	/**
	 * Set Listener for load event.
	 * 
	 * @param listener
	 */
	public static void setLoadListener(AFLoadListener listener) {
		AFGlobal.setLoadListener(listener);
	}

	/**
	 * Get whether user clicked default view or not.
	 * 
	 * @return
	 */
	public static boolean isUserClickedDefaultView() {
		return AFViewManager.getInstance().isUserClickedDefaultView();
	}

	/**
	 * Check available reward items for the user. Results are delivered to the
	 * AFRewardItemListener.
	 * 
	 */
	public void checkRewardItems() {
		// Uses the application context rather than the activity, with fromApp set to false.
		AFRewardManager.checkRewardItems(AFActivityManager.getInstance()
				.getApplicationContext(), false);
	}

	/**
	 * Check available reward items for the user. Results are delivered to the
	 * AFRewardItemListener.
	 * 
	 * @param fromApp
	 */
	@Deprecated
	public void checkRewardItems(boolean fromApp) {
		AFRewardManager.checkRewardItems(AFActivityManager.getInstance()
				.getApplicationContext(), fromApp);
	}

	/**
	 * Returns the reward items currently available for the user.
	 * 
	 * @return
	 */
	@Deprecated
	public List<AFRewardItem> getAvailableRewardItems() {
		return AFRewardManager.getAvailableRewardItems(AFActivityManager
				.getInstance().getApplicationContext());
	}

	/**
	 * Gets stored referrer.
	 * 
	 * @return
	 */
	public String getReferrer() {
		// The referrer is read through the application context of the current activity, so an
		// activity must have been set first.
		return AFRefererReciever.getReferrer(AFActivityManager
				.getInstance().getApplicationContext());
	}

	/**
	 * Sets referrer.
	 * 
	 * @param referrer
	 */
	public void setReferrer(String referrer) {
		AFRefererReciever.setReferrer(AFActivityManager
				.getInstance().getApplicationContext(), referrer);
	}

	/**
	 * Get customer parameter value by parameter name.
	 * 
	 * @param key
	 * @return
	 */
	public long getCustomParameterValue(String key) {
		// Name-based and index-based parameters are separate overloads; this one looks up by name.
		return AFConfig.getCustomParameter(key);
	}

	/**
	 * Get customer parameter value by index.
	 * 
	 * @param index
	 * @return
	 */
	public long getCustomParameterValue(int index) {
		return AFConfig.getCustomParameter(index);
	}

	/**
	 * Chect if custom parameter has value
	 * @param key
	 * @return
	 */
	public boolean hasCustomParameterValue(String key) {
		return AFConfig.hasCustomParameter(key);
	}

	/**
	 * Chect if custom parameter has value by index.
	 * 
	 * @param index
	 * @return
	 */
	public boolean hasCustomParameterValue(int index) {
		return AFConfig.hasCustomParameter(index);
	}

	/**
	 * Sets value for customer parameter by name.
	 * 
	 * @param key
	 * @param value
	 */
	public void setCustomParameterValue(String key, long value) {
		AFConfig.setCustomParameter(key, value);
	}

	/**
	 * Sets value for customer parameter by index.
	 * 
	 * @param index
	 * @param value
	 */
	public void setCustomParameterValue(int index, long value) {
		AFConfig.setCustomParameter(index, value);
	}

	/**
	 * Sets Boolean value for customer parameter by name.
	 * 
	 * @param key
	 * @param value
	 */
	public void setCustomParameterValue(String key, boolean value) {
		AFConfig.setCustomParameter(key, value);
	}

	/**
	 * Sets Boolean value for customer parameter by index.
	 * 
	 * @param index
	 * @param value
	 */
	public void setCustomParameterValue(int index, boolean value) {
		AFConfig.setCustomParameter(index, value);
	}

	/**
	 * Increment value by 1 for customer parameter by name.
	 * 
	 * @param key
	 */
	public void incrCustomParameterValue(String key) {
		// Adds 1 through the long overload, so incrCustomParameterValue(key) is the same as
		// incrCustomParameterValue(key, 1).
		incrCustomParameterValue(key, 1);
	}

	/**
	 * Increment value by 1 for customer parameter by index.
	 * 
	 * @param index
	 */
	public void incrCustomParameterValue(int index) {
		incrCustomParameterValue(index, 1);
	}

	/**
	 * Increment value for customer parameter by name.
	 * 
	 * @param key
	 * @param value
	 */
	public void incrCustomParameterValue(String key, long value) {
		AFConfig.incrCustomParameter(key, value);
	}

	/**
	 * Increment value for customer parameter by index.
	 * 
	 * @param index
	 * @param value
	 */
	public void incrCustomParameterValue(int index, long value) {
		AFConfig.incrCustomParameter(index, value);
	}

	/**
	 * Get customer parameter Boolean value by name.
	 * 
	 * @param key
	 * @return
	 */
	public boolean getCustomParameterBooleanValue(String key) {
		return AFConfig.getBooleanCustomParameter(key);
	}

	/**
	 * Get customer parameter Boolean value by index.
	 * 
	 * @param index
	 * @return
	 */
	public boolean getCustomParameterBooleanValue(int index) {
		return AFConfig.getBooleanCustomParameter(index);
	}

	/**
	 * Update the number of total in-app purchases that the end-user has done.
	 * 
	 * @param purchaseCount
	 */
	@Deprecated
	public void setNumberOfInAppPurchases(int purchaseCount) {
		AFConfig.setInAppPurchaseCount(purchaseCount);
	}

	/**
	 * Retrieve the number of total in-app purchases that the end-user has done.
	 * 
	 * @return
	 */
	@Deprecated
	public int getNumberOfInAppPurchases() {
		return AFConfig.getInAppPurchaseCount();
	}

	/**
	 * To clear all Custom parameter you set.
	 * 
	 */
	public void resetCustomParameterValues() {
		// Resetting needs a context, so it uses the application context of the current activity.
		AFConfig.resetCustomParameters(AFActivityManager.getInstance()
				.getApplicationContext());
	}

	/**
	 * To clear numberOfInAppPurchases.
	 * 
	 */
	public void resetNumberOfInAppPurchases() {
		AFConfig.resetInAppPurchaseCount(AFActivityManager.getInstance()
				.getApplicationContext());
	}

	/**
	 * Log iap and catch exception of purchase.
	 * 
	 * @param purchase
	 */
	public void logPurchase(AFPurchase purchase) {
		// Logs the purchase with no exception listener.
		logPurchase(purchase, null);
	}

	/**
	 * Log iap and catch exception of purchase.
	 * 
	 * @param purchase
	 * @param exceptionListener
	 */
	public void logPurchase(AFPurchase purchase,
			AFPurchaseExceptionListener exceptionListener) {
		AFPurchaseManager.getInstance().logPurchase(purchase,
				exceptionListener);
	}

	/**
	 * Clears the tracking of a promotion purchase.
	 */
	public void cancelPromotionPurchase() {
		AFPurchaseManager.getInstance().clearActionTracking();
	}

	/**
	 * Set reward item listener and onReceivedRewards method will be called
	 * after you call checkRewardItems method().
	 * 
	 * @param rewardItemListener
	 */
	public static void setRewardItemListener(AFRewardItemListener rewardItemListener) {
		AFGlobal.setRewardItemListener(rewardItemListener);
	}

	/**
	 * Sets promotion listener.
	 * 
	 * @param listener
	 */
	public static void setPromotionListener(AFPromotionListener listener) {
		AFGlobal.setPromotionListener(listener);
	}

	/**
	 * Sets userid.
	 * @param userId
	 */
	public void signIn(String userId) {
		// A named sign-in always records the user type as USER.
		AFUserProfile.getInstance().userSignIn(userId, AFUserType.USER);
	}

	/**
	 * Sets userid and change to guest login
	 * 
	 */
	public void signInAsGuest() {
		// Guest sign-in with a null id; getSignedUserId() then falls back to the device id.
		AFUserProfile.getInstance().userSignIn(null, AFUserType.GUEST);
	}

	/**
	 * Sets userid and change to guest login
	 * 
	 * @param userId
	 */
	public void signInAsGuest(String userId) {
		AFUserProfile.getInstance().userSignIn(userId, AFUserType.GUEST);
	}

	/**
	 * Same as {@link VeldeTix#getSignedUserId() VeldeTix.getSignedUserId()}.
	 * 
	 * @return
	 */
	public String getSignnedUserId() {
		// Kept so older callers of the misspelled name still work; it returns the same value as
		// getSignedUserId().
		return getSignedUserId();
	}

	/**
	 * Get signed user id.
	 * 
	 * @return
	 */
	public String getSignedUserId() {
		AFUserType userType = AFUserProfile.getInstance().getUserType();
		String userId = AFUserProfile.getInstance().getUserId();
		// With no stored id for a guest or a user who never signed in, the device id stands in as
		// the user id, so this can fetch device data.
		if ((userType == AFUserType.GUEST || userType == AFUserType.NONE)
				&& userId == null) {
			return getTestDeviceId();
		}
		// For a USER sign-in the stored id is returned even when it is null.
		return AFUserProfile.getInstance().getUserId();
	}

	/**
	 * Sign out current signned user id.
	 * 
	 */
	public void signOut() {
		// Signing out is done by switching to a guest with no id, not by clearing the profile.
		signInAsGuest();
	}

	/**
	 * Sets messageBoxType.
	 * 
	 * @param messageBoxType
	 */
	public void setMessageBoxType(AFMessageBoxType messageBoxType) {
		// The type is kept on the singleton and is read again on each loadMesageBox() call.
		this.messageBoxType = messageBoxType;
	}

	/**
	 * Gets messageBoxType.
	 * @return
	 */
	public AFMessageBoxType getMessageBoxType() {
		return messageBoxType;
	}

	/**
	 * Load a message box.
	 * 
	 * @param listener
	 */
	public void loadMesageBox(AFJSONResponseListener listener) {
		// The stored user id is passed as is and can be null for a guest; it does not fall back to
		// the device id like getSignedUserId().
		AFRequestManager.getInstance().requestMessageBox(AFUserProfile.getInstance().getUserId(),
				messageBoxType, listener);
	}

	/**
	 * Show message box campaign.
	 * 
	 * @param token
	 */
	public void showMesageBoxCampaign(String token) {
		AFImpressionRequest impressionRequest = AFRequestManager.getInstance()
				.getImpressionRequestByMessageBoxToken(token);
		// An unknown token finds no impression request, and nothing is shown.
		if (impressionRequest != null) {
			AFViewManager.getInstance().showMessageBoxCampaign(impressionRequest);
		}
	}

	/**
	 * Track campaign action.
	 * 
	 * @param campaignActionType
	 * @param campaignJSONString
	 */
	public void trackCampaignAction(AFCampaignActionType campaignActionType,
			String campaignJSONString) {
		AFRequestManager requestManager = AFRequestManager.getInstance();
		// The campaign JSON is expected to hold a numeric "id" field that maps onto Token.id.
		Gson gson = new Gson();
		try {
			// Null or empty input makes fromJson return null, and the id read then fails, so that
			// case lands in the catch as INVALID_TOKEN too.
			Token token = gson.fromJson(campaignJSONString, Token.class);
			// The campaignActionType argument is not used; every action is sent as a message box
			// display.
			requestManager.requestMessageBoxDisplay(token.id);
		} catch (Exception e) {
			// Any parse or request failure is reported as INVALID_TOKEN and the original cause is
			// dropped.
			AFException exception = new AFException(AFExceptionCode.INVALID_TOKEN);
			AFGlobal.onExceptionCaught(exception);
		}
	}

	/** Campaign token parsed from JSON. */
	public class Token {
		
		/**
		 * Stays 0 when the JSON has no "id" field.
		 */
		int id;
		
	}

}
