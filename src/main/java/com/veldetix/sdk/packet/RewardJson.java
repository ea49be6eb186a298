package com.veldetix.sdk.packet;

/**
 * Reward response shape; both members stay null unless present in the JSON.
 */
class RewardJson {
	final AFRewardPacket packet;
	RewardJsonReward reward;
	RewardJsonError error;

	RewardJson(AFRewardPacket packet) {
		this.packet = packet;
		this.reward = null;
		this.error = null;
	}
}
