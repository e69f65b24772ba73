/*
 * A runnable that records the fragment's title height once it is measured and reports it, along
 * with whether the title is visible, to the layout-change activity.
 */
package com.zalrolix.calendar.workflow.pages.changelayout;

import android.view.View;

public final class MeasureHeightRunnable implements Runnable {

    public final CALTemplatePagerFragment fragment;

    public MeasureHeightRunnable(CALTemplatePagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // Before layout the measured height is 0 and nothing happens. The listener must be a
        // CALChangeLayoutActivity for the cast to work.
        if (fragment.titleView.getMeasuredHeight() > 0) {
            fragment.titleHeight = fragment.titleView.getMeasuredHeight();
            ((CALChangeLayoutActivity) fragment.changeLayoutListener).onLayoutSizeChanged(fragment.titleHeight, fragment.titleView.getVisibility() == View.VISIBLE);
        }
    }
}
