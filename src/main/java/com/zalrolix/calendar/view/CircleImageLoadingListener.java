/*
 * Puts a downloaded bitmap into a CircleImageView by posting the assignment to the app's main
 * thread, so the loader may call back from any thread; a null bitmap leaves the current image as
 * it is. Start events go to the base listener unchanged, and failures are forwarded with the
 * reason replaced by null.
 */
package com.zalrolix.calendar.view;

import android.graphics.Bitmap;
import android.view.View;

import app.core3.AppState;
import app.imageloading2.FailReason;
import app.imageloading2.ImageLoadListener;

import de.hdodenhof.circleimageview.CircleImageView;

public final class CircleImageLoadingListener extends ImageLoadListener {
    public final CircleImageView imageView; 

    public CircleImageLoadingListener(final CircleImageView iv){
    	super();
        imageView= iv;
    } 
	@Override
    public final void onLoadingComplete(final String imageUri, final View view,final Bitmap loadedBitmap) {
        AppState.getApplication().postMain(new Runnable() {
            @Override
            public void run() {
                if(loadedBitmap != null){
                    imageView.setImageBitmap(loadedBitmap);
                }
            }
        });
    } 
	
    @Override
    public final void onLoadingStarted(final String imageUri,final View view) { 
    	super.onLoadingStarted(imageUri, view);
     }
    @Override
    public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        super.onLoadingFailed(imageUri, view, null);
    }
    
}
