package com.veldetix.sdk.reward;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.veldetix.ads.AFUserProfile;
import com.veldetix.ads.AdInfo;
import com.veldetix.ads.AdInfo.REWARD_CHECK_PHASE;
import com.veldetix.ads.AdInfo.REWARD_LOGIC_TYPE;
import com.veldetix.ads.AdInfo.REWARD_TYPE;
import com.veldetix.sdk.etc.AFGlobal;
import com.veldetix.sdk.packet.AFHttpPacketProcessor;
import com.veldetix.sdk.packet.AFImpressionPacket.RewardItemJson;
import com.veldetix.sdk.request.AFRequestManager;
import com.veldetix.sdk.request.AFRewardRequest;
import com.veldetix.sdk.util.AFLogger;
import com.veldetix.sdk.util.AFSharedPreference;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the reward impressions of reward campaigns and incentivized clicks in the SDK's preferences,
 * as one JSON map keyed by reward identifier. The checks ask the server off the calling thread; the
 * items of a granted reward go to the reward item listener on the main looper, after which the
 * impression is archived. All store access holds the class lock.
 */
public class AFRewardManager {

	/**
	 * Changing this key orphans every stored impression: readImpressions would find nothing and
	 * start from an empty map.
	 */
	private static final String REWARD_IMPRESSIONS_KEY = "fresca_reward_impressions";
	/** Reward identifiers posted to the listener and not yet archived. */
	private static final Set<String> handingOver = new HashSet<String>();

	/**
	 * Stores the reward of the ad as INCOMPLETED and returns it. A reward already granted for the
	 * same identifier is kept as it is and returned instead.
	 */
	public static RewardImpression addRewardImpressionAdInfo(Context context, AdInfo adInfo) {
		// Built outside the lock, because toRewardImpression reads only the ad and not the store.
		RewardImpression impression = toRewardImpression(adInfo);
		impression.rewardItemList = new ArrayList<RewardItemJson>();
		// Iterating a null items list throws NullPointerException. The items are stored in their
		// JSON form, the shape Gson writes.
		for (AFRewardItem item : adInfo.reward.items) {
			impression.rewardItemList.add(item.json);
		}
		// The read and the write share one lock, so two adds for the same identifier cannot
		// overwrite a granted record.
		synchronized (AFRewardManager.class) {
			RewardImpression stored = getImpression(context, impression.rewardIdentifier);
			if (isGranted(stored)) {
				return stored;
			}
			// An INCOMPLETED record with the same identifier is replaced, and its expiry date and
			// items are reset with it.
			putImpression(context, impression);
		}
		return impression;
	}

	public static void checkRewardImpression(Context context, RewardImpression impression) {
		// Runs on the packet processor's executor because requestReward waits for its request to
		// finish.
		AFHttpPacketProcessor.getInstance().getExecutorService().execute(new CheckRewardItemRunnable(context, impression));
	}

	/**
	 * Checks every stored reward of the current user in the background; fromApp is not read.
	 */
	public static void checkRewardItems(Context context, boolean fromApp) {
		AFHttpPacketProcessor.getInstance().getExecutorService().execute(new CheckRewardItemsRunnable(context));
	}

	static void checkRewardItemImpl(Context context, RewardImpression impression) {
		// This tests the status of the passed object, not of the stored record. requestReward
		// checks the store again under the lock.
		if (!isGranted(impression) && requestReward(context, impression)) {
			deliver(impression, new ArchiveRewardItemsAltRunnable(convertJsonToRewardItem(impression.rewardItemList), impression, context));
		}
	}

