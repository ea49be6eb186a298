/*
 * Sends a PUT to the push-run URL for one push notification, with device, session, user and token
 * data as a form-style body. The constructor fixes the target from the token's notification id.
 * onSetHeader adds the shared headers, onSetBody writes and closes the body, and onResponse only
 * checks that a reply came back.
 */
package com.veldetix.sdk.packet;

import com.veldetix.ads.AFUserProfile;
import com.veldetix.ads.DeviceInfo;
import com.veldetix.sdk.AFException;
import com.veldetix.sdk.etc.AFConfig;
import com.veldetix.sdk.etc.AFExceptionCode;
import com.veldetix.sdk.etc.AFGlobal;
import com.veldetix.sdk.etc.AFGlobal.OS_TYPE;
import com.veldetix.sdk.etc.AFUrl;
import com.veldetix.sdk.push.AFPushManager.AFPushToken;
import com.veldetix.sdk.util.AFLogger;
import com.veldetix.sdk.util.converter.DefaultToUtf8;
import com.google.gson.Gson;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;

public class AFPushRunPacket extends AFHttpUrlConnectionPacket {
	private AFPushToken pushToken = null;

	public AFPushRunPacket(AFPushToken pushToken) {
		// The notification id is read here, so a null token throws NullPointerException before the
		// field is set.
		super(AFHttpMethodType.PUT, AFUrl.PUSH_RUN.toString() + "/" + pushToken.push_notification_id);

		this.pushToken = pushToken;
	}

	@Override
	public void onSetHeader(HttpURLConnection urlConnection) throws ProtocolException {
		// set general header
		setGeneralHeader(urlConnection);
	}

	@Override
	public void onSetBody(OutputStream outputStream) throws IOException {
		// writeBytes keeps only the low eight bits of each char, so the formatted query must be
		// plain ASCII by the time it is written.
		DataOutputStream out = new DataOutputStream(outputStream);

		DeviceInfo deviceInfo = DeviceInfo.sharedDevice();

		// Every value except os_platform, timezone_offset and user_type is passed through
		// DefaultToUtf8.encode before it goes into the body.
		QueryString postData = new QueryString(this);
		postData.put("api_key", DefaultToUtf8.encode(AFConfig.getApiKey()));
		// This sends the enum's position rather than its name, so reordering OS_TYPE changes the
		// number the server receives.
		postData.put("os_platform", OS_TYPE.ANDROID.ordinal());
		postData.put("locale", DefaultToUtf8.encode(deviceInfo.locale));
		postData.put("device_id", DefaultToUtf8.encode(deviceInfo.uniqueId));
		postData.put("timezone_offset", deviceInfo.timezoneOffset);
		postData.put("local_time", DefaultToUtf8.encode(deviceInfo.localTime));
		postData.put("sdk_version", DefaultToUtf8.encode(AFGlobal.SDK_VERSION));
		postData.put("session_device_id", DefaultToUtf8.encode(AFUserProfile.getInstance().getDeviceId()));
		postData.put("session_device_market_app_id", DefaultToUtf8.encode(AFUserProfile.getInstance().getDeviceMarketAppId()));
		postData.put("push_token", DefaultToUtf8.encode(new Gson().toJson(pushToken)));

		// The user fields are sent as a pair, and only when a user id is set; getUserType must
		// then be non-null.
		if (AFUserProfile.getInstance().getUserId() != null) {
			postData.put("user_id", DefaultToUtf8.encode(AFUserProfile.getInstance().getUserId()));
			postData.put("user_type", AFUserProfile.getInstance().getUserType().getType());
		}

		AFLogger.d(this, "[QueryString]\n" + postData.toString());
		out.writeBytes(postData.formatQuery());

		out.flush();
		// Closing the wrapper also closes the connection's output stream, so nothing more can be
		// written after this.
		out.close();
	}

	@Override
	public void onResponse(InputStream inputStream) throws AFException, IOException {
		byte[] responseBytes = readBytes(inputStream);
		// Only a null from readBytes counts as failure; any other reply is accepted without being
		// parsed.
		if (responseBytes == null) {
			throw new AFException(AFExceptionCode.INVALID_PUSH_RUN_REQUEST);
		}

	}

	@Override
	public String getQueryString() {
		// The parameters travel in the body written by onSetBody, so no query string is supplied.
		return null;
	}
}
