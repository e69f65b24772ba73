/*
 * Shows the book activity's tutorial over the arrange page, passing its grid view and adapter,
 * reaching the activity through the handler's activity field. With no arrange page fragment it
 * does nothing.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook;

import com.zalrolix.calendar.workflow.pages.designphotobook.arrangepage.CALArrangePageFragment;

public final class RefreshArrangePageTask implements Runnable {
    public final CALDesignIxriTraActivity.ArrangeRefreshHandler owner;

    public RefreshArrangePageTask(CALDesignIxriTraActivity.ArrangeRefreshHandler arrangerefreshhandler) {
        owner = arrangerefreshhandler;
    }

    @Override
    public final void run() {
        CALDesignIxriTraActivity calDeskActivity = owner.activity;
        CALArrangePageFragment arrangePageFragment = calDeskActivity.arrangePageFragment;
        if (arrangePageFragment != null)
            calDeskActivity.showTutorial(arrangePageFragment.gridView, arrangePageFragment.adapter);
    }

}
