/*
 * Image load listener that lets the base class handle a finished load, then switches the ImageView
 * it was built with to CENTER_INSIDE scaling, whatever view the callback reports.
 */
package com.zalrolix.views.quadavik;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import app.imageloading2.ImageLoadListener;

public final class CenterInsideLoadListener extends ImageLoadListener {
    public final ImageView imageView;

    public CenterInsideLoadListener(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void onLoadingComplete(String path, View view, Bitmap cbmp) {
        super.onLoadingComplete(path, view, cbmp);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }
}
