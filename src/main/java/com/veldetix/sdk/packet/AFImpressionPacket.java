/*
 * Builds a POST ad-impression request from device, config, user-profile and push state, sends it
 * as the request body, and turns the JSON reply into AdInfo objects. onSetHeader builds the query
 * string that onSetBody later writes, so headers must be set before the body is written.
 * onResponse decodes the reply as UTF-8 and hands it to parseJson, which either handles a failure,
 * by requeueing and throwing for live requests or calling error() for cached ones, or fills the
 * impression list through parseImpression. The nested ImpressionJson classes give Gson the shape
 * of the reply, with field names matching its JSON keys.
 */
package com.veldetix.sdk.packet;

import android.content.Context;

import com.veldetix.ads.AFUserProfile;
import com.veldetix.ads.AdInfo;
import com.veldetix.ads.AdInfo.REWARD_LOGIC_TYPE;
import com.veldetix.ads.AdInfo.REWARD_TYPE;
import com.veldetix.ads.DeviceInfo;
import com.veldetix.sdk.AFException;
import com.veldetix.sdk.etc.AFConfig;
import com.veldetix.sdk.etc.AFExceptionCode;
import com.veldetix.sdk.etc.AFGlobal;
import com.veldetix.sdk.etc.AFGlobal.DEFAULT_VIEW_TYPE;
import com.veldetix.sdk.etc.AFGlobal.OS_TYPE;
import com.veldetix.sdk.etc.AFUrl;
import com.veldetix.sdk.iap.AFPurchaseManager;
import com.veldetix.sdk.iap.AFTestPurchaseQueue;
import com.veldetix.sdk.push.AFPushManager;
import com.veldetix.sdk.push.AFPushTokenQueue;
import com.veldetix.sdk.request.AFRequestManager;
import com.veldetix.sdk.reward.AFRewardManager;
import com.veldetix.sdk.util.AFLogger;
import com.veldetix.sdk.util.converter.DefaultToUtf8;
import com.veldetix.sdk.view.AFActivityManager;
import com.google.gson.Gson;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AFImpressionPacket extends AFHttpUrlConnectionPacket{
	
	/**
	 * Set only by generateQueryString, so getQueryString returns null until onSetHeader has run.
	 * On failure the same string is requeued, so a retry resends the parameters captured at first
	 * send.
	 */
	private String queryFormatString;
	public boolean contentTimedout;
	public boolean canceled;
	public int currentViewIndex;
	
	/**
	 * The -1 default is always replaced by the constructor; the value is sent as event_index and
	 * passed along when the request is requeued.
	 */
	private int eventIndex = -1;
	
	/**
	 * Set by getQuery when a push token went out, so a successful reply can clear the stored token
	 * and it is not sent again.
	 */
	private boolean pushTokenRequested = false;
	
	/**
	 * Refilled by parseJson in reply order, and each entry's content.viewIndex equals its position
	 * here; getImpressions hands out this same list, not a copy.
	 */
	private ArrayList<AdInfo> impressions = new ArrayList<AdInfo>();
	
	/**
	 * Sent as cached_flag, and it also picks the failure path: cached requests call error()
	 * instead of requeueing and throwing, and their per-impression exceptions are not reported.
	 */
	private boolean isCache;
	/**
	 * Both flags come from the reply's cache block on success and stay false when that block is
	 * absent.
	 */
	private boolean isLogicUsed = false;
	private boolean disableCache = false;
	/**
	 * Captured by getQuery only when the profile has a user id, then passed into parseImpression
	 * for each impression.
	 */
	private String userId;
	
	public int getEventIndex() {
		return eventIndex;
	}
	
	public boolean isCache() {
		return isCache;
	}
	
	public void setCache(boolean isCache) {
		this.isCache = isCache;
	}
	
	/**
	 * Returns the first parsed impression, or null before a successful parse.
	 */
	public AdInfo getAdInfo() {
		return impressions.size() > 0 ? impressions.get(0) : null;
	}
	
	public ArrayList<AdInfo> getImpressions() {
		return impressions;
	}

	/**
	 * Collects each impression's id and serializes them with Gson, for example ids 12 and 15 give
	 * ["12","15"]; an empty list or a serialization failure yields [].
	 */
	public String getJSONImpressionIds() {
		ArrayList<String> impressionIds = new ArrayList<String>();
		
		for (AdInfo adInfo : impressions) {
			impressionIds.add(adInfo.impression.adImpressionId);
		}
		
		String result = "[]";
		try {
			result = new Gson().toJson(impressionIds);
		} catch (Exception e) {}
		
		return result;
	}
	
	public boolean isLogicUsed() {
		return isLogicUsed;
	}
	
	public boolean isDisableCache() {
		return disableCache;
	}

	/**
	 * Only the method and URL are fixed here; the query is built later, when headers are set, so
	 * it reflects state at send time.
	 */
	public AFImpressionPacket(int eventIndex, boolean isCache) {
		super(AFHttpMethodType.POST, AFUrl.REQUEST.toString());
		
		this.eventIndex = eventIndex;
		this.isCache = isCache;
	}
	
	@Override
	public String getQueryString() {
		return queryFormatString;
	}
	
	/**
	 * Building the query here also sets userId and pushTokenRequested as side effects that
	 * parseJson relies on.
	 */
	@Override
	public void onSetHeader(HttpURLConnection urlConnection)
			throws ProtocolException {
		
		setGeneralHeader(urlConnection);
		
		generateQueryString();
	}
	
	/**
	 * String values go through DefaultToUtf8.encode, while numbers, booleans, the custom-parameter
	 * JSON, the blocked campaign ids and push_token are put as they are. Each call records userId
	 * and pushTokenRequested on this packet.
	 */
	public QueryString getQuery() {
		
		DeviceInfo deviceInfo = DeviceInfo.sharedDevice();
		Context context = AFActivityManager.getInstance().getApplicationContext();
		
		String blockedCampaignIds = AFRewardManager.getBlockedCampaignIds(context);
		
		QueryString query = new QueryString(this);
		{
			query.put("api_key", DefaultToUtf8.encode(AFConfig.getApiKey()));
			query.put("locale", DefaultToUtf8.encode(deviceInfo.locale));
			query.put("device_id", DefaultToUtf8.encode(deviceInfo.uniqueId));
			query.put("push_id", DefaultToUtf8.encode(AFPushManager.getPushRegistrationId()));
			query.put("network_status", deviceInfo.networkStatus);
			query.put("timezone_name", DefaultToUtf8.encode(deviceInfo.timezoneName));
			query.put("timezone_offset", deviceInfo.timezoneOffset);
			query.put("local_time", DefaultToUtf8.encode(deviceInfo.localTime));
			query.put("sdk_version", DefaultToUtf8.encode(AFGlobal.SDK_VERSION));
			query.put("resolution", DefaultToUtf8.encode(deviceInfo.screenSize));
			query.put("orientation", deviceInfo.orientation);
			query.put("os_platform", OS_TYPE.ANDROID);
			query.put("os_version", DefaultToUtf8.encode(deviceInfo.osVersion));
			query.put("device_model", DefaultToUtf8.encode(deviceInfo.model));
			query.put("app_version", DefaultToUtf8.encode(deviceInfo.appVersion));
			query.put("paid_flag", AFConfig.isInAppPurchasedUser());
			query.put("paid_count", AFConfig.getInAppPurchaseCount());
			query.put("custom_parameters", deviceInfo.getCustomParameterJSONString());
			query.put("stickiness_custom_parameters", deviceInfo.getStickinessCustomParameterJSONString());
			query.put("event_index", eventIndex);
			query.put("cached_flag", isCache());
			query.put("promotion_flag", AFGlobal.getPromotionListener() != null);
			query.put("blocked_ad_campaign_ids", blockedCampaignIds);
			
			// Always true; the reply is read as a list of impressions rather than a single one.
			query.put("multiple_match_flag", true);

			query.put("session_device_id", DefaultToUtf8.encode(AFUserProfile.getInstance().getDeviceId()));
			query.put("session_device_market_app_id", DefaultToUtf8.encode(AFUserProfile.getInstance().getDeviceMarketAppId()));
			
			// Sends every queued push token; the ids the server reports back in
			// used_push_token_ids are then removed from this queue by parseJson.
			query.put("push_tokens", DefaultToUtf8.encode(AFPushTokenQueue.getInstance(context).getTokenJSONs()));
			
			// user_id and user_type are added only when the profile has a user id; otherwise both
			// are left out.
			if (AFUserProfile.getInstance().getUserId() != null) {
				userId = AFUserProfile.getInstance().getUserId();
				query.put("user_id",DefaultToUtf8.encode(userId));
				query.put("user_type", AFUserProfile.getInstance().getUserType().getType());
			}

			String pushToken = AFPushManager.getPushToken();
			if (pushToken != null) {
				query.put("push_token", pushToken);
				pushTokenRequested = true;
			}
		}
		 
		return query;
	}
	
	/**
	 * Logs the readable form and keeps the formatted form that onSetBody writes.
	 */
	private void generateQueryString() {
		QueryString query = getQuery();
		
		AFLogger.d(this, "[QueryString]\n" + query.toString());
		
		queryFormatString = query.formatQuery();
	}
	
	/**
	 * writeBytes keeps only the low eight bits of each char, so the body equals the query text
	 * only for ASCII characters. Closing the writer also closes the body stream, so nothing can
	 * follow it.
	 */
	@Override
	public void onSetBody(OutputStream body) throws IOException {
		DataOutputStream writer = new DataOutputStream(body);
		writer.writeBytes(getQueryString());
		writer.flush();
		writer.close();
	}
	
	/**
	 * Reads the whole body before decoding, so a partial reply reaches parseJson as truncated
	 * JSON.
	 */
	@Override
	public void onResponse(InputStream response) throws AFException,
			IOException {
		byte[] bytes = readBytes(response);
		
		String json = new String(bytes, "UTF-8");
		
		AFLogger.d(this, "[Response]\n" + json);
		
		parseJson(json);
	}
	
	/**
	 * Three outcomes: no parsable root, an error object, or success. For example, a live reply
	 * whose error omits retry_timer_milliseconds keeps the -1 set in Error's constructor, so it is
	 * not requeued but still throws; a value of 0 or more requeues it first.
	 */
	public void parseJson(String json) throws AFException {
		
		ImpressionJson root = new Gson().fromJson(json, ImpressionJson.class);
		
		// Gson returns null for an empty reply, which lands here.
		if (root == null) {
			// 재시도를 위해 큐에 다시 적재한다
			if (!isCache()) {
				AFRequestManager.getInstance().queueImpressionRequest(eventIndex, getQueryString(),
						AFUserProfile.getInstance().getUserId());
				throw new AFException(AFExceptionCode.INVALID_ADREQEST_IMPRESSION);
			} else {
				error();
			}
		} else if (root.error != null) {
			if (!isCache()) {
				// 재시도를 위해 큐에 다시 적재한다
				if (root.error.retry_timer_milliseconds >= 0) {
					AFRequestManager.getInstance().queueImpressionRequest(eventIndex, getQueryString(),
							AFUserProfile.getInstance().getUserId());
				}
				
				// Push tokens the server already consumed are dropped even on error, so they are
				// not sent again on retry.
				if (root.error.used_push_token_ids != null && root.error.used_push_token_ids.size() > 0) {
					Context context = AFActivityManager.getInstance().getApplicationContext();
					
					for (String id : root.error.used_push_token_ids) {
						AFPushTokenQueue.getInstance(context).removeById(id);
					}
				}
				
				throw new AFException(root.error.type, root.error.message);
			} else {
				error();
			}
		} else {
			// 성공 시 푸쉬 토큰을 삭제한다.
			if (pushTokenRequested) {
				AFPushManager.setPushToken(null);
			}
			
			// Without a cache block the previous flag values are kept.
			if (root.cache != null) {
				this.disableCache = root.cache.disable_cache_flag;
				this.isLogicUsed = root.cache.logic_flag;
			}
			
			if (root.used_push_token_ids != null && root.used_push_token_ids.size() > 0) {
				Context context = AFActivityManager.getInstance().getApplicationContext();
				
				for (String id : root.used_push_token_ids) {
					AFPushTokenQueue.getInstance(context).removeById(id);
				}
			}
			
			// Cleared first so a repeated parse replaces, rather than appends to, earlier results.
			impressions.clear();
			
			if (root.impressions != null) {
				for (ImpressionJson.Impression impressionJson : root.impressions) {
					try {
						// An impression that throws is skipped and the next one still loads, so
						// viewIndex counts only kept entries: if the second of three fails, the
						// third gets viewIndex 1.
						AdInfo adInfo = AFImpressionPacket.parseImpression(impressionJson, userId, root.auth.access_token);
						adInfo.content.viewIndex = impressions.size();
						impressions.add(adInfo);
					} catch(AFException e) {
						if (!isCache()) {
							AFGlobal.onExceptionCaught(e);
						}
					} catch(Exception e) {
						if (!isCache()) {
							AFGlobal.onExceptionCaught(new AFException(e));
						}
					}
				}
			}
			
			// Thrown for cached requests too, when every impression was dropped or none arrived.
			if (impressions.size() == 0) {
				throw new AFException(AFExceptionCode.INVALID_ADREQEST_IMPRESSION);
			}
		}
	}
	
	/**
	 * Maps one reply impression onto a new AdInfo. When isPushMessage reports true, only the
	 * impression fields are filled and userId stays as passed; otherwise frame, view, action, test
	 * and reward data are read, and frame_data and view_data are dereferenced without null checks.
	 * Throwing rejects the impression, which parseJson then skips.
	 */
	public static AdInfo parseImpression(ImpressionJson.Impression ji, String userId, String accessToken) throws AFException {
		AdInfo ai = new AdInfo();
		{
			ai.setUserId(userId);
			ai.impression.accessToken = accessToken;
			ai.impression.adImpressionId = Integer.toString(ji.ad_impression.id);
			ai.impression.messageType = ji.ad_impression.message_type;
			ai.impression.adType = ji.ad_impression.ad_type;
			ai.impression.clickUrl = ji.ad_impression.click_url;
			ai.impression.isSignInRequired = ji.ad_impression.sign_in_required_flag;
			ai.impression.signInUrl = ji.ad_impression.sign_in_url;
			ai.impression.adImagePath = ji.ad_impression.image_url;
			ai.impression.htmlCode = ji.ad_impression.html_code;
			ai.impression.installIdentifier = ji.ad_impression.install_identifier;
			ai.impression.isLogicUsed = ji.ad_impression.logic_flag;
			ai.impression.disableCache = ji.ad_impression.disable_cache_flag;
			
			// An impression id of 0 turns on test mode, which later exempts it from the
			// already-received reward check.
			ai.setTestModeEnabled((ai.impression.adImpressionId != null) ? (ai.impression.adImpressionId.equals("0")) : false);
			
			if (!ai.isPushMessage()) {
				ai.frame.bar.height = ji.frame_data.bar_height;
				// The color arrives without its hash, so "ff0000" becomes "#ff0000".
				ai.frame.frameColor = "#" + ji.frame_data.frame_color;
				ai.frame.bar.title.visible = ji.frame_data.bar_title_image_flag;

				try {
					// An out-of-range view_type leaves viewType at its existing value.
					ai.viewData.viewType = AFGlobal.DEFAULT_VIEW_TYPE.values()[ji.view_data.view_type];
				} catch (Exception e) {}
				
				ai.viewData.autoCloseTimeoutInterval = ji.view_data.auto_close_timer;
				
				ai.viewData.isOverridingCloseMode = ji.view_data.override_close_mode_flag;
				ai.viewData.contentSizeTypeIndex = ji.view_data.content_size_type_index;
				
				// Each area is stored as a map with keys x, y, w and h under "action" or "close";
				// a missing area adds no entry.
				if (ji.view_data.clickable_area != null) {
					if (ji.view_data.clickable_area.action != null) {
						ImpressionJson.Impression.Area jia = ji.view_data.clickable_area.action;
						HashMap<String, Integer> area = new HashMap<String, Integer>();
						area.put("x", jia.x);
						area.put("y", jia.y);
						area.put("w", jia.w);
						area.put("h", jia.h);
						ai.viewData.clickableArea.put("action", area);
					}
					if (ji.view_data.clickable_area.close != null) {
						ImpressionJson.Impression.Area jia = ji.view_data.clickable_area.close;
						HashMap<String, Integer> area = new HashMap<String, Integer>();
						area.put("x", jia.x);
						area.put("y", jia.y);
						area.put("w", jia.w);
						area.put("h", jia.h);
						ai.viewData.clickableArea.put("close", area);
					}
				}
				
				if (ji.view_data.close_mode != null) {
					ai.viewData.displayCloseButton = ji.view_data.close_mode.display_close_btn_flag;
					ai.viewData.canCloseWhenClickedBg = ji.view_data.close_mode.bg_flag;
				}

				// A positive value counts from now, so 3600 gives an expiry 3,600,000 ms ahead;
				// zero or negative means no expiry.
				long expireSeconds = ji.ad_impression.expire_seconds;
			    if(expireSeconds <= 0){
			      ai.frame.expireDate = null;
			    } else {
			      long expireDate = new Date().getTime();
			      expireDate += 1000L * expireSeconds;
			      ai.frame.expireDate = new Date(expireDate);
			    }
			    
			    // Only the two promotion action types are accepted, and a purchase must be built
			    // from the impression, otherwise the impression is rejected.
			    if (ji.action_data != null) {
					if (!ji.action_data.action_type.equals("actual_item_promotion")
					 && !ji.action_data.action_type.equals("virtual_item_promotion")) {
						throw new AFException(AFExceptionCode.NOT_SUPPORTED_IMPRESSION);
					}
					
					ai.action.type = ji.action_data.action_type;
					ai.action.token = ji.action_data.action_token;
					ai.action.targetPurchase = AFPurchaseManager.getInstance().generatePromotionPurchase(ji);
					
					if (ai.action.targetPurchase == null) {
						throw new AFException(AFExceptionCode.INVALID_ADREQEST_IMPRESSION);
					}
			    }
			    
			    if (ji.test_data != null) {
			    	ai.test.testGroupType = ji.test_data.test_group_type_id;
			    	ai.test.testToken = ji.test_data.test_token;
			    	
			    	// Same expiry rule as the frame: seconds from now, with zero or below meaning
			    	// none.
			    	long expire_seconds = ji.test_data.expire_seconds;
				    if(expire_seconds <= 0){
				      ai.test.expireDate = null;
				    } else {
				      long expire_date = new Date().getTime();
				      expire_date += 1000L * expire_seconds;
				      ai.test.expireDate = new Date(expire_date);
				    }
				    
				    // Group type 1 records the target purchase in the test queue and then throws,
				    // so the impression never reaches the shown list.
				    if (ai.test.testGroupType == 1) {
				    	if (ai.action.targetPurchase != null) {
					    	AFTestPurchaseQueue.getInstance().add(
					    			ai.action.targetPurchase.getItemId(),
					    			ai.test.testGroupType, ai.test.testToken,
					    			ai.test.expireDate);
				    	}
				    	
				    	throw new AFException(AFExceptionCode.CONTROL_GROUP_REQUEST);
				    }
				}
			    
			    if (ji.reward_data != null) {
			    	// If reward_logic_type is out of range, logicType stays LOGIC_NONE and
			    	// reward_type is never read, leaving reward.type at its prior value.
			    	ai.reward.logicType = REWARD_LOGIC_TYPE.LOGIC_NONE;
			    	
			    	try {
			    		ai.reward.logicType = REWARD_LOGIC_TYPE.values()[ji.reward_data.reward_logic_type];
			    		ai.reward.type = REWARD_TYPE.values()[ji.reward_data.reward_type];
			    	} catch(Exception e) {}
			    	
			    	ai.reward.token = ji.reward_data.token;
			    	ai.reward.expireSeconds = ji.reward_data.expire_seconds;
			    	ai.reward.rewardIdentifier = ji.reward_data.reward_identifier;
			    	
			    	// 현재 지원하지 않는 보상
			    	if (ai.reward.logicType.ordinal() 		> REWARD_LOGIC_TYPE.LOGIC_ACTION_CHECK.ordinal()
			    	 || ai.reward.type.ordinal() 			> REWARD_TYPE.REWARD.ordinal()) {
			    		throw new AFException(AFExceptionCode.NOT_SUPPORTED_IMPRESSION);
			    	}
			    	
			    	// 이미 받은 보상
			    	if (ai.reward.type == REWARD_TYPE.REWARD) {
			    		// Test-mode impressions skip this check and may be shown again; otherwise
			    		// the impression id is cleared before the throw.
			    		if (AFRewardManager.hasImpression(AFActivityManager.getInstance().getApplicationContext(), ai) && !ai.isTestModeEnabled()) {
			    			ai.impression.adImpressionId = null;
			    			
			    			throw new AFException(AFExceptionCode.REWARD_ALREADY_RECEIVED);
			    		}
			    	}

			    	// Reward impressions always end with a non-null install identifier, empty when
			    	// the reply gave none.
			    	if (ai.reward.type == REWARD_TYPE.REWARD) {
			    		if (ai.impression.installIdentifier == null) {
			    			ai.impression.installIdentifier = "";
			    		}
			    	}
			    	
			    	ai.reward.items = AFRewardManager.convertJsonToRewardItem(ji.reward_data.in_app_items);
			    }
			    
			    // A web view is accepted only when its HTML contains the action/back link; missing
			    // HTML counts as failure.
			    if (ai.viewData.viewType == DEFAULT_VIEW_TYPE.WEB) {
			    	if (ai.impression.htmlCode == null
			    	 || !ai.impression.htmlCode.contains("action/back")) {
			    		throw new AFException(AFExceptionCode.INVALID_ADREQEST_IMPRESSION);
			    	}
			    }

				// Replaces the passed-in user id with the current profile id, and treats an empty
				// value or the text null as no user.
				ai.setUserId(AFUserProfile.getInstance().getUserId());
				if (ai.getUserId() == null || ai.getUserId().length() == 0 ||
						ai.getUserId().equals("null")) {
					ai.setUserId(null);
				}
			}
		}
	    
		return ai;
	}

	/**
	 * Gson target for the whole reply; error is present only on failure, and auth must be present
	 * whenever impressions are.
	 */
	public static class ImpressionJson {
		Error error;
		public Auth auth;
		public Cache cache;
		public List<String> used_push_token_ids;
		public List<Impression> impressions;

		class Auth {
			String access_token;
			
			private Auth() {}
		}

		class Cache {
			boolean disable_cache_flag;
			boolean logic_flag; 
			
			private Cache() {}
		}

		static class Error {
			String message;
			int type;
			int retry_timer_milliseconds;
			List<String> used_push_token_ids;
			
			/**
			 * The -1 default stands for "no retry" when the reply omits retry_timer_milliseconds.
			 */
			private Error() {
				retry_timer_milliseconds = -1;
			}
		}

		/**
		 * One impression of the reply; the sections besides ad_impression may be absent, and
		 * parseImpression checks action, test and reward data for null before use.
		 */
		public class Impression {
			AdImpression ad_impression;
			FrameData frame_data;
			ViewData view_data;
			public ActionData action_data;
			public TestData test_data;
			RewardData reward_data;
			
			public Impression() {}

			public class ActionData {
				public String action_type;
				public String action_token;
				public PurchaseJson action_target_purchase;
				
				public ActionData() {}
			}

			public class AdImpression {
				int id;
				long expire_seconds;
				String ad_type;
				String message_type;
				String click_url;
				boolean sign_in_required_flag;
				String sign_in_url;
				String image_url;
				String html_code;
				String install_identifier;
				boolean logic_flag;
				boolean disable_cache_flag;
				
				public AdImpression() {}
			}

			class Area {
				int x;
				int y;
				int h;
				int w;
				
				private Area() {}
			}

			class ClickableArea {
				Area action;
				Area close;
				
				private ClickableArea() {}
			}

			public class FrameData {
				String frame_color;
				int bar_height;
				boolean bar_title_image_flag;
				
				public FrameData() {}
			}

			public class RewardData {
				int reward_logic_type;
				String token;
				long expire_seconds;
				int reward_type;	
				String reward_identifier;
				/**
				 * Converted to reward items by AFRewardManager.convertJsonToRewardItem when the
				 * impression is parsed.
				 */
				List<RewardItemJson> in_app_items;
				
				public RewardData() {}
			}

			public class TestData {
				public int test_group_type_id;
				public String test_token;
				public long expire_seconds;
				
				public TestData() {}
			}

			public class ViewData {
				int view_type;
				int auto_close_timer;
				boolean override_close_mode_flag;
				CloseMode close_mode;
				ClickableArea clickable_area;
				int content_size_type_index;
				
				public ViewData() {}

				class CloseMode {
					boolean display_close_btn_flag;
					boolean bg_flag;
					
					private CloseMode() {}
				}
			}
		}
	}

	/**
	 * Shape of action_target_purchase inside an impression's action_data.
	 */
	public static class PurchaseJson {
		public String name;
		public int discount_type_id;
		public double discount_value;
		public String currency_code;
		public String security_token;
		public String unique_value;
	}

	/**
	 * One reward item as the server sends it in in_app_items.
	 */
	public static class RewardItemJson {
		public String name;
		public int quantity;
		public String unique_value;
		public String security_token;
	}
}
