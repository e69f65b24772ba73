/*
 * Image load listener that delegates every event to ImageLoadListener and, on completion, also
 * sets the loaded bitmap on the target view.
 */
package app.sylenia.listeners;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import app.imageloading2.FailReason;
import app.imageloading2.ImageLoadListener;

public final class ImageViewLoadListener extends ImageLoadListener {

    /**
     * Start and failure only delegate to the base class.
     */
    @Override
    public void onLoadingStarted(String imageUri, View view) {
        super.onLoadingStarted(imageUri, view);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        super.onLoadingFailed(imageUri, view, failReason);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // The view is cast to ImageView, so this listener must only be used with image views.
        super.onLoadingComplete(imageUri, view, loadedImage);
        ((ImageView) view).setImageBitmap(loadedImage);
    }
}
