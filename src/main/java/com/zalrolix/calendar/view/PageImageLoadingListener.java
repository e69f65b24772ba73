/*
 * Connects image loading for a page background layer to its CALPageView. On success it calls
 * bindPhotoSlot with the bitmap, the target view, the cover layers, and the page's pattern flag,
 * pattern image name and background colour. On failure it passes the layer's name to
 * onPhotoLoadComplete, so the page is still told that this layer has finished even though no image
 * arrived.
 */
package com.zalrolix.calendar.view;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import app.imageloading2.FailReason;
import app.imageloading2.ImageLoadingListener;

import com.zalrolix.calendar.mode.CALBookCoverLayers;
import com.zalrolix.calendar.mode.CALPage;

public final class PageImageLoadingListener implements ImageLoadingListener {
    public final  CALPageView pageView;
    public final  CALBookCoverLayers layers;
    public final  CALPage page;
    public final  ImageView imageView;
    public PageImageLoadingListener(final ImageView iv,final CALBookCoverLayers l,final CALPage p,final CALPageView pageView){
        this.pageView = pageView;
        this.layers = l;
        this.page = p;
        this.imageView =iv;
    }
    @Override
    public final void onLoadingStarted(final String imageUri,final View view) {
        
    }

    @Override
    public final void onLoadingFailed(final String imageUri,final View view,final FailReason failReason) {  
        this.pageView.onPhotoLoadComplete(this.layers.layerName);
    }

    @Override
    public final void onLoadingComplete(final String imageUri,final View view,final Bitmap loadedImage) {  
        CALPageView.bindPhotoSlot(pageView,page,page.hasBackgroundPattern(),page.getPatternImageName(), page.getBackgroundColorValue(),loadedImage,this.layers,imageView);
    }
 
}
