/*
 * Runs once, posted to the photo view, after the image view has been laid out. It captures the
 * image view as a bitmap and passes the bitmap on asynchronously with the photo view as the
 * callback target.
 */
package com.zalrolix.views.quadavik;

import android.graphics.Bitmap;
import android.view.View;

import app.util2.ViewSnapshotUtils;
import norriro.NorriroBitmapUtils;
import googlephoto.search.MultiCallback;

/**
 * Snapshots the image view, shows the overlay in its place, and hands the bitmap to Norriro
 * processing.
 */
public final class PhotoSnapshotRunnable implements Runnable {

  public final PCUPhotoView photoView;

  public PhotoSnapshotRunnable(PCUPhotoView photoView) {
    this.photoView = photoView;
  }

  @Override
  public void run() {
    Bitmap bitmap =
        ViewSnapshotUtils.getSnapshotOfView(photoView.getImageTouchView());
    // A null snapshot leaves both views as they were.
    if (bitmap != null) {
      View overlayView = photoView.overlayTouchView;
      // Without an overlay nothing is swapped, so the image view stays visible and no processing
      // starts.
      if (overlayView != null) {
        overlayView.setVisibility(View.VISIBLE);
        photoView.getImageTouchView().setVisibility(View.INVISIBLE);
        NorriroBitmapUtils.getNorriroBitmapAsync(bitmap, new MultiCallback(photoView, 16));
      }
    }
  }
}
