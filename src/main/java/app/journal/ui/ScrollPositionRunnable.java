/*
 * Deferred setup for the carousel of a JournalViewPagerFragment. It attaches the snap helper to
 * the RecyclerView, then uses the fragment's handler to make the list visible 200 ms later.
 */
package app.journal.ui;

import android.view.View;

import com.zalrolix.screens.garlevel.upsell.product.journal.page.JournalViewPagerFragment;

public final class ScrollPositionRunnable implements Runnable
{
    public final JournalViewPagerFragment fragment;
    
    public ScrollPositionRunnable(final JournalViewPagerFragment fragment_)
    {
        fragment = fragment_;
    }
    
    @Override
    public final void run()
    {
        if (fragment.snapHelper != null)
        {
            fragment.snapHelper.attachToRecyclerView(fragment.pager);
        }
        // Without a handler, this task never makes the list visible.
        if (fragment.handler != null)
        {
            fragment.handler.postDelayed(new Runnable()
            {
                @Override
                public void run() {
                    fragment.pager.setVisibility(View.VISIBLE);
                }
            }, 200);
        }
    }
}
