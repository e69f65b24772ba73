/*
 * Drives the indicator from RecyclerView scroll events: each onScrolled call passes a fractional
 * offset through IndicatorSyncHelper.updateIndicator. On reaching idle, the page whose child lies
 * fully in the central band becomes current, after the dot count is refreshed.
 */
package app.pager2;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrolix.views.pageindicator.GiftPagerIndicator;

/** 监听滚动过程与滚动结束，刷新指示器 */
public final class PagerScrollListener extends RecyclerView.OnScrollListener {
    public final GiftPagerIndicator indicator;

    public final IndicatorSyncHelper controller;

    public PagerScrollListener(IndicatorSyncHelper controller, GiftPagerIndicator indicator) {
        this.controller = controller;
        this.indicator = indicator;
    }

    @Override
    public final void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        boolean moveToDefault = newState == RecyclerView.SCROLL_STATE_IDLE
          && controller.getCenteredPosition() != RecyclerView.NO_POSITION;

        if (moveToDefault) {
            int centeredPosition = controller.getCenteredPosition();

            if (centeredPosition != RecyclerView.NO_POSITION) {
                indicator.setDotCount(controller.getPageCount());

                // Unlike updateIndicator, no wrap is done here: item positions at or beyond the
                // page count leave the current position unchanged.
                if (centeredPosition < controller.getPageCount()) {
                    indicator.setCurrentPosition(centeredPosition);
                }
            }
        }
    }

    @Override
    public final void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        controller.updateIndicator();
    }
}