	/**
	 * Rewards granted but not yet handed over are handed over; rewards not yet granted and not
	 * expired are asked for, an install-check reward only once its app is installed.
	 */
	static void checkRewardItemsImpl(Context context) {
		// One timestamp for the whole pass, so every impression is judged against the same
		// instant.
		Date now = new Date();
		// getImpressions deserializes a new map on each call, so the putImpression calls inside
		// this loop do not disturb the iteration.
		for (RewardImpression impression : getImpressions(context).values()) {
			boolean granted = impression.rewardStatus == REWARD_CHECK_PHASE.COMPLETED.ordinal();
			// Skipped here: other users' rewards, archived ones, and ungranted ones past their
			// expiry. A granted reward is still handed over after it expires.
			if (!currentUserId().equals(impression.userId)
					|| impression.rewardStatus == REWARD_CHECK_PHASE.ARCHIVED.ordinal()
					|| (!granted && impression.rewardExpireDate != null && now.after(impression.rewardExpireDate))) {
				continue;
			}
			// Only incentivized install-check rewards wait for the app. The server is not asked
			// until the package is present.
			if (!granted && impression.rewardType == REWARD_TYPE.INCENTIVIZED.ordinal()
					&& impression.rewardLogicType == REWARD_LOGIC_TYPE.LOGIC_INSTALL_CHECK.ordinal()) {
				if (!checkPackage(context, impression.installIdentifier)) {
					continue;
				}
				// Stored before the request, so the install is recorded even when the request then
				// fails.
				impression.rewardStatus = REWARD_CHECK_PHASE.INSTALL_CHECK_COMPLETED.ordinal();
				putImpression(context, impression);
			}
			// When granted is true the server is not asked again, and the COMPLETED reward goes
			// straight to hand-over.
			if (granted || requestReward(context, impression)) {
				deliver(impression, new ArchiveRewardItemsRunnable(convertJsonToRewardItem(impression.rewardItemList), impression, context));
			}
		}
	}

	/**
	 * Stores the impression under its reward identifier, replacing the record there.
	 */
	static void putImpression(Context context, RewardImpression impression) {
		synchronized (AFRewardManager.class) {
			// Read, put and write happen in one locked section. Otherwise a concurrent put could
			// write back a map that lacks this record.
			Map<String, RewardImpression> map = readImpressions(context, new ImpressionMapTypeToken().getType());
			map.put(impression.rewardIdentifier, impression);
			// The whole map is rewritten on every put. Records are replaced, not removed, so
			// archived rewards stay in it.
			AFSharedPreference.putString(context, REWARD_IMPRESSIONS_KEY, new Gson().toJson(map));
			// Once a record is archived its identifier leaves the hand-over set, so the set holds
			// only rewards still in flight.
			if (impression.rewardStatus == REWARD_CHECK_PHASE.ARCHIVED.ordinal()) {
				handingOver.remove(impression.rewardIdentifier);
			}
		}
	}

