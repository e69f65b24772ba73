/*
 * Hosts the Instagram gallery source inside the shared container. It decides between the sign-in
 * page and the main page by checking for a stored account with a non-empty access token. That
 * check runs on the IO dispatcher and reports any exception as not signed in. Opening an album
 * sets the thumbnail display to half state and gives the new photo fragment the page id plus the
 * caller's page name.
 */
package com.zalrolix.gallerylib.instagram.fragment

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.zalrolix.gallerylib.fragment.BaseFragment
import com.zalrolix.gallerylib.fragment.BaseGalleryContainerFragment
import com.zalrolix.gallerylib.instagram.bean.InstagramAccount
import app.events.SecondaryPageBus
import app.gallery6.GallerySourceType
import app.gallery6.ThumbnailState
import app.instagram3.InstagramManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import viewmodels.InstagramViewModel

class InstagramFragment : BaseGalleryContainerFragment() {

    private val viewmodel: InstagramViewModel by activityViewModels()

    override val source: GallerySourceType
        get() {
            return GallerySourceType.GALLERY_SOURCE_INSTAGRAM
        }

    override fun getSignInPageClass(): Class<out BaseFragment> {
        return InstagramSignInPage::class.java
    }

    override val mainPageClass: Class<out BaseFragment>
        get() = InstagramMainPage::class.java

    override suspend fun checkSignedIn(): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                with(viewmodel) {
                    // signed in when the stored account has an access token
                    val account: InstagramAccount? = InstagramManager.instance.getAccount()
                    // A stored account whose token is null or empty still counts as signed out.
                    account != null && !account.access_token.isNullOrEmpty()
                }
            } catch (e: Exception) {
                false
            }
        }
    }

    override fun showMainPage() {
        super.showMainPage()
        // The main page is announced on the bus with an empty id, no bundle and position -1.
        SecondaryPageBus.notifySecondaryPageShow(source, "", null, -1)
    }

    override fun showSecondaryPage(id: String, bundle: Bundle?, pos: Int) {
        // Does nothing when the fragment is not attached, so no page is added to a detached
        // container.
        if (!isAdded) return
        super.showSecondaryPage(id, bundle, pos)

        notifyDisplayState(ThumbnailState.STATE_HALF)

        @Suppress("LocalVariableName")
        val TAG = InstagramPhotoFragment::class.java.simpleName
        val fragment: Fragment = InstagramPhotoFragment()
        val arguments = Bundle()
        arguments.putString("param_page_id", id)
        // Only the page name is copied from the caller's bundle; a null bundle gives a null name.
        arguments.putString("param_page_name", bundle?.getString("param_page_name"))
        fragment.arguments = arguments
        addFragment(fragment, TAG, pos)
    }
}
