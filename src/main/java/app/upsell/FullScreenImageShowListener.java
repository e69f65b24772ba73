/*
 * This image-load callback first makes the full-screen activity's banner image visible. It then
 * passes the loaded view and bitmap to fitImageToScreen, so visibility is already set when the
 * fitting runs. The URL is not used.
 */
package app.upsell;

import android.graphics.Bitmap;
import android.view.View;

import com.alnoro.jallator.workflow.pages.upsell.FPFullScreenImageActivity;
import com.zalrolix.common.MDResourceHelper;

public final class FullScreenImageShowListener implements MDResourceHelper.ImageLoadCallback {
    public final FPFullScreenImageActivity activity;

    public FullScreenImageShowListener(FPFullScreenImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onImageResult(String url, View view, Bitmap bitmap) {
        activity.bannerImage.setVisibility(View.VISIBLE);
        activity.fitImageToScreen(view, bitmap);
    }
};