	/**
	 * True when the advertised app (its package name) is installed.
	 */
	public static boolean checkPackage(Context context, String installIdentifier) {
		// A null or empty identifier never counts as installed, so an install-check reward without
		// one is never requested.
		if (installIdentifier == null || installIdentifier.length() == 0) {
			return false;
		}
		try {
			// Flags 0: only whether the package exists matters. NameNotFoundException means it is
			// not installed.
			context.getPackageManager().getPackageInfo(installIdentifier, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * The campaign ids of the rewards already granted, as a JSON array such as [12,13], read from
	 * their reward tokens.
	 */
	public static String getBlockedCampaignIds(Context context) {
		// A linked set drops duplicates and keeps first-seen order; for example, tokens for 12, 13
		// and 12 give [12,13].
		Set<Integer> ids = new LinkedHashSet<Integer>();
		Gson gson = new Gson();
		// Granted records of every user count here, not only the current user's.
		for (RewardImpression impression : getImpressions(context).values()) {
			if (!isGranted(impression)) {
				continue;
			}
			try {
				// A null token makes Gson return null, which the check below skips. A token that
				// is not JSON of this shape throws, is logged and is skipped.
				RewardTokenJson token = gson.fromJson(impression.rewardToken, RewardTokenJson.class);
				// A missing or non-positive ad_campaign_id is left out.
				if (token != null && token.ad_campaign_id > 0) {
					ids.add(token.ad_campaign_id);
				}
			} catch (Exception e) {
				AFLogger.d("getBlockedCampaignIds() unreadable token: " + impression.rewardToken);
			}
		}
		// With no granted rewards this returns "[]".
		return gson.toJson(ids);
	}

	/**
	 * True when the reward of this ad has already been granted.
	 */
	public static boolean hasImpression(Context context, AdInfo adInfo) {
		// toRewardImpression derives the identifier the same way addRewardImpressionAdInfo stores
		// it, validate fallback included.
		return isGranted(getImpression(context, toRewardImpression(adInfo).rewardIdentifier));
	}

	/**
	 * Never null: no items give an empty list.
	 */
	public static List<AFRewardItem> convertJsonToRewardItem(List<RewardItemJson> items) {
		List<AFRewardItem> rewardItems = new ArrayList<AFRewardItem>();
		if (items != null) {
			for (RewardItemJson item : items) {
				rewardItems.add(new AFRewardItem(item));
			}
		}
		return rewardItems;
	}

	/**
	 * The items of the current user's rewards that are granted but not yet handed to a listener.
	 */
	public static List<AFRewardItem> getAvailableRewardItems(Context context) {
		List<AFRewardItem> rewardItems = new ArrayList<AFRewardItem>();
		for (RewardImpression impression : getImpressions(context).values()) {
			// Unlike getBlockedCampaignIds, this filters by the current user. ARCHIVED records are
			// excluded because their items were handed over.
			if (currentUserId().equals(impression.userId)
					&& impression.rewardStatus == REWARD_CHECK_PHASE.COMPLETED.ordinal()) {
				rewardItems.addAll(convertJsonToRewardItem(impression.rewardItemList));
			}
		}
		return rewardItems;
	}

	private static RewardImpression toRewardImpression(AdInfo adInfo) {
		RewardImpression impression = new RewardImpression();
		impression.adImpressionId = adInfo.impression.adImpressionId;
		impression.rewardIdentifier = adInfo.reward.rewardIdentifier;
		impression.rewardToken = adInfo.reward.token;
		impression.installIdentifier = adInfo.impression.installIdentifier;
		// Zero or negative expire seconds means no expiry.
		if (adInfo.reward.expireSeconds > 0) {
			// For example, expireSeconds 3600 gives now plus 3,600,000 ms. The 1000L keeps the
			// product in long, so large values do not overflow int.
			impression.rewardExpireDate = new Date(new Date().getTime() + 1000L * adInfo.reward.expireSeconds);
		}
		impression.rewardType = adInfo.reward.type.ordinal();
		impression.rewardLogicType = adInfo.reward.logicType.ordinal();
		impression.rewardStatus = REWARD_CHECK_PHASE.INCOMPLETED.ordinal();
		impression.userId = adInfo.getUserId();
		impression.testToken = adInfo.test.testToken;
		// validate runs last, after rewardType is set, so its identifier fallback sees the final
		// type.
		impression.validate();
		return impression;
	}

	/**
	 * Asks the server; a granted reward is stored as COMPLETED. False also when another check
	 * completed the same reward first, so its items are handed out once.
	 */
	private static boolean requestReward(Context context, RewardImpression impression) {
		// Returns only once the request has finished. The public entry points reach this method
		// only through the executor.
		AFRewardRequest request = AFRequestManager.getInstance().requestReward(impression);
		// An error, a missing reply or an invalid reward leaves the record unchanged, so a later
		// check asks again.
		if (request.isError() || request.getAdInfo() == null || !request.getAdInfo().reward.valid) {
			return false;
		}
		// The store is checked again under the lock because two checks may both get a valid reply.
		// Only the first one marks the record COMPLETED and returns true.
		synchronized (AFRewardManager.class) {
			if (isGranted(getImpression(context, impression.rewardIdentifier))) {
				return false;
			}
			// This changes the caller's object too, so a caller holding it sees COMPLETED.
			impression.rewardStatus = REWARD_CHECK_PHASE.COMPLETED.ordinal();
			putImpression(context, impression);
		}
		return true;
	}

	/**
	 * Without a listener nothing is posted: the impression stays COMPLETED and its items stay in
	 * getAvailableRewardItems until a later checkRewardItems hands them over. A reward already on its
	 * way to the listener is not posted again: the check of its impression and checkRewardItems may
	 * both find it COMPLETED before it is archived.
	 */
	private static void deliver(RewardImpression impression, Runnable archive) {
		// Checked before the identifier is claimed, so a missing listener leaves nothing in
		// handingOver to block a later hand-over.
		if (AFGlobal.getRewardItemListener() == null) {
			return;
		}
		synchronized (AFRewardManager.class) {
			if (!handingOver.add(impression.rewardIdentifier)) {
				return;
			}
		}
		// The archive runnable runs on the main thread. The identifier stays in handingOver until
		// putImpression stores the record as ARCHIVED.
		new Handler(Looper.getMainLooper()).post(archive);
	}

	/** Granted: COMPLETED, or ARCHIVED once its items were handed over. */
	private static boolean isGranted(RewardImpression impression) {
		// This works only while INCOMPLETED and INSTALL_CHECK_COMPLETED come before COMPLETED, and
		// ARCHIVED after it, in REWARD_CHECK_PHASE. A null record is not granted.
		return impression != null && impression.rewardStatus >= REWARD_CHECK_PHASE.COMPLETED.ordinal();
	}

	private static String currentUserId() {
		String userId = AFUserProfile.getInstance().getUserId();
		// A missing user id becomes the text "null", which matches only records stored with that
		// text.
		return userId != null ? userId : "null";
	}

	private static Map<String, RewardImpression> getImpressions(Context context) {
		return readImpressions(context, new ImpressionMapTypeTokenAlt().getType());
	}

	private static RewardImpression getImpression(Context context, String rewardIdentifier) {
		return readImpressions(context, new ImpressionMapTypeTokenSecond().getType()).get(rewardIdentifier);
	}

	private static Map<String, RewardImpression> readImpressions(Context context, Type type) {
		Map<String, RewardImpression> map = null;
		synchronized (AFRewardManager.class) {
			try {
				// Nothing stored makes Gson return null, and unreadable JSON throws. Both cases
				// end in an empty map below.
				map = new Gson().fromJson(AFSharedPreference.getString(context, REWARD_IMPRESSIONS_KEY), type);
			} catch (Exception e) {
				AFLogger.d("readImpressions() Error: " + e.toString());
			}
		}
		// Always a new mutable map. Changes to it reach storage only through putImpression.
		return map != null ? map : new HashMap<String, RewardImpression>();
	}

	/**
	 * Stored reward impression. rewardType and rewardStatus hold enum ordinals, so reordering those
	 * enums changes the meaning of saved data.
	 */
	public static class RewardImpression
	{
		public String adImpressionId 		= null;
		public String rewardIdentifier 		= null;
		public String rewardToken 			= null;
		public String installIdentifier 	= null;
		public Date rewardExpireDate 		= null;
		/**
		 * Has no initializer, so it is null until set. convertJsonToRewardItem treats null as no
		 * items.
		 */
		public List<RewardItemJson> rewardItemList;
		public int rewardType = 0;
		public int rewardStatus = 0;
		public String userId = null;
		public String testToken = null;
		/**
		 * Also an ordinal, of REWARD_LOGIC_TYPE, so the reordering warning above applies to it
		 * too.
		 */
		public int rewardLogicType = 0;

		/**
		 * Zero counts as unset and becomes INCENTIVIZED. A null identifier is then filled from
		 * installIdentifier or rewardToken according to the type.
		 */
		public void validate()
		{
			if (rewardType == 0)
				rewardType = REWARD_TYPE.INCENTIVIZED.ordinal();

			// Any other type, or a source that is itself null, leaves rewardIdentifier null.
			if (rewardIdentifier == null && rewardType == REWARD_TYPE.INCENTIVIZED.ordinal())
			{
				// For example, an install reward is keyed by its package name, so the store holds
				// one record per advertised package.
				rewardIdentifier = installIdentifier;
			}
			else if (rewardIdentifier == null && rewardType == REWARD_TYPE.REWARD.ordinal())
			{
				// A campaign reward without an identifier is keyed by its token.
				rewardIdentifier = rewardToken;
			}
		}

		public boolean isRewardCampaign()
		{
			return rewardType == REWARD_TYPE.REWARD.ordinal();
		}
	}

	/**
	 * Gson shape that holds only ad_campaign_id.
	 */
	static class RewardTokenJson
	{
		/**
		 * Only Gson writes this field, by reflection.
		 */
		@SuppressWarnings("unused")
		int ad_campaign_id;

		/**
		 * Gson builds instances itself, so other code never needs this constructor.
		 */
		private RewardTokenJson()
		{}
	}
}
