/*
 * Writes the grid's first visible position back into the fragment each time scrolling comes to
 * rest. getFirstVisiblePosition and onClickDeletePage then see where the grid stopped. The old
 * value is logged before it is replaced, and single scroll steps are ignored.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook.arrangepage;

import android.widget.AbsListView;

import app.ui.LogStringHelpers;

public final class GridScrollListener implements AbsListView.OnScrollListener {
    public final CALArrangePageFragment fragment;

    public GridScrollListener(final CALArrangePageFragment f) {
        fragment = f;
    }

    @Override
    public final void onScrollStateChanged(final AbsListView view, final int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            LogStringHelpers.appendAndLog(new StringBuilder("onScrollStateChanged--->1 mRestorePosition = "),
                    fragment.firstVisiblePosition, "rotate_restore");
            fragment.firstVisiblePosition = view.getFirstVisiblePosition();
        }
    }

    @Override
    public final void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
    }
}
