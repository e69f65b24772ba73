/*
 * Drives QuadaVik's loading state for its sample image. The overlay is hidden while loading and
 * shown again on both success and failure.
 */
package com.zalrolix.views.quadavik;

import android.graphics.Bitmap;
import android.view.View;

import app.imageloading2.FailReason;
import app.imageloading2.ImageLoadListener;

public final class QuadaVikImageLoadListener extends ImageLoadListener {

  public final QuadaVik view;

  public QuadaVikImageLoadListener(QuadaVik view) {
    this.view = view;
  }

  @Override
  public void onLoadingStarted(String imageUri, View view) {
    super.onLoadingStarted(imageUri, view);
    this.view.overlayLayout.setVisibility(View.INVISIBLE);
  }

  @Override
  public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    // The failure reason is not passed on: the superclass receives null.
    super.onLoadingFailed(imageUri, view, null);
    if (this.view.listener != null) {
      this.view.listener.onPcuReady(this.view);
    }
    this.view.setLoadingVisible(false);
    // On failure the sample view is removed from layout entirely. Of the three callbacks, only
    // this one calls onPcuReady.
    this.view.sampleView.setVisibility(View.GONE);
    this.view.overlayLayout.setVisibility(View.VISIBLE);
  }

  @Override
  public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    super.onLoadingComplete(imageUri, view, loadedImage);
    this.view.setLoadingVisible(false);
    this.view.sampleView.setVisibility(View.VISIBLE);
    this.view.sampleView.setImageBitmap(loadedImage);
    this.view.overlayLayout.setVisibility(View.VISIBLE);
  }
}
