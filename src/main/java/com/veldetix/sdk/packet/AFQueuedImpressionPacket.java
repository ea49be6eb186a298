/*
 * Posts a prepared query, with a delay offset appended, to the queued-impression URL and turns the
 * JSON reply into AdInfo objects. onResponse reads the reply and hands it to parseJson, which sets
 * isDone and fills the impressions list. Callers read isDone and getImpressions after the response
 * is handled, and the same list object is kept for the packet's life.
 */
package com.veldetix.sdk.packet;

import com.veldetix.ads.AdInfo;
import com.veldetix.ads.AdInfo.REWARD_LOGIC_TYPE;
import com.veldetix.ads.AdInfo.REWARD_TYPE;
import com.veldetix.sdk.AFException;
import com.veldetix.sdk.etc.AFExceptionCode;
import com.veldetix.sdk.etc.AFUrl;
import com.veldetix.sdk.reward.AFRewardManager;
import com.veldetix.sdk.util.AFLogger;
import com.veldetix.sdk.view.AFActivityManager;
import com.google.gson.Gson;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.List;

public class AFQueuedImpressionPacket extends AFHttpUrlConnectionPacket {
	private String query;
	private int delayOffset = 0;
	private String userId;
	private boolean isDone = false;

	private ArrayList<AdInfo> impressions = new ArrayList<AdInfo>();

	public AFQueuedImpressionPacket(String query, int delayOffset, String userId) {
		super(AFHttpMethodType.POST, AFUrl.QUEUED.toString());

		this.query = query;
		this.delayOffset = delayOffset;
		this.userId = userId;

		// For example, query "a=1" with delayOffset 30 gives "a=1&delay_offset=30", and a null
		// query becomes "null&delay_offset=30".
		this.query += "&delay_offset=" + this.delayOffset;
	}

	public ArrayList<AdInfo> getImpressions() {
		return impressions;
	}

	public boolean isDone() {
		return isDone;
	}

	@Override
	public String getQueryString() {
		return null;
	}

	@Override
	public void onSetHeader(HttpURLConnection urlConnection) throws ProtocolException {
		setGeneralHeader(urlConnection);
	}

	@Override
	public void onSetBody(OutputStream outputStream) throws IOException {
		DataOutputStream out = new DataOutputStream(outputStream);

		AFLogger.d(this, "[QueryString]\n" + query);
		out.writeBytes(query);

		out.flush();
		out.close();
	}

	@Override
	public void onResponse(InputStream inputStream) throws IOException {
		byte[] responseBytes = readBytes(inputStream);
		String jsonData = new String(responseBytes, "UTF-8");
		AFLogger.d(this, "[Response]\n" + jsonData);
		// A reply counts as done unless parseJson finds it null or an error to retry.
		isDone = true;
		parseJson(jsonData);
	}

	public void parseJson(String jsonData) {
		// Gson returns null for an empty reply, which is treated as a failed call that is not
		// done.
		QueuedImpressionJson queuedImpressionJson = new Gson().fromJson(jsonData, QueuedImpressionJson.class);
		if (queuedImpressionJson == null) {
			isDone = false;
			error();
			return;
		}

		if (queuedImpressionJson.error != null) {
			// A missing retry timer stays at -1 and marks the call done; a timer of zero or more,
			// such as 5000, leaves isDone false so the call can be retried.
			isDone = queuedImpressionJson.error.retry_timer_milliseconds < 0;
			error();
			return;
		}
		// The list is cleared only after the error checks, so a failed reply leaves the previous
		// impressions in place.
		impressions.clear();
		if(queuedImpressionJson.impressions == null)
			return;
		for (QueuedImpressionJson.Impression impression : queuedImpressionJson.impressions) {
			try {

				AdInfo adInfo = new AdInfo();
				adInfo.setUserId(userId);
				// A reply without an auth object throws here, and the generic catch then skips
				// every entry.
				adInfo.impression.accessToken = queuedImpressionJson.auth.access_token;
				adInfo.impression.adImpressionId = Integer.toString(impression.ad_impression.id);
				if (impression.reward_data != null) {

					// This is set first so that a bad logic index leaves LOGIC_NONE in place.
					adInfo.reward.logicType = REWARD_LOGIC_TYPE.LOGIC_NONE;
					try {
						// values()[i] throws for i below zero or past the last constant; if only
						// the reward type index is bad, the logic type is already set and the type
						// keeps its prior value.
						adInfo.reward.logicType = REWARD_LOGIC_TYPE.values()[impression.reward_data.reward_logic_type];
						adInfo.reward.type = REWARD_TYPE.values()[impression.reward_data.reward_type];
					} catch (Exception e) {
						// unknown type index
					}
					adInfo.reward.token = impression.reward_data.token;
					adInfo.reward.expireSeconds = impression.reward_data.expire_seconds;
					adInfo.reward.rewardIdentifier = impression.reward_data.reward_identifier;

					// validity checks
					if (adInfo.reward.logicType.ordinal() > REWARD_LOGIC_TYPE.LOGIC_ACTION_CHECK.ordinal() || adInfo.reward.type.ordinal() > REWARD_TYPE.REWARD.ordinal()) {
						throw new AFException(AFExceptionCode.NOT_SUPPORTED_IMPRESSION);
					}

					// A REWARD impression already recorded by AFRewardManager is dropped, except
					// in test mode.
					if (adInfo.reward.type == REWARD_TYPE.REWARD && AFRewardManager.hasImpression(AFActivityManager.getInstance().getApplicationContext(), adInfo) && !adInfo.isTestModeEnabled()) {
						adInfo.impression.adImpressionId = null;
						throw new AFException(AFExceptionCode.REWARD_ALREADY_RECEIVED);
					}

					if (adInfo.reward.type == REWARD_TYPE.REWARD && adInfo.impression.installIdentifier == null) {
						adInfo.impression.installIdentifier = "";
					}
					adInfo.reward.items = AFRewardManager.convertJsonToRewardItem(impression.reward_data.in_app_items);

				}

				// Entries without reward_data are still added, with no reward fields filled from
				// the reply.
				impressions.add(adInfo);
			} catch (AFException exception) {
				// impression skipped
			} catch (Exception e) {
				// impression skipped
			}
		}
	}

	public static class QueuedImpressionJson {
		QueuedImpressionAuth auth;
		QueuedImpressionError error;
		public List<Impression> impressions;

		public static class Impression {
			final QueuedImpressionJson json;
			AdImpression ad_impression;
			RewardData reward_data;
			public Impression(QueuedImpressionJson json) {
				this.json = json;
			}

			public static class AdImpression {
				final Impression impression;
				int id;
				public AdImpression(Impression impression) {
					this.impression = impression;
				}
			}

			public static class RewardData {
				final Impression impression;
				int reward_logic_type;
				int reward_type;
				long expire_seconds;
				String token;
				String reward_identifier;
				List<AFImpressionPacket.RewardItemJson> in_app_items;
				public RewardData(Impression impression) {
					this.impression = impression;
				}
			}
		}
	}
}
