package com.veldetix.sdk.request;

import android.annotation.SuppressLint;
import android.content.Context;

import com.veldetix.ads.AFUserProfile;
import com.veldetix.ads.AdInfo;
import com.veldetix.ads.AdInfo.REWARD_LOGIC_TYPE;
import com.veldetix.sdk.packet.AFHttpPacketHandler;
import com.veldetix.sdk.packet.AFHttpPacketProcessor;
import com.veldetix.sdk.packet.AFImpressionPacket;
import com.veldetix.sdk.reward.AFRewardManager;
import com.veldetix.sdk.reward.AFRewardManager.RewardImpression;
import com.veldetix.sdk.util.AFLogger;
import com.veldetix.sdk.view.AFActivityManager;

import java.util.concurrent.ExecutorService;

/**
 * Handles the impression response: queues retries on connection failure, registers reward
 * campaigns, then starts content loading off the callback thread.
 */
@SuppressLint("HandlerLeak")
class AFImpressionRequest$ImpressionPacketHandler extends AFHttpPacketHandler<AFImpressionPacket> {
	final AFImpressionRequest request;
	AFImpressionRequest$ImpressionPacketHandler(AFImpressionRequest request) {
		this.request = request;
	}
	
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	@Override
	public void onFinish(final AFImpressionPacket packet) {
		if( packet.isError() ) {
			// Only live (non-cache) requests are queued for retry, so a failed cache fill is not
			// resent.
			if ( packet.isConnectionError() && (packet.isCache() == false) ) {
				AFRequestManager.getInstance().queueImpressionRequest(request.eventIndex, packet.getQueryString(), request.userId);
			}
			request.error();
			request.finish();
		}
		else {
			request.setLogicUsed(packet.isLogicUsed());
			request.setDisableCache(packet.isDisableCache());
			
			if ( request.isCache() == false ) {
				// Register AdInfo to reward service
				for ( AdInfo adInfo: packet.getImpressions() ) {
					if ( adInfo != null && adInfo.isRewardCampaign() ) {
						Context applicationContext = AFActivityManager.getInstance().getApplicationContext();
						RewardImpression rewardImpression = AFRewardManager.addRewardImpressionAdInfo(applicationContext, adInfo);
						String userId = AFUserProfile.getInstance().getUserId();
						// A missing user id is compared as the string "null", matching how an
						// unset id is stored on the AdInfo.
						if ( userId == null ) {
							userId = "null";
						}
						// No-check rewards are granted at once, but only when the ad was issued
						// for the current user.
						if ( adInfo.reward.logicType == REWARD_LOGIC_TYPE.LOGIC_NO_CHECK && adInfo.getUserId().compareTo(userId) == 0 ) {
							AFRewardManager.checkRewardImpression(applicationContext, rewardImpression);
						}
					}
				}
			}
			
			ExecutorService executorService = AFHttpPacketProcessor.getInstance().getExecutorService();
			// Content loading can block on downloads, so it runs on the packet executor rather
			// than here.
			executorService.execute(new Runnable() {
				@Override
				public void run() {
					AFImpressionRequest.requestContents( request, packet.getImpressions(), request.isCache() );					
				}
			});
			
			// A request canceled by now is finished here, since content loading will report
			// nothing for it.
			if ( request.isCanceled() ) {
				AFLogger.d(this, "[Load AD Content Skipped]");
				request.finish();
			}
		}
	}
}
