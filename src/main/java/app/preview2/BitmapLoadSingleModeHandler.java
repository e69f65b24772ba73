/*
 * Image-load callback that forwards the loaded view and bitmap to the activity's fitViewToBitmap.
 * The int given at construction selects case 0, case 1 or the default branch. All three make the
 * identical call, so the mode makes no difference to the result.
 */
package app.preview2;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.screens.garlevel.upsell.page.MDFullScreenImageActivity;

public final class BitmapLoadSingleModeHandler implements MDResourceHelper.ImageLoadCallback {
    public final int mode;
    public final MDFullScreenImageActivity activity;

    /**
     * The activity is held until the callback is dropped. The mode is consulted only in
     * onImageResult.
     */
    public BitmapLoadSingleModeHandler(MDFullScreenImageActivity activity, int i) {
        this.mode = i;
        this.activity = activity;
    }

    @Override
    public final void onImageResult(String str, View view, Bitmap bitmap) {
        // Any mode other than 0 or 1 is accepted and goes to the default branch.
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
