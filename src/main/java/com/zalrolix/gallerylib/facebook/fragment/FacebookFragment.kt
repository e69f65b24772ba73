/*
 * Hosts the Facebook source inside the gallery container. It decides whether a user is signed in
 * by checking the current access token off the main thread, and the base container then uses that
 * to choose the sign-in page or the main page. Opening an album adds a FacebookPhotoFragment,
 * which receives the page id and name as arguments.
 */
package com.zalrolix.gallerylib.facebook.fragment

import android.os.Bundle
import androidx.fragment.app.activityViewModels
import com.facebook.AccessToken
import com.zalrolix.gallerylib.fragment.BaseFragment
import com.zalrolix.gallerylib.fragment.BaseGalleryContainerFragment
import app.facebook.FacebookRepository
import app.gallery6.GallerySourceType
import app.gallery6.ThumbnailState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.photos.PhotosViewModel

class FacebookFragment : BaseGalleryContainerFragment() {

	private val viewModel: PhotosViewModel by activityViewModels()

	override fun showSecondaryPage(id: String, data: Bundle?, position: Int) {
		// Returns without doing anything once the fragment is detached, so no fragment is added
		// from a stale host.
		if (isAdded) {
			super.showSecondaryPage(id, data, position)
			notifyDisplayState(ThumbnailState.STATE_HALF)

			val fragment = FacebookPhotoFragment()
			val pageArguments = Bundle()
			pageArguments.putString("param_page_id", id)
			// The name is copied from the incoming bundle and is null when data is null.
			pageArguments.putString("param_page_name", data?.getString("param_page_name"))
			fragment.arguments = pageArguments
			addFragment(fragment, FacebookPhotoFragment::class.java.simpleName, position)
		}
	}

	override val source: GallerySourceType
		get() {
			return GallerySourceType.GALLERY_SOURCE_FACEBOOK
		}

	override fun getSignInPageClass(): Class<out BaseFragment>? {
			return FacebookSignInPage::class.java
		}

	override val mainPageClass: Class<out BaseFragment>
		get() {
			return FacebookMainPage::class.java
		}


	override suspend fun checkSignedIn(): Boolean {
		// Make sure the shared view model and the repository exist before checking.
		viewModel
		FacebookRepository.instance
		// The token check runs on the IO dispatcher, and the caller suspends until it finishes.
		return withContext(Dispatchers.IO) {
			AccessToken.isCurrentAccessTokenActive()
		}
	}
}
