/*
 * Image-load callback that ignores the image itself and, when it fires, closes the activity's
 * loading dialog if one is showing.
 */
package app.preview2;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.screens.garlevel.upsell.page.MDFullScreenImageActivity;

public final class DialogDismissHandler implements MDResourceHelper.ImageLoadCallback {
    public final MDFullScreenImageActivity activity;

    public DialogDismissHandler(MDFullScreenImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onImageResult(String str, View view, Bitmap bitmap) {
        MDFullScreenImageActivity activity = this.activity;
        Rect rect = MDFullScreenImageActivity.tshirtUsRectSmall;
        activity.getClass();
        // Any Throwable from the check or from dismiss is swallowed. The field is set to null only
        // after dismiss returns.
        try {
            // After the first successful dismiss, loadingDialog is null, so later callbacks skip
            // this block.
            if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                activity.loadingDialog.dismiss();
                activity.loadingDialog = null;
            }
        } catch (Throwable unused) {
        }
    }
}
