/*
 * Dialog button listener that asks the shared RewardsManager to load rewards again, handing it the
 * same callback this listener was built with.
 */
package com.alnoro.jallator.workflow.pages.rewards;

import android.content.DialogInterface;

public final class RetryRewardClickListener implements DialogInterface.OnClickListener {
    public final RewardsManager.RewardsCallback callback;

    public RetryRewardClickListener(RewardsManager.RewardsCallback callback) {
        super();
        this.callback = callback;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Load the rewards again
        RewardsManager.getInstance().loadRewards(callback);
    }
}
