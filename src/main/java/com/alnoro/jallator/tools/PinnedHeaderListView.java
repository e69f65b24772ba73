/*
 * A ListView that draws one extra header view over the top of its rows and lets the adapter decide
 * its content and position. onMeasure measures the header and keeps its size, onLayout asks the
 * adapter for a state and then hides the header, places it at the top or pushes it up, and
 * dispatchDraw paints it after the rows so it lies on top. The adapter given to setAdapter must
 * implement PinnedHeaderAdapter.
 */
package com.alnoro.jallator.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedHeaderListView extends ListView {
    public PinnedHeaderAdapter adapter;
    public View pinnedHeaderView;
    public boolean pinnedHeaderVisible;
    public int pinnedHeaderWidth;
    public int pinnedHeaderHeight;

    /**
     * getPinnedHeaderState returns 0 to hide the header, 1 to show it at the top or 2 to show it
     * pushed up by the first row; configurePinnedHeader is called before each showing so the
     * adapter can fill the header in.
     */
    public interface PinnedHeaderAdapter {
        void configurePinnedHeader();

        int getPinnedHeaderState();
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override // android.widget.AbsListView, android.widget.AdapterView
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Throws ClassCastException for adapters that do not implement PinnedHeaderAdapter.
        this.adapter = (PinnedHeaderAdapter) adapter;
    }

    public void setPinnedHeaderView(View view) {
        this.pinnedHeaderView = view;
        View headerView = this.pinnedHeaderView;
        if (headerView != null) {
            // A non-null header turns off fading edges; requestLayout then makes the next measure
            // and layout pass size and place it.
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    @Override // android.view.ViewGroup
    public final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (this.pinnedHeaderVisible) {
            // The header is not a child of the list, so it is drawn by hand after the rows, using
            // the visibility decided in onLayout.
            drawChild(canvas, this.pinnedHeaderView, getDrawingTime());
        }
    }

    @Override // android.view.View
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        int offset;
        super.onLayout(changed, l, t, r, b);
        View view = this.pinnedHeaderView;
        if (view != null) {
            // Uses the size saved in onMeasure, which runs before layout.
            view.layout(0, 0, this.pinnedHeaderWidth, this.pinnedHeaderHeight);
            getFirstVisiblePosition();
            if (this.pinnedHeaderView != null) {
                int pHState = this.adapter.getPinnedHeaderState();
                if (pHState == 0) {
                    this.pinnedHeaderVisible = false;
                } else if (pHState == 1) {
                    this.adapter.configurePinnedHeader();
                    if (this.pinnedHeaderView.getTop() != 0) {
                        this.pinnedHeaderView.layout(0, 0, this.pinnedHeaderWidth, this.pinnedHeaderHeight);
                    }
                    this.pinnedHeaderVisible = true;
                } else if (pHState == 2) {
                    // Needs at least one visible row. Example: a header 40 px tall with the first
                    // row's bottom at 25 px gives offset -15, so the header spans -15 to 25 and
                    // its bottom follows the row's bottom; once that bottom reaches 40 or more,
                    // offset is 0.
                    View firstView = getChildAt(0);
                    int bottom = firstView.getBottom();
                    int itemHeight = firstView.getHeight();
                    int headerHeight = this.pinnedHeaderView.getHeight();
                    if (bottom < headerHeight) {
                        offset = bottom - headerHeight;
                        int alpha = ((headerHeight + offset) * 255) / headerHeight;
                    } else {
                        offset = 0;
                    }
                    this.adapter.configurePinnedHeader();
                    // The header is laid out again only when its top differs from the wanted
                    // offset.
                    if (this.pinnedHeaderView.getTop() != offset) {
                        this.pinnedHeaderView.layout(0, offset, this.pinnedHeaderWidth, this.pinnedHeaderHeight + offset);
                    }
                    this.pinnedHeaderVisible = true;
                }
            }
        }
    }

    @Override // android.view.View
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View view = this.pinnedHeaderView;
        if (view != null) {
            // Saves the measured size so onLayout can place the header without measuring again.
            measureChild(view, widthMeasureSpec, heightMeasureSpec);
            this.pinnedHeaderWidth = this.pinnedHeaderView.getMeasuredWidth();
            this.pinnedHeaderHeight = this.pinnedHeaderView.getMeasuredHeight();
        }
    }
}
