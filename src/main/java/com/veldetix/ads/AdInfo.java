/*
 * Holds what the SDK knows about one ad. The data sits in nested holders (impression, content,
 * frame, view data, reward, action, test), each keeping a back-reference to its owning AdInfo,
 * plus private flags for cached, active, displayed and clicked. Query methods read these holders
 * to decide whether the ad can be shown and what a click should do. implClickAction runs the
 * click: it opens a sign-in link, hands a purchase to the promotion listener, or opens the click
 * URL. It reports the click through AFRequestManager only while isClicked is false, and never in
 * test mode.
 */
package com.veldetix.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;

import com.veldetix.sdk.AFException;
import com.veldetix.sdk.etc.AFConfig;
import com.veldetix.sdk.etc.AFGlobal;
import com.veldetix.sdk.iap.AFPurchase;
import com.veldetix.sdk.iap.AFPurchaseManager;
import com.veldetix.sdk.iap.AFTestPurchaseQueue;
import com.veldetix.sdk.request.AFRequestManager;
import com.veldetix.sdk.reward.AFRewardActivity;
import com.veldetix.sdk.reward.AFRewardItem;
import com.veldetix.sdk.reward.AFRewardManager;
import com.veldetix.sdk.util.AFLogger;
import com.veldetix.sdk.view.AFActivityManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AdInfo implements Cloneable {

	/**AdInfo内で利用
	 * メッセージタイプ(プッシュ通知・アプリ内メッセージ)
	 */
	public final static String MESSAGE_TYPE_PUSH = "push";
	public final static String MESSAGE_TYPE_IN_APP = "in_app";

	/**
	 * True only when messageType equals "push"; a null or "in_app" type both give false.
	 */
	public boolean isPushMessage() {
		if (impression.messageType != null && impression.messageType.equals(MESSAGE_TYPE_PUSH)) {
			return true;
		}
		return false;
	}

	/**アクション用定数
     * アクション用クリックのタイプ
     */
	public static final String ACTION_TYPE_ACTUAL_ITEM_PROMOTION = "actual_item_promotion"; //実商品のプロモーション
	public static final String ACTION_TYPE_VIRTUAL_ITEM_PROMOTION = "virtual_item_promotion"; //仮想アイテムのプロモーション

	
	/**
	 * ABテストコントロールグループ
	 */
	public static final int TEST_CONTROL_GROUP = 1;
	
	/**
	 * ABテストテストグループ
	 */
	public static final int TEST_TEST_GROUP = 2;
	
	
	/**
	 * Reward logic types
	 *  リワード処理のロジックタイプ
	 */
	public enum REWARD_LOGIC_TYPE {
		/**none
		 * ロジックなし
		 */
		LOGIC_NONE,

		/**インストールチェック*/
		LOGIC_INSTALL_CHECK,

		/**チェックなし*/
		LOGIC_NO_CHECK,

		/**アクションチェック*/
		LOGIC_ACTION_CHECK
	};

	/**
	 * Reward AD types
	 * 広告の種類
	 */
	public enum REWARD_TYPE {
		/** none
		 * リワード無しキャンペーン
		 */
		NONE,
		
		/**インセンティブ*/
		INCENTIVIZED,

		/**リワード*/
		REWARD
	};

	/**
	 * Reward status
	 * リワードの現在の状態
	 */
	public enum REWARD_CHECK_PHASE {
		/** none
		 * リワードは絡んでいない(非リワード行為)
		 */
		NONE, 

		/** incompleted
		 * まだ発行されていない
		 */
		INCOMPLETED, 

		/**install_check_completed
		 * インストールチェック完了
		 */
		INSTALL_CHECK_COMPLETED, 

		/** completed
		 * リワード発行済み
		 */
		COMPLETED, 

		/**archived 
		 * アーカイブ済み
		 */
		ARCHIVED
	};

	/**
	 * Content statuses
	 * 現在の読み込み状態
	 */
	public enum CONTENT_STATUS {
		/** none
		 * 未読み込み
		 */
		NONE,

		/** loading
		 * 読み込み中
		 */
		LOADING,

		/** done
		 * 読み込み完了
		 */
		DONE,

		/** error
		 * 読み込みエラー
		 */
		ERROR,

		/** cancel
		 * 読み込みキャンセル
		 */
		CANCELED
	};
	
	public String sessionId;

	/**
	 * The holders are built eagerly with this as owner, so none is null on a new AdInfo, though
	 * hasReward and isLogicUsed still guard against null.
	 */
	public Impression impression = new Impression(this);
	public Content content = new Content(this);
	public Frame frame = new Frame(this);
	public ViewData viewData = new ViewData(this);
	public Reward reward = new Reward(this);
	public Action action = new Action(this);
	public Test test = new Test(this);

	/**
	 * isCached and isActive together feed isActive(), and isClicked keeps implClickAction from
	 * sending the same click request twice.
	 */
	private boolean isCached, isActive, isDisplayed, isClicked;
	private boolean isTestModeEnabled;
	
	
	/**ユーザID*/
	private String userId = "null";
	

	public void setAutoCloseTimeoutInterval(int interval) {
		viewData.autoCloseTimeoutInterval = interval;
	}
	public int getAutoCloseTimeoutInterval() {
		return viewData.autoCloseTimeoutInterval;
	}
	/**
	 * An interval of zero or below turns auto close off; 5 enables it, while 0, the int default,
	 * does not.
	 */
	public boolean useAutoClose() {
		return viewData.autoCloseTimeoutInterval > 0;
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// Only reachable if Cloneable were not implemented; callers then get null.
			return null;
		}
	}

	@Override
	protected void finalize() {
	}

	/**
	 * Clears the display, cache, test-mode and active flags and frees frame bitmaps. The ad image
	 * is only dropped when it was already recycled elsewhere. The bar background, bar title and
	 * badge bitmaps are recycled here, so nothing may draw them after this call.
	 */
	public void reset() {
		isDisplayed = false;
		isCached = false;
		isTestModeEnabled = false;
		isCached = false;
		isActive = false;

		if (impression.adImage != null && impression.adImage.isRecycled()) {
			impression.adImage = null;
		}
		
		if (frame.bar.bg.image != null) {
			frame.bar.bg.image.recycle();
			frame.bar.bg.image = null;
		}
		
		if (frame.bar.title.image != null) {
			frame.bar.title.image.recycle();
			frame.bar.title.image = null;
		}
		
		if (frame.badge.image != null) {
			frame.badge.image.recycle();
			frame.badge.image = null;
		}
	}
	
	public boolean isTestModeEnabled() {
		return isTestModeEnabled;
	}

	public void setTestModeEnabled(boolean isTestModeEnabled) {
		this.isTestModeEnabled = isTestModeEnabled;
	}

	
	/**
	 * キャッシュ完了しているか
	 * @return　true:キャッシュ完了
	 */
	public boolean isCached() {
		return isCached;
	}

	/**
	 * キャッシュ完了したかをセット
	 * @param isCached　true:キャッシュ完了
	 */
	public void setCached(boolean isCached) {
		this.isCached = isCached;
	}

	/**
	 * 有効なビューかチェック。(例：HTMLの場合 "action/back" へのリンクが含まれているか等)
	 */
	public boolean isValied() {
		// Both conditions must hold. NATIVE needs a non-empty image path and a loaded Bitmap. WEB
		// treats the image as present and needs the HTML to contain "action/back". Any other view
		// type, including the INVALID default set by ViewData, leaves both false and fails.
		boolean hasOriginalImage = false, hasBackAction = false;
		if (viewData.viewType == AFGlobal.DEFAULT_VIEW_TYPE.NATIVE) {
			hasOriginalImage = impression.adImagePath != null
					&& impression.adImagePath.length() > 0;
			hasBackAction = (impression.adImage != null);

		} else if (viewData.viewType == AFGlobal.DEFAULT_VIEW_TYPE.WEB) {
			hasOriginalImage = true;
			hasBackAction = impression.htmlCode != null
					&& impression.htmlCode.contains("action/back");

		}

		if (!hasOriginalImage || !hasBackAction) {
			return false;
		}

		return true;
	}

	/**
	 * frame.expireDate を現在時刻と比較して期限切れかどうかを返す
	 * 
	 * @return 期限切れならば true
	 */
	public boolean isExpired() {
		Date expireDate = frame.expireDate;
		if (expireDate != null) {
			// Compared with the device clock; a null expireDate means the ad never expires.
			Date now = new Date();
			return now.after(expireDate);
		}

		return false;
	}

	/**
	 * キャッシュを使わないかどうか
	 */
	public boolean disableCache() {
		return impression.disableCache;
	}

	/**
	 * キャッシュされていないか、有効かつ期限切れでないか
	 */
	public boolean isActive() {
		// An uncached ad counts as active whatever the flag says. For a cached ad with
		// setActive(true) and expireDate one hour ago, this gives true && false, so false. The
		// same ad with isCached false gives true.
		return !isCached || (isActive && !isExpired());
	}

	/**
	 * 有効としてマーク
	 * 
	 * @param isActive
	 */
	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}

	/**
	 * ビューで表示されたか
	 * 
	 * @return 表示済み
	 */
	public boolean isDisplayed() {
		return isDisplayed;
	}

	/**
	 * 表示済みとしてマーク
	 * 
	 * @param isDisplayed
	 */
	public void setDisplayed(boolean isDisplayed) {
		this.isDisplayed = isDisplayed;
	}

	public boolean isClicked() {
		return isClicked;
	}

	public void setClicked(boolean isClicked) {
		this.isClicked = isClicked;
	}

	public boolean hasClickUrl() {
		return impression.clickUrl != null && impression.clickUrl.length() > 0;
	}

	/**
	 * clickableArea is keyed by area name; "action" and "close" are the names the two methods
	 * below look for.
	 */
	public boolean hasClickableArea() {
		return viewData.clickableArea.size() > 0;
	}

	public boolean hasActionButton() {
		return viewData.clickableArea.containsKey("action") ? true : false;
	}

	public boolean hasCloseButton() {
		return viewData.clickableArea.containsKey("close") ? true : false;
	}

	public String getClickUrl() {
		return impression.clickUrl;
	}

	public boolean hasReward() {
		// Needs at least one reward item. isRewardCampaign also requires type REWARD, so an
		// INCENTIVIZED ad with items has a reward but is not a reward campaign.
		return reward != null && reward.hasReward();
	}
	
	public boolean isRewardCampaign(){
		return hasReward() && reward.type == AdInfo.REWARD_TYPE.REWARD;
	}

	/**
	 * ワークフローのロジックを使うかどうか
	 */
	public boolean isLogicUsed() {
		return impression != null ? impression.isLogicUsed : false;
	}

	/**
	 * Branches are tried in order and only the first match runs: the sign-in redirect when
	 * required and the user is not signed in, then a sales promotion, then a plain click URL; with
	 * none of these nothing happens. Failures to start an activity are caught and passed to
	 * AFGlobal.onExceptionCaught instead of propagating.
	 */
	public void implClickAction() {
		AFRequestManager manager = AFRequestManager.getInstance();
		AFActivityManager activityManager = AFActivityManager.getInstance();
		Activity activity = activityManager.getActivity();
		
		// This branch only opens the sign-in link and reports no click, so a later click after
		// signing in can still be counted.
		if(isSignInRequired() && !AFUserProfile.getInstance().isSignedIn()) {
			try {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(impression.signInUrl)));
			} catch (Exception e) {
				AFGlobal.onExceptionCaught(new AFException(e));
			}
			if (AFConfig.isTestMode()) {
				AFLogger.i_ex("Run deep link: " + impression.signInUrl);
			}
		}
		else if (hasSalesPromotion()) {
			// The tracking item and the test queue entry are registered before onPromotion, so
			// both exist when the app handles the purchase. Without a listener an exception is
			// thrown, caught below and reported, and the click is still counted afterwards.
			try {
				if (AFGlobal.getPromotionListener() != null) {
					AFPurchase purchase = action.targetPurchase;
					AFPurchaseManager.getInstance().addActionTrackingItemId(purchase.getItemId(), action.token);

					AFTestPurchaseQueue.getInstance().add(action.targetPurchase.getItemId(), test.testGroupType, test.testToken,
							test.expireDate);

					AFGlobal.getPromotionListener().onPromotion(purchase);
				} else {
					throw new Exception("AFSalesPromotionListener is not implemented");
				}
			} catch (Exception e) {
				AFGlobal.onExceptionCaught(new AFException(e));
			}

			// Ads in test mode never send a click request; otherwise isClicked limits it to one.
			if (!isTestModeEnabled()) {
				if (!isClicked()) {
					manager.requestClick(this);
					setClicked(true);
				}
			}
		} else if (hasClickUrl()) {
			try {
				Intent intent;
				// Incentivized rewards are first registered with AFRewardManager, then routed
				// through AFRewardActivity with the click URL as an extra. CLEAR_TOP with
				// SINGLE_TOP reuses an existing instance of that activity instead of stacking
				// another.
				if(hasReward() && reward.type == AdInfo.REWARD_TYPE.INCENTIVIZED) {
					Context context = activityManager.getApplicationContext();
					
					//リワードマネージャーに登録
					AFRewardManager.addRewardImpressionAdInfo(context, this);
					intent = new Intent(context, AFRewardActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("ad_fresca_click_url", impression.clickUrl);
				}
				else {
					// Other click URLs, deep links included, open through ACTION_VIEW in whichever
					// app handles the URI.
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getClickUrl()));
				}

				activity.startActivity(intent);
			} catch (Exception e) {
				AFGlobal.onExceptionCaught(new AFException(e));
			}
			
			if(AFConfig.isTestMode()) {
				AFLogger.i_ex("Run deep link: " + getClickUrl());
			}

			if (!isTestModeEnabled()) {
				if (!isClicked()) {
					manager.requestClick(this);
					setClicked(true);
				}
			}
		}

	}

	/**
	 * アクションタイプがプロモーションかどうか
	 */
	public boolean hasSalesPromotion() {
		// Only the two ACTION_TYPE_ promotion strings count; any other or null type falls through
		// to the click URL branch of implClickAction.
		return (action.type != null
				&& (action.type.equals(ACTION_TYPE_ACTUAL_ITEM_PROMOTION) || action.type
						.equals(ACTION_TYPE_VIRTUAL_ITEM_PROMOTION)));
	}

	/**
	 * Null is stored as the string "null", matching the initial value, so getUserId never returns
	 * null.
	 */
	public void setUserId(String userId) {
		if(userId == null) {
			this.userId = "null";
		}
		else {
			this.userId = userId;
		}
	}

	public String getUserId() {
		return userId;
	}

	
	public boolean isSignInRequired() {
		// Requires the flag and a non-empty signInUrl; the flag alone with an empty URL does not
		// force sign-in.
		return (impression.isSignInRequired && impression.signInUrl != null && impression.signInUrl.length() > 0);
	}

	
	
	/**
	 * @category Sub Classes
	 */
	public static class Impression {
		final AdInfo adInfo;
		
		public String adType;
		public String messageType; // push または in_app
		public String adImpressionId;
		public String adImagePath;
		/**
		 * Checked by isValied for native views; reset drops it only once it is already recycled.
		 */
		public Bitmap adImage;
		public String installIdentifier;
		public String accessToken;
		public boolean disableCache; // false: キャッシュを再利用する
		public String clickUrl;
		public boolean isLogicUsed; // ワークフローのロジックを使う
		public boolean isSignInRequired;
		public String signInUrl;
		
		/**
		 * Searched by isValied for the back action link in web views.
		 */
		public String htmlCode;

		public Impression(AdInfo adInfo) {
			this.adInfo = adInfo;
		}
	}

	public static class Content {
		final AdInfo adInfo;
		/**
		 * Starts null rather than CONTENT_STATUS.NONE, since the constructor sets only webView.
		 */
		public CONTENT_STATUS status;
		public int imageLoadingTimeSeconds;
		public int viewIndex;
		public WebView webView;
		
		public Content(AdInfo adInfo) {
			this.adInfo = adInfo;
			webView = null;
		}
	}

	public static class Frame {
		final AdInfo adInfo;
		/**
		 * Read by isExpired; null keeps the ad from expiring.
		 */
		public Date expireDate;
		public String frameColor;
		
		public Bar bar;
		public Badge badge;
		
		public Frame(AdInfo adInfo) {
			this.adInfo = adInfo;
			bar = new Bar(this);
			badge = new Badge(this);
		}
		
		public static class Bar {
			final Frame frame;
			public int height;
			
			public Title title;
			public Background bg;

			public Bar(Frame frame) {
				this.frame = frame;
				title = new Title(this);
				bg = new Background(this);
			}
			
			public static class Title {
				final Bar bar;
				public String align;
				public boolean visible;
				public String imagePath;
				public Bitmap image;

				public Title(Bar bar) {
					this.bar = bar;
				}
			}
			public static class Background {
				final Bar bar;
				public String imagePath;
				public Bitmap image;

				public Background(Bar bar) {
					this.bar = bar;
				}
			}
		}

		public static class Badge {
			final Frame frame;
			public String imagePath;
			public Bitmap image;

			public Badge(Frame frame) {
				this.frame = frame;
			}
		}
	}
	
	public static class ViewData {
		final AdInfo adInfo;
		public AFGlobal.DEFAULT_VIEW_TYPE viewType;
		/**
		 * Outer key is the area name checked by hasActionButton and hasCloseButton; the map starts
		 * empty, so hasClickableArea is false until areas are added.
		 */
		public HashMap<String, HashMap<String, Integer>> clickableArea;
		public int contentSizeTypeIndex;
		public int autoCloseTimeoutInterval;

		public boolean displayCloseButton;
		public boolean canCloseWhenClickedBg;
		
		public boolean isOverridingCloseMode;
		

		public ViewData(AdInfo adInfo) {
			this.adInfo = adInfo;
			// INVALID makes isValied fail until a NATIVE or WEB view type is set.
			viewType = AFGlobal.DEFAULT_VIEW_TYPE.INVALID;
			clickableArea  = new HashMap<String, HashMap<String, Integer>>();
		}
	}

	public static class Reward {
		final AdInfo adInfo;
		public REWARD_CHECK_PHASE status;
		public REWARD_LOGIC_TYPE logicType;
		public REWARD_TYPE type;
		public long expireSeconds;

		public String rewardIdentifier;
		
		public String token;

		public List<AFRewardItem> items;
		public boolean valid;

		public Reward(AdInfo adInfo){
			this.adInfo = adInfo;
			valid = false;
			items = new ArrayList<AFRewardItem>();
		}
		
		public boolean hasReward() {
			return items.size() > 0;
		}
	}

	public static class Action {
		final AdInfo adInfo;
		/**
		 * action.type, ACTION_TYPE_
		 */
		public String type;

		/**
		 * The promotion branch of implClickAction calls getItemId on this, so it must be set
		 * whenever type is a promotion type.
		 */
		public AFPurchase targetPurchase;
		public String token;
		
		public Action(AdInfo adInfo) {
			this.adInfo = adInfo;
		}
	}
	
	public static class Test {
		final AdInfo adInfo;
		/**
		 * Passed with testToken and expireDate to AFTestPurchaseQueue when a promotion is clicked.
		 */
		public int testGroupType;
		public String testToken;
		public Date expireDate;

		public Test(AdInfo adInfo) {
			this.adInfo = adInfo;
		}
	}
}
