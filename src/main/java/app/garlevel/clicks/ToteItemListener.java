/*
 * Reacts to a size being chosen in a ToteFragment. It looks up the product info by id, passes the
 * first slot's mask meta to setImageMeta, and scales the content frame from the product's size
 * label. It then lays out the current page's preview again with an upsell template. That template
 * is built from the bitmap currently shown, the current upsell's product type and a size index
 * taken from the checked item's title.
 */
package app.garlevel.clicks;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.upsell4.MDProductFactory;
import app.upsell4.ProductItem;
import app.upsell4.UpsellManager;

import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.product.ToteFragment;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view.ItemLayout;
import com.zalrolix.views.ImageTouchView;

import overlay.template.OverlayTemplate;

public final class ToteItemListener implements ItemLayout.SelectChangedListener {
    public final ToteFragment fragment;

    public ToteItemListener(ToteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSelectChanged(ProductItem item) {
        ToteFragment frag = fragment;

        frag.productInfo = MDProductFactory.getInstance().findProductInSelection(item.productId);
        if (frag.slotLayouts != null) {
            ImageTouchView imageView = frag.slotLayouts[0].findViewById(R.id.select_size_tshirt_add_image);

            if (imageView.getMaskHelper() != null) {
                frag.setImageMeta(imageView.getMaskHelper().getMeta());
            }
        }

        RelativeLayout changeFrame = frag.navigationView.findViewById(R.id.layout_content);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) changeFrame.getLayoutParams();
        // Assumes the product was found. A size label containing "18" scales the frame by 1.05;
        // any other label scales it by 1.01.
        if (frag.productInfo.getSizeLabel().contains("18")) {
            changeFrame.setScaleX(1.05f);
            changeFrame.setScaleY(1.05f);
        } else {
            changeFrame.setScaleX(1.01f);
            changeFrame.setScaleY(1.01f);
        }
        changeFrame.setLayoutParams(params);

        ViewGroup group = frag.viewPager.findViewWithTag("select_size_image_container" + frag.currentIndex);
        if (group != null) {
            ImageView image = group.findViewById(R.id.select_size_tshirt_add_image);
            Drawable drawable = image.getDrawable();
            if (drawable != null) {
                // The shown drawable is expected to be a BitmapDrawable; any other drawable type
                // fails this cast with ClassCastException.
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                if (bitmap != null) {
                    // The size index comes from the checked item's lowercased title: "16x16" gives
                    // 0, otherwise "18x18" gives 1, otherwise it stays -1. For example, "Tote
                    // 18X18" gives 1. A failure while reading the checked item or its title is
                    // printed and leaves -1.
                    int size = -1;
                    try {
                        ProductItem checkedItem = frag.itemLayout.getCheckedItem();
                        if (!checkedItem.title.toLowerCase().contains("16x16")) {
                            if (checkedItem.title.toLowerCase().contains("18x18"))
                                size = 1;
                        } else
                            size = 0;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The template is rebuilt from the bitmap on screen and the current upsell's
                    // product type, not from productInfo.
                    frag.layoutPreviewInGroup(group, OverlayTemplate.createUpsellTemplate(bitmap, null, UpsellManager.getInstance().currentUpsell.productType, size), frag.topMargin, frag.spacing, frag.viewPager.getCurrentItem());
                }
            }
        }
    }
}
