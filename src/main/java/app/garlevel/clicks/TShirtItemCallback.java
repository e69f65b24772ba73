package app.garlevel.clicks;

import com.zalrolix.screens.garlevel.upsell.product.TShirtFragment;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view.ItemLayout;

import app.upsell4.ProductItem;

/**
 * Selection callback for the T-Shirt item layout: stores the selected
 * product type on the fragment and refreshes the preview image.
 */
public final class TShirtItemCallback implements ItemLayout.SelectChangedListener
{
    public final TShirtFragment fragment;

    public TShirtItemCallback(TShirtFragment tshirtFragment)
    {
        this.fragment = tshirtFragment;
    }

    @Override
    public void onSelectChanged( ProductItem productItem )
    {
        int i = TShirtFragment.DEFAULT_INDEX;
        // The type is stored before refreshPreviewImage runs. A null productItem throws here,
        // before any refresh happens.
        fragment.productInfo = productItem.productType;
        fragment.refreshPreviewImage();
    }
}
