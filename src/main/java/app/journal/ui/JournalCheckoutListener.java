/*
 * Dialog button handler that takes the journal product out of the purchase flow. It closes the
 * dialog and clears the product JSON data, the journal items in the cart and the cart cache. It
 * then tells the hosting upsell activity that the offer was declined.
 */
package app.journal.ui;

import android.content.DialogInterface;

import app.cart.CartCacheManager;
import app.upsell3.ProductJsonManager;
import app.upsell4.ProductType;
import com.zalrolix.common.MDCart;
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellTemplateActivity;
import com.zalrolix.screens.garlevel.upsell.product.journal.page.JournalViewPagerFragment;

public final class JournalCheckoutListener implements DialogInterface.OnClickListener
{
    public final JournalViewPagerFragment fragment;
    
    public JournalCheckoutListener(final JournalViewPagerFragment fragments)
    {
        fragment = fragments;
    }
    
    @Override
    public final void onClick(final DialogInterface dialog, final int which)
    {
        dialog.dismiss();
        ProductJsonManager.clearCurrentData();
        // Only JOURNAL-type items are removed; other items in the cart stay.
        MDCart.getInstance().removeItemsOfType(ProductType.JOURNAL);
        CartCacheManager.getInstance().clear();
        ((MDUpsellTemplateActivity) fragment.getActivity()).onNoThanks();
    }
}
