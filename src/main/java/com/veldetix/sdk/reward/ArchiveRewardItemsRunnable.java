/*
 * Runnable that passes each reward item to the global reward listener in list order. It then marks
 * the impression ARCHIVED by ordinal and persists it through AFRewardManager.putImpression.
 */
package com.veldetix.sdk.reward;

import android.content.Context;

import com.veldetix.ads.AdInfo.REWARD_CHECK_PHASE;
import com.veldetix.sdk.etc.AFGlobal;

import java.util.List;

class ArchiveRewardItemsRunnable implements Runnable
{
    private final List<AFRewardItem> rewardItems;
    private final AFRewardManager.RewardImpression impression;
    private final Context context;

    ArchiveRewardItemsRunnable(List<AFRewardItem> rewardItems, AFRewardManager.RewardImpression impression, Context context)
    {
        this.rewardItems = rewardItems;
        this.impression = impression;
        this.context = context;
    }

    @Override
    public void run()
    {
        for (AFRewardItem item : rewardItems) {
                AFGlobal.getRewardItemListener().onReward(item);
        }

        // Archiving happens only after every item is delivered, so if a listener call throws, the
        // status is neither changed nor saved.
        impression.rewardStatus = REWARD_CHECK_PHASE.ARCHIVED.ordinal();
        AFRewardManager.putImpression(context, impression);
    }
}
