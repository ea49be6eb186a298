/*
 * Sends the current device and user profile to the server as a PUT whose path ends in the device
 * market app id, then checks the JSON reply for an error. The constructor fixes the method and
 * URL, and the overridden steps do the rest: onSetHeader applies the shared headers, onSetBody
 * writes the form-style parameters, and onResponse parses the reply. Values are read from the
 * shared AFUserProfile, DeviceInfo and AFConfig at the time each step runs, and the packet keeps
 * no result of its own.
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
import com.veldetix.sdk.util.AFLogger;
import com.veldetix.sdk.util.converter.DefaultToUtf8;
import com.google.gson.Gson;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;

/**
 * Profile패킷의 처리 로직을 수행한다.
 * 
 */
public class AFProfilePacket extends AFHttpUrlConnectionPacket {

	/**
	 * The path suffix is read once, here, so a null market app id gives the PROFILE URL plus "/0".
	 * The id parameter in the body is read again later, when the body is written.
	 */
	public AFProfilePacket() {

		// 타입
		super(AFHttpMethodType.PUT, AFUrl.PROFILE.toString() + "/"
				+ ((AFUserProfile.getInstance().getDeviceMarketAppId() == null) ? "0"
						: AFUserProfile.getInstance().getDeviceMarketAppId()));
	}

	@Override
	public String getQueryString() {
		// Returns null because every parameter goes in the request body written by onSetBody.
		return null;
	}

	@Override
	public void onSetHeader(HttpURLConnection urlConnection)
			throws ProtocolException {

		// 헤더 기본설정함
		setGeneralHeader(urlConnection);
	}

	@Override
	public void onSetBody(OutputStream output) throws IOException {

		// 출력
		DataOutputStream outStream = new DataOutputStream(output);

		// 디바이스 정보
		DeviceInfo deviceInfo = DeviceInfo.sharedDevice();

		// QueryString 생성함.
		QueryString qStr = new QueryString(this);
		qStr.put("id",
				DefaultToUtf8.encode(AFUserProfile.getInstance()
						.getDeviceMarketAppId()));
		qStr.put("api_key", DefaultToUtf8.encode(AFConfig.getApiKey()));
		qStr.put("device_id", DefaultToUtf8.encode(deviceInfo.uniqueId));
		qStr.put("sdk_version", DefaultToUtf8.encode(AFGlobal.SDK_VERSION));
		qStr.put("os_platform", OS_TYPE.ANDROID);
		qStr.put("paid_flag", AFConfig.isInAppPurchasedUser());
		qStr.put("paid_count", AFConfig.getInAppPurchaseCount());
		qStr.put("custom_parameters",
				deviceInfo.getCustomParameterJSONString());
		qStr.put("stickiness_custom_parameters",
				deviceInfo.getStickinessCustomParameterJSONString());
		qStr.put("referrer",
				DefaultToUtf8.encode(deviceInfo.referrer));
		qStr.put("local_time",
				DefaultToUtf8.encode(deviceInfo.localTime));
		qStr.put("session_device_id",
				DefaultToUtf8.encode(AFUserProfile.getInstance().getDeviceId()));

		// 유저 정보
		if (AFUserProfile.getInstance().getUserId() != null) {
			// user_id and user_type are sent only when the profile has a user id; otherwise both
			// keys are left out.
			qStr.put("user_id", DefaultToUtf8.encode(AFUserProfile.getInstance().getUserId()));
			qStr.put("user_type", AFUserProfile.getInstance().getUserType()
					.getType());
		}

		// 로깅
		AFLogger.d(this, "[QueryString]\n" + qStr.toString());

		// 쿼리 전송함
		outStream.writeBytes(qStr.formatQuery());
		// DataOutputStream.writeBytes keeps only the low eight bits of each char, so the formatted
		// query must consist of single-byte characters. Closing the wrapper also closes the output
		// stream it wraps, so nothing can be written after this.
		outStream.flush();
		outStream.close();
	}

	@Override
	public void onResponse(InputStream instream) throws AFException,
			IOException {

		// 결과값 처리
		byte[] data = readBytes(instream);
		String jsonStr = new String(data, "UTF-8");

		AFLogger.d(this, "[Response]\n" + jsonStr);

		// JSON
		ProfileJson profileJson = new Gson().fromJson(jsonStr,
				ProfileJson.class);

		// 파라미터가 유효하지 않으면 오류
		if (profileJson == null) {
			// Gson gives null for an empty reply, and that case is reported as an invalid session
			// request. An error object from the server is rethrown with its own type and message.
			throw new AFException(AFExceptionCode.INVALID_SESSION_REQUEST);
		} else if (profileJson.error != null) {
			throw new AFException(profileJson.error.type, profileJson.error.message);
		}
	}

	/**
	 * Gson target for the reply. Only an optional error object is read, and any other keys are
	 * ignored.
	 */
	public class ProfileJson {

		/** 오류 정보 */
		Error error;

		private class Error {

			/** 오류 타입 */
			int type;

			/** 오류 메시지 */
			String message;
		}
	}

}
