/*
 * Image-load callback that passes the view and bitmap it receives to the activity's
 * fitViewToBitmap. Mode 0 and the default branch make the same call, so the result does not depend
 * on the mode.
 */
package app.preview2;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.screens.garlevel.upsell.page.MDFullScreenImageActivity;

public final class BitmapLoadHandler implements MDResourceHelper.ImageLoadCallback {
    public final int mode;
    public final MDFullScreenImageActivity activity;

    /**
     * The mode is stored for the switch in onImageResult and read nowhere else.
     */
    public BitmapLoadHandler(MDFullScreenImageActivity activity, int i) {
        this.mode = i;
        this.activity = activity;
    }

    @Override
    public final void onImageResult(String str, View view, Bitmap bitmap) {
        // Values other than 0 go to the default branch.
        switch (this.mode) {
            case 0:
                MDFullScreenImageActivity activity = this.activity;
                Rect rect = MDFullScreenImageActivity.tshirtUsRectSmall;
                activity.fitViewToBitmap(view, bitmap);
                return;
            default:
                MDFullScreenImageActivity activity2 = this.activity;
                Rect rect2 = MDFullScreenImageActivity.tshirtUsRectSmall;
                activity2.fitViewToBitmap(view, bitmap);
                return;
        }
    }
}
