/*
 * Requests the message box list for a user with a form-encoded POST and turns the reply into
 * AdInfo impressions. onSetBody writes device, SDK and session fields, optional user fields and
 * the box type. onResponse first treats the reply as a possible error object and throws on it,
 * then parses it as an array of campaigns whose sdk_data strings are themselves JSON impressions.
 * Callers read getImpressions, and getResponseString for the raw text, after the request finishes.
 */
package com.veldetix.sdk.packet;

import com.veldetix.ads.AFUserProfile;
import com.veldetix.ads.AdInfo;
import com.veldetix.ads.DeviceInfo;
import com.veldetix.sdk.AFException;
import com.veldetix.sdk.etc.AFConfig;
import com.veldetix.sdk.etc.AFExceptionCode;
import com.veldetix.sdk.etc.AFGlobal;
import com.veldetix.sdk.etc.AFMessageBoxType;
import com.veldetix.sdk.etc.AFUrl;
import com.veldetix.sdk.push.AFPushManager;
import com.veldetix.sdk.util.AFLogger;
import com.veldetix.sdk.util.converter.DefaultToUtf8;
import com.google.gson.Gson;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.util.ArrayList;

public class AFMessageBoxPacket extends AFHttpUrlConnectionPacket {

	/*
	 * members
	 */
	private String userId = null;
	/**
	 * Filled only by onResponse, which clears it first, so it holds the impressions of the latest
	 * parsed reply.
	 */
	private ArrayList<AdInfo> impressions = new ArrayList<AdInfo>(); 

	private AFMessageBoxType messageBoxType;
	/**
	 * Raw reply text, set only when the reply did not parse as an error object; null after an
	 * empty read.
	 */
	private String jsonResponseString;

	/*
	 * constructure
	 */
	public AFMessageBoxPacket(String userId, AFMessageBoxType messageBoxType) {
		super(AFHttpMethodType.POST, AFUrl.MESSAGE_BOX.toString());
		
		this.userId = userId;
		this.messageBoxType = messageBoxType;
	}

	/*
	 * methods
	 */
	public ArrayList<AdInfo> getImpressions() {
		return impressions;
	}

	@Override
	public void onSetHeader(HttpURLConnection conn) throws ProtocolException {
		// The general header already declares the form-encoded Content-Type this body uses and
		// enables output for POST.
		setGeneralHeader(conn);
	}

	@Override
	public void onSetBody(OutputStream outputStream) throws IOException {
		final DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
		DeviceInfo deviceInfo = DeviceInfo.sharedDevice();	

		// Collects the name/value pairs that formatQuery turns into the text written as the body.
		QueryString queryString = new QueryString(this);		


		/***********************************************************
		 *   PROCESSOR INFO 
		 **********************************************************/
		queryString.put("api_key", 			DefaultToUtf8.encode(AFConfig.getApiKey()));
		queryString.put("locale", 				DefaultToUtf8.encode(deviceInfo.locale));
		queryString.put("device_id", 			DefaultToUtf8.encode(deviceInfo.uniqueId));
		queryString.put("network_status", 		deviceInfo.networkStatus);
		queryString.put("push_id", 			DefaultToUtf8.encode(AFPushManager.getPushRegistrationId()));
		queryString.put("timezone_name",		DefaultToUtf8.encode(deviceInfo.timezoneName));
		queryString.put("timezone_offset", 	deviceInfo.timezoneOffset);
		queryString.put("local_time", 			DefaultToUtf8.encode(deviceInfo.localTime));
		queryString.put("sdk_version", 		DefaultToUtf8.encode(AFGlobal.SDK_VERSION));
		queryString.put("resolution", 			DefaultToUtf8.encode(deviceInfo.screenSize));
		queryString.put("orientation", 		deviceInfo.orientation);
		queryString.put("os_platform",			AFGlobal.OS_TYPE.ANDROID);
		queryString.put("os_version", 			DefaultToUtf8.encode(deviceInfo.osVersion));
		queryString.put("device_model", 		DefaultToUtf8.encode(deviceInfo.model));
		queryString.put("app_version", 		DefaultToUtf8.encode(deviceInfo.appVersion));
		queryString.put("paid_count", 			AFConfig.getInAppPurchaseCount());
		queryString.put("custom_parameters", 	deviceInfo.getCustomParameterJSONString()); 
		queryString.put("stickiness_custom_parameters", deviceInfo.getStickinessCustomParameterJSONString()); 
		
		queryString.put("referrer",			DefaultToUtf8.encode(deviceInfo.referrer));
		queryString.put("sdk_version", 		DefaultToUtf8.encode(AFGlobal.SDK_VERSION));
		queryString.put("cached_flag", 		"false"); 
		queryString.put("session_device_id", 	DefaultToUtf8.encode(AFUserProfile.getInstance().getDeviceId()));
		queryString.put("session_device_market_app_id", 	DefaultToUtf8.encode(AFUserProfile.getInstance().getDeviceMarketAppId()));
		queryString.put("multiple_match_flag", 	"true");


		/***********************************************************
		 *   USER INFO 
		 **********************************************************/
		if ( userId != null ) {
			queryString.put("user_id", DefaultToUtf8.encode(userId));
			queryString.put("user_type", AFUserProfile.getInstance().getUserType().getType());
		}




		/***********************************************************
		 *   MESSAGE BOX INFO 
		 **********************************************************/
		queryString.put("message_box_type",		Integer.toString(messageBoxType.getType()));
		queryString.put("json_flag", "true");


		/***********************************************************
		 *   QUERY STRING FORMATING 
		 **********************************************************/
		AFLogger.d(this, "[QueryString]\n" + queryString.toString());
		// writeBytes keeps only the low byte of each char; closing the stream completes the body
		// before RequestThread reads the response.
		dataOutputStream.writeBytes(queryString.formatQuery());
		dataOutputStream.flush();
		dataOutputStream.close();
	}

