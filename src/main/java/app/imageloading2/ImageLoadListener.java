package app.imageloading2;

import android.graphics.Bitmap;
import android.view.View;

/**
 * An ImageLoadingListener that does nothing: subclasses override only the callbacks they need.
 */
public class ImageLoadListener implements ImageLoadingListener {

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }

    public void onLoadingCancelled(String imageUri, View view) {
    }
}
