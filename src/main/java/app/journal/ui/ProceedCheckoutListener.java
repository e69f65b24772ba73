/*
 * Dialog button handler that starts checkout from a JournalViewPagerFragment. It first settles any
 * child link that ProductJsonManager still has pending.
 */
package app.journal.ui;

import android.content.DialogInterface;

import app.cart.CartCacheManager;
import app.garlevel.GarleVelRouter;
import app.upsell3.ProductJsonManager;
import com.zalrolix.screens.garlevel.upsell.product.journal.page.JournalViewPagerFragment;

public final class ProceedCheckoutListener implements DialogInterface.OnClickListener
{
    public final JournalViewPagerFragment journalViewPagerFragment;
    
    public ProceedCheckoutListener(final JournalViewPagerFragment journalViewPagerFragment_)
    {
        journalViewPagerFragment = journalViewPagerFragment_;
    }
    
    @Override
    public final void onClick(final DialogInterface dialog, final int which)
    {
        if (ProductJsonManager.childLinkPending)
        {
            if (journalViewPagerFragment.getActivity() != null)
            {
                final Object currentItem = CartCacheManager.getInstance().currentJournal;
                // The cart cache's current journal becomes the pending item. When there is none,
                // the marker string "null_item" is used instead.
                ProductJsonManager.pendingItem = currentItem == null ? "null_item" : currentItem;
            }
            
            // Linking and the root reset run whenever a link is pending, even when the fragment
            // has no activity and no pending item was set.
            ProductJsonManager.linkChildIds();
            ProductJsonManager.resetRoot();
        }
        
        // requireActivity throws IllegalStateException when the fragment is not attached.
        GarleVelRouter.garleVelCheckOut(journalViewPagerFragment.requireActivity(), true);
    }
}
