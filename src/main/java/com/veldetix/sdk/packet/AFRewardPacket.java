/*
 * Sends a PUT that reports a reward token for one impression, together with the SDK version and an
 * optional test token, and reads back whether the reward is valid. A successful onResponse leaves
 * an AdInfo holding only that flag for getAdInfo. A missing, empty or error reply throws
 * AFException instead.
 */
package com.veldetix.sdk.packet;

import com.veldetix.ads.AdInfo;
import com.veldetix.sdk.AFException;
import com.veldetix.sdk.etc.AFExceptionCode;
import com.veldetix.sdk.etc.AFGlobal;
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

public class AFRewardPacket extends AFHttpUrlConnectionPacket {
	private String rewardToken = null;
	private String testToken = null;

	/**
	 * This stays null until onResponse parses a reply without an error.
	 */
	private AdInfo adInfo = null;

	public AFRewardPacket(String identify, String rewardToken, String testToken) {
		super(AFHttpMethodType.PUT, AFUrl.IMPRESSION.toString() + "/" + identify + "/rewarded");

		this.rewardToken = rewardToken;
		this.testToken = testToken;
	}

	public AdInfo getAdInfo() {
		return adInfo;
	}

	@Override
	public void onSetHeader(HttpURLConnection urlConnection) throws ProtocolException {
		// set general header
		setGeneralHeader(urlConnection);
	}

	@Override
	public void onSetBody(OutputStream outputStream) throws IOException {
		DataOutputStream out = new DataOutputStream(outputStream);

		QueryString postData = new QueryString(this);
		// The token goes in as given, without DefaultToUtf8.encode.
		postData.put("token", rewardToken);
		postData.put("sdk_version", DefaultToUtf8.encode(AFGlobal.SDK_VERSION));

		// Both a null and an empty test token leave test_token out.
		if (testToken != null && testToken.length() > 0)
			postData.put("test_token", DefaultToUtf8.encode(testToken));

		AFLogger.d(this, "[QueryString]\n" + postData.toString());
		out.writeBytes(postData.formatQuery());

		out.flush();
		out.close();
	}

	@Override
	public void onResponse(InputStream inputStream) throws AFException, IOException {
		byte[] responseBytes = readBytes(inputStream);
		if (responseBytes == null) {
			throw new AFException(AFExceptionCode.INVALID_ADREQUEST_REWARDED);
		}

		String jsonData = new String(responseBytes, "UTF-8");

		AFLogger.d(this, "[Response]\n" + jsonData);

		RewardJson rewardJson = new Gson().fromJson(jsonData, RewardJson.class);
		if (rewardJson == null) {
			throw new AFException(AFExceptionCode.INVALID_ADREQUEST_REWARDED);
		}

		if (rewardJson.error != null) {
			// The server's error type and message are passed straight into AFException.
			throw new AFException(rewardJson.error.type, rewardJson.error.message);
		}

		adInfo = new AdInfo();
		// A reply with neither an error nor a reward makes this line throw NullPointerException.
		adInfo.reward.valid = rewardJson.reward.valid;
	}

	@Override
	public String getQueryString() {
		// The parameters travel in the body, so no query string is supplied.
		return null;
	}
}
