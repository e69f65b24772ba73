/*
 * When the banner image finishes loading, makes the activity's banner image visible and then
 * passes the loaded view and bitmap to the activity's fitViewToBitmap.
 */
package app.preview2;

import android.graphics.Bitmap;
import android.view.View;

import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.screens.garlevel.upsell.page.MDFullScreenImageActivity;

public final class ImageShownCallback implements MDResourceHelper.ImageLoadCallback {
    public final MDFullScreenImageActivity activity;

    public ImageShownCallback(MDFullScreenImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onImageResult(String result, View view, Bitmap bitmap) {
        activity.bannerImage.setVisibility(View.VISIBLE);
        activity.fitViewToBitmap(view, bitmap);
    }
}
