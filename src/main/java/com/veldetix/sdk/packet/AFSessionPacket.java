/*
 * Builds the session-start POST and handles its JSON reply. onSetBody writes a form-style query of
 * API key, device, app, purchase and user data, and onResponse parses the reply with Gson. The
 * access token and session id go into a new AdInfo. Device identifiers from the server are saved
 * back into the AFUserProfile singleton, so later bodies send them as session_device_id fields.
 * onSetBody must run before onResponse, because the userId it captures is copied into the AdInfo.
 */
package com.veldetix.sdk.packet;

import android.content.Context;

import com.veldetix.ads.AFUserProfile;
import com.veldetix.ads.AdInfo;
import com.veldetix.ads.DeviceInfo;
import com.veldetix.sdk.AFException;
import com.veldetix.sdk.etc.AFConfig;
import com.veldetix.sdk.etc.AFExceptionCode;
import com.veldetix.sdk.etc.AFGlobal;
import com.veldetix.sdk.etc.AFGlobal.OS_TYPE;
import com.veldetix.sdk.etc.AFUrl;
import com.veldetix.sdk.push.AFPushManager;
import com.veldetix.sdk.util.AFLogger;
import com.veldetix.sdk.util.converter.DefaultToUtf8;
import com.veldetix.sdk.view.AFActivityManager;
import com.google.gson.Gson;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.util.List;
import java.util.Map;

public class AFSessionPacket extends AFHttpUrlConnectionPacket {

	/**
	 * Set only by onResponse after a reply without an error, so it stays null before that or when
	 * parsing throws.
	 */
	private AdInfo adInfo = null;
	/**
	 * Filled while the body is written and read again in onResponse; stays null when the profile
	 * has no user id.
	 */
	private String userId;
	

	public AFSessionPacket() {
		super(AFHttpMethodType.POST, AFUrl.SESSION.toString());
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
       
       QueryString query = new QueryString(this);
       query.put("api_key",             DefaultToUtf8.encode(AFConfig.getApiKey()));
       query.put("locale",              DefaultToUtf8.encode(device.locale));
       query.put("device_id",           DefaultToUtf8.encode(device.uniqueId));
       // Numbers, booleans, the OS enum and the JSON strings from DeviceInfo are put unencoded;
       // the other string values pass through DefaultToUtf8.encode.
       query.put("network_status",             device.networkStatus);
       query.put("push_id",             DefaultToUtf8.encode(AFPushManager.getPushRegistrationId()));
       query.put("timezone_name",       DefaultToUtf8.encode(device.timezoneName));
       query.put("timezone_offset",            device.timezoneOffset);
       query.put("local_time",          DefaultToUtf8.encode(device.localTime));
       query.put("sdk_version",         DefaultToUtf8.encode(AFGlobal.SDK_VERSION));
       query.put("resolution",          DefaultToUtf8.encode(device.screenSize));
       query.put("orientation",                device.orientation);
       query.put("os_platform",                OS_TYPE.ANDROID);
       query.put("os_version",          DefaultToUtf8.encode(device.osVersion));
       query.put("device_model",        DefaultToUtf8.encode(device.model));
       query.put("app_version",         DefaultToUtf8.encode(device.appVersion));
       query.put("paid_flag",                  AFConfig.isInAppPurchasedUser());
       query.put("paid_count",                 AFConfig.getInAppPurchaseCount());
       query.put("custom_parameters",          device.getCustomParameterJSONString());
       query.put("stickiness_custom_parameters", device.getStickinessCustomParameterJSONString());
       query.put("referrer",            DefaultToUtf8.encode(device.referrer));

       // restore_flag is added only while a restore is pending; otherwise the key is left out
       // rather than sent as false.
       if(AFConfig.needRestore()) {
    	   query.put("restore_flag", true);
       }
     
       // These ids are the ones onResponse stored from an earlier session reply.
       query.put("session_device_id", 					DefaultToUtf8.encode(AFUserProfile.getInstance().getDeviceId()));
       query.put("session_device_market_app_id",		DefaultToUtf8.encode(AFUserProfile.getInstance().getDeviceMarketAppId()));
       
       // user_id and user_type are sent only when the profile holds a user id; anonymous sessions
       // omit both.
       if (AFUserProfile.getInstance().getUserId()!=null){
    	   userId = AFUserProfile.getInstance().getUserId();
    	   query.put("user_id",			    			DefaultToUtf8.encode(userId));
    	   query.put("user_type",			 			AFUserProfile.getInstance().getUserType().getType());
    	   
       }

       AFLogger.d(this,"[QueryString]\n"+query.toString());
     
       // writeBytes keeps only the low eight bits of each char. Closing the DataOutputStream also
       // closes the stream passed in.
       printout.writeBytes( query.formatQuery() );
       printout.flush();
       printout.close();
	}

