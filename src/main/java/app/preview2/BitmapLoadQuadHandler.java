/*
 * Receives MDResourceHelper image-load results and hands each view and bitmap to the activity's
 * fitViewToBitmap. The constructor's mode picks one of four switch branches: 0, 1, 2, or the
 * default for any other value. All four make the same call with the same arguments, so the outcome
 * is the same for every mode.
 */
package app.preview2;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.screens.garlevel.upsell.page.MDFullScreenImageActivity;

public final class BitmapLoadQuadHandler implements MDResourceHelper.ImageLoadCallback {
    public final int mode;
    public final MDFullScreenImageActivity activity;

    /**
     * The activity is kept for the lifetime of the callback. The mode is only read by the switch.
     */
    public BitmapLoadQuadHandler(MDFullScreenImageActivity activity, int i) {
        this.mode = i;
        this.activity = activity;
    }

    @Override
    public final void onImageResult(String str, View view, Bitmap bitmap) {
        // For example, mode 3 or -1 lands in the default branch, which makes the same call as
        // modes 0 to 2.
        switch (this.mode) {
            case 0:
                MDFullScreenImageActivity activity = this.activity;
                Rect rect = MDFullScreenImageActivity.tshirtUsRectSmall;
                activity.fitViewToBitmap(view, bitmap);
                return;
            case 1:
                MDFullScreenImageActivity activity2 = this.activity;
                Rect rect2 = MDFullScreenImageActivity.tshirtUsRectSmall;
                activity2.fitViewToBitmap(view, bitmap);
                return;
            case 2:
                MDFullScreenImageActivity activity3 = this.activity;
                Rect rect3 = MDFullScreenImageActivity.tshirtUsRectSmall;
                activity3.fitViewToBitmap(view, bitmap);
                return;
            default:
                MDFullScreenImageActivity activity4 = this.activity;
                Rect rect4 = MDFullScreenImageActivity.tshirtUsRectSmall;
                activity4.fitViewToBitmap(view, bitmap);
                return;
        }
    }
}
