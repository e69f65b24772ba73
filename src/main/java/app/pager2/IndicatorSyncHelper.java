/*
 * Keeps a GiftPagerIndicator in step with a RecyclerView used as a pager. attachToPager stores the
 * pager, its LinearLayoutManager and adapter, then registers a PagerIndicatorObserver for data
 * changes and a PagerScrollListener for scrolling, and both call back into this helper. Positions
 * are measured against a central band as wide (or tall) as the first measured child, cached until
 * detachFromPager resets it. updateIndicator passes a fractional offset while scrolling, and
 * getCenteredPosition gives the settled page once a child sits fully inside the band.
 */
package app.pager2;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrolix.views.pageindicator.GiftPagerIndicator;

public final class IndicatorSyncHelper implements RecyclerPageCallback<RecyclerView> {
    /**
     * Set by attachToPager; every method except getPageCount dereferences these, so attachToPager
     * must run first.
     */
    public GiftPagerIndicator indicator;
    public RecyclerView recyclerView;
    public RecyclerView.Adapter<?> adapter;
    public LinearLayoutManager layoutManager;
    public PagerIndicatorObserver observer;
    public PagerScrollListener scrollCallback;

    // 缓存的子视图宽高，为 0 时重新测量
    public int cachedChildWidth;

    public int cachedChildHeight;

    /**
     * The pager needs its LinearLayoutManager and adapter set; the dots then follow its data
     * changes and scrolling.
     */
    @Override
    public final void attachToPager(GiftPagerIndicator indicator, RecyclerView pager) {
        this.indicator = indicator;
        this.recyclerView = pager;
        this.layoutManager = (LinearLayoutManager) pager.getLayoutManager();
        this.adapter = pager.getAdapter();
        observer = new PagerIndicatorObserver(this, indicator);
        adapter.registerAdapterDataObserver(observer);
        // Initial sync: dot count first, then the position from the current layout; no position is
        // set if the pager has no laid-out children yet.
        indicator.setDotCount(getPageCount());
        updateIndicator();
        scrollCallback = new PagerScrollListener(this, indicator);
        recyclerView.addOnScrollListener(scrollCallback);
    }

    @Override
    public final void detachFromPager() {
        // Needs a prior attachToPager, since adapter and recyclerView are only set there; zeroing
        // the caches makes a later attach re-measure the child size.
        adapter.unregisterAdapterDataObserver(observer);
        recyclerView.removeOnScrollListener(scrollCallback);
        cachedChildWidth = 0;
        cachedChildHeight = 0;
    }

    // 判断子视图是否完全处于中心区域内，返回其 adapter 位置
    public final int getCenteredPosition() {
        // Returns the first child, in child order, lying wholly inside the band. Example: pager
        // width 1000, child width 600 gives band 200 to 800; a child at x 200 matches, one at x
        // 190 does not.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            float start, end, childStart, childEnd;

            if (layoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL) {
                childStart = child.getX();
                childEnd = childStart + child.getMeasuredWidth();
                start = ((recyclerView.getMeasuredWidth() - getChildWidth()) / 2F);
                end = start + getChildWidth();
            } else {
                childStart = child.getY();
                childEnd = childStart + child.getMeasuredHeight();
                start = ((recyclerView.getMeasuredHeight() - getChildHeight()) / 2F);
                end = start + getChildHeight();
            }

            if (childStart >= start && childEnd <= end) {
                RecyclerView.ViewHolder holder = recyclerView.findContainingViewHolder(child);
                // Children whose adapter position is NO_POSITION are skipped and the search goes
                // on.
                if (holder != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    return holder.getAdapterPosition();
                }
            }
        }

