/*
 * This image-load callback hands the loaded view and bitmap to the full-screen activity's
 * fitImageToScreen, which sizes the image to the screen. The URL argument is not used.
 */
package app.upsell;

import android.graphics.Bitmap;
import android.view.View;

import com.alnoro.jallator.workflow.pages.upsell.FPFullScreenImageActivity;
import com.zalrolix.common.MDResourceHelper;

public final class FullScreenImageLoadHandler implements MDResourceHelper.ImageLoadCallback {
    public final FPFullScreenImageActivity activity;

    public FullScreenImageLoadHandler(FPFullScreenImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onImageResult(String url, View view, Bitmap bitmap) {
        activity.fitImageToScreen(view, bitmap);
    }
}
