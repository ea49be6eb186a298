/*
 * Collects device and app facts into one shared object: app and OS version, model, device ID,
 * locale, install referrer, screen size, orientation, network type and local time. sharedDevice
 * creates the single instance lazily, and fetchData fills it from a Context. Values that do not
 * change while the app runs are fetched only while their field is null. Orientation, screen size,
 * network status, local time and the timezone offset are refreshed on every call. The
 * custom-parameter methods turn AFConfig maps into URL-encoded JSON.
 */
package com.veldetix.ads;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.view.Display;
import android.view.WindowManager;

import com.veldetix.sdk.AFException;
import com.veldetix.sdk.etc.AFConfig;
import com.veldetix.sdk.etc.AFExceptionCode;
import com.veldetix.sdk.etc.AFGlobal;
import com.veldetix.sdk.referer.AFRefererReciever;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.openudid.OpenUDID_manager;

public class DeviceInfo {
	private static DeviceInfo _instance;
	/**
	 * Creates the instance on the first call and returns the same one afterwards; its fields stay
	 * empty until fetchData runs.
	 */
	public static DeviceInfo sharedDevice() {
		if(_instance == null) {
			_instance = new DeviceInfo();
		}
		return _instance;
	}
	
	public String apiKey;
	
	public String appVersion;
	public String osVersion;
	public String model;

	public String uniqueId;
	public String localTime;
	public String timezoneName;
	public int timezoneOffset;
	
	public String locale;
	public String referrer;
	
	public int screenwidth;
	public int screenHeight;
	public String screenSize;
	public int orientation;
	public int networkStatus;

	@Deprecated
	public boolean isInAppPurchasedUser;
	
	public void fetchData(Context context) {
		PackageManager pm;
		
		// A failed package lookup leaves appVersion null and is reported as NO_APP_VERSION, so the
		// next fetchData call tries again.
		try {
			if(appVersion == null) {
				pm = context.getPackageManager();
				appVersion = pm.getPackageInfo(context.getPackageName(), 0).versionName;
			}
		} catch (Exception e) {
			AFGlobal
					.onExceptionCaught(new AFException(
							AFExceptionCode.NO_APP_VERSION));
		}
		
		if(osVersion == null) {
			osVersion = Build.VERSION.RELEASE;
		}
		
		// getDeviceId can return null, in which case the lookup is repeated on each fetchData
		// call.
		if(uniqueId == null) {
			uniqueId = getDeviceId(context);
		}
		
		if(locale == null) {
			locale = Locale.getDefault().toString();
		}
		
		if(model == null) {
			model = Build.MODEL;
		}

		if(referrer == null) {
			referrer = AFRefererReciever.getReferrer(context);
		}

		orientation = context.getResources().getConfiguration().orientation;
		
		Display display = ((WindowManager) (context)
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point size = null;
		
		// Any failure leaves size null and the finally block substitutes an empty Point, so the
		// screen reads 0 by 0 and screenSize becomes "0/0" instead of the method failing.
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				size = getScreenSizeAfter13(display);
			} else {
				size = getScreenSize(display);
			}
		} catch (Exception e) { } finally {
			if(size == null) {
				size = new Point();
			}
		}
		
		this.screenwidth = size.x;
		this.screenHeight = size.y;
		// Width then height joined by a slash; 1080 and 1920 give "1080/1920".
		this.screenSize = screenwidth + "/" + screenHeight;
		
		try {
			final ConnectivityManager connMgr = (ConnectivityManager) (context)
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			
			final NetworkInfo wifiInfo = connMgr
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI),
					mobileInfo = connMgr
							.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wimaxInfo = null;
			// The WiMAX lookup has its own catch, so a failure there only leaves wimaxInfo null
			// and the Wi-Fi and mobile checks still run.
			try {
				wimaxInfo = connMgr
						.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
			} catch (Exception e) { }