        return RecyclerView.NO_POSITION;
    }

    public final float getChildHeight() {
        // Taken from the first child with a nonzero height and reused, so all children are assumed
        // to share it; while no child is measured it stays 0 and the scan repeats on each call.
        if (cachedChildHeight == 0) {
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                View child = recyclerView.getChildAt(i);

                if (child.getMeasuredHeight() != 0) {
                    cachedChildHeight = child.getMeasuredHeight();

                    break;
                }
            }
        }

        return cachedChildHeight;
    }

    public final float getChildWidth() {
        // Same caching as getChildHeight, for widths.
        if (cachedChildWidth == 0) {
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                View child = recyclerView.getChildAt(i);

                if (child.getMeasuredWidth() != 0) {
                    cachedChildWidth = child.getMeasuredWidth();

                    break;
                }
            }
        }

        return cachedChildWidth;
    }

    /**
     * This returns the near edge of the central band. For height 1000 and child 600: 200.
     */
    public final float getCenterY() {
        return (recyclerView.getMeasuredHeight() - getChildHeight()) / 2F;
    }

    /** 获取基于数据源的页数 */
    public final int getPageCount() {
        // Before attachToPager, or with no adapter, there are zero pages.
        if (adapter == null) {
            return 0;
        }

        if (adapter instanceof PageCountAdapter) {
            return ((PageCountAdapter<?>) adapter).getPageCount();
        } else {
            return adapter.getItemCount();
        }
    }

    public final void updateIndicator() {
        View closestChild = null;

        // No laid-out children means nothing to measure; the indicator is left as it is.
        if (layoutManager.getChildCount() == 0) {
            return;
        }

        // 找到末端越过中心区域起点、且起始坐标最小的子视图
        int closestDistance = Integer.MAX_VALUE;

        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View child = layoutManager.getChildAt(i);

            if (child != null) {
                int childStart;
                int childEnd;

                if (layoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL) {
                    childStart = (int) child.getX();

                    // A child is considered only if its end lies before the start of the current
                    // pick, so in normal layout order the first child reaching the band start is
                    // kept. Example: band start 200, children of width 600 at x -300 and 300; the
                    // first ends at 300, which is at least 200, so it is picked with
                    // closestDistance -300, and the second ends at 900, not below -300.
                    if (childStart + child.getMeasuredWidth() < closestDistance) {
                        childEnd = childStart + child.getMeasuredWidth();
                        float halfPage = ((recyclerView.getMeasuredWidth() - getChildWidth()) / 2F);

                        if (childEnd >= halfPage) {
                            closestDistance = childStart;
                            closestChild = child;
                        }
                    }
                } else {
                    childStart = (int) child.getY();

                    if (childStart + child.getMeasuredHeight() < closestDistance) {
                        childEnd = childStart + child.getMeasuredHeight();
                        float halfPage = getCenterY();

                        if (childEnd >= halfPage) {
                            closestDistance = childStart;
                            closestChild = child;
                        }
                    }
                }
            }
        }

        if (closestChild == null) {
            return;
        }

        int centerPosition = recyclerView.getChildAdapterPosition(closestChild);

        if (centerPosition == RecyclerView.NO_POSITION) {
            return;
        }

        // 位置超出页数时取模
        final int pageCount = getPageCount();

        // Wraps item positions onto pages, e.g. 10 items over 4 pages turns position 6 into 2;
        // with zero pages there is no wrap and the final check drops the update.
        if (centerPosition >= pageCount && pageCount != 0) {
            centerPosition %= pageCount;
        }

        float offset;
        int childSize;

        if (layoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL) {
            final float center = ((recyclerView.getMeasuredWidth() - getChildWidth()) / 2F);
            offset = center - closestChild.getX();
            childSize = closestChild.getMeasuredWidth();
        } else {
            offset = getCenterY() - closestChild.getY();
            childSize = closestChild.getMeasuredHeight();
        }

        // Continuing the example: offset 200 - (-300) = 500, and 500 / 600 ≈ 0.83 is passed with
        // that page. A zero child size gives an infinite or NaN ratio, which the range check
        // rejects.
        final float positionOffset = offset / childSize;

        if (positionOffset >= 0F && positionOffset <= 1F && centerPosition < pageCount) {
            indicator.setPositionOffset(positionOffset, centerPosition);
        }
    }
}
