/*
 * Minimal loader listener that sets the delivered bitmap on its ImageView as soon as loading
 * completes, calling setImageBitmap directly on whatever thread the loader reports from. Start and
 * failure events are ignored, so a failed load leaves whatever the view already shows.
 */
package com.zalrolix.calendar.view;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import app.imageloading2.FailReason;
import app.imageloading2.ImageLoadingListener;

public final class ImageViewLoadingListener implements ImageLoadingListener {
    public final ImageView imageView;
    public ImageViewLoadingListener(final ImageView iv){
        this.imageView = iv;
    }

    @Override
    public final void onLoadingStarted(final String imageUri,final View view){
    }

    @Override
    public final void onLoadingFailed(final  String imageUri,final View view,final FailReason failReason) {
    }
    @Override
    public final void onLoadingComplete(final String imageUri,final View view,final Bitmap loadedImage) {  
        this.imageView.setImageBitmap(loadedImage);
    } 
}
