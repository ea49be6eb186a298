/*
 * Fetches a purchase index from the server with a GET whose parameters travel in the URL query,
 * then records the result. getQueryString builds the query from DeviceInfo, AFConfig and
 * AFUserProfile, onSetBody writes nothing, and onResponse parses the JSON reply. On success it
 * keeps the index and writes the server's device id and device market app id back into
 * AFUserProfile, where the other packets read them. On a server error it stores the suggested
 * retry delay before throwing, so a caller can read it from getRetryTimerMilliseconds after
 * catching.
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

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;

/**
 * PurchaseIndexPacket을 통해 purchaseIndex를 획득한다.
 * 
 */
public class AFPurchaseIndexPacket extends AFHttpUrlConnectionPacket {

	/**
	 * Stays -1 until a successful reply; an error reply leaves it unchanged.
	 */
	private int purchaseIndex = -1;

	/**
	 * Remains zero unless the server returned an error object with a retry delay.
	 */
	private long retryTimerMilliseconds = 0;

	public AFPurchaseIndexPacket() {

		// 타입
		super(AFHttpMethodType.GET, AFUrl.PURCHASE_INDEX.toString());
	}

	/**
	 * Unlike the body-based packets, this GET puts all of its parameters here. The session ids are
	 * whatever AFUserProfile holds at call time, and this packet's own reply may overwrite them.
	 */
	@Override
	public String getQueryString() {

		// 디바이스 정보
		DeviceInfo deviceInfo = DeviceInfo.sharedDevice();

		// QueryString 생성함.
		QueryString qStr = new QueryString(this);
		qStr.put("api_key", DefaultToUtf8.encode(AFConfig.getApiKey()));
		qStr.put("os_platform", OS_TYPE.ANDROID);
		qStr.put("device_unique_id", DefaultToUtf8.encode(deviceInfo.uniqueId));
		qStr.put("sdk_version", DefaultToUtf8.encode(AFGlobal.SDK_VERSION));
		qStr.put("os_version", DefaultToUtf8.encode(deviceInfo.osVersion));

		qStr.put("session_device_id", DefaultToUtf8.encode(AFUserProfile
				.getInstance().getDeviceId()));
		qStr.put("session_device_market_app_id", DefaultToUtf8.encode(AFUserProfile
				.getInstance().getDeviceMarketAppId()));
		// user_id and user_type are added only when a user id is set.
		if (AFUserProfile.getInstance().getUserId() != null) {
			qStr.put("user_id", DefaultToUtf8.encode(AFUserProfile.getInstance().getUserId()));
			qStr.put("user_type", AFUserProfile.getInstance().getUserType()
					.getType());
		}
		// 로깅
		AFLogger.d(this, "[QueryString]\n" + qStr.toString());

		return qStr.formatQuery();
	}

	@Override
	public void onSetHeader(HttpURLConnection urlConnection)
			throws ProtocolException {

		// 헤더 기본설정함
		setGeneralHeader(urlConnection);
	}

	/**
	 * A GET carries no body, so nothing is written.
	 */
	@Override
	public void onSetBody(OutputStream output) {

		// 내용이 불필요하므로 처리하지 않음
	}

	@Override
	public void onResponse(InputStream instream) throws AFException,
			IOException {

		// 결과값 처리
		byte[] data = readBytes(instream);

		// 데이터가 유효하지 않으면 오류
		if (data == null)
			throw new AFException(AFExceptionCode.INVALID_PURCHASE_INDEX_REQUEST);

		// A null byte array is rejected before decoding, because the String constructor would
		// throw on it.
		String jsonStr = new String(data, "UTF-8");

		AFLogger.d(this, "[Response]\n" + jsonStr);

		// JSON
		PurchaseIndexJson purchaseIndexJson = new Gson().fromJson(jsonStr,
				PurchaseIndexJson.class);

		// 파라미터가 유효하지 않으면 오류
		if (purchaseIndexJson == null) {
			throw new AFException(AFExceptionCode.INVALID_PURCHASE_INDEX_REQUEST);
		}
		// 오류 정보가 있으면 오류발생
		else if (purchaseIndexJson.error != null) {
			// The delay is stored before throwing, since the exception carries only the type and
			// message.
			retryTimerMilliseconds = purchaseIndexJson.error.retry_timer_milliseconds;
			throw new AFException(purchaseIndexJson.error.type, purchaseIndexJson.error.message);
		}

		// Reached only when the reply has no error object. The index and both device ids come from
		// purchase_index, and the ids overwrite the shared profile values.
		purchaseIndex = purchaseIndexJson.purchase_index.index;

		AFUserProfile.getInstance().setDeviceId(
				purchaseIndexJson.purchase_index.device_id);
		AFUserProfile.getInstance().setDeviceMarketAppId(
				purchaseIndexJson.purchase_index.device_market_app_id);
	}

	public int getPurchaseIndex() {
		return purchaseIndex;
	}

	public long getRetryTimerMilliseconds() {
		return retryTimerMilliseconds;
	}

	private class PurchaseIndexJson {

		/** 오류 정보 */
		Error error;

		/** purchaseIndex정보 */
		PurchaseIndex purchase_index;

		private class Error {

			/** 오류 타입 */
			int type;

			/** 오류 메시지 */
			String message;

			/** 재시도 해야 할 시간 */
			long retry_timer_milliseconds;
		}

		/**
		 * Matches the purchase_index object of a successful reply. Its device_id and
		 * device_market_app_id become the session ids sent by later requests.
		 */
		private class PurchaseIndex {

			/** 하나의 구매를 식별하는 키 */
			int index;

			String device_id;
			String device_market_app_id;
		}
	}
}
