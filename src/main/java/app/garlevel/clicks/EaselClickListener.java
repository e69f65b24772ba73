/*
 * One click listener serves two controls of an EaselFragment, selected by mode. Mode 0 opens a
 * quantity picker seeded with the current quantity. Any other mode rotates the current page's
 * preview by swapping the image width and height. Before the swap it saves the image's mask meta
 * under the old orientation, then recomputes orientationMode and lays out the preview again with a
 * rebuilt template.
 */
package app.garlevel.clicks;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import app.dispatch2.TaggedCallback;

import com.alnoro.wrenda.commonlibrary.model.SizeF;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.product.EaselFragment;
import com.zalrolix.views.ImageTouchView;
import com.zalrolix.views.SizeAndCountPickerDialog;

public final class EaselClickListener implements View.OnClickListener {
    public final int mode;
    public final EaselFragment fragment;

    public EaselClickListener(EaselFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0: {
                EaselFragment frag = fragment;

                SizeAndCountPickerDialog dialog = new SizeAndCountPickerDialog();
                // The picker reports back to the fragment through a TaggedCallback created with
                // tag 17.
                dialog.listener = new TaggedCallback(frag, 17);

                Bundle bundle = new Bundle();
                // The quantity text must be a plain integer, because Integer.parseInt throws
                // NumberFormatException on empty or non-numeric text.
                bundle.putInt("count", Integer.parseInt(frag.quantityText.getText().toString()));
                bundle.putString("type", "count");

                dialog.setArguments(bundle);
                dialog.title = frag.getString(R.string.TXT_UPSELL_QUANTITY);
                dialog.show(frag.getFragmentManager(), "SizeAndCountPickerDialog");
                break;
            }
            default: {
                EaselFragment frag = fragment;

                ViewGroup groupForCurrentTemplate = frag.viewPager.findViewWithTag("select_size_image_container" + frag.currentIndex);

                if (groupForCurrentTemplate != null) {
                    // The size is swapped only when both currentItem and imageSize are set.
                    // Otherwise orientationMode is still recomputed and the preview is laid out
                    // with the size unchanged.
                    if (frag.currentItem != null && frag.imageSize != null) {
                        ImageTouchView currentPageImage = groupForCurrentTemplate.findViewById(R.id.select_size_tshirt_add_image);
                        if (currentPageImage != null && currentPageImage.getMaskHelper() != null) {
                            // The meta is saved under the orientation before rotation: a 20x30
                            // image saves into frontImageMeta, a 30x20 one into backImageMeta, and
                            // the other slot keeps its old value.
                            if (frag.imageSize.width <= frag.imageSize.height) frag.frontImageMeta = currentPageImage.getMaskHelper().getMeta();
                            else frag.backImageMeta = currentPageImage.getMaskHelper().getMeta();
                        }

                        // swap width and height to rotate the preview
                        SizeF rotatedSize = new SizeF(frag.imageSize.height, frag.imageSize.width);
                        // The same SizeF object is modified in place, so any other holder of
                        // frag.imageSize sees the rotated size.
                        frag.imageSize.width = rotatedSize.width;
                        frag.imageSize.height = rotatedSize.height;
                    }

                    // After a swap from 20x30 to 30x20, the image is landscape and orientationMode
                    // becomes 1. Square or portrait sizes, or a null imageSize, give 2.
                    if (frag.imageSize != null && frag.imageSize.width > frag.imageSize.height)
                        frag.orientationMode = 1;
                    else frag.orientationMode = 2;

                    frag.layoutPreviewInGroup(groupForCurrentTemplate, EaselFragment.buildTemplate(frag.imageSize, frag.productInfo, null), frag.topMargin, frag.spacing, frag.viewPager.getCurrentItem());
                }
                break;
            }
        }
    }
}
