/*
 * Loader callbacks for one CALWebPageView. They raise and clear its loading flag, and on success
 * they put the bitmap into pageImageView. After a failure or a success, if the page has a
 * listener, it is cast to CALIxriTraPreviewFragment.WebPageListener, and its fragment is told the
 * page has finished.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook.preview;

import android.graphics.Bitmap;
import android.view.View;

import app.imageloading2.FailReason;
import app.imageloading2.ImageLoadListener;

public final class WebPageImageLoadingListener extends ImageLoadListener 
{
	public final CALWebPageView pageView;
	
	public WebPageImageLoadingListener(CALWebPageView rangePageView){
		pageView = rangePageView;
	}
	
	@Override
	public final void onLoadingStarted(final String imageUri, View view) {
        pageView.setLoading(true);
	}
	
	@Override
	public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        pageView.setLoading(false);
        final CALWebPageView.PageLoadListener listener = pageView.listener;
        // Reported even on failure, with no image set, so the fragment hears about every page that
        // stops loading.
        if(listener != null){
        	CALIxriTraPreviewFragment.onWebPageLoadingComplete(
        			((CALIxriTraPreviewFragment.WebPageListener)listener).getFragment(), pageView);
        }
	}
	
	@Override
	public final void onLoadingComplete(final String imageUri, View view, Bitmap loadedImage) {			
        pageView.setLoading(false);        
        pageView.pageImageView.setImageBitmap(loadedImage);
        
        final CALWebPageView.PageLoadListener listener = pageView.listener;
        if(listener != null){
        	CALIxriTraPreviewFragment.onWebPageLoadingComplete(
        			((CALIxriTraPreviewFragment.WebPageListener)listener).getFragment(), pageView);
        }
	}

}
