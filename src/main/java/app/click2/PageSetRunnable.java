/*
 * Runnable that passes a page to the activity's edit menu view, so the update can be posted to run
 * later instead of at once.
 */
package app.click2;

import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.workflow.pages.designphotobook.CALDesignIxriTraActivity;

public final class PageSetRunnable implements Runnable {
    public final CALDesignIxriTraActivity activity;
    public final CALPage page;

    public PageSetRunnable(CALDesignIxriTraActivity activity, CALPage page) {
        this.activity = activity;
        this.page = page;
    }

    @Override
    public void run() {
        activity.editMenuView.updatePage(page);
    }
}
