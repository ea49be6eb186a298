package com.veldetix.sdk.reward;

/**
 * Gson shape that holds only ad_campaign_id.
 */
class AFRewardManager$RewardTokenJson
{
	@SuppressWarnings("unused")
	int ad_campaign_id;

	/**
	 * Gson builds instances itself, so other code never needs this constructor.
	 */
	private AFRewardManager$RewardTokenJson()
	{}
}
