/*
 * Image loading listener that shows a loaded bitmap in the image view given at construction. Start
 * and failure events are ignored, so a failed load leaves the view's current image in place.
 */
package app.calendar.editlisteners;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import app.imageloading2.FailReason;
import app.imageloading2.ImageLoadingListener;

public final class ImageViewLoadListener implements ImageLoadingListener {
    public final ImageView imageView;

    public ImageViewLoadListener(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // The view argument from the loader is not used; the bitmap always goes to the stored
        // imageView.
        this.imageView.setImageBitmap(loadedImage);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }
}
