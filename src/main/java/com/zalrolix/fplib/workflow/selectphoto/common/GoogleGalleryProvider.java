/*
 * Base gallery provider for Google sources: login status and the login URL come from
 * GoogleAPIProvider, and subclasses supply album and photo enumeration. pageFinished reports a
 * failed login to the receiver, which is held weakly.
 */
package com.zalrolix.fplib.workflow.selectphoto.common;

import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoFragment;

import java.lang.ref.WeakReference;

public abstract class GoogleGalleryProvider extends BaseGalleryProvider {
	private static final String TAG = "GoogleGalleryProvider";
	
	public GoogleGalleryProvider(SelectPhotoFragment receiver) {
		// A weak reference, so the provider does not keep the receiving fragment alive.
		this.receiver = new WeakReference<IGalleryReceiver>(receiver);
	}
	
	@Override
	public boolean didLogin(){
		return GoogleAPIProvider.getSignStatus();
	}
	
	@Override
	public abstract boolean enumAlbums();
	
	@Override
	public abstract boolean enumPhotos(Album album, boolean isNext);
	
	@Override
	public String getLoginURL(){
		return GoogleAPIProvider.getInstance().getLoginURL();
	}
	
	@Override
	public void pageFinished(String url) {
		// Only the Google redirect URL is inspected; a redirect containing "error" fails the
		// login, and every other page is ignored.
		if(url.startsWith(GoogleAPIProvider.kGoogleRedirectURL)){
			if(url.contains("error")){
				// The receiver may already have been collected, in which case the failure is not
				// reported.
				if(receiver != null && receiver.get() != null){
                    // the redirect reported an authorization error
                    receiver.get().loginFailed();
                }
			}
		}
	}
}
