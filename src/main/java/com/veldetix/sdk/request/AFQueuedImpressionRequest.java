/*
 * Sends queued impressions for a query, delay offset and user id in one blocking call, then walks
 * the impressions the packet returns and registers each reward campaign with the reward manager. A
 * reward impression is checked at once only when its logic type is LOGIC_NO_CHECK and its user id
 * equals the current profile's. Unlike the other requests, start never calls finish or error;
 * callers read isDone instead.
 */
package com.veldetix.sdk.request;

import android.content.Context;

import com.veldetix.ads.AFUserProfile;
import com.veldetix.ads.AdInfo;
import com.veldetix.sdk.packet.AFHttpPacketProcessor;
import com.veldetix.sdk.packet.AFQueuedImpressionPacket;
import com.veldetix.sdk.reward.AFRewardManager;
import com.veldetix.sdk.reward.AFRewardManager.RewardImpression;
import com.veldetix.sdk.view.AFActivityManager;

public class AFQueuedImpressionRequest extends AFRequest {
  private String query;
  private int delayOffset;
  private AFQueuedImpressionPacket queuedPacket = null;
  private String userId;
  private boolean isDone;
  
  public AFQueuedImpressionRequest(String query, int delayOffset, String userId) {
    this.query = query;
    this.delayOffset = delayOffset;
    this.userId = userId;
  }
  
  public void setUserId(String userId) {
    this.userId = userId;
  }
  
  public String getUserId() {
    return userId;
  }

  @Override
  public AFRequestType getRequestType() {
    return AFRequestType.QUEUE_IMPRESSION;
  }
  
	@Override
  public void start() {
	  super.start();
	  queuedPacket = new AFQueuedImpressionPacket(query, delayOffset, userId);
    queuedPacket.setTimeout(this.getTimeout());
	  
	  AFHttpPacketProcessor.getInstance().processPacket(queuedPacket);
	  
	  for (AdInfo ad: queuedPacket.getImpressions()) {
      if (ad != null && ad.isRewardCampaign()) {
        Context context = AFActivityManager.getInstance().getApplicationContext();
        RewardImpression rewardImpression = AFRewardManager.addRewardImpressionAdInfo(context, ad);
        
        String currentUserId = AFUserProfile.getInstance().getUserId();
        // A missing profile user id becomes the text "null" so that compareTo gets a non-null
        // argument; an ad whose user id is also the string "null" then matches.
        if (currentUserId == null) {
          currentUserId = "null";
        }
        
        if (ad.reward.logicType == AdInfo.REWARD_LOGIC_TYPE.LOGIC_NO_CHECK && ad.getUserId().compareTo(currentUserId) == 0) {
          AFRewardManager.checkRewardImpression(context, rewardImpression);
        }
      }
	  }
	  
    isDone = queuedPacket.isDone();
	}

  public boolean isDone() {
    return isDone;
  }
}
