/*
 * Background step that re-fetches a photo library item's URLs after a stored URL failed to load.
 * It first renews the access token if the current one is not valid. It then requests the media
 * item by the cart item's photoId, rebuilds uri, preview and thumbnail from the returned baseUrl,
 * and saves the item. When the URL for the page's current mode differs from the failed one, it
 * posts loadPhotoImage to the main thread. In every other case, including an invalid token, a
 * missing item, no response or any exception, the finally block posts the callback's onComplete
 * instead.
 */
package com.zalrolix.calendar.view;

import android.text.TextUtils;
import android.widget.FrameLayout;

import app.calendar2.CartPhotoItem;
import app.calendar2.PhotoSlot;
import app.core3.AppState;
import app.imageloading2.LoadRequest;
import app.media.NetworkHelper;

import com.zalrolix.calendar.mode.CALPhoto;
import com.zalrolix.calendar.workflow.pages.edit.CALImageTouchView;
import com.zalrolix.fplib.workflow.selectphoto.common.GoogleAPIProvider;

import org.json.JSONObject;

public final class PhotoUrlRefreshTask implements Runnable {
    public final  CALPageView pageView;
    public final  PhotoSlot slot;
    public final  FrameLayout.LayoutParams params;
    public final  CALPhoto photo;
    public final  String currentUrl;
    public final CALImageTouchView imageView;
    public final  LoadRequest listener;
    public final CALPageView.PageCallback callback  ;
    public final boolean forceRefresh  ;
    public PhotoUrlRefreshTask(FrameLayout.LayoutParams params,CALPhoto photo,PhotoSlot slot,CALPageView.PageCallback call,CALPageView pageView,CALImageTouchView touchView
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
	    // set once a reload with the new URL has been handed to the main thread
	    boolean hasRun = false;
	    try{
	        try {
    	            // A second isTokenValid check follows the renewal below, so if the token is
    	            // still not valid nothing is fetched.
    	            if (GoogleAPIProvider.getInstance().isTokenValid() == false) {
    	                GoogleAPIProvider.getInstance().generateNewAccessToken();
    	            }
    
    	            final CartPhotoItem item = photo.findItem();
    	            if (item != null && GoogleAPIProvider.getInstance().isTokenValid()) {
    	                String path = TextUtils.concat("https://photoslibrary.googleapis.com/v1/mediaItems/", item.photoId).toString();
                          JSONObject dic = NetworkHelper.get_clouddrive(path, GoogleAPIProvider.getInstance().getUserToken(), null);
    	                // A null response skips all updates and leaves hasRun false, so the
    	                // callback ends the slot.
    	                if (dic != null) { 
    	                    final String baseUrl = dic.getString("baseUrl");
    	                    JSONObject mediaMetadata = dic.getJSONObject("mediaMetadata");
    	                    // The full-size uri is the baseUrl with the item's own pixel size:
    	                    // baseUrl B with width 4032 and height 3024 gives B=w4032-h3024. A
    	                    // missing baseUrl, mediaMetadata, width or height makes getString or
    	                    // getJSONObject throw JSONException, which the catch below prints.
    	                    final String url = (TextUtils.concat(baseUrl, "=w", mediaMetadata.getString("width"), "-", "h", mediaMetadata.getString("height"))).toString();
    	                    if (TextUtils.isEmpty(url) == false) {
                                item.uri = url;
     	                       // Preview and thumbnail are bounded sizes of the same base, for
     	                       // example B=w800-h800 and B=w256-h256.
     	                       item.preview = TextUtils.concat(baseUrl, "=w800-h800").toString();
     	                       item.thumbnail = TextUtils.concat(baseUrl, "=w256-h256").toString();
    	                        item.saveToStorage();
     	                        String joinurl ="";
    	                        // Same mode rule as the Drive task: the thumbnail in edit mode and
    	                        // the preview otherwise. An unchanged URL is not reloaded, so the
    	                        // callback ends the slot.
    	                        if(pageView.editMode){
    	                            joinurl = item.thumbnail;
     	                        }
    	                        else{
     	                            joinurl = item.preview;
     	                        }
                              if(!TextUtils.equals(currentUrl, joinurl)){
     	                           final String urlForUpdate =joinurl;
     	                           hasRun = true;
    	                            AppState.getApplication().postMain(new Runnable() {
    	                                @Override
    	                                public void run() {
    	                                    pageView.loadPhotoImage(slot, params, imageView, photo, listener, urlForUpdate, forceRefresh,true);
    	                                }
    	                            });
                              }
    	                    }
    	                }
	                }
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
	        finally {
	            // The finally block also runs when the try exits through a Throwable the catch
	            // does not take, so a slot whose reload was never posted is still finished through
	            // the callback.
	            if (!hasRun){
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
   
}
