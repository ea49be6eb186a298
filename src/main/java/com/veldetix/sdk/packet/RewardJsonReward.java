/*
 * Holds the reward validity flag, which is false unless the reply sets it.
 */
package com.veldetix.sdk.packet;

class RewardJsonReward {
	final RewardJson json;
	boolean valid;
	RewardJsonReward(RewardJson json) {
		this.json = json;
		valid = false;
	}
}
