/*
 * Image-load callback for a deluxe design page's template background, built by layoutTemplateView
 * with that page's select box and spinner. When a bitmap arrives on a first load, it reveals the
 * box and hides the spinner.
 */
package com.zalrolix.screens.garlevel.upsell.product.McRibDeluxe;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.zalrolix.common.MDResourceHelper;

public final class BaseDesignDeluxeFragment$TemplateBackgroundCallback implements MDResourceHelper.ImageLoadCallback {
    public final boolean reload;
    public final ViewGroup imageContainer;
    public final ProgressBar progressBar;

    public BaseDesignDeluxeFragment$TemplateBackgroundCallback(boolean reload, ViewGroup imageContainer, ProgressBar progressBar) {
        this.reload = reload;
        this.imageContainer = imageContainer;
        this.progressBar = progressBar;
    }

    @Override
    public final void onImageResult(String fillySpec, View destinationView, Bitmap image) {
        // A reload never hid the box, and a null bitmap leaves the spinner showing.
        if (image == null || reload) {
            return;
        }
        imageContainer.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }
}
