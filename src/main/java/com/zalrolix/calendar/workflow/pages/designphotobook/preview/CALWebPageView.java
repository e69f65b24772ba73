/*
 * A page container for the web preview. It holds a page index, the page's image views, its size, a
 * loading flag and one set of image display options built when the view is created.
 * WebPageImageLoadingListener updates the flag and the image and reports back through listener.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.imageloading2.DisplayOptions;

public class CALWebPageView extends FrameLayout {
	public int index;
    /**
     * Stays null until assigned from outside. WebPageImageLoadingListener puts the loaded bitmap
     * into it, so it must be set before a load completes.
     */
    public ImageView pageImageView;
    public ImageView thumbnailView;
    public ImageView placeholderView;
    public int pageWidth;
    public int pageHeight;
    /**
     * When set, it must be a CALIxriTraPreviewFragment.PreviewPageListener, or
     * WebPageImageLoadingListener fails on its cast.
     */
    public PageLoadListener listener= null;
    public boolean loading = false;
    public final DisplayOptions displayOptions;

    {
        DisplayOptions.Builder builder = new DisplayOptions.Builder();
        builder.downsampling = true;
        builder.fadeIn = true;
        builder.skipCache = true;
        builder.progressiveDecode = true;
        builder.priority = 3;
        builder.pixelFormat = Bitmap.Config.ARGB_8888;
        displayOptions = new DisplayOptions(builder);
    }
    
    public CALWebPageView(Context context){
    	super(context, null);
    	index = 0;
        pageImageView = null;
        thumbnailView = null;
        placeholderView = null;
    	
    }
    public CALWebPageView(Context context, AttributeSet attrs){
    	this(context, attrs, 0);
    }
    public CALWebPageView(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    	index = 0;
        pageImageView = null;
        thumbnailView = null;
        placeholderView = null;
    }
	public void setLoading(boolean isLoading) {
		loading = isLoading;
		
	}
	public void setIndex(int pageIndex) {
		index = pageIndex;
		
	}
	
	public int getIndex(){
		return index;
	}
	public ImageView getPageImageView(){
		return pageImageView;
	}
	
	
	public static interface PageLoadListener {
		
	}

}
