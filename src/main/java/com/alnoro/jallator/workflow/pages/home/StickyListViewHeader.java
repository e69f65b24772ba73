/*
 * Extends ExpandableListView with a header pinned above the list that names the group of the
 * topmost visible row. setListsData flattens the adapter into items as rows, with each group
 * followed by its children as if every group were expanded. onScroll indexes items with the list's
 * first visible position. When that row is a group's last child, the header is shifted by a
 * negative top margin so the next group appears to push it out. setStickyHeaderView must be called
 * before scrolling, and fragment receives updateHeader calls with the group position.
 */
package com.alnoro.jallator.workflow.pages.home;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.alnoro.jallator.workflow.pages.account.MyOrdersFragment;

import java.util.ArrayList;

public class StickyListViewHeader extends ExpandableListView implements AbsListView.OnScrollListener {
    private static final String STICKY_VIEW_TAG = "StickyListViewHeader";
    /**
     * Top of the first visible row at the previous scroll event; it decides when the header text
     * is refreshed.
     */
    public int lastOffset = 0;
    /**
     * One entry per row in group-then-children order; its indices must match the list's positions.
     */
    public ArrayList<ListItemInfo> items = new ArrayList<>();
    public MyOrdersFragment fragment = null;
    public View stickyHeaderView;

    public static final class ListItemInfo {
        public boolean isGroup;
        public boolean isLastChild;
        /**
         * Set only on group entries; child entries keep 0.
         */
        public int groupPosition;
    }

    public StickyListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.items.clear();
        setOnScrollListener(this);
    }

    /**
     * Walks back from the first visible row to the nearest group entry and reports that group. If
     * no group entry is found, nothing is reported.
     */
    private void setStickyHeaderViewContent(int firstVisibleItem) {
        for (int i = firstVisibleItem; i >= 0; i--) {
            ListItemInfo item = this.items.get(i);
            if (item.isGroup) {
                if (this.fragment != null) {
                    this.fragment.updateHeader(item.groupPosition);
                    return;
                } else {
                    Log.d(STICKY_VIEW_TAG, "need implement IStickyHeaderView interface");
                    return;
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View firstChild = view.getChildAt(0);
        if (firstChild != null && this.items.size() > 0) {
            int top = firstChild.getTop();
            int height = firstChild.getHeight();
            // Dereferenced whenever items is non-empty, so the header view must already be set.
            int headerHeight = this.stickyHeaderView.getHeight();
            ListItemInfo item = this.items.get(firstVisibleItem);
            if (item.isLastChild) {
                // Example: row height 120 and header 40 give movePix 80. At top -100 the margin
                // becomes -20, sliding the header up by 20 px as the last child leaves.
                int movePix = height - headerHeight;
                if (movePix >= 0 && Math.abs(top) >= movePix) {
                    ViewGroup.MarginLayoutParams params = (RelativeLayout.LayoutParams) this.stickyHeaderView.getLayoutParams();
                    if (top <= 0) {
                        top += movePix;
                    } else {
                        top -= movePix;
                    }
                    params.setMargins(0, top, 0, 0);
                    this.stickyHeaderView.setLayoutParams(params);
                    // Refreshes the header text only when the row's top has not dropped below the
                    // last recorded offset.
                    if (this.lastOffset <= top) {
                        setStickyHeaderViewContent(firstVisibleItem);
                    }
                }
            } else if (this.stickyHeaderView != null) {
                // For any other row, the header returns to its default position at the top.
                this.stickyHeaderView.setLayoutParams(getFragmentLayoutParams());
            }
            if (item.isGroup) {
                if (this.fragment != null) {
                    this.fragment.updateHeader(item.groupPosition);
                }
                // A group row whose top equals its height resets the offset to 0.
                if (top == height) {
                    this.lastOffset = 0;
                } else {
                    this.lastOffset = top;
                }
            } else {
                this.lastOffset = top;
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Appends to items without clearing, so it must run once per adapter; a second call duplicates
     * every row. Example: groups with 2 and 0 children give [group 0, child, last child, group 1].
     */
    public void setListsData(ExpandableListAdapter adapter) {
        int count = adapter.getGroupCount();
        if (count != 0) {
            for (int i = 0; i < count; i++) {
                ListItemInfo groupItem = new ListItemInfo();
                groupItem.isGroup = true;
                groupItem.groupPosition = i;
                this.items.add(groupItem);
                int subCount = adapter.getChildrenCount(i);
                for (int j = 0; j < subCount; j++) {
                    ListItemInfo subItem = new ListItemInfo();
                    subItem.isGroup = false;
                    subItem.isLastChild = j == subCount + -1;
                    this.items.add(subItem);
                }
            }
        }
    }

    public RelativeLayout.LayoutParams getFragmentLayoutParams() {
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Rule 10 is RelativeLayout.ALIGN_PARENT_TOP; the non-zero subject turns it on.
        p.addRule(10, 1);
        return p;
    }

    public void setStickyHeaderView(View header) {
        this.stickyHeaderView = header;
    }
}
