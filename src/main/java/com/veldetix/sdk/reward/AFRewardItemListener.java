/*
 * Callback that receives reward items, one call per item.
 */
package com.veldetix.sdk.reward;

public interface AFRewardItemListener {
	void onReward(AFRewardItem item);
}
