/*
 * Receives image-load results from MDResourceHelper and passes the loaded view and bitmap to the
 * activity's fitViewToBitmap. The mode given at construction picks a switch branch, but mode 0,
 * mode 1 and any other value all make the same call. So the mode does not change the result.
 */
package app.preview2;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.screens.garlevel.upsell.page.MDFullScreenImageActivity;

public final class BitmapLoadAltHandler implements MDResourceHelper.ImageLoadCallback {
    public final int mode;
    public final MDFullScreenImageActivity activity;

    /**
     * The activity is kept for as long as this callback lives. The mode is read only by the switch
     * in onImageResult.
     */
    public BitmapLoadAltHandler(MDFullScreenImageActivity activity, int i) {
        this.mode = i;
        this.activity = activity;
    }

    @Override
    public final void onImageResult(String str, View view, Bitmap bitmap) {
        // Any int is accepted as a mode: the default branch catches values other than 0 and 1.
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
            default:
                MDFullScreenImageActivity activity3 = this.activity;
                Rect rect3 = MDFullScreenImageActivity.tshirtUsRectSmall;
                activity3.fitViewToBitmap(view, bitmap);
                return;
        }
    }
}
