/*
 * Vertical, horizontally centered LinearLayout that adds a single RecyclerView as child 0.
 * setAdapter and setColumns both reach the list through getChildAt(0), so that position must stay
 * the RecyclerView. setColumns gives it a non-scrolling staggered grid.
 */
package com.zalrolix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.display.ScreenUtils;

public class StaggeredRecyclerViewContainer extends LinearLayout {

    public StaggeredRecyclerViewContainer(Context context) {
        super(context);

        init();
    }

    public final void init() {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        RecyclerView staggeredRecyclerView = new RecyclerView(getContext());
        addView(staggeredRecyclerView);
    }

    public StaggeredRecyclerViewContainer(Context context, final AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public StaggeredRecyclerViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        final RecyclerView recyclerView = (RecyclerView) getChildAt(0);
        recyclerView.setAdapter(adapter);
    }

    public void setColumns(int columns) {
        // Counts below 1 are ignored and the current layout manager is kept.
        if (columns < 1) return;

        final RecyclerView recyclerView = (RecyclerView) getChildAt(0);

        // Two columns get 80% of the screen width, so a 1080-pixel screen gives 864. Any other
        // count fills the parent width. The cast requires the view's context to be a
        // FragmentActivity.
        if (columns == 2) {
            LayoutParams layoutParams = new LayoutParams((int)(ScreenUtils.getScreenWidth((FragmentActivity) getContext()) * 0.8f), ViewGroup.LayoutParams.WRAP_CONTENT);
            recyclerView.setLayoutParams(layoutParams);
        } else {
            LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            recyclerView.setLayoutParams(layoutParams);
        }

        // A new layout manager is installed on every call.
        recyclerView.setLayoutManager(new NonScrollingStaggeredLayoutManager(columns));
    }
}
