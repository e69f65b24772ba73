/*
 * Hands a finished image load to the full-screen image activity, which fits the returned view and
 * bitmap to the screen through fitImageToScreen.
 */
package app.upsell;

import android.graphics.Bitmap;
import android.view.View;

import com.alnoro.jallator.workflow.pages.upsell.FPFullScreenImageActivity;
import com.zalrolix.common.MDResourceHelper;

public final class ImageLoadedListener implements MDResourceHelper.ImageLoadCallback {
    public final int                       mode;
    public final FPFullScreenImageActivity activity;

    public ImageLoadedListener(final FPFullScreenImageActivity activity, final int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onImageResult(final String uri, final View view, final Bitmap bitmap) {
        // Both branches make the same call, so mode 0 and every other mode give the same result.
        switch (mode) {
            case 0:
                activity.fitImageToScreen(view, bitmap);
                break;
            default:
                activity.fitImageToScreen(view, bitmap);
        }
    }
}
