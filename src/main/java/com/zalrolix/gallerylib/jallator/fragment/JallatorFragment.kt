/*
 * Hosts the Jallator gallery pages and switches between the sign-in page and the main page
 * according to whether ValueBroadcaster holds a non-empty current value. From onStart to onStop it
 * sits in ValueBroadcaster.listeners, so each value change swaps the shown page. Outside that
 * window it gets no updates. A selected album opens JallatorSecondPage, which receives the album
 * id and name as arguments.
 */
package com.zalrolix.gallerylib.jallator.fragment

import android.os.Bundle
import com.zalrolix.gallerylib.fragment.BaseFragment
import com.zalrolix.gallerylib.fragment.BaseGalleryContainerFragment
import app.gallery6.GallerySourceType
import app.gallery6.ThumbnailState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.session2.ValueBroadcaster

class JallatorFragment : BaseGalleryContainerFragment(), ValueBroadcaster.ValueListener {
    override val source: GallerySourceType
        get() = gallerySource
    private val gallerySource = GallerySourceType.GALLERY_SOURCE_JALLATOR

    override val mainPageClass: Class<out BaseFragment>
        get() = JallatorMainPage::class.java
    override fun getSignInPageClass(): Class<out BaseFragment> = JallatorSignInPage::class.java

    /**
     * Reads the shared value on the IO dispatcher, and a null or empty value counts as signed out.
     */
    override suspend fun checkSignedIn(): Boolean = withContext(Dispatchers.IO) {
        ValueBroadcaster.currentValue.isNullOrEmpty().not()
    }

    override fun onValueChanged(newValue: String?) {
        launch {
            // A null or empty value is treated as signed out, just as checkSignedIn treats it.
            if (newValue.isNullOrEmpty()) {
                showSignInPage()
            } else {
                showMainPage()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        ValueBroadcaster.listeners.run {
            // Locks the listener collection itself, so this add and the remove in onStop cannot
            // interleave with other code that locks the same collection.
            synchronized(this) {
                add(this@JallatorFragment)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        ValueBroadcaster.listeners.run {
            synchronized(this) {
                remove(this@JallatorFragment)
            }
        }
    }

    override fun showSecondaryPage(albumId: String, args: Bundle?, pageTitle: Int) {
        // Returns without doing anything when the fragment is not attached.
        if (!isAdded) return
        super.showSecondaryPage(albumId, args, pageTitle)
        notifyDisplayState(ThumbnailState.STATE_HALF)
        val fragment = JallatorSecondPage()
        val bundle = Bundle()
        // These two keys are the arguments the photo page gets, and the name stays null when args
        // is null or lacks it.
        bundle.putString("param_page_id", albumId)
        bundle.putString("param_page_name", args?.getString("param_page_name"))
        fragment.arguments = bundle
        addFragment(
            fragment,
            JallatorSecondPage::class.java.simpleName,
            pageTitle
        )
    }
}
