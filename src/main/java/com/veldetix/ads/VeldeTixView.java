package com.veldetix.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.veldetix.sdk.AFException;
import com.veldetix.sdk.VeldeTix;
import com.veldetix.sdk.etc.AFGlobal;

/**
 * The {@code VeldeTixView} represents VeldeTix entry point at application.<br>
 * This class forwards its calls to {@link VeldeTix}. To instantiate, use the
 * provided class method {@code sharedAdView} (singleton pattern).
 * 
 * <p>
 * Following code shows the typical use of this class.<br>
 * In the {@code onCreate()} method of the {@link android.app.Activity Activity}
 * obtain {@code VeldeTixView} with class method {@code sharedAdView},
 * then call {@code startSession()} method.
 * 
 * <pre>
 * public void onCreate(Bundle savedInstanceState) {
 * 	super.onCreate(savedInstanceState);
 * 	setContentView(R.layout.main);
 * 
 * 	VeldeTixView veldeTixView = VeldeTixView.sharedAdView(this);
 * 	veldeTixView.startSession();
 * }
 * </pre>
 * 
 * </p>
 * 
 * @deprecated Use VeldeTix instead.
 * @see VeldeTix
 */
@Deprecated
@SuppressLint("ViewConstructor")	
public class VeldeTixView {
	/** 
	 * @ignore */
	@Deprecated 
	public static int SLOT_TYPE_DEFAULT = 1;
	
	/** 
	 * @ignore */
	@Deprecated 
	public static int SLOT_TYPE_AD_ONLY = 2;
	
	private static VeldeTixView instance;
	
	private Activity parentActivity;
	private VeldeTix veldeTix = null;


	/**
	 * Uses no application identifier, so the API key already set on VeldeTix stays in place.
	 */
	public static VeldeTixView sharedAdView(Activity anActivity) {
		return sharedAdView(anActivity, null);
	}

	@SuppressWarnings("deprecation")
	public static VeldeTixView sharedAdView(Activity anActivity,
			String anApplicationIdentifier) {
		// Only the first call creates the instance; later calls reuse it but always rebind
		// veldeTix to the given activity.
		if (instance == null) {
			instance = new VeldeTixView(anActivity, anApplicationIdentifier);
		}
		instance.veldeTix = VeldeTix.getInstance(anActivity);
		// Sets the API key only for a non-empty identifier, so a null or empty one keeps the
		// earlier key.
		if (anApplicationIdentifier != null && anApplicationIdentifier.length() != 0) {
			VeldeTix.setApiKey(anApplicationIdentifier);
		}
		
		return instance;
	}

	
	/**
	 * @ignore 
	 */
	public VeldeTixView(Activity anActivity, String anApplicationIdentifier) {
		parentActivity = anActivity;
	}
	
	/**
	 * @ignore 
	 */
	public VeldeTixView(Activity anActivity) {
		this(anActivity, null);
	}
	
	

	/**
	 * Indicate user is In-App Purchased user.
	 * 
	 * @param isInAppPurchasedUser
	 *            Set {@code true} to indicate user is In-App Purchased user,
	 *            {@code false} otherwise.
	 */
	@Deprecated
	public void setIsInAppPurchasedUser(boolean isInAppPurchasedUser) {
		VeldeTix.setIsInAppPurchasedUser(isInAppPurchasedUser);
	}

	/**
	 * Set the counts of In-App Purchase
	 * 
	 * @param inAppPurchaseCount
	 *            The number of In-App purchases
	 */
	public void setInAppPurchaseCount(int inAppPurchaseCount) {
		VeldeTix.setInAppPurchaseCount(inAppPurchaseCount);
	}

	/**
	 * Gets the timeout interval.
	 * 
	 * @return The time out
	 */
	public int getTimeoutInterval() {
		return VeldeTix.getTimeoutInterval();
	}

	/**
	 * Sets the timeout interval.
	 * 
	 * @param timeoutInterval
	 *            The time out
	 */
	public void setTimeoutInterval(int timeoutInterval) {
		VeldeTix.setTimeoutInterval(timeoutInterval);
	}
 
	/**
	 * Calls on veldeTix need sharedAdView to have run first; a view built directly with a
	 * constructor has veldeTix null and these calls throw NullPointerException.
	 */
	public void setPrintTestDeviceId(boolean isVisible) {
		veldeTix.setPrintTestDeviceId(isVisible);
	}

	public void setCustomParameter(int key, boolean value) {
		VeldeTix.setCustomParameter(key, value);
	}

	public void setCustomParameter(int key, int value) {
		VeldeTix.setCustomParameter(key, value);
	}

	public void setPushRegistrationId(String pushRegistrationId) {
		VeldeTix.setPushRegistrationId(pushRegistrationId);
	}

	public static void handlePushRegistration(String jsonString) {
		VeldeTix.handlePushRegistration(jsonString);
	}

	/**
	 * Clear the Ad cache which is saved on the device.
	 */
	public void clearCache() {
		veldeTix.clearCache();
	}
	
	
	public static boolean isFrescaNotification(Intent intent) {
		return VeldeTix.isFrescaNotification(intent);
	}

	public static void showNotification(Context context, Intent targetIntent,
			Class<?> targetActivityClass, String title, int icon,
			long when) {
		VeldeTix.showNotification(context, targetIntent, targetActivityClass, 
				title, icon, when);	
	}
	
	@SuppressLint("NewApi") 
	public static Notification generateNotification(Context context,
			Intent targetIntent, Class<?> targetActivityClass, String title,
			int icon, long when) {
		return VeldeTix.generateNotification(context, targetIntent,
				targetActivityClass, title, icon, when);	
	}

	

	/**
	 * Gets the Test Device Id.
	 * @return The Test Device Id
	 */
	public String getTestDeviceId() {
		// Device data is fetched only once, the first time no uniqueId is cached.
		DeviceInfo deviceInfo = DeviceInfo.sharedDevice();
		if (deviceInfo.uniqueId == null) {
			try {
				// A failed fetch is reported below, and the method then returns null.
				deviceInfo.fetchData(parentActivity.getApplicationContext());
			} catch (Exception e) {
				AFGlobal.onExceptionCaught(new AFException(e));
			}
		}
		return deviceInfo.uniqueId;

	}

	/**
	 * Starts a new session for user.
	 */
	public void startSession() {
		veldeTix.startSession();
	}

	/**
	 * Loads an Ad.
	 */
	public void loadAd() {
		veldeTix.load();
	}
	
	/**
	 * @ignore */
	public void loadAd(int adType) {
		veldeTix.load(adType);
	}
	
	/**
	 * Show the loaded Ad by {@code loadAd()} method.
	 */
	public void showAd() {
		veldeTix.show();
	}
	
	/**
	 * Cancels the request which caused by {@code loadAd()} method.
	 */
	public void cancel() {
		veldeTix.cancel();
	}
	
	/**
	 * Test user input.
	 * 
	 * @return TRUE if user clicked Ad view, otherwise FALSE.
	 */
	public boolean isUserClickedAd() {
		// Reports a click on the default view only; it reads static VeldeTix state, not this
		// instance.
		return VeldeTix.isUserClickedDefaultView();
	}

	/**
	 * Close the Ad which is showing to user.
	 */
	public void closeAd() {
		veldeTix.closeDefaultView();
	}

	/**
	 * Returns the visibility of the default ad view.
	 * @ignore */
	@Deprecated
	public int getVisibility() {
		return veldeTix.getDefaultViewVisibility();
	}

}
