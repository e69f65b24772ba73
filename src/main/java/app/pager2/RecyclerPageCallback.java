package app.pager2;

import com.zalrolix.views.pageindicator.GiftPagerIndicator;

/**
 * Connects a GiftPagerIndicator to a pager of type T, so that the dots follow its pages.
 */
public interface RecyclerPageCallback<T> {

    void attachToPager(GiftPagerIndicator indicator, T pager);

    void detachFromPager();
}
