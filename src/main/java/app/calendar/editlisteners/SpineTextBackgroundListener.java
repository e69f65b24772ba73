/*
 * When an image finishes loading, wraps it in a drawable that reports no minimum size,
 * mirror-tiles it both ways and sets it as the spine text field's background. Start and failure
 * events do nothing, so a failed load keeps the previous background.
 */
package app.calendar.editlisteners;

import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;

import app.imageloading2.FailReason;
import app.imageloading2.ImageLoadingListener;

import com.zalrolix.calendar.workflow.pages.designphotobook.editpage.CALEditSpineTextActivity;

import android.content.res.Resources;

/** Applies the loaded image as the spine text field's background. */
public final class SpineTextBackgroundListener implements ImageLoadingListener {

    public final CALEditSpineTextActivity activity;

    public final EditText textView;

    public SpineTextBackgroundListener(CALEditSpineTextActivity editSpineTextActivity,
                                       EditText spineTextEdit) {
        activity = editSpineTextActivity;
        textView = spineTextEdit;
    }

    @Override
    public void onLoadingComplete(final String imageUri, View view,
                                  final Bitmap loadedImage) {
        // The activity's resources give the drawable the screen density to scale the bitmap for.
        BitmapDrawable bd = new NoMinimumSizeBitmapDrawable(activity.getResources(), loadedImage);
        // Mirror tiling fills a field larger than the bitmap with alternating flipped copies in
        // both directions.
        bd.setTileModeXY(Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
        textView.setBackground(bd);
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        // Nothing to do yet.
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // Nothing to do yet.
    }

    /**
     * BitmapDrawable whose minimum width and height are 0. A view's minimum size takes its
     * background's minimum into account, so this keeps the bitmap from forcing the EditText to
     * grow.
     */
    public static final class NoMinimumSizeBitmapDrawable extends BitmapDrawable {

        public NoMinimumSizeBitmapDrawable(Resources resources, Bitmap bitmap) {
            super(resources, bitmap);
        }

        @Override
        public int getMinimumHeight() {
            return 0;
        }

        @Override
        public int getMinimumWidth() {
            return 0;
        }
    }
}
