/*
 * Reports one completed purchase to the server as a POST form body and reads back the server's
 * purchase index. The caller supplies the purchase, an index, the actual purchase time and a delay
 * offset. onSetBody combines these with device, config and profile values, and onResponse parses
 * the JSON reply. A successful reply replaces the stored index and writes the returned device ids
 * into the shared AFUserProfile. An error reply records the server's retry delay and then throws,
 * leaving the index as given. getPurchaseIndex and getRetryTimerMilliseconds report the outcome
 * after the exchange.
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
import com.veldetix.sdk.iap.AFPurchase;
import com.veldetix.sdk.util.AFLogger;
import com.veldetix.sdk.util.converter.DefaultToUtf8;
import com.google.gson.Gson;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * PurchasePacket을 통해 결제정보를 서버에 전달한다.
 * 
 */
public class AFPurchasePacket extends AFHttpUrlConnectionPacket {

	/**
	 * Supplies the item, price, currency, receipt, tokens and user id sent in the body, so it must
	 * be non-null by the time onSetBody runs.
	 */
	private AFPurchase purchase;

	/**
	 * Starts as the constructor argument and is replaced by the index in a successful reply.
	 */
	private int purchaseIndex = -1;
	
	private long retryTimerMilliseconds = 0;

	private Date validPurchasedDate; // 실제 구매일시
	
	/**
	 * Sent unchanged as delay_offset.
	 */
	private long delayOffset;

	public AFPurchasePacket(AFPurchase purchase, int purchaseIndex,
			Date validPurchasedDate, long delayOffset) {

		// 타입
		super(AFHttpMethodType.POST, AFUrl.PURCHASE.toString());

		this.purchase = purchase;
		this.purchaseIndex = purchaseIndex;
		this.validPurchasedDate = validPurchasedDate;
		this.delayOffset = delayOffset;

	}

	@Override
	public String getQueryString() {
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

		String purchaseDateStr = null;

		// With no date, purchaseDateStr stays null and is still passed under the purchase_date
		// key.
		if (validPurchasedDate != null) {

			// 구매일 처리함
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss",
					new Locale("en_US"));
			// Formatting in UTC gives the same fourteen-digit string, from year down to second,
			// whatever the device time zone is. The device offset is sent separately as
			// timezone_offset.
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			purchaseDateStr = sdf.format(validPurchasedDate);
		}

		// QueryString 생성함.
		QueryString qStr = new QueryString(this);
		qStr.put("api_key", DefaultToUtf8.encode(AFConfig.getApiKey()));
		qStr.put("os_platform", OS_TYPE.ANDROID);
		qStr.put("locale",
				DefaultToUtf8.encode(deviceInfo.locale));
		qStr.put("device_unique_id",
				DefaultToUtf8.encode(deviceInfo.uniqueId));
		qStr.put("timezone_offset", deviceInfo.timezoneOffset);
		qStr.put("sdk_version", DefaultToUtf8.encode(AFGlobal.SDK_VERSION));
		qStr.put("os_version", DefaultToUtf8.encode(deviceInfo.osVersion));
		qStr.put("custom_parameters",
				deviceInfo.getCustomParameterJSONString());
		qStr.put("stickiness_custom_parameters",
				deviceInfo.getStickinessCustomParameterJSONString());
		
		qStr.put("session_device_id", DefaultToUtf8.encode(AFUserProfile
				.getInstance().getDeviceId()));
		qStr.put("session_device_market_app_id", DefaultToUtf8.encode(AFUserProfile
				.getInstance().getDeviceMarketAppId()));

		qStr.put("item_id",
				DefaultToUtf8.encode(purchase.getItemId()));
		qStr.put("item_name", DefaultToUtf8.encode(purchase.getItemName()));
		qStr.put("currency_type", purchase.getCurrencyType().getType());
		qStr.put("currency_code",
				DefaultToUtf8.encode(purchase.getCurrencyCode()));
		// Double.toString gives "1.99" for 1.99 and "1000.0" for 1000. From ten million up it
		// switches to exponent form, for example "1.0E7".
		qStr.put("price",
				Double.toString(purchase.getPrice()));
		qStr.put("purchase_date", purchaseDateStr);
		qStr.put("receipt", DefaultToUtf8.encode(purchase.getReceipt()));
		qStr.put("action_token",
				DefaultToUtf8.encode(purchase.getActionToken()));

		// test_token is sent only when the purchase carries one.
		if (purchase.getTestToken() != null) {
			qStr.put("test_token", DefaultToUtf8.encode(purchase.getTestToken()));
		}

		// The index and the delay offset are passed as numbers without encoding, like
		// timezone_offset above.
		qStr.put("purchase_index", purchaseIndex);
		qStr.put("delay_offset", delayOffset);
		
		// 유저 정보
		if (purchase.getUserId() != null) {
            // user_id is taken from the purchase, but user_type is read from the shared profile.
            // Both are sent only when the purchase has a user id.
            qStr.put("user_id", DefaultToUtf8.encode(purchase.getUserId()));
            qStr.put("user_type", AFUserProfile.getInstance().getUserType().getType());
        }
		
		// 로깅
		AFLogger.d(this, "[QueryString]\n" + qStr.toString());

		// 쿼리 전송함
		outStream.writeBytes(qStr.formatQuery());
		// writeBytes keeps only the low byte of each char, so the query must be single-byte text.
		// Closing here also closes the wrapped connection stream.
		outStream.flush();
		outStream.close();
	}

	@Override
	public void onResponse(InputStream instream) throws AFException,
			IOException {

		// 결과값 처리
		byte[] data = readBytes(instream);

		// 데이터가 유효하지 않으면 오류
		if (data == null)
			throw new AFException(AFExceptionCode.INVALID_PURCHASE_REQUEST);

		String jsonStr = new String(data, "UTF-8");

		AFLogger.d(this, "[Response]\n" + jsonStr);

		// JSON
		PurchaseJson purchaseJson = new Gson()
				.fromJson(jsonStr, PurchaseJson.class);

		// An empty reply parses to null and is reported as an invalid purchase request. For an
		// error object, the retry delay is stored first so the caller can still read it after
		// catching the exception.
		if (purchaseJson == null) {
			throw new AFException(AFExceptionCode.INVALID_PURCHASE_REQUEST);
		} else if (purchaseJson.error != null) {
			retryTimerMilliseconds = purchaseJson.error.retry_timer_milliseconds;
			throw new AFException(purchaseJson.error.type, purchaseJson.error.message);
		}

		// The server's index replaces the one passed in, and the returned ids overwrite the
		// session ids in AFUserProfile that later requests send.
		purchaseIndex = purchaseJson.purchase.index;
		
		AFUserProfile.getInstance().setDeviceId(purchaseJson.purchase.device_id);
		AFUserProfile.getInstance().setDeviceMarketAppId(
						purchaseJson.purchase.device_market_app_id);
	}

	public int getPurchaseIndex() {
		return purchaseIndex;
	}

	public long getRetryTimerMilliseconds() {
		return retryTimerMilliseconds;
	}

	private class PurchaseJson {

		/** 오류 정보 */
		Error error;

		/** Purchase 정보 */
		Purchase purchase;

		private class Error {

			/** 오류 타입 */
			int type;

			/** 오류 메시지 */
			String message;

			/** 재전송해야하는 시간 */
			long retry_timer_milliseconds;
		}

		/**
		 * Matches the purchase object of a successful reply. index identifies this purchase.
		 */
		private class Purchase {

			/** 하나의 구매를 식별하는 키 */
			int index;

			String device_id;
			String device_market_app_id;
		}
	}

}
