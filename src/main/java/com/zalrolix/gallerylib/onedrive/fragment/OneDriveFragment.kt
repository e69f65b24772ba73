/*
 * Hosts the OneDrive gallery by telling its base container which sign-in and main pages to use,
 * whether a user is signed in, and how to open secondary pages. A sign-in check succeeds when a
 * client can be obtained on the IO dispatcher. Each secondary page gets the page id and display
 * name in its arguments. Folders flagged as fake open a photo list, and all others open another
 * unified page.
 */
package com.zalrolix.gallerylib.onedrive.fragment

import android.os.Bundle
import androidx.core.os.bundleOf
import com.zalrolix.gallerylib.fragment.BaseFragment
import com.zalrolix.gallerylib.fragment.BaseGalleryContainerFragment
import app.gallery6.GallerySourceType
import app.gallery6.ThumbnailState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import onedrive.GetClientCoroutine
import onedrive.SharedOneDriveRepository

class OneDriveFragment : BaseGalleryContainerFragment() {

    private val gallerySource = GallerySourceType.GALLERY_SOURCE_ONEDRIVE
    private val signInPageClass: Class<out BaseFragment>? = OneDriveSignInPage::class.java
    private val unifiedPageClass = OneDriveUnifiedFragment::class.java

    override val source: GallerySourceType
        get() = gallerySource

    override fun getSignInPageClass(): Class<out BaseFragment>? {
        return signInPageClass
    }

    override val mainPageClass: Class<out BaseFragment>
        get() = unifiedPageClass

    override suspend fun checkSignedIn(): Boolean {
        val activity = requireActivity()
        val repository = SharedOneDriveRepository.instance
        // if client is created, user is signed in.
        return withContext(Dispatchers.IO) { GetClientCoroutine(repository, activity)() } != null
    }

    override fun showSecondaryPage(id: String, args: Bundle?, position: Int) {
        // When the fragment is not added, all work is skipped, including the thumbnail state
        // change.
        if (!isAdded) {
            return
        }
        super.showSecondaryPage(id, args, position)

        // The thumbnail display switches to half state before the child page is added.
        notifyDisplayState(ThumbnailState.STATE_HALF)

        // A missing args bundle and a missing flag both count as false, so the unified page is the
        // default.
        if (args?.getBoolean("isFakeFolder", false) == true) {
            val secondaryFragment = OneDrivePhotoFragment()
            val extras = bundleOf("param_page_id" to id)
            extras.putString("param_page_name", args?.getString("param_page_name"))
            secondaryFragment.arguments = extras
            addFragment(secondaryFragment, "OneDrivePhotoFragment-$id", position)
        } else {
            val secondaryFragment = OneDriveUnifiedFragment()
            val extras = bundleOf("param_page_id" to id)
            extras.putString("param_page_name", args?.getString("param_page_name"))
            secondaryFragment.arguments = extras
            addFragment(secondaryFragment, "OneDriveUnifiedFragment-$id", position)
        }
    }
}
