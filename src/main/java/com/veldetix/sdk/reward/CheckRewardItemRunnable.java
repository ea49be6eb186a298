/*
 * Runnable that runs AFRewardManager.checkRewardItemImpl for one impression with the given
 * context, so that check can be posted to another thread or handler.
 */
package com.veldetix.sdk.reward;

import android.content.Context;

class CheckRewardItemRunnable implements Runnable {

    private final AFRewardManager.RewardImpression rewardImpression;
    private final Context context;

    CheckRewardItemRunnable(Context context, AFRewardManager.RewardImpression rewardImpression) {
        this.context = context;
        this.rewardImpression = rewardImpression;
    }

    @Override
    public void run() {
        AFRewardManager.checkRewardItemImpl(context, rewardImpression);
    }
}
