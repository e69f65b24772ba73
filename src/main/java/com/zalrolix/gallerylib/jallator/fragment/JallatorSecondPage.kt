package com.zalrolix.gallerylib.jallator.fragment

import app.gallery.adapter.GalleryItemTypeResolver
import androidx.fragment.app.activityViewModels
import com.zalrolix.gallerylib.fragment.BasePhotoFragment
import app.ui.binding.GalleryPagingContentBinding
import app.gallery6.GallerySourceType
import kotlinx.coroutines.launch
import com.chad.library.adapter.base.BaseQuickAdapter
import app.session2.ValueBroadcaster
import app.gallery7.FragmentViews
import app.lifecycle.viewmodel.LifecycleViewModel

class JallatorSecondPage : BasePhotoFragment() {
    private val viewModel: LifecycleViewModel by activityViewModels()

    override val gallerySource: GallerySourceType
        get() = GallerySourceType.GALLERY_SOURCE_JALLATOR

    private val photoAdapter = GalleryItemTypeResolver()
    override fun getAdapter(): BaseQuickAdapter<*, *> {
        return photoAdapter
    }

    override fun loadItems(start: Any?) {
        val pager = start as Int?
        val startItem = pager ?: 0
        val indicator = ValueBroadcaster.currentValue
        // Signed out, so nothing is fetched.
        if (indicator == null) return
        if (startItem == 0) {
            FragmentViews.showLoading(this, true)
        }
        val userId = indicator
        photoAdapter.prepareLoad()
        launch {
            viewModel.fetchPhotos(startItem, userId, pager)
        }
    }

    override fun onResume() {
        super.onResume()
        // The order's photos may have changed meanwhile, so reload them from the start
        if (pageId == "In Your Order") {
            (viewBinding as GalleryPagingContentBinding?)?.swipeRefreshLayout?.isRefreshing = true
            // Clearing lastLoadItem and passing null restarts from item 0, which also shows the
            // loading indicator.
            lastLoadItem = null
            loadItems(null)
        }
    }
}
