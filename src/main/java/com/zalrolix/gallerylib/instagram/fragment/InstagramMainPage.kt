/*
 * Shows the root Instagram media grid and handles taps and expired media links. Loading is
 * delegated to the shared activity view model, which receives this page; this class only toggles
 * the loading indicator and clears the list. Tapped images go to the base selection handling, and
 * albums open as a secondary page in the parent container. When a media URL expires, the item is
 * fetched again by id and swapped into the adapter at its current position. The page listens on
 * ItemBus only between onStart and onStop.
 */
package com.zalrolix.gallerylib.instagram.fragment

import app.instagram.InstagramPhotoAdapter
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.zalrolix.gallerylib.fragment.BaseGalleryContentPagingFragment
import com.zalrolix.gallerylib.instagram.bean.InstagramBean
import app.events.ItemBus
import app.gallery6.GalleryItem
import app.gallery6.GallerySourceType
import app.gallery6.PageType
import app.instagram3.InstagramManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.gallery7.FragmentViews
import viewmodels.InstagramViewModel

class InstagramMainPage : BaseGalleryContentPagingFragment<InstagramBean, Any, Any>(), ItemBus.ItemListener {

    override fun getGallerySource(): GallerySourceType = GallerySourceType.GALLERY_SOURCE_INSTAGRAM

    val viewmodel: InstagramViewModel by activityViewModels()

    /**
     * Exposed through adapter2, so the base paging fragment works on the same instance that
     * urlExpired edits.
     */
    val adapter = InstagramPhotoAdapter()

    override fun getPageType(): PageType {
        return PageType.PAGE_ROOT
    }

    override val adapter2: BaseQuickAdapter<InstagramBean, BaseViewHolder>
        get() = adapter

    override fun loadData(obj: Any?) {
        // A non-null argument that is not a String throws ClassCastException here.
        val keyword = obj as String?
        if (keyword.isNullOrEmpty()) {
            FragmentViews.showLoading(this, true)
        }
        // A null keyword clears the old items, while an empty string keeps them but still shows
        // the loading indicator; a non-empty keyword does neither.
        if (keyword == null) adapter.setList(null)

        lifecycleScope.launch {
            viewmodel.loadMainPage(this@InstagramMainPage, keyword)
        }
    }

    override fun onItemSelected(item: InstagramBean, position: Int) {

        // Media types other than IMAGE and CAROUSEL_ALBUM match neither branch, so tapping them
        // does nothing.
        if (item.media_type == "IMAGE") {
            super.onItemSelected(item, position)
        } else if (item.media_type == "CAROUSEL_ALBUM") {
            val parent = parentFragment
            // Albums open only when this page sits inside InstagramFragment; otherwise the tap is
            // ignored.
            if (parent is InstagramFragment) {
                parent.showSecondaryPage(item.id!!, BaseGalleryContentPagingFragment.createArguments(""))
            }
        }
    }

    override fun urlExpired(item: GalleryItem) {
        if (item is InstagramBean) {
            val itemId = item.id ?: return
            launch {
                val result = with(viewmodel) {
                    val manager = InstagramManager.instance
                    // The request runs on the IO dispatcher, and the adapter is edited after
                    // execution returns to the launching context.
                    withContext(Dispatchers.IO) {
                        manager.requestMediaInfo(itemId)
                    }
                }
                result?.let { info ->
                    val pos = adapter.data.indexOf(item)
                    if (pos < 0) return@let
                    // Any exception from replacing or redrawing the entry is swallowed.
                    try {
                        adapter.data[pos] = info
                        adapter.notifyItemChanged(pos)
                    } catch (e: Exception) {
                    }
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // This call must stay paired with the removal in onStop so that the page listens only
        // while it is started.
        ItemBus.addListener(this)
    }

    override fun onStop() {
        super.onStop()
        ItemBus.removeListener(this)
    }
}
