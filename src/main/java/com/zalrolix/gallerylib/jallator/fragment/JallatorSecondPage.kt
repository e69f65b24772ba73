/*
 * Shows the photos of one album for the Jallator source, fetching them page by page through the
 * activity-scoped LifecycleViewModel with ValueBroadcaster's current value as the user id. For the
 * "In Your Order" pseudo album, each resume restarts the list from the beginning.
 */
package com.zalrolix.gallerylib.jallator.fragment

import app.gallery.adapter.GalleryItemTypeResolver
import androidx.fragment.app.activityViewModels
import com.zalrolix.gallerylib.fragment.BasePhotoFragment
import app.ui.binding.GalleryPagingContentBinding
import app.gallery6.GallerySourceType
import kotlinx.coroutines.launch
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.gallery6.GalleryItem
import app.session2.ValueBroadcaster
import app.gallery7.FragmentViews
import app.lifecycle.viewmodel.LifecycleViewModel

class JallatorSecondPage : BasePhotoFragment<Int, Any>() {
    private val viewModel: LifecycleViewModel by activityViewModels()

    override fun getGallerySource(): GallerySourceType = GallerySourceType.GALLERY_SOURCE_JALLATOR

    private val photoAdapter = GalleryItemTypeResolver()
    override val adapter2: BaseQuickAdapter<GalleryItem, BaseViewHolder>
        get() = photoAdapter

    override fun loadData(start: Int?) {
        val pager = start
        val startItem = pager ?: 0
        val indicator = ValueBroadcaster.currentValue
        // Without a current value nothing is fetched.
        if (indicator == null) return
        if (startItem == 0) {
            FragmentViews.showLoading(this, true)
        }
        val userId = indicator
        // Only a null start clears the list, while an explicit start keeps the loaded photos.
        if (pager == null) photoAdapter.setList(null)
        launch {
            viewModel.fetchPhotos(this@JallatorSecondPage, startItem, userId, pager)
        }
    }

    override fun onResume() {
        super.onResume()
        // The order's photos may have changed meanwhile, so reload them from the start
        if (pageId == "In Your Order") {
            (viewBinding as GalleryPagingContentBinding?)?.swipeRefreshLayout?.isRefreshing = true
            // Resetting lastLoadItem together with loadData(null) restarts paging instead of
            // continuing after the old last item.
            lastLoadItem = null
            loadData(null)
        }
    }
}
