/*
 * Reacts to the same load events as QuadaVikImageLoadListener and toggles the overlay and loading
 * indicator in the same way. On success it hands the bitmap, with this listener's slot parameters,
 * to QuadaVik.setLayoutBitmap.
 */
package com.zalrolix.views.quadavik;

import android.graphics.Bitmap;
import android.view.View;

import app.imageloading2.FailReason;
import app.imageloading2.ImageLoadListener;

/**
 * Like QuadaVikImageLoadListener, but places the bitmap inside the given slot instead of filling
 * the sample view.
 */
public final class QuadaVikSlotImageListener extends ImageLoadListener {

  public final QuadaVik view;
  public final QuadaVik.SlotViewParams slotInfo;

  public QuadaVikSlotImageListener(QuadaVik view, QuadaVik.SlotViewParams slotInfo) {
    this.view = view;
    this.slotInfo = slotInfo;
  }

  @Override
  public void onLoadingStarted(String imageUri, View view) {
    super.onLoadingStarted(imageUri, view);
    QuadaVikSlotImageListener.this.view.overlayLayout.setVisibility(View.INVISIBLE);
  }

  @Override
  public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    // The failure reason is dropped and null is passed to the superclass.
    super.onLoadingFailed(imageUri, view, null);
    if (QuadaVikSlotImageListener.this.view.listener != null) {
      QuadaVikSlotImageListener.this.view.listener.onPcuReady(QuadaVikSlotImageListener.this.view);
    }
    QuadaVikSlotImageListener.this.view.setLoadingVisible(false);
    // Unlike the sample-view listener, a failed load leaves the sample view's visibility as it
    // was.
    QuadaVikSlotImageListener.this.view.overlayLayout.setVisibility(View.VISIBLE);
  }

  @Override
  public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    super.onLoadingComplete(imageUri, view, loadedImage);
    QuadaVikSlotImageListener.this.view.setLoadingVisible(false);
    // The bitmap is laid out through the static helper using the slot parameters captured at
    // construction.
    QuadaVik.setLayoutBitmap(
        QuadaVikSlotImageListener.this.view.sampleLayout,
        QuadaVikSlotImageListener.this.view.sampleView,
        slotInfo,
        loadedImage);
    QuadaVikSlotImageListener.this.view.overlayLayout.setVisibility(View.VISIBLE);
  }
}
