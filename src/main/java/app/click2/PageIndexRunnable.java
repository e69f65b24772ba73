/*
 * Runnable that asks the book fragment to flip to the given index. While the tutorial shows, it
 * flips to index 1 instead, whatever index was passed.
 */
package app.click2;

import com.zalrolix.calendar.workflow.pages.designphotobook.CALDesignIxriTraActivity;

public final class PageIndexRunnable implements Runnable {
    public final CALDesignIxriTraActivity activity;
    public final int index;

    public PageIndexRunnable(CALDesignIxriTraActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void run() {
        if (activity.showTutorial) {
            activity.ixriTraFragment.notifyFlipToPageByIndex(1);
        } else {
            activity.ixriTraFragment.notifyFlipToPageByIndex(index);
        }
    }
}