	@Override
	public void onResponse(InputStream inputStream) throws AFException, IOException { 
		byte[] response = readBytes(inputStream);
		// When readBytes yields null, the packet is marked with error and
		// INVALID_ADREQEST_DISPLAYED is thrown without any parsing.
		if ( response == null ) {
			jsonResponseString = null;
			error();
			throw new AFException(AFExceptionCode.INVALID_ADREQEST_DISPLAYED);
		}
		

		String jsonString = new String(response, "UTF-8");
		Gson gson = new Gson();
		// First pass checks for an error object, which is thrown on. A normal reply is a JSON
		// array, which does not fit MessageBoxErrorJson, so Gson throws and the catch keeps the
		// raw text for getResponseString.
		try {
			final MessageBoxErrorJson messageBoxErrorJson = gson.fromJson(jsonString, MessageBoxErrorJson.class);
			// Gson returns null for empty input, which gets its own exception code.
			if ( messageBoxErrorJson == null ) {
				error();
				throw new AFException(AFExceptionCode.INVALID_ADREQEST_ACTIVE);
			} else if ( messageBoxErrorJson.error != null ) {	// has error
				error();
				// The server's numeric type and message are passed on in the AFException.
				throw new AFException(messageBoxErrorJson.error.type, messageBoxErrorJson.error.message);
			}
		} catch ( AFException e) {
			// Rethrown so the generic catch below does not swallow the error replies thrown above.
			throw e;
		} catch ( Exception e) {
			jsonResponseString = jsonString;
		}
		
		try {
			// An object reply without an error field passes the first check but fails here, since
			// Gson expects an array.
			final MessageBoxCampaignJson[] messageBoxCampaignJsons = gson.fromJson(jsonString, MessageBoxCampaignJson[].class);
			impressions.clear();
			for (MessageBoxCampaignJson messageBoxCampaignJson : messageBoxCampaignJsons) {
				String sdkData = messageBoxCampaignJson.sdk_data;
				if ( sdkData == null ) {
					continue;
				}
				// sdk_data holds a nested JSON string, so it is parsed separately into an
				// impression; an entry that fails to parse or convert is left out and the rest
				// still load.
				try {
					final AFImpressionPacket.ImpressionJson.Impression impressionJson = gson.fromJson(sdkData, AFImpressionPacket.ImpressionJson.Impression.class);
					AdInfo impression = AFImpressionPacket.parseImpression(impressionJson, userId, "null");
					impression.content.viewIndex = 0;
					impressions.add(impression);
				} catch (Exception e) {
				}
			}
		} catch ( Exception e) {
			// Failures to parse the array itself reach RequestThread, which marks the packet with
			// both error and connectionError.
			throw e;
		} 
	}

	@Override
	public String getQueryString() {
		return null;
	}

	public String getResponseString() {
		return jsonResponseString;
	}

	/**
	 * Gson fills sdk_data by field name; only this key of each campaign object is read.
	 */
	class MessageBoxCampaignJson {
		String sdk_data;
		private MessageBoxCampaignJson(){}
	}

	/**
	 * Shape of an error reply, {"error": {...}}; a reply without that key leaves error null.
	 */
	class MessageBoxErrorJson {
		Error error;
		private MessageBoxErrorJson(){}

		class Error {
			String message;
			int type;
			private int retry_timer_milliseconds;
			private Error(){}
		}
	}
}
