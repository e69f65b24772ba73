package app.imageloading2;

import android.graphics.Bitmap;
import android.view.View;

/**
 * View and failReason may be null. This package's targets always pass a null failReason, and for
 * an empty URI, failure follows start synchronously.
 */
public interface ImageLoadingListener {
    /**
     * Is called when image loading task was started
     *
     * @param imageUri Image URI
     * @param view     View for image
     */
    void onLoadingStarted(String imageUri, View view);

    /**
     * Is called when an image is completely loaded
     *
     * @param imageUri        Image URI
     * @param view            View for image
     * @param loadedImage     Loaded bitmap
     */
    void onLoadingComplete(String imageUri, View view,
                           Bitmap loadedImage);


    /**
     * Is called when different errors occurs
     * when loading image
     *
     * @param imageUri       Image URI
     * @param view           imageview
     * @param failReason     Failure reason
     */
    void onLoadingFailed(String imageUri, View view, FailReason failReason);

}
