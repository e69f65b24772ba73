/*
 * Drives loading of one user photo into a page slot's touch view. When loading starts, it tells
 * the page's listener the page is detached and shows a load placeholder; on success, it binds the
 * bitmap and reports the slot's caption as loaded. On a first failure of a Picasa or Google Drive
 * photo, it hands the slot to a background task (PhotoUrlRefreshTask or DriveThumbnailTask) that
 * fetches a fresh URL and reloads. That task also gets a callback that finishes the slot if no
 * reload happens. Any other failure finishes the slot at once.
 */
package com.zalrolix.calendar.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.calendar2.PhotoSlot;
import app.core3.AppState;
import app.imageloading2.FailReason;
import app.imageloading2.ImageLoadListener;
import app.imageloading2.LoadRequest;
import app.util6.AppUtils;

import com.zalrolix.calendar.mode.CALPhoto;
import com.zalrolix.calendar.workflow.pages.edit.CALImageTouchView;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.fpuk.R;

public final class PhotoLoadingListener extends ImageLoadListener {
    public final  PhotoSlot  slot;
    public final  CALPageView pageView;
    public final  CALImageTouchView touchView; 
    public final  FrameLayout.LayoutParams params;
    public final  CALPhoto photo;
    /**
     * True when this load already follows a URL refresh. It stops onLoadingFailed from starting
     * another refresh round, so a retried load that fails again ends the slot instead.
     */
    public final  boolean retry;
    public final  LoadRequest listener;
    public final  String currentUrl;
    public final  boolean forceRefresh;
    public PhotoLoadingListener(FrameLayout.LayoutParams params,CALPhoto photo,PhotoSlot slot,CALPageView pageView,CALImageTouchView touchView
    ,LoadRequest listener,String currentUrl,boolean rerty,boolean f){
        super();
        this.pageView = pageView;
        this.slot = slot;
        this.touchView = touchView;
        this.params = params;
        this.photo = photo;
        this.retry =rerty;
        this.listener = listener;
        this.currentUrl = currentUrl;
        this.forceRefresh =f;
    }
     @Override
    public final void onLoadingStarted(final String imageUri, final View view) {  
        // Paired with the onPageAttached calls on the failure paths below.
        if(pageView.listener !=null) {
            pageView.listener.onPageDetached(pageView);
        }
    	 super.onLoadingStarted(imageUri, view);
        // show a placeholder icon, at most half the slot height, until the photo arrives
        if(touchView.getScaleType() != ImageView.ScaleType.MATRIX){
            Resources res = pageView.getResources();
            Drawable a =res.getDrawable(R.drawable.cal_ic_action_load_photo_green);
            Rect r =  new  Rect();
            // Example: a slot 300px high caps the icon width at 150. An icon with intrinsic size
            // 96x72 is narrower than that, so the width stays 96 and the height keeps the icon's
            // ratio, 96*72/96 = 72. Bounds start at 0,0. A touch view already in MATRIX scale type
            // keeps its current image.
            r.right = params.height/2;
            if(r.right > a.getIntrinsicWidth()){
                r.right = a.getIntrinsicWidth();
            }
            r.bottom = r.right;
            r.bottom = ((r.bottom* a.getIntrinsicHeight())/a.getIntrinsicWidth());
            a.setBounds(r);
            touchView.setImageDrawable(a);
        }
     }
     @Override
    public final void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) { 
         // Shows the photo in the slot's touch view (placed by its stored edit state) and reports
         // the slot as loaded. It touches views, so it runs inline only when already on the main
         // thread and is posted there otherwise.
         Runnable r = () -> {
             pageView.resetImageTouchView(touchView, loadedImage);
             pageView.updatePhotoSlotVisibility(slot);
             pageView.onPhotoLoadComplete(slot.caption);
         };
         if (AppUtils.isMainThread()) {
             r.run();
         }
         else {
             AppState.getApplication().postMain(r); 	
         }
  
    } 
     @Override
        public final void onLoadingFailed(String imageUri,final  View view,final  FailReason failReason) {
            // Only the first failure of a Picasa or Google Drive photo gets a refresh. findItem is
            // looked up again on each check, and a null item, another source, or retry being true
            // all go to the final else branch.
            if (photo.findItem() != null && (photo.findItem().source == Source.Picasa || photo.findItem().source == Source.GoogleDrive) && (!retry)) {
                if (photo.findItem().source == Source.Picasa) {
                    // Runs on the main thread when the refresh task posts no reload. It performs
                    // the same finishing steps as the final else branch, except for the base
                    // listener call.
                    final CALPageView.PageCallback call = new  CALPageView.PageCallback(){

                        @Override
						public final void onComplete() {
	                            if(pageView.listener!=null){
	                                pageView.listener.onPageAttached(pageView);
	                            }
	                            pageView.onPhotoLoadComplete(slot.caption); 
	                       
						}
        
                  };
                 int belead =  CALPageView.bleedOffsetX;
                  // fetch a fresh photo URL in the background
                    try {
                        // Picasa photos have their URL re-fetched from the photo library service
                        // in the background. The task receives the failed URL so it can tell
                        // whether the fresh one differs.
                        AppState.getApplication().postBackground(new PhotoUrlRefreshTask(params,photo,slot,call,pageView,touchView,listener,currentUrl,forceRefresh));
                    }
                    catch (Exception eb) {
                        eb.printStackTrace();
                    }
                }
                else if (photo.findItem().source == Source.GoogleDrive) {
                    final CALPageView.PageCallback call = new CALPageView.PageCallback(){
                        @Override
						public final void onComplete() {
                            if(pageView.listener!=null){
                                pageView.listener.onPageAttached(pageView);
                            }
                            pageView.onPhotoLoadComplete(slot.caption);
					                       
						}
                   };
                  // Drive photos have their file metadata re-read in the background, with the same
                  // callback behaviour as the Picasa branch.
                  AppState.getApplication().postBackground(new DriveThumbnailTask(params,photo,slot,call,pageView,touchView,listener,currentUrl,forceRefresh)); 
                 
                }
            }
            else {
                // Final outcome for failures that get no refresh: the page's listener is told the
                // page is attached again, the slot's caption is reported as loaded, and the base
                // listener receives the failure with a null reason.
                if(pageView.listener!=null){
                    pageView.listener.onPageAttached(pageView);
                }
                pageView.onPhotoLoadComplete(slot.caption);
                super.onLoadingFailed(imageUri, view, null);
            }
        }
     
 }
