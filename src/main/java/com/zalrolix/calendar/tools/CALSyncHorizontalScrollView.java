/*
 * Horizontal scroll view that declares a scroll listener contract and the two attribute-taking
 * constructors; its scroll callback defers entirely to HorizontalScrollView.
 */
package com.zalrolix.calendar.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class CALSyncHorizontalScrollView extends HorizontalScrollView {

    public void setOnScrollViewListener(OnScrollViewListener onScrollViewListener) {
    }

    /**
     * Callback for scroll changes. It carries no position, so a listener must read the scroll
     * offset from the view itself.
     */
    public interface OnScrollViewListener {
        void onScrollChanged();
    }
    
    /**
     * Both constructors need an AttributeSet, so the view is built from a layout file or with
     * attributes passed in code.
     */
    public CALSyncHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CALSyncHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public final void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
