/*
 * Sends a sign-in POST to the USER_SIGN_IN endpoint. The body holds the API key, the session
 * device ids from the profile, device and app details, and the profile's user id and type. The
 * server reply is not read. Compared with the session body, it leaves out network_status and the
 * paid fields.
 */
package com.veldetix.sdk.packet;

import com.veldetix.ads.AFUserProfile;
import com.veldetix.ads.DeviceInfo;
import com.veldetix.sdk.etc.AFConfig;
import com.veldetix.sdk.etc.AFGlobal;
import com.veldetix.sdk.etc.AFGlobal.OS_TYPE;
import com.veldetix.sdk.etc.AFUrl;
import com.veldetix.sdk.push.AFPushManager;
import com.veldetix.sdk.util.AFLogger;
import com.veldetix.sdk.util.converter.DefaultToUtf8;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;

public class AFUserSignInPacket extends AFHttpUrlConnectionPacket {
	public AFUserSignInPacket() {
		super(AFHttpMethodType.POST, AFUrl.USER_SIGN_IN.toString());
	}

	 @Override 
	 public String getQueryString() {
		 return null;
	 }

	@Override
	public void onSetHeader(HttpURLConnection connection) throws ProtocolException { 
		setGeneralHeader(connection);
	}

	@Override
	public void onSetBody(OutputStream outputStream) throws IOException {
		                 
       DataOutputStream printout = new DataOutputStream(outputStream);
       DeviceInfo device = DeviceInfo.sharedDevice();
       
       // The same QueryString formatting as the session packet, bound to this packet.
       QueryString query = new QueryString(this);
       query.put("api_key",             DefaultToUtf8.encode(AFConfig.getApiKey()));
       // These session ids are the values a previous session reply stored in AFUserProfile.
       query.put("session_device_id", 					DefaultToUtf8.encode(AFUserProfile.getInstance().getDeviceId()));
       query.put("session_device_market_app_id",		DefaultToUtf8.encode(AFUserProfile.getInstance().getDeviceMarketAppId()));
       
       query.put("api_key",             DefaultToUtf8.encode(AFConfig.getApiKey()));
       query.put("locale",              DefaultToUtf8.encode(device.locale));
       query.put("device_id",           DefaultToUtf8.encode(device.uniqueId));
       query.put("push_id",             DefaultToUtf8.encode(AFPushManager.getPushRegistrationId()));
       query.put("timezone_name",       DefaultToUtf8.encode(device.timezoneName));
       // Numbers, the OS enum and the JSON strings from DeviceInfo are put unencoded; the other
       // string values are encoded.
       query.put("timezone_offset",            device.timezoneOffset);
       query.put("local_time",          DefaultToUtf8.encode(device.localTime));
       query.put("sdk_version",         DefaultToUtf8.encode(AFGlobal.SDK_VERSION));
       query.put("resolution",          DefaultToUtf8.encode(device.screenSize));
       query.put("orientation",                device.orientation);
       query.put("os_platform",                OS_TYPE.ANDROID);
       query.put("os_version",          DefaultToUtf8.encode(device.osVersion));
       query.put("device_model",        DefaultToUtf8.encode(device.model));
       query.put("app_version",         DefaultToUtf8.encode(device.appVersion));
       query.put("custom_parameters",          device.getCustomParameterJSONString());
       query.put("stickiness_custom_parameters", device.getStickinessCustomParameterJSONString());
       query.put("referrer",            DefaultToUtf8.encode(device.referrer));
    
       query.put("session_device_id", 					DefaultToUtf8.encode(AFUserProfile.getInstance().getDeviceId()));
       query.put("session_device_market_app_id",		DefaultToUtf8.encode(AFUserProfile.getInstance().getDeviceMarketAppId()));
   	   // Unlike the session body, user_id and user_type are written whether or not the profile
   	   // holds a user id.
   	   query.put("user_id", 			    			DefaultToUtf8.encode(AFUserProfile.getInstance().getUserId()));
   	   query.put("user_type", 			 				AFUserProfile.getInstance().getUserType().getType());

       AFLogger.d(this,"[QueryString]\n"+query.toString());
     
       // writeBytes keeps only the low eight bits of each char. Closing the DataOutputStream also
       // closes the stream passed in.
       printout.writeBytes( query.formatQuery() );
       printout.flush();
       printout.close();
	}

	@Override
	public void onResponse(InputStream inputStream) { 
	}
}
