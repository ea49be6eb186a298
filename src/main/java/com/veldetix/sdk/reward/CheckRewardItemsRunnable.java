/*
 * Runnable that runs AFRewardManager.checkRewardItemsImpl with the given context, so the check
 * over all items can be scheduled.
 */
package com.veldetix.sdk.reward;

import android.content.Context;

class CheckRewardItemsRunnable implements Runnable {

    private final Context context;

    CheckRewardItemsRunnable(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        AFRewardManager.checkRewardItemsImpl(context);
    }
}
