/*
 * Adapts image loader callbacks for one banner ImageView. On completion it shows the decoded
 * bitmap, and on failure or cancellation it shows an optional placeholder. In all three cases it
 * forwards the URI, the view and the bitmap (null unless loaded) to an optional ImageLoadCallback.
 * Loading start is ignored.
 */
package com.zalrolix.common;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import app.imageloading2.FailReason;
import app.imageloading2.ImageLoadListener;

public final class BannerImageListener extends ImageLoadListener {

    public final ImageView imageView;
    public final MDResourceHelper.ImageLoadCallback listener;
    /**
     * A value of -1 means no placeholder, so the view keeps whatever it showed before.
     */
    public final int placeholderResId;

    public BannerImageListener(int placeholderResId, ImageView imageView, MDResourceHelper.ImageLoadCallback listener) {
        this.imageView = imageView;
        this.listener = listener;
        this.placeholderResId = placeholderResId;
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        if (placeholderResId != -1) {
            imageView.setImageResource(placeholderResId);
        }
        if (listener != null) {
            listener.onImageResult(imageUri, imageView, null);
        }
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
        // A null bitmap leaves the view untouched but is still reported to the callback as null.
        if (loadedBitmap != null) {
            imageView.setImageBitmap(loadedBitmap);
        }
        if (listener != null) {
            listener.onImageResult(imageUri, imageView, loadedBitmap);
        }
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        if (placeholderResId != -1) {
            imageView.setImageResource(placeholderResId);
        }
        if (listener != null) {
            listener.onImageResult(imageUri, imageView, null);
        }
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }
}
