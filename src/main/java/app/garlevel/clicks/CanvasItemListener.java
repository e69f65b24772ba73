/*
 * Reacts to a product being chosen in the ItemLayout of a CanvasFragment, writing all results back
 * onto that shared fragment. It stores the chosen item and its product info, found by product id.
 * It keeps the first slot's current mask meta as front or back meta, depending on the canvas
 * orientation. It then scales the content frame and lays out the preview of the current pager page
 * again, using a template built from the canvas size and the new product info.
 */
package app.garlevel.clicks;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.upsell4.MDProductFactory;
import app.upsell4.ProductItem;

import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.base.UpsellSizeCatalog;
import com.zalrolix.screens.garlevel.upsell.product.CanvasFragment;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view.ItemLayout;
import com.zalrolix.views.ImageTouchView;

import overlay.template.OverlayTemplate;

public final class CanvasItemListener implements ItemLayout.SelectChangedListener {
    public final CanvasFragment fragment;

    public CanvasItemListener(CanvasFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSelectChanged(ProductItem item) {

        CanvasFragment frag = fragment;

        frag.productConfig = item;
        frag.productInfo = MDProductFactory.getInstance().findProductInSelection(item.productId);
        if (frag.slotLayouts != null) {
            // Only the first slot layout is read, and it is expected to contain the
            // select_size_tshirt_add_image view.
            ImageTouchView imageView = frag.slotLayouts[0].findViewById(R.id.select_size_tshirt_add_image);

            if (imageView.getMaskHelper() != null) {
                // A portrait or square canvas, such as 20x30, stores the meta as front and clears
                // back. A landscape canvas, such as 30x20, stores it as back and clears front, so
                // at most one of the two is set.
                if (frag.canvasSize.width <= frag.canvasSize.height) {
                    frag.frontMeta = imageView.getMaskHelper().getMeta();
                    frag.backMeta = null;
                } else {
                    frag.backMeta = imageView.getMaskHelper().getMeta();
                    frag.frontMeta = null;
                }
            }
        }

        RelativeLayout changeFrame = frag.navigationView.findViewById(R.id.layout_content);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) changeFrame.getLayoutParams();

        // Both axes take the same scale, the item's maxPrice cast to float, and the frame's
        // existing layout params are set back unchanged.
        changeFrame.setScaleX((float) item.maxPrice);
        changeFrame.setScaleY((float) item.maxPrice);
        changeFrame.setLayoutParams(params);

        if (frag.canvasSize != null) {
            // The canvas size is truncated to ints before use: a 20.7 x 30.2 canvas gives width
            // 20, height 30 and area 600.
            int productWidth = (int) frag.canvasSize.width;
            int productHeight = (int) frag.canvasSize.height;
            UpsellSizeCatalog.createSizeDescription("1*1", productWidth * productHeight,
                    productWidth, productHeight,
                    productWidth, productHeight, 150);
        }

        // The current page's preview container is found by the tag "select_size_image_container"
        // plus currentIndex. If that page is not in the pager's view tree, the preview is not laid
        // out again.
        ViewGroup group = frag.viewPager.findViewWithTag("select_size_image_container" + frag.currentIndex);
        if (group != null) {
            frag.layoutPreviewInGroup(
                    group, OverlayTemplate.createTemplate(frag.canvasSize, frag.productInfo, null),
                    frag.topMargin, frag.spacing, frag.viewPager.getCurrentItem());
        }
    }
}
