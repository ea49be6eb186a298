/*
 * Handles the reply to an active packet sent for an impression request and moves the owning
 * AFActiveRequest to its end state. The handler has three outcomes. On error, a connection failure
 * re-queues the impression and the request ends with an error. An inactive reply registers reward
 * impressions and loads ad content on the packet processor's executor. An active reply simply
 * finishes the request.
 */
package com.veldetix.sdk.request;

import android.annotation.SuppressLint;
import android.content.Context;

import com.veldetix.ads.AFUserProfile;
import com.veldetix.ads.AdInfo;
import com.veldetix.ads.AdInfo.REWARD_LOGIC_TYPE;
import com.veldetix.sdk.packet.AFActivePacket;
import com.veldetix.sdk.packet.AFHttpPacketHandler;
import com.veldetix.sdk.packet.AFHttpPacketProcessor;
import com.veldetix.sdk.reward.AFRewardManager;
import com.veldetix.sdk.reward.AFRewardManager.RewardImpression;
import com.veldetix.sdk.util.AFLogger;
import com.veldetix.sdk.view.AFActivityManager;

@SuppressLint("HandlerLeak")
class AFActivePacketHandler extends AFHttpPacketHandler<AFActivePacket> {

	final AFActiveRequest activeRequest;
	
	AFActivePacketHandler(AFActiveRequest activeRequest) {
		this.activeRequest = activeRequest;
	}
	
	@Override
	public void onFinish(AFActivePacket packet) {
		
		if (packet.isError()) {
			//ネットワークエラーの場合には一旦再送キューにいれる
			if (packet.isConnectionError()) {
				// Only connection failures are re-queued, using the impression's event index,
				// query string and user id so it can be resent later; other errors are just
				// reported.
				AFRequestManager.getInstance().queueImpressionRequest(
						activeRequest.impressionRequest.getEventIndex(), 
						activeRequest.impressionPacket.getQueryString(), 
						activeRequest.impressionRequest.getUserId()
						); 
			}
			activeRequest.error();
			activeRequest.finish();
		}
		else if (!packet.isActive()) {

			// Copies the logic-used and disable-cache flags from the packet's reply onto the
			// request before any content is loaded.
			activeRequest.impressionRequest.setLogicUsed(activeRequest.impressionPacket.isLogicUsed());
			activeRequest.impressionRequest.setDisableCache(activeRequest.impressionPacket.isDisableCache());


			for (AdInfo adInfo: activeRequest.impressionPacket.getImpressions()) {
				if (adInfo != null) {
					if (adInfo.isRewardCampaign()) {
						//キャッシュの有無に関わらず、AFRewardManagerにリワード広告の情報を保持
						Context context = AFActivityManager.getInstance().getApplicationContext();
						RewardImpression rewardImpression = AFRewardManager.addRewardImpressionAdInfo(context, adInfo);
						
						String myUserId = AFUserProfile.getInstance().getUserId();
						// A missing user id becomes the literal string "null", which keeps
						// compareTo from receiving null and still matches an ad whose user id is
						// that string.
						if (myUserId == null) {
							myUserId = "null";
						}
						//LOGIC_NO_CHECK、かつユーザーIDが一致する場合
						if (adInfo.reward.logicType == REWARD_LOGIC_TYPE.LOGIC_NO_CHECK) {
							// For LOGIC_NO_CHECK rewards the reward is checked at once, but only
							// when the ad's user id equals the current user's.
							if (adInfo.getUserId().compareTo(myUserId) == 0) {
								AFRewardManager.checkRewardImpression(context, rewardImpression);
							}
						}
						
					}
				}
			}
			
			// インプレッションで取得したAD-contentの読み込みは別スレッドで行う
			AFHttpPacketProcessor.getInstance().getExecutorService().execute(
				new Runnable() {

					@Override
					public void run() {
						
						// Content loading runs off this thread with the cache flag false; this
						// method does not wait for it to complete.
						AFImpressionRequest.requestContents(
								activeRequest, 
								activeRequest.impressionPacket.getImpressions(), 
								false
						);
					}

				}
			);

			//キャンセルされている場合は広告の読み込みを待たずに終了する
			if (activeRequest.isCanceled()) {
				AFLogger.d(this, "[Load AD Content Skipped]");
				// Only a canceled request is finished here without waiting for content; in the
				// non-canceled case this branch does not call finish.
				activeRequest.finish();
			}
		}
		else {
			// An active reply needs no further work, so the request just ends.
			activeRequest.finish();
		}

	}

}
