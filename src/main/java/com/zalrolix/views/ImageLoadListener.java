/*
 * Image-loading callback tied to a PhotoMaskDialog. Only a completed load does anything: it lays
 * out the dialog's views, notifies the dialog's action listener if one is set, and sends two
 * McMenuTracker events when the owner's trackingSent flag is true.
 */
package com.zalrolix.views;

import android.graphics.Bitmap;
import android.view.View;

import app.imageloading2.FailReason;
import app.imageloading2.ImageLoadingListener;
import solnovik.McMenuTracker;

public final class ImageLoadListener implements ImageLoadingListener {
    public final PhotoMaskDialog owner;

    public ImageLoadListener(PhotoMaskDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }

    @Override
    public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // Any exception from the layout, the listener or the tracking is printed and swallowed, so
        // this callback never throws back into the image loader.
        try {
            owner.layoutViews();
            if (owner.actionListener != null) {
                owner.actionListener.onAction();
            }
            if (owner.trackingSent) {
                McMenuTracker.trackMcPoView();
                McMenuTracker.ampTrackMcMenuPODisplayed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
