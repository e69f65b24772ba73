/*
 * Adapts image loader callbacks for a ThumbnailLoader, reporting each finished load to the
 * loader's LoadListener as a success flag; the start callback does nothing.
 */
package app.gesture2;

import android.graphics.Bitmap;
import android.view.View;

import app.imageloading2.FailReason;
import app.imageloading2.ImageLoadingListener;

public final class ImageLoadCallback implements ImageLoadingListener {

  public final ThumbnailLoader loader;

  public ImageLoadCallback(ThumbnailLoader loader) {
    this.loader = loader;
  }

  @Override public final void onLoadingStarted(String imageUri, View view) {

  }

  @Override public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    // The listener is read when the load ends, so one set after loading began still gets the
    // result, and a null listener drops it.
    if (loader.listener != null) {
      loader.listener.onLoaded(imageUri, false);
    }
  }

  @Override public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    if (loader.listener != null) {
      loader.listener.onLoaded(imageUri, true);
    }
  }
}
