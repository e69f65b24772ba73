/*
 * Size-ready callback for a CustomPhotoView that keeps the view, its list position and size
 * description. When the size is ready, it posts a ShowBorderRunnable to the main thread, which
 * shows the border for the item at that position using the view's showFrame value.
 */
package com.alnoro.jallator.workflow.pages.selectsize;

import com.alnoro.jallator.PurpleRainApp;
import com.zalrolix.screens.garlevel.upsell.base.UpsellSizeCatalog;

public final class CustomPhotoLoadCallback implements CustomPhotoView.SizeListener {
    public final int position;
    public final UpsellSizeCatalog.UpsellSizeDescription sizeType;
    public final SelectSizeActivity activity;
    public final CustomPhotoView view;

    public CustomPhotoLoadCallback(SelectSizeActivity selectSizeActivity, int position, CustomPhotoView customPhotoView, UpsellSizeCatalog.UpsellSizeDescription upsellSizeDescription) {
        this.activity = selectSizeActivity;
        this.position = position;
        this.view = customPhotoView;
        this.sizeType = upsellSizeDescription;
    }

    @Override
    public final void onSizeReady() {
        PurpleRainApp.getLastInstance().postMain(new ShowBorderRunnable(this));
    }
}
