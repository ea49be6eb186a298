package com.veldetix.sdk.packet;

/**
 * Reward response shape; both members stay null unless present in the JSON.
 */
class RewardJson {
	// transient: the packet is no part of the reply, so Gson neither reads nor reflects into it
	final transient AFRewardPacket packet;
	RewardJsonReward reward;
	RewardJsonError error;

	RewardJson(AFRewardPacket packet) {
		this.packet = packet;
		this.reward = null;
		this.error = null;
	}
}
