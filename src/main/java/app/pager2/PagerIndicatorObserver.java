/*
 * Resyncs the indicator after any adapter change: every range callback, with or without payload,
 * falls through to onChanged. That method resets the dot count from the helper's page count and
 * then recomputes the position. Range arguments and payloads are ignored, so each change costs a
 * full child scan.
 */
package app.pager2;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrolix.views.pageindicator.GiftPagerIndicator;

/** 监听数据源变化，刷新指示器的点数与位置 */
public final class PagerIndicatorObserver extends RecyclerView.AdapterDataObserver {
    public final GiftPagerIndicator indicator;

    public final IndicatorSyncHelper pager;

    public PagerIndicatorObserver(IndicatorSyncHelper pager, GiftPagerIndicator indicator) {
        this.pager = pager;
        this.indicator = indicator;
    }

    @Override
    public final void onChanged() {
        // Dots are resized before updateIndicator positions them.
        indicator.setDotCount(pager.getPageCount());
        pager.updateIndicator();
    }

    @Override
    public final void onItemRangeChanged(int positionStart, int itemCount) {
        onChanged();
    }

    @Override
    public final void onItemRangeInserted(int positionStart, int itemCount) {
        onChanged();
    }

    @Override
    public final void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        onChanged();
    }

    @Override
    public final void onItemRangeRemoved(int positionStart, int itemCount) {

        onChanged();
    }

    @Override
    public final void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
        onChanged();
    }
}
