/*
 * Runnable that selects a position in the arrange list. While the tutorial shows, that position is
 * 0; otherwise it is the given index, and the edit page then refreshes its layout values.
 */
package app.click2;

import com.zalrolix.calendar.workflow.pages.designphotobook.CALDesignIxriTraActivity;
import com.zalrolix.calendar.workflow.pages.designphotobook.editpage.CALEditPageFragment;

public final class EditPageRunnable implements Runnable {
    public final CALDesignIxriTraActivity activity;
    public final int index;

    public EditPageRunnable(CALDesignIxriTraActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void run() {
        if (activity.showTutorial) {
            activity.arrangePageFragment.selectPosition(0);
        } else {
            activity.arrangePageFragment.selectPosition(index);
            CALEditPageFragment editPage = activity.editPageFragment;
            // The edit fragment may not exist yet, so the refresh is skipped rather than failing.
            if (editPage != null) {
                editPage.updateLayoutValues();
            }
        }
    }
}
