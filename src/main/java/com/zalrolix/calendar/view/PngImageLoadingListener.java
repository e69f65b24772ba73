/*
 * Loader listener for PNG layer images of a page. On completion it logs the image URI at debug
 * level and hands the bitmap, the page's pattern flag, pattern image name and background colour,
 * the cover layers and the target view to CALPageView.bindPhotoSlot. Unlike
 * PageImageLoadingListener, a failed load does nothing here, so onPhotoLoadComplete is not called
 * for the layer. Start events are ignored as well.
 */
package com.zalrolix.calendar.view;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import app.imageloading2.FailReason;
import app.imageloading2.ImageLoadingListener;
import app.log.Logger;

import com.zalrolix.calendar.mode.CALBookCoverLayers;
import com.zalrolix.calendar.mode.CALPage;

public final class PngImageLoadingListener implements ImageLoadingListener {
    public final  CALPageView pageView;
    public final  CALPage page;
    public final  CALBookCoverLayers layers;
    public final  ImageView imageView;
    public PngImageLoadingListener(final ImageView iv,final CALBookCoverLayers l,final CALPage p,final CALPageView pageView){
        this.pageView = pageView;
        this.page = p;
        this.layers = l;
        this.imageView =iv;
    }

    @Override
    public final void onLoadingStarted(final String imageUri,final View view) { 
    }

    @Override
    public final void onLoadingFailed(final String imageUri,final View view,final FailReason failReason) {   
    }

    @Override
    public final void onLoadingComplete(final String imageUri,final View view,final Bitmap loadedImage) {
        int bleadoff = CALPageView.bleedOffsetX ;
        Logger.d("CALPageView", "onLoadingComplete: png image = "+imageUri);
        CALPageView.bindPhotoSlot(pageView,page,page.hasBackgroundPattern(),page.getPatternImageName(), page.getBackgroundColorValue(),loadedImage,this.layers,imageView);
    }
    
}
