/*
 * Size-ready callback for a CustomPhotoView that holds a loaded bitmap, its list position and its
 * size description.
 */
package com.alnoro.jallator.workflow.pages.selectsize;

import android.graphics.Bitmap;

import com.alnoro.jallator.PurpleRainApp;
import com.zalrolix.screens.garlevel.upsell.base.UpsellSizeCatalog;

public final class BitmapLoadCallback implements CustomPhotoView.SizeListener {
    public final Bitmap bitmap;
    public final int position;
    public final UpsellSizeCatalog.UpsellSizeDescription sizeType;
    public final SelectSizeActivity activity;

    public BitmapLoadCallback(SelectSizeActivity selectSizeActivity, int position, Bitmap bitmap, UpsellSizeCatalog.UpsellSizeDescription upsellSizeDescription) {
        this.activity = selectSizeActivity;
        this.position = position;
        this.bitmap = bitmap;
        this.sizeType = upsellSizeDescription;
    }

    @Override
    public final void onSizeReady() {
        // Drawing is posted to the main thread through the app instance because ShowImageRunnable
        // changes views. It finds the item by position when it runs.
        PurpleRainApp.getLastInstance().postMain(new ShowImageRunnable(this));
    }
}
