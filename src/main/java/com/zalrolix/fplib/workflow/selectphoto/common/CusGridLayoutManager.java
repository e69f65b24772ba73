/*
 * A GridLayoutManager that changes only child focus handling. Returning true from
 * onRequestChildFocus marks every focus request as handled, so RecyclerView skips its default
 * scroll to bring a newly focused child into view. The constructors pass their arguments straight
 * to GridLayoutManager.
 */
package com.zalrolix.fplib.workflow.selectphoto.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CusGridLayoutManager extends GridLayoutManager {
    @Override
    public boolean onRequestChildFocus(RecyclerView parent, RecyclerView.State state, View child, View focused) {
        return true;
    }

    public CusGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public CusGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public CusGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
