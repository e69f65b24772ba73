/*
 * Scroll listener for a grid that asks its subclass to load the next page in two cases. In the
 * first, the last scroll of more than 3 pixels moved toward the end and the list settles with the
 * last visible item within visibleThreshold of the item count. In the second, the list has never
 * been scrolled down and an idle zero-distance callback finds the final item already visible, as
 * when a short first page fits the screen. The layout manager must be a GridLayoutManager, or the
 * constructor cast throws.
 */
package com.zalrolix.fplib.workflow.selectphoto.shutterstock;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ShutterStockPagination extends RecyclerView.OnScrollListener
{
    private GridLayoutManager layoutManager;
    private int lastVisibleItemPosition = 0;
    private int visibleThreshold = 2;
    private boolean slidingUp = false;
    private boolean scrolled = false;

    public ShutterStockPagination(RecyclerView.LayoutManager layoutManager, int visibleThreshold) {
        this.layoutManager = (GridLayoutManager) layoutManager;
        this.visibleThreshold = visibleThreshold;
    }


    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            int totalItemCount = layoutManager.getItemCount();
            // With threshold 2 and 20 items, a last visible position of 18 gives 20 >= 20 and
            // triggers a load.
            if (slidingUp && lastVisibleItemPosition + visibleThreshold >= totalItemCount) {
                autoLoadNextPage(0, totalItemCount, recyclerView);
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        super.onScrolled(view, dx, dy);
        // Moves of 3 pixels or less keep the last sliding direction.
        if (dy > 3) {
            slidingUp = true;
        } else if (dy < -3) {
            slidingUp = false;
        }

        //User triggered scroll
        if (!scrolled) {
            scrolled = (dy > 0);
        }

        lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

        if (!scrolled && (dy == 0) && (view.getScrollState() == RecyclerView.SCROLL_STATE_IDLE)) {
            int totalItemCount = layoutManager.getItemCount();
            if(lastVisibleItemPosition == totalItemCount - 1) {
                autoLoadNextPage(0, totalItemCount, view);
            }
        }
    }

    public abstract void autoLoadNextPage(int firstVisiblePostion, int totalPageCount, View view);

}
