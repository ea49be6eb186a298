/*
 * Tracks ad requests per event index and starts the other kinds of server requests, each given a
 * timeout from the config. Impression, cache and active requests are stored in requestTable keyed
 * by event index. This lets load promote a finished, valid cache entry to an active request, or
 * otherwise cancel the old entry and start a fresh impression. Impressions saved for later are
 * kept as a JSON map in shared preferences, and sendQueuedRequests replays them on the packet
 * processor's executor. It drops each stored entry whose request reports done. A separate pending
 * list is also cancelled by cancelAllRequests.
 */
package com.veldetix.sdk.request;

import android.content.Context;
import android.content.SharedPreferences;

import com.veldetix.ads.AFUserProfile;
import com.veldetix.ads.AdInfo;
import com.veldetix.sdk.AFException;
import com.veldetix.sdk.AFJSONResponseListener;
import com.veldetix.sdk.etc.AFConfig;
import com.veldetix.sdk.etc.AFExceptionCode;
import com.veldetix.sdk.etc.AFGlobal;
import com.veldetix.sdk.etc.AFMessageBoxType;
import com.veldetix.sdk.iap.AFPurchase;
import com.veldetix.sdk.packet.AFHttpPacketProcessor;
import com.veldetix.sdk.push.AFPushManager.AFPushToken;
import com.veldetix.sdk.reward.AFRewardManager.RewardImpression;
import com.veldetix.sdk.view.AFActivityManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class AFRequestManager {

	/**
	 * Callback for foreach, given each table key and its request just before that entry is
	 * removed.
	 */
	public static interface ForeachCodeFragment {
		void run(Integer index, AFRequest request);
	}

	/**
	 * One impression saved for later sending; Gson writes and reads these public fields in the
	 * stored map.
	 */
	static class QueuedImpressionRequest {
		public int eventIndex;
		public Date date;
		public String query;
		public String userId;

		/**
		 * Key in the stored map, e.g. event index 3 queued at time 1700 ms gives "3-1700"; two
		 * queues of the same event in the same millisecond share a key, so the later one replaces
		 * the earlier.
		 */
		public String getHashKey() {
			return eventIndex + "-" + date.getTime();
		}
	}

	private static final String QUEUED_HASH_KEY = "fresca_queued_requests";
	/**
	 * Singleton created by getInstance on its first call.
	 */
	private static AFRequestManager instance = null;
	/**
	 * Latest impression, cache or active request per event index; a put for an index replaces the
	 * previous entry.
	 */
	private Hashtable<Integer, AFRequest> requestTable = new Hashtable<Integer, AFRequest>();
	private long timeout;
	/**
	 * Kept so token lookups search the impressions of the last message box; each requestMessageBox
	 * call replaces it.
	 */
	private AFMessageBoxRequest currentMessageboxRequest = null;
	private ArrayList<AFRequest> pendingRequestList = new ArrayList<AFRequest>();

	public static AFRequestManager getInstance() {
		if (instance == null) {
			instance = new AFRequestManager();
		}
		return instance;
	}

	public AFRequest getRequest(int index) {
		return requestTable.get(index);
	}

	/**
	 * Impression requests flagged as cache are kept, so prefetched ads survive; every other
	 * tracked request is cancelled and removed, then the pending list is cancelled too.
	 */
	public void cancelAllRequests() {
		Iterator<AFRequest> iter = requestTable.values().iterator();
		while (iter.hasNext()) {
			AFRequest request = iter.next();
			if (request.getRequestType() == AFRequestType.IMPRESSION
					&& ((AFImpressionRequest) request).isCache()) { // Don't
																	// cancel
																	// cache
																	// requests
				continue;
			}
			request.cancel();
			iter.remove();
		}
		cancelAllPendingRequests();
	}

	/**
	 * With nothing tracked for the index, a fresh impression starts. A cache impression that
	 * finished without error and is still valid is removed, and requestActive stores an active
	 * request under the same index. Any other impression, or an earlier active request, is
	 * cancelled and replaced by a new impression. Other request types are reported through
	 * onExceptionCaught and stay in the table.
	 */
	public void load(int index) {
		AFRequest request = requestTable.get(index);
		if (request == null) {
			requestImpression(index);
		} else {
			switch (request.getRequestType()) {
			case IMPRESSION:
				AFImpressionRequest impressionRequest = (AFImpressionRequest) request;
				boolean availableCache = impressionRequest.isCache()
						&& impressionRequest.isFinished()
						&& !impressionRequest.isError()
						&& impressionRequest.isCacheValid();
				if (availableCache) {
					requestTable.remove(index); // remove from hash
					requestActive(impressionRequest);
				} else {
					impressionRequest.cancel();
					requestTable.remove(index); // remove from hash
					requestImpression(index);
				}
				break;

			case ACTIVE:
				request.cancel();
				requestTable.remove(index);
				requestImpression(index);
				break;

			default:
				AFGlobal.onExceptionCaught(new AFException(
						AFExceptionCode.UNKNOWN_REQUEST_TYPE));
				break;
			}
		}
	}

	/**
	 * Runs the callback on each entry, then removes it, so the table is empty on return; the
	 * callback must not change requestTable, or the Hashtable iterator fails with
	 * ConcurrentModificationException.
	 */
	public void foreach(ForeachCodeFragment code) {
		Iterator<Entry<Integer, AFRequest>> iter = requestTable.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Entry<Integer, AFRequest> entry = iter.next();
			code.run(entry.getKey(), entry.getValue());
			iter.remove();
		}
	}

	/**
	 * Cancels and removes every cache impression, leaving live impressions and active requests in
	 * place.
	 */
	public void clearCache() {
		Iterator<Entry<Integer, AFRequest>> iter = requestTable.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Entry<Integer, AFRequest> entry = iter.next();
			AFRequest request = entry.getValue();
			if (request == null
					|| request.getRequestType() != AFRequestType.IMPRESSION) {
				continue;
			}
			AFImpressionRequest impressionRequest = (AFImpressionRequest) request;
			if (impressionRequest.isCache()) {
				request.cancel();
				iter.remove();
			}
		}
	}

	/**
	 * Narrower than clearCache: only cache impressions that already have ad info and report
	 * isLogicUsed are cancelled and removed.
	 */
	public void clearCacheByLogics() {
		Iterator<Entry<Integer, AFRequest>> iter = requestTable.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Entry<Integer, AFRequest> entry = iter.next();
			AFRequest request = entry.getValue();
			if (request == null
					|| request.getRequestType() != AFRequestType.IMPRESSION) {
				continue;
			}
			AFImpressionRequest impressionRequest = (AFImpressionRequest) request;
			if (impressionRequest.isCache()
					&& impressionRequest.getAdInfo() != null
					&& impressionRequest.isLogicUsed()) {
				request.cancel();
				iter.remove();
			}
		}
	}

	/**
	 * Same selection as clearCacheByLogics: cache impressions with ad info and used logic are
	 * cancelled and removed, and all other entries stay.
	 */
	public void clearCacheByUserChanging() {
		Iterator<Entry<Integer, AFRequest>> iter = requestTable.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Entry<Integer, AFRequest> entry = iter.next();
			AFRequest request = entry.getValue();
			if (request.getRequestType() != AFRequestType.IMPRESSION) {
				continue;
			}
			AFImpressionRequest impressionRequest = (AFImpressionRequest) request;
			if (impressionRequest.isCache()
					&& impressionRequest.getAdInfo() != null
					&& impressionRequest.isLogicUsed()) {
				request.cancel();
				iter.remove();
			}
		}
	}

	public void requestSession() {
		AFSessionRequest request = new AFSessionRequest();
		request.setTimeout(AFConfig.getConnectionTimeoutInterval());
		request.start();
	}

	/**
	 * Calls onStartLoad, then starts a live (non-cache) impression with the current user id and
	 * the message timeout. It records the impression so load and cancelAllRequests can find it;
	 * load cancels any old entry before calling this.
	 */
	public void requestImpression(int eventIndex) {
		AFGlobal.onStartLoad();
		AFImpressionRequest request = new AFImpressionRequest(eventIndex, false);
		request.setUserId(AFUserProfile.getInstance().getUserId());
		request.setTimeout(AFConfig.getMessageTimeoutInterval());
		request.start();
		requestTable.put(eventIndex, request);
	}

	public void requestDisplay(AFImpressionRequest request) {
		AFDisplayRequest displayRequest = new AFDisplayRequest(request);
		displayRequest.setTimeout(AFConfig.getConnectionTimeoutInterval());
		displayRequest.start();
	}

	public void requestClick(AdInfo adinfo) {
		AFClickRequest request = new AFClickRequest(adinfo);
		request.setTimeout(AFConfig.getConnectionTimeoutInterval());
		request.start();
	}

	/**
	 * Like requestImpression but flagged as cache, using the connection timeout and skipping
	 * onStartLoad, so the ad is prefetched and can later be promoted by load.
	 */
	public void requestCache(int eventIndex) {
		AFImpressionRequest request = new AFImpressionRequest(eventIndex, true);
		request.setUserId(AFUserProfile.getInstance().getUserId());
		request.setTimeout(AFConfig.getConnectionTimeoutInterval());
		request.start();
		requestTable.put(eventIndex, request);
	}

	/**
	 * Wraps a cache impression in an active request and stores it under the impression's event
	 * index, taking the place of the cache entry.
	 */
	public void requestActive(AFImpressionRequest request) {
		AFGlobal.onStartLoad();
		AFActiveRequest activeRequest = new AFActiveRequest(request);
		activeRequest.setTimeout(AFConfig.getMessageTimeoutInterval());
		activeRequest.start();
		requestTable.put(request.getEventIndex(), activeRequest);
	}

	/**
	 * Reports whether the request is done as soon as start returns; sendQueuedRequests drops the
	 * stored copy only when this is true.
	 */
	public boolean requestQueued(String query, int elapsed, String userId) {
		AFQueuedImpressionRequest request = new AFQueuedImpressionRequest(
				query, elapsed, userId);
		request.setTimeout(AFConfig.getConnectionTimeoutInterval());
		request.start();
		return request.isDone();
	}

	public void requestPushRegistration() {
		AFPushRegistrationRequest request = new AFPushRegistrationRequest();
		request.setTimeout(AFConfig.getConnectionTimeoutInterval());
		request.start();
	}

	public void requestPushRun(AFPushToken token) {
		AFPushRunRequest request = new AFPushRunRequest(token);
		request.setTimeout(AFConfig.getConnectionTimeoutInterval());
		request.start();
	}

	/**
	 * Returned so the caller can read the outcome, such as getAdInfo.
	 */
	public AFRewardRequest requestReward(RewardImpression reward) {
		AFRewardRequest request = new AFRewardRequest(reward);
		request.setTimeout(AFConfig.getConnectionTimeoutInterval());
		request.start();
		return request;
	}

	public AFPurchaseRequest requestPurchase(AFPurchase purchase,
			int purchaseIndex, Date validPurchasedDate, long delayOffset) {
		AFPurchaseRequest request = new AFPurchaseRequest(purchase,
				purchaseIndex, validPurchasedDate, delayOffset);
		request.setTimeout(AFConfig.getConnectionTimeoutInterval());
		request.start();
		return request;
	}

	public AFPurchaseIndexRequest requestPurchaseIndex() {
		AFPurchaseIndexRequest request = new AFPurchaseIndexRequest();
		request.setTimeout(AFConfig.getConnectionTimeoutInterval());
		request.start();
		return request;
	}

	public void requestUpdateProfile() {
		AFProfileRequest request = new AFProfileRequest();
		request.setTimeout(AFConfig.getConnectionTimeoutInterval());
		request.start();
	}

	public void requestUserSignIn() {
		AFUserSignInRequest request = new AFUserSignInRequest();
		request.setTimeout(AFConfig.getConnectionTimeoutInterval());
		request.start();
	}

	/**
	 * Replaces currentMessageboxRequest before starting, so later token lookups search this box's
	 * impressions.
	 */
	public void requestMessageBox(String userId, AFMessageBoxType messageBoxType,
			AFJSONResponseListener callback) {
		currentMessageboxRequest = new AFMessageBoxRequest(userId, messageBoxType,
				callback);
		currentMessageboxRequest
				.setTimeout(AFConfig.getConnectionTimeoutInterval());
		currentMessageboxRequest.start();
	}

	/**
	 * Gson parses a message box token into this type; only the numeric id is read.
	 */
	private class AFMessageBoxRequestToken {
		int id;

		private AFMessageBoxRequestToken() {
		}
	}

	/**
	 * Parses a token such as {"id":42} and finds the current box impression whose adImpressionId
	 * is "42". For that ad info it builds an impression request that only runs post-processing.
	 * Returns null when there is no box or impression list, the token fails to parse or parses to
	 * null, or no impression matches.
	 */
	public AFImpressionRequest getImpressionRequestByMessageBoxToken(
			String token) {
		if (currentMessageboxRequest == null
				|| currentMessageboxRequest.getImpressions() == null) {
			return null;
		}
		Gson gson = new Gson();
		AFMessageBoxRequestToken requestToken;
		try {
			requestToken = gson.fromJson(token, AFMessageBoxRequestToken.class);
		} catch (Exception e) {
			return null;
		}
		if (requestToken == null) {
			return null;
		}
		String impressionId = Integer.toString(requestToken.id);
		AdInfo adinfo = null;
		for (Iterator<AdInfo> iter = currentMessageboxRequest.getImpressions()
				.iterator(); iter.hasNext();) {
			AdInfo info = iter.next();
			if (info.impression.adImpressionId.equals(impressionId)) {
				adinfo = info;
				break;
			}
		}
		if (adinfo == null) {
			return null;
		}
		// Event index 0, and the request is not put in requestTable, so load and cancelAllRequests
		// never see it.
		AFImpressionRequest impressionRequest = new AFImpressionRequest(0, false);
		impressionRequest.setTimeout(AFConfig.getConnectionTimeoutInterval());
		impressionRequest.doPostProcessOnly(adinfo);
		return impressionRequest;
	}

	public void requestMessageBoxDisplay(int id) {
		AFMessageBoxDisplayRequest request = new AFMessageBoxDisplayRequest(id);
		request.setTimeout(AFConfig.getConnectionTimeoutInterval());
		request.start();
	}

	/**
	 * Clamps to at least 1000, e.g. 200 becomes 1000 and 5000 stays 5000.
	 */
	public void setTimeout(long timeout) {
		this.timeout = Math.max(timeout, 1000);
	}

	public long getTimeout() {
		return timeout;
	}

	/**
	 * Pending requests are the ones cancelAllPendingRequests cancels; exceptions from the list are
	 * ignored here and in removePendingRequest.
	 */
	public void addPendingRequest(AFRequest request) {
		try {
			pendingRequestList.add(request);
		} catch (Exception e) {
		}
	}

	public void removePendingRequest(AFRequest request) {
		try {
			pendingRequestList.remove(request);
		} catch (Exception e) {
		}
	}

	/**
	 * Cancels and removes each pending request, leaving the list empty.
	 */
	public void cancelAllPendingRequests() {
		for (Iterator<AFRequest> iter = pendingRequestList.iterator(); iter.hasNext();) {
			iter.next().cancel();
			iter.remove();
		}
	}

	/**
	 * Read-modify-write of the stored map under a class-wide lock, so a concurrent dequeue cannot
	 * drop this entry. The entry is stamped with the current time so the replay can compute
	 * elapsed seconds.
	 */
	public void queueImpressionRequest(int eventIndex, String query,
			String userId) {
		Context context = AFActivityManager.getInstance()
				.getApplicationContext();
		QueuedImpressionRequest request = new QueuedImpressionRequest();
		request.userId = userId;
		request.date = new Date();
		request.query = query;
		request.eventIndex = eventIndex;
		synchronized (AFRequestManager.class) {
			SharedPreferences pref = context.getSharedPreferences(
					"fresca_document", Context.MODE_PRIVATE);
			// The "{}" default yields an empty map when nothing is stored yet.
			String json = pref.getString(QUEUED_HASH_KEY, "{}");
			Gson gson = new Gson();
			Type type = new TypeToken<Map<String, QueuedImpressionRequest>>() {
			}.getType();
			Map<String, QueuedImpressionRequest> map = gson.fromJson(json, type);
			map.put(request.getHashKey(), request);
			String newjson = new Gson().toJson(map);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(QUEUED_HASH_KEY, newjson);
			// commit writes synchronously, so the update is stored before the lock is released.
			editor.commit();
		}
	}

	/**
	 * Removes one stored entry by key under the same lock as queueImpressionRequest; a missing key
	 * leaves the map unchanged, but it is still rewritten.
	 */
	final void dequeueImpressionRequest(String hashKey) {
		Context context = AFActivityManager.getInstance()
				.getApplicationContext();
		synchronized (AFRequestManager.class) {
			SharedPreferences pref = context.getSharedPreferences(
					"fresca_document", Context.MODE_PRIVATE);
			String json = pref.getString(QUEUED_HASH_KEY, "{}");
			Gson gson = new Gson();
			Type type = new TypeToken<Map<String, QueuedImpressionRequest>>() {
			}.getType();
			Map<String, QueuedImpressionRequest> map = gson.fromJson(json, type);
			map.remove(hashKey);
			String newjson = new Gson().toJson(map);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(QUEUED_HASH_KEY, newjson);
			editor.commit();
		}
	}

	/**
	 * Reads the stored map once, without the lock, then replays each entry on an executor thread.
	 * Entries whose request is not done stay stored for a later call.
	 */
	public void sendQueuedRequests() {
		Context context = AFActivityManager.getInstance()
				.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences(
				"fresca_document", Context.MODE_PRIVATE);
		String json = pref.getString(QUEUED_HASH_KEY, "{}");
		Gson gson = new Gson();
		Type type = new TypeToken<Map<String, QueuedImpressionRequest>>() {
		}.getType();
		final Map<String, QueuedImpressionRequest> map = gson.fromJson(json,
				type);
		final Set<String> keys = map.keySet();
		AFHttpPacketProcessor.getInstance().getExecutorService()
				.execute(new Runnable() {
					@Override
					public void run() {
						for (String key : keys) {
							QueuedImpressionRequest req = map.get(key);
							// Whole seconds since queuing, truncated: an entry queued 90500 ms ago
							// gives 90.
							int elapsed = (int) ((new Date().getTime() - req.date
									.getTime()) / 1000);
							if (requestQueued(req.query, elapsed, req.userId)) {
								dequeueImpressionRequest(key);
							}
						}
					}
				});
	}
}
