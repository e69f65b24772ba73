/*
 * When a product is selected in an EaselFragment, this picks the first entry of the fragment's
 * productList that FilterFunction accepts for the item. It saves the first slot's mask meta as
 * front or back meta according to imageSize, then refreshes the rotate button and the preview.
 */
package app.garlevel.clicks;

import app.upsell3.FilterFunction;

import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.product.EaselFragment;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view.ItemLayout;
import com.zalrolix.views.ImageTouchView;

import app.upsell4.ProductItem;

import kotlin.collections.CollectionsKt;

public final class EaselItemListener implements ItemLayout.SelectChangedListener {
    public final EaselFragment fragment;

    public EaselItemListener(EaselFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSelectChanged(ProductItem item) {
        EaselFragment frag = fragment;

        // firstOrNull leaves productInfo null on the fragment when no entry matches the selected
        // item.
        frag.productInfo = CollectionsKt.firstOrNull(frag.productList, new FilterFunction(item, 2));

        if (frag.slotLayouts != null) {
            ImageTouchView imageView = frag.slotLayouts[0].findViewById(R.id.select_size_tshirt_add_image);

            if (imageView.getMaskHelper() != null) {

                // A null imageSize counts as portrait, so the meta goes to front. A landscape size
                // such as 30x20 sends it to back. The other slot is cleared either way.
                if (frag.imageSize != null && !(frag.imageSize.width <= frag.imageSize.height)) {
                    frag.frontImageMeta = null;
                    frag.backImageMeta = imageView.getMaskHelper().getMeta();
                } else {
                    frag.backImageMeta = null;
                    frag.frontImageMeta = imageView.getMaskHelper().getMeta();
                }
            }
        }

        // The rotate button and preview are refreshed on every selection, even when the first
        // slot's image had no mask helper.
        frag.setupRotateButton();
        frag.refreshPreview();
    }
}
