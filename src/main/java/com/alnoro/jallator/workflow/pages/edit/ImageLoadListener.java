/*
 * Reacts to a finished image load by storing the bitmap on the editor activity, applying it, then
 * starting a new background download task for the cart item's URI. Failed and started loads are
 * ignored.
 */
package com.alnoro.jallator.workflow.pages.edit;

import android.graphics.Bitmap;
import android.view.View;

import app.imageloading2.FailReason;
import app.log.AsyncTaskExecutor;

public final class ImageLoadListener extends app.imageloading2.ImageLoadListener {
    public final EditorActivity activity;

    public ImageLoadListener(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        this.activity.bitmap = loadedImage;
        this.activity.applyBitmap(loadedImage, null);
        // The old task is cancelled before its reference is overwritten, so at most one task stays
        // reachable through imageLoadTask.
        if(this.activity.imageLoadTask != null) {
            this.activity.imageLoadTask.cancel(true);
        }

        this.activity.imageLoadTask = this.activity.new ImageDownloadTask();
        AsyncTaskExecutor.execute(this.activity.imageLoadTask, new String[]{this.activity.cartItem.uri});
    }

    @Override
    public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }

    @Override
    public final void onLoadingStarted(String imageUri, View view) {
    }
}
