/*
 * Tracks which carousel item sits at the snap point in a JournalViewPagerFragment. Each time
 * scrolling comes to rest, it stores that item's adapter position in the fragment's centerIndex.
 */
package app.journal.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrolix.screens.garlevel.upsell.product.journal.page.JournalViewPagerFragment;

public final class JournalScrollListener extends RecyclerView.OnScrollListener
{
    public final JournalViewPagerFragment fragment;
    
    public JournalScrollListener(final JournalViewPagerFragment fragment_)
    {
        fragment = fragment_;
    }
    
    @Override
    public final void onScrollStateChanged(final RecyclerView recyclerView, final int newStatus)
    {
        super.onScrollStateChanged(recyclerView, newStatus);
        if (newStatus == RecyclerView.SCROLL_STATE_IDLE)
        {
            final View centerVisibleView = fragment.snapHelper.findSnapView(fragment.layoutManager);
            // This runs only in the idle state, so positions passed during a drag or fling are
            // never stored.
            fragment.centerIndex = fragment.pager.getChildAdapterPosition(centerVisibleView);
        }
    }
    
    @Override
    public final void onScrolled(final RecyclerView recyclerView, final int dx, final int dy)
    {
        super.onScrolled(recyclerView, dx, dy);
    }
}
