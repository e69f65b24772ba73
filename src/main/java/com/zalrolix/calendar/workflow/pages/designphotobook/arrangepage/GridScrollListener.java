package com.zalrolix.calendar.workflow.pages.designphotobook.arrangepage;

import android.widget.AbsListView;

import app.ui.LogStringHelpers;

/**
 * Records the grid's first visible position only once scrolling stops, so positions during a fling
 * are never stored. onCloseMenu and getFirstVisiblePosition read the value.
 */
public final class GridScrollListener implements AbsListView.OnScrollListener {
    public final CALArrangePageFragment fragment;

    public GridScrollListener(final CALArrangePageFragment f) {
        fragment = f;
    }

    @Override
    public final void onScrollStateChanged(final AbsListView arg0, final int arg1) {
        if (arg1 == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            LogStringHelpers.appendAndLog(new StringBuilder("onScrollStateChanged--->1 mRestorePosition = "),
                    fragment.firstVisiblePosition, "rotate_restore");
            fragment.firstVisiblePosition = arg0.getFirstVisiblePosition();
        }
    }

    @Override
    public final void onScroll(final AbsListView arg0, final int arg1, final int arg2, final int arg3) {
    }
}
