/*
 * Refreshes the edit page fragment's navigation views, then turns scrolling off on its scroll view
 * if it has one. As a Runnable it can be posted to run later.
 */
package app.calendar.editlisteners;

import com.zalrolix.calendar.workflow.pages.designphotobook.editpage.CALEditPageFragment;
import com.zalrolix.calendar.workflow.pages.designphotobook.editpage.CALEditPageScrollView;

public final class ScrollDisableRunnable implements Runnable {

    public final CALEditPageFragment fragment;

    public ScrollDisableRunnable(CALEditPageFragment pageFragment) {
        fragment = pageFragment;
    }

    @Override
    public void run() {
        fragment.updateNavigationViews();
        CALEditPageScrollView scrollView = fragment.scrollView;
        if (scrollView != null) {
            scrollView.setShouldScroll(false);
        }
    }

}