	@Override
	public void onResponse(InputStream inputStream) throws AFException, IOException {
        byte[] response = readBytes(inputStream);
        String json = new String(response, "UTF-8");        
        AFLogger.d(this,"[Response]\n"+json);
  
        Gson gson = new Gson();
        // Gson returns null for an empty body, which becomes INVALID_SESSION_REQUEST; a server
        // error object is rethrown with its own type and message.
        SessionJson sessionJson = gson.fromJson(json, SessionJson.class);
        if (sessionJson == null)
        	throw new AFException (AFExceptionCode.INVALID_SESSION_REQUEST);
        if (sessionJson.error != null) {
        	throw new AFException (sessionJson.error.type, sessionJson.error.message);
        }
        //set ad info
        adInfo = new AdInfo();
        adInfo.setUserId(userId);
        adInfo.impression.accessToken = sessionJson.auth.access_token;
        adInfo.sessionId = Integer.toString(sessionJson.session.id);
        
        //set device session info
        if (sessionJson.session.device_id != null) {
            AFUserProfile.getInstance().setDeviceId(sessionJson.session.device_id); 
        }
        
        if (sessionJson.session.device_market_app_id != null) {
            AFUserProfile.getInstance().setDeviceMarketAppId(sessionJson.session.device_market_app_id); 
        }

        // Server config is applied only when an application context is available; otherwise it is
        // dropped for this session.
        if (sessionJson.config != null) { 
			Context context = AFActivityManager.getInstance().getApplicationContext();
			if (context != null) {
				AFConfig.updateConfig(context, sessionJson.config);
			}
        }
        
        // A pending restore is cleared only once restore_data arrives. Otherwise the flag stays
        // set, so the next session body sends restore_flag again.
        if(AFConfig.needRestore() && sessionJson.restore_data != null) {
        	AFConfig.restoreCustomParameters(sessionJson.restore_data.custom_parameters);
        	AFConfig.setNeedRestore(false);
        }
        else if(AFConfig.needRestore()) {
        	AFConfig.setNeedRestore(true);
        }
        
        // Reached only on the success path, because every earlier failure throws first.
        AFGlobal.onFinishSession();
	}

	// Session response body as mapped by Gson
	public class SessionJson {
		/**
		 * Field names must match the reply's JSON keys, since Gson maps by name.
		 */
		Config config;
		Error error;
		Auth auth;
		Session session;
		RestoreData restore_data;

		private class Auth {
		    String access_token;
		}

		public class Config {
			public RequestData request_data;
			public ViewData view_data;
			public List<String> stickiness_custom_parameters;

			public class RequestData {
				/**
				 * A key missing from the reply leaves its long at 0.
				 */
				public long content_timeout_milliseconds;
			    public long message_timeout_milliseconds;
			    public long connection_timeout_milliseconds;
			    public long custom_params_timer_milliseconds;
			}

			public class ViewData {
			    public long show_animation_duration_milliseconds;
			    public long close_animation_duration_milliseconds;
			    public long delay_animation_duration_milliseconds;
			}
		}

		private class Error {
		    /**
		     * Passed straight to AFException as the error code.
		     */
		    int type;
		    String message; 
		}

		public class RestoreData {
			public Map<String, Object> custom_parameters;
		}

		private class Session {
		    /**
		     * Turned into a String for AdInfo.sessionId.
		     */
		    int id;
		    String device_id;
		    String device_market_app_id;
		}
	}
}
