/*
 * Deferred task that moves a JournalFragment's ViewPager back to its first page. It does nothing
 * while the pager field is null.
 */
package app.journal.ui;

import androidx.viewpager.widget.ViewPager;

import com.zalrolix.screens.garlevel.upsell.product.journal.page.JournalFragment;

public final class ResetPagerRunnable implements Runnable
{
    public final JournalFragment fragment;
    
    public ResetPagerRunnable(final JournalFragment fragment_)
    {
        fragment = fragment_;
    }
    
    @Override
    public final void run()
    {
        final ViewPager viewPager = fragment.viewPager;
        if (viewPager != null)
        {
            viewPager.setCurrentItem(0);
        }
    }
}
