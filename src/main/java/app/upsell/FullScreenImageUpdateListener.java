/*
 * This image-load callback delegates each loaded view and bitmap to the full-screen activity's
 * fitImageToScreen. It keeps no state beyond the activity reference, and it ignores the string
 * argument.
 */
package app.upsell;

import android.graphics.Bitmap;
import android.view.View;

import com.alnoro.jallator.workflow.pages.upsell.FPFullScreenImageActivity;
import com.zalrolix.common.MDResourceHelper;

public final class FullScreenImageUpdateListener implements MDResourceHelper.ImageLoadCallback {
    public final FPFullScreenImageActivity activity;

    public FullScreenImageUpdateListener(FPFullScreenImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onImageResult(String s, View view, Bitmap bitmap) {
        activity.fitImageToScreen(view, bitmap);
    }
};
