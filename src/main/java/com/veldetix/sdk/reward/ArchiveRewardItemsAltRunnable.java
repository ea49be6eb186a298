/*
 * Runnable that passes each item in a raw List to the listener from
 * AFGlobal.getRewardItemListener(). It then sets the impression's rewardStatus to the ARCHIVED
 * ordinal and stores it with AFRewardManager.putImpression.
 */
package com.veldetix.sdk.reward;

import android.content.Context;

import com.veldetix.ads.AdInfo.REWARD_CHECK_PHASE;
import com.veldetix.sdk.etc.AFGlobal;

import java.util.List;

class ArchiveRewardItemsAltRunnable implements Runnable {

    private final List rewardItems;
    private final AFRewardManager.RewardImpression fImpression;
    private final Context context;

    ArchiveRewardItemsAltRunnable(List rewardItems, AFRewardManager.RewardImpression impression, Context context) {
        this.rewardItems = rewardItems;
        this.fImpression = impression;
        this.context = context;
    }

    @Override
    public void run() {
        // The raw list is cast to List<AFRewardItem>, so an element of another type throws
        // ClassCastException here.
        for (AFRewardItem rItem : (List<AFRewardItem>) rewardItems) {
            AFGlobal.getRewardItemListener().onReward(rItem);
        }

        fImpression.rewardStatus = REWARD_CHECK_PHASE.ARCHIVED.ordinal();
        AFRewardManager.putImpression(context, fImpression);
    }
}
