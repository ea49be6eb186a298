/*
 * Asks the server to register this device's push id and turns the JSON reply into an
 * AFPushRegistrationResult. onSetBody writes a POST form body built from device, config and
 * profile values, including the id from AFPushManager.getPushRegistrationId. onResponse fills
 * pushResult only when the reply has no error object. getAFPushRegistrationResult is read after
 * the exchange, and when no successful reply was parsed it hands back a new default result instead
 * of null.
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
import com.veldetix.sdk.push.AFPushManager;
import com.veldetix.sdk.push.AFPushRegistrationResult;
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
 * PushRegistrationPacket을 통해 서버에 푸시등록을 요청한다
 * 
 */
public class AFPushRegistrationPacket extends AFHttpUrlConnectionPacket {

	/**
	 * Null until a successful onResponse or the first call to getAFPushRegistrationResult.
	 */
	private AFPushRegistrationResult pushResult;

	public AFPushRegistrationPacket() {

		// 타입
		super(AFHttpMethodType.POST,
				AFUrl.PUSH_REGISTRATION.toString());

	}

	@Override
	public String getQueryString() {
		// Returns null because the parameters go in the body written by onSetBody.
		return null;
	}

	@Override
	public void onSetHeader(HttpURLConnection urlConnection)
			throws ProtocolException {

		// 헤더 설정함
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
		qStr.put("api_key", DefaultToUtf8.encode(AFConfig.getApiKey()));
		qStr.put("device_id", DefaultToUtf8.encode(deviceInfo.uniqueId));
		qStr.put("sdk_version", DefaultToUtf8.encode(AFGlobal.SDK_VERSION));
		qStr.put("os_platform", OS_TYPE.ANDROID);
		qStr.put("os_version", DefaultToUtf8.encode(deviceInfo.osVersion));

		// This packet sends the market app id as device_market_app_id and the device unique id as
		// device_id, with no session_device_id key.
		qStr.put("device_market_app_id",
				DefaultToUtf8.encode(AFUserProfile.getInstance()
						.getDeviceMarketAppId()));

		qStr.put("push_id",
				DefaultToUtf8.encode(AFPushManager.getPushRegistrationId()));
		
		// 유저 정보
		if (AFUserProfile.getInstance().getUserId() != null) {
			// The user fields are added only when the profile has a user id.
			qStr.put("user_id", DefaultToUtf8.encode(AFUserProfile.getInstance().getUserId()));
			qStr.put("user_type", AFUserProfile.getInstance().getUserType()
					.getType());
		}

		// 로깅
		AFLogger.d(this, "[QueryString]\n" + qStr.toString());

		// 쿼리 전송함
		outStream.writeBytes(qStr.formatQuery());
		outStream.flush();
		// writeBytes keeps only the low byte of each char. Closing the wrapper also closes the
		// connection's output stream.
		outStream.close();
	}

	@Override
	public void onResponse(InputStream instream) throws AFException,
			IOException {

		// 결과값 처리
		byte[] data = readBytes(instream);

		// A null byte array is rejected before decoding.
		if(data == null)
			throw new AFException(AFExceptionCode.INVALID_PUSH_REGISTRATION_REQUEST);

		String jsonStr = new String(data, "UTF-8");

		AFLogger.d(this, "[Response]\n" + jsonStr);

		// JSON
		RegistrationJson registrationJson = new Gson().fromJson(
				jsonStr, RegistrationJson.class);

		// 데이터가 유효하지 않으면 오류발생
		if (registrationJson == null) {

			throw new AFException(AFExceptionCode.INVALID_PUSH_REGISTRATION_REQUEST);

		} else if (registrationJson.error != null) {
			// An error reply is rethrown with the server's type and message. This Error type has
			// no retry delay, so nothing is stored before throwing.
			throw new AFException(registrationJson.error.type, registrationJson.error.message);
		}

		pushResult = new AFPushRegistrationResult();
		// The status number is used as an ordinal of PUSH_REG_STATUS: 0 picks the first constant
		// and 1 the second. A number outside the range throws ArrayIndexOutOfBoundsException.
		pushResult.status = AFPushRegistrationResult.PUSH_REG_STATUS
				.values()[registrationJson.registration.status];
		// The retry delay is taken from the registration object whatever the status is.
		pushResult.retryTimerMilliseconds = registrationJson.registration.retry_timer_milliseconds;
	}

	/**
	 * Never returns null. Without a parsed reply it creates and keeps a default result, so
	 * repeated calls return the same object.
	 */
	public AFPushRegistrationResult getAFPushRegistrationResult() {
		if (pushResult == null)
			pushResult = new AFPushRegistrationResult();
		return this.pushResult;
	}

	private class RegistrationJson {

		/** 등록 정보 */
		Registration registration;

		/** 오류 정보 */
		Error error;

		private class Error {

			/** 오류 타입 */
			int type;

			/** 오류 메시지 */
			String message;
		}

		/**
		 * Matches the registration object of the reply. Gson fills both fields by their JSON key
		 * names.
		 */
		private class Registration {

			/** 등록 상태 (PUSH_REG_STATUS의 순번) */
			int status;

			/** 실패했을 경우 재시도를 시도해야하는 시간 */
			long retry_timer_milliseconds;
		}
	}

}
