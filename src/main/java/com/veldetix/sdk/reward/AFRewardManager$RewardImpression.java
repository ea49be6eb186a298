package com.veldetix.sdk.reward;

import com.veldetix.ads.AdInfo.REWARD_TYPE;
import com.veldetix.sdk.packet.AFImpressionPacket.RewardItemJson;

import java.util.Date;
import java.util.List;

/**
 * Stored reward impression. rewardType and rewardStatus hold enum ordinals, so reordering those
 * enums changes the meaning of saved data.
 */
public class AFRewardManager$RewardImpression
{
	public String adImpressionId 		= null;
	public String rewardIdentifier 		= null;
	public String rewardToken 			= null;
	public String installIdentifier 	= null;
	public Date rewardExpireDate 		= null;
	public List<RewardItemJson> rewardItemList;
	public int rewardType = 0;
	public int rewardStatus = 0;
	public String userId = null;
	public String testToken = null;
	public int rewardLogicType = 0;

	/**
	 * Zero counts as unset and becomes INCENTIVIZED. A null identifier is then filled from
	 * installIdentifier or rewardToken according to the type.
	 */
	public void validate()
	{
		if (rewardType == 0)
			rewardType = REWARD_TYPE.INCENTIVIZED.ordinal();

		// Any other type, or a source that is itself null, leaves rewardIdentifier null.
		if (rewardIdentifier == null && rewardType == REWARD_TYPE.INCENTIVIZED.ordinal())
		{
			rewardIdentifier = installIdentifier;
		}
		else if (rewardIdentifier == null && rewardType == REWARD_TYPE.REWARD.ordinal())
		{
			rewardIdentifier = rewardToken;
		}
	}

	public boolean isRewardCampaign()
	{
		return rewardType == REWARD_TYPE.REWARD.ordinal();
	}
}
