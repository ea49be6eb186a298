/*
 * Sends one reward claim synchronously. start builds a reward packet from the impression id and
 * the reward and test tokens, then processes it with processPacket. It marks the request as
 * errored if the packet failed and always finishes. getAdInfo returns the packet's ad info, or
 * null before start.
 */
package com.veldetix.sdk.request;

import com.veldetix.ads.AdInfo;
import com.veldetix.sdk.packet.AFHttpPacketProcessor;
import com.veldetix.sdk.packet.AFRewardPacket;
import com.veldetix.sdk.reward.AFRewardManager.RewardImpression;

public class AFRewardRequest extends AFRequest {

	private RewardImpression rewardImpression = null;
	private AFRewardPacket rewardPacket = null;

	public AFRewardRequest(RewardImpression rewardImpression) {
		this.rewardImpression = rewardImpression;
	}

	@Override
	public AFRequestType getRequestType() {
		return AFRequestType.REWARD;
	}

	public AdInfo getAdInfo() {
		return rewardPacket == null ? null : rewardPacket.getAdInfo();
	}

	@Override
	public void start() {
		super.start();
		rewardPacket = new AFRewardPacket(rewardImpression.adImpressionId, rewardImpression.rewardToken, rewardImpression.testToken);
		rewardPacket.setTimeout(getTimeout());
		AFHttpPacketProcessor.getInstance().processPacket(rewardPacket);
		if (rewardPacket.isError()) {
			error();
		}
		finish();
	}
}
