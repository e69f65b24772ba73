/*
 * Background step that re-reads a Drive photo's metadata after loading its stored URL has failed,
 * then either reloads the slot with a fresh link or reports completion. It looks up the cart item
 * behind the CALPhoto, fetches the file through the Drive v3 client, rewrites the item's
 * thumbnail, preview and media uri, and saves the item. If the URL chosen for the page's mode
 * differs from the one that failed, loadPhotoImage is posted to the main thread. Otherwise, or
 * when any step is skipped or throws, the callback's onComplete is posted there instead.
 */
package com.zalrolix.calendar.view;

import android.text.TextUtils;
import android.widget.FrameLayout;

import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import app.calendar2.CartPhotoItem;
import app.calendar2.PhotoSlot;
import app.core3.AppState;
import app.imageloading2.LoadRequest;

import com.zalrolix.calendar.mode.CALPhoto;
import com.zalrolix.calendar.workflow.pages.edit.CALImageTouchView;
import com.zalrolix.fplib.workflow.selectphoto.common.GoogleAPIProvider;

public final class DriveThumbnailTask implements Runnable {
    public final   CALPageView pageView;
    public final  PhotoSlot slot;
    public final  FrameLayout.LayoutParams params;
    public final  CALPhoto photo;
    public final  String currentUrl;
    public final CALImageTouchView imageView;
    public final  LoadRequest listener ;
    public final CALPageView.PageCallback callback ;
    public final boolean forceRefresh ;
    public DriveThumbnailTask(FrameLayout.LayoutParams params,CALPhoto photo,PhotoSlot slot,CALPageView.PageCallback call,CALPageView pageView,CALImageTouchView touchView
            ,LoadRequest listener,String currentUrl,boolean f){
        this.pageView = pageView;
        this.photo = photo;
        this.currentUrl = currentUrl;
        this.slot = slot;
        this.params = params;
        this.imageView = touchView;
        this.listener = listener;
        this.forceRefresh = f;
        this.callback = call;
    }
	@Override
    public final void run() {
	    final CartPhotoItem item = this.photo.findItem();
	    // Set to true only once a reload has been posted. Any path that leaves it false, whether
	    // skipped, unchanged or failed, still reports the slot through the completion callback.
	    boolean hasRun = false;
	    if (item != null) {
    	        GoogleAPIProvider.GoogleDriveService doit = GoogleAPIProvider.getInstance().getGoogleDriveService();
    	        // Without a Drive service the request is skipped, and the task falls through to
    	        // the completion callback.
    	        if (doit != null)  {  
    	            try {
    	                Drive mService = doit.mService;
    	                final File imagefile = mService.new Files().get(item.photoId)
    	                        .setFields("kind,id,name,mimeType,parents,webContentLink,thumbnailLink,createdTime,md5Checksum,size,imageMediaMetadata(width,height)")
    	                        .execute();
    	                if (imagefile != null) { 
    	                    item.thumbnail = imagefile.getThumbnailLink();
    	                    item.preview = imagefile.getThumbnailLink();
    	                    // Drive thumbnail links ending in =s220 get a larger preview by
    	                    // swapping the size suffix, so a link ending in =s220 becomes the same
    	                    // link ending in =s640. Any other link, or a null one, leaves preview
    	                    // equal to thumbnail.
    	                    if (item.thumbnail != null && item.thumbnail.endsWith("=s220")) {
    	                        int index = item.thumbnail.lastIndexOf("s220");
    	                        item.preview = item.thumbnail.substring(0, index) + "s640";
    	                    }
    	                    item.uri = String.format("https://www.googleapis.com/drive/v3/files/%s?alt=media&access_token=%s", imagefile.getId(), GoogleAPIProvider.getInstance().getUserToken());
    	                    final String  url;
    	                    // Edit mode shows the smaller thumbnail and other modes show the
    	                    // preview. If the fresh URL equals the one that failed, no reload is
    	                    // posted and the callback runs instead, so the same URL is not loaded
    	                    // again.
    	                    if(pageView.editMode){
    	                        url = item.thumbnail;
    	                    }
    	                    else{
    	                        url = item.preview;
                          }
    	                    if(!TextUtils.equals(this.currentUrl, url)){
    	                        hasRun = true;
    	                        final String urlForUpdate =url;
    	                        AppState.getApplication().postMain(new Runnable() {
    	                            @Override
    	                            public void run() {
    	                                // Posted because loadPhotoImage works on views, while this
    	                                // task is handed to the background by postBackground.
    	                                pageView.loadPhotoImage(slot, params, imageView, photo, listener, urlForUpdate, forceRefresh,true);
    	                            }
    	                        });
    	                    }
    	                    // The refreshed links are stored whether or not a reload was posted.
    	                    item.saveToStorage();
    	                }
    	            }
    	            catch (Exception e) {
    	                e.printStackTrace();
    	            }
    	        }
    	    }
	    if (!hasRun) {
	        AppState.getApplication().postMain(new Runnable() {
                @Override
                public void run() {
                    if(callback!=null) {
                        callback.onComplete();
                    }
                }
            });
	    }
    }
    
  
 
}
