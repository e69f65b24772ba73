/*
 * Wires the Google Drive source into the shared gallery container by naming its main page and
 * sign-in page, and by checking sign-in status off the main thread. When a secondary page is
 * requested, it opens either a plain photo list or another unified page for the given id,
 * depending on the bundle's isFakeFolder flag.
 */
package com.zalrolix.gallerylib.googledrive.fragment

import android.os.Bundle
import app.gallery6.GallerySourceType
import app.gallery6.ThumbnailState
import app.garlevel.DriveHelper
import com.zalrolix.gallerylib.fragment.BaseFragment
import com.zalrolix.gallerylib.fragment.BaseGalleryContainerFragment
import gallery.googledrive.GoogleDriveRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GoogleDriveFragment : BaseGalleryContainerFragment() {

    private val gallerySource = GallerySourceType.GALLERY_SOURCE_GOOGLE_DRIVE

    override val source: GallerySourceType
        get() = gallerySource
    override val mainPageClass: Class<out BaseFragment>
        get() = GoogleDriveUnifiedFragment::class.java
    override fun getSignInPageClass(): Class<out BaseFragment>? {
        return GoogleDriveSignInPage::class.java
    }
    /**
     * The block's last expression, the DriveHelper check, becomes the result, and the IO
     * dispatcher keeps the check off the calling thread.
     */
    override suspend fun checkSignedIn(): Boolean {
        return withContext(Dispatchers.IO) {
            val repo = GoogleDriveRepository.instance
            DriveHelper.isSignedIn()
        }
    }

    override fun showSecondaryPage(id: String, bundle: Bundle?, pos: Int) {
        // Returning early when the fragment is not attached keeps both the base call and
        // addFragment from running on a detached fragment.
        if (!isAdded) return

        super.showSecondaryPage(id, bundle, pos)

        notifyDisplayState(ThumbnailState.STATE_HALF)

        // A null bundle or a missing key counts as a real folder and opens the unified
        // page.
        val isFakeFolder = bundle?.getBoolean("isFakeFolder", false) ?: false
        // Both branches pass the same id and name and differ only in fragment type and tag prefix;
        // for example, id "abc" gives the tag "GoogleDrivePhotoFragment-abc" or
        // "GoogleDriveUnifiedFragment-abc".
        if (isFakeFolder) {
            val f = GoogleDrivePhotoFragment()
            f.arguments = Bundle().apply {
                putString("param_page_id", id)
                // The name is null when the bundle is null or lacks the key.
                putString("param_page_name", bundle?.getString("param_page_name"))
            }
            addFragment(f, "GoogleDrivePhotoFragment-$id", pos)
        } else {
            val f = GoogleDriveUnifiedFragment()
            f.arguments = Bundle().apply {
                putString("param_page_id", id)
                putString("param_page_name", bundle?.getString("param_page_name"))
            }
            addFragment(f, "GoogleDriveUnifiedFragment-$id", pos)
        }
    }
}
