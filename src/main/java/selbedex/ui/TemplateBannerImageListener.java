/*
 * Sizes a template banner image once it loads: the image view is made screen-wide and tall enough
 * to keep the bitmap's aspect ratio. It then builds the chooser's gallery, even when no bitmap
 * came back.
 */
package selbedex.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.display.ScreenUtils;

import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.screens.garlevel.upsell.ink_stamp.MDSelfInkChooseTemplateFragment;

public final class TemplateBannerImageListener implements MDResourceHelper.ImageLoadCallback {

    public final MDSelfInkChooseTemplateFragment fragment;

    public TemplateBannerImageListener(MDSelfInkChooseTemplateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onImageResult(String imagePath, View targetView, Bitmap bitmap) {
        // The cast requires the target to be an ImageView inside a RelativeLayout.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) targetView.getLayoutParams();
        if (bitmap != null) {
            lp.width = ScreenUtils.getScreenWidth(fragment.getActivity());
            // Multiplying before dividing keeps precision in integer math: a 600x200 bitmap on a
            // 1080 screen gives 200 * 1080 / 600 = 360.
            lp.height = bitmap.getHeight() * ScreenUtils.getScreenWidth(fragment.getActivity()) / bitmap.getWidth();
        }
        // A null bitmap leaves the existing size but still sets FIT_XY and builds the gallery.
        targetView.setLayoutParams(lp);
        ((ImageView) targetView).setScaleType(ImageView.ScaleType.FIT_XY);
        // Create gallery view.
        fragment.setupGallery();
    }
}
