/*
 * Shows a stamp image on the template chooser while it loads. A spinner is shown at start and
 * hidden on success or failure. A loaded image is copied with each pure opaque white pixel made
 * fully transparent.
 */
package selbedex.ui;

import android.graphics.Bitmap;
import android.view.View;

import com.zalrolix.screens.garlevel.upsell.ink_stamp.MDSelfInkChooseTemplateFragment;

public final class PixelMaskLoadListener extends app.imageloading2.ImageLoadListener {

    public final MDSelfInkChooseTemplateFragment fragment;

    public PixelMaskLoadListener(MDSelfInkChooseTemplateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        fragment.stampProgress.setVisibility(View.GONE);
        fragment.stampImage.setVisibility(View.VISIBLE);

        int imageWidth = loadedImage.getWidth();
        int imageHeight = loadedImage.getHeight();
        int[] pixels = new int[imageWidth * imageHeight];
        // The stride equals the width, so rows lie back to back in pixels.
        loadedImage.getPixels(pixels, 0, imageWidth * 1, 0, 0, imageWidth, imageHeight);

        // Convert white to transparent
        for (int i = 0; i < pixels.length; i++) {
            // Only exact opaque white changes; near-white pixels and semi-transparent white stay
            // as they are.
            if (pixels[i] == 0xFFFFFFFF) {
                pixels[i] = 0x00000000;
            }
        }

        Bitmap result = Bitmap.createBitmap(pixels, imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        fragment.stampImage.setImageBitmap(result);
    }

    /**
     * On failure the image view is shown again but gets no new bitmap.
     */
    @Override
    public final void onLoadingFailed(String imageUri, View loadedView, app.imageloading2.FailReason reason) {
        fragment.stampProgress.setVisibility(View.GONE);
        fragment.stampImage.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onLoadingStarted(String s, View view) {
        fragment.stampProgress.setVisibility(View.VISIBLE);
        fragment.stampImage.setVisibility(View.GONE);
    }
}
