package com.veldetix.sdk.reward;

import com.veldetix.sdk.packet.AFImpressionPacket.RewardItemJson;

/**
 * One item of a reward, as handed to the AFRewardItemListener.
 */
public class AFRewardItem {
	/**
	 * The getters read this JSON object each time, so later changes to it show through.
	 */
	final RewardItemJson json;

	/**
	 * Package-private, so only this package wraps reward JSON items.
	 */
	AFRewardItem(RewardItemJson json) {
		this.json = json;
	}

	public String getName() {
		return json.name;
	}

	public int getQuantity() {
		return json.quantity;
	}

	public String getUniqueValue() {
		return json.unique_value;
	}

	public String getSecurityToken() {
		return json.security_token;
	}
}