			// WiMAX is reported as Wi-Fi; with no network available, or when a lookup throws, NONE.
			if (wimaxInfo != null && wimaxInfo.isAvailable()) {
				// Stored as the enum ordinal, so the int depends on the declaration order of
				// NETWORK_STATUS.
				this.networkStatus = AFGlobal.NETWORK_STATUS.WI_FI.ordinal();
			} else if (wifiInfo != null && wifiInfo.isAvailable()) {
				this.networkStatus = AFGlobal.NETWORK_STATUS.WI_FI.ordinal();
			} else if (mobileInfo != null && mobileInfo.isAvailable()) {
				this.networkStatus = AFGlobal.NETWORK_STATUS.MOBILE.ordinal();
			} else {
				this.networkStatus = AFGlobal.NETWORK_STATUS.NONE.ordinal();
			}

		} catch (Exception e) {
			this.networkStatus = AFGlobal.NETWORK_STATUS.NONE.ordinal();
			AFGlobal.onExceptionCaught(new AFException(AFExceptionCode.NO_NETWORK_STATUS.getType(), e.getMessage()));
		}
		
		// The formatter uses the default time zone and yields a 12-digit stamp from year down to
		// minute, with hours on the 24-hour clock.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm", new Locale("en_US"));
		this.localTime = formatter.format(new Date());

		//Fetch Offset & Display Name
		if(timezoneName == null) {
			this.timezoneName = formatter.getTimeZone().getDisplayName(
					new Locale("en_US"));
		}

		// Raw offset in whole hours, which leaves out daylight saving. Integer division truncates,
		// so a +5:30 zone (19800000 ms) gives 5 and a -3:30 zone gives -3.
		this.timezoneOffset = formatter.getTimeZone().getRawOffset()
				/ (1000 * 60 * 60);
	}

	/**
	 * Serializes the custom parameter map with Gson and URL-encodes it; on any failure the
	 * unencoded literal "{}" is returned instead.
	 */
	public String getCustomParameterJSONString() {
        String parameter = "{}";
        try {
        	parameter = URLEncoder.encode(new Gson().toJson(AFConfig.getCustomParameterMap()), "UTF8");
        } catch (Exception e) { }
        return parameter;
	}
	
	/**
	 * Same as getCustomParameterJSONString, but for the stickiness parameter map.
	 */
	public String getStickinessCustomParameterJSONString() {
        String parameter = "{}";
        try {
        	parameter = URLEncoder.encode(new Gson().toJson(AFConfig.getStickinessCustomParameterMap()), "UTF8");
        } catch (Exception e) { }
        return parameter;
	}
	
    
	/**
	 * Prefers OpenUDID, syncing it with the context first, and falls back to ANDROID_ID only when
	 * that yields null or throws.
	 */
	private String getDeviceId(Context context){
		String deviceId = null;
    	try {
    		OpenUDID_manager.sync(context);
    		deviceId = OpenUDID_manager.getOpenUDID();
    	} catch (Exception e) {}
    	
    	if (deviceId == null) {
    		deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    		// A null ID, one shorter than 15 characters, or the one fixed value listed here is
    		// reported as NO_DEVICE_ID and discarded, so the method returns null.
    		if(deviceId == null || deviceId.equals("9774d56d682e549c") || deviceId.length() < 15) {
    			AFGlobal
    					.onExceptionCaught(new AFException(
    							AFExceptionCode.NO_DEVICE_ID.getType(), "NO_ANDROID_ID"));
    			deviceId = null;
    		} 
    	}
    	return deviceId;
	}
    
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private Point getScreenSizeAfter13(final Display display) {
		Point point = new Point();
		// Repeats the API-level check, so getSize is only called on releases that have it; on
		// older ones the point stays 0,0.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			display.getSize(point);
		}
		return point;
	}
	
	private Point getScreenSize(final Display display) {
    	Point point = new Point();
    	// getWidth and getHeight are the display size calls available before API 13.
    	point.x = display.getWidth();
    	point.y = display.getHeight();
    	return point;
	}
	 
	
	/**
	 * スクリーンの高さをピクセル単位でとります
	 */
	public static int getScreenHeight(final Context context) {
		// Builds throwaway DeviceInfo objects only to reach the private size helpers, so the
		// shared instance is untouched; returns 0 when the lookup fails.
		final Display display = ((WindowManager) (context)
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point size = null;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				size = new DeviceInfo().getScreenSizeAfter13(display);
			} else {
				size = new DeviceInfo().getScreenSize(display);
			}
		} catch (Exception e) {
		} finally {
			if (size == null) {
				size = new Point();
			}
		}
		return size.y;
	}


}
