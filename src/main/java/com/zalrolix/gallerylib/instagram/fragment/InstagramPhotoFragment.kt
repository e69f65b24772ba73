/*
 * Shows the photos inside one Instagram album as a grid and refreshes entries whose media URL has
 * expired. The shared activity view model does the loading for the given value and receives this
 * fragment. This class shows the loading indicator and clears the list before each load. An
 * expired item is fetched again by id on the IO dispatcher and replaced in place. The fragment
 * listens on ItemBus only between onStart and onStop.
 */
package com.zalrolix.gallerylib.instagram.fragment

import app.instagram.InstagramItemTypeProvider
import androidx.fragment.app.activityViewModels
import com.zalrolix.gallerylib.fragment.BasePhotoFragment
import com.zalrolix.gallerylib.instagram.bean.InstagramBean
import app.events.ItemBus
import app.gallery6.GalleryItem
import app.gallery6.GallerySourceType
import app.instagram3.InstagramManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.gallery7.FragmentViews
import viewmodels.InstagramViewModel

/**
 * Instagram image grid
 */
class InstagramPhotoFragment : BasePhotoFragment<Any, Any>(), ItemBus.ItemListener {

    override fun getGallerySource(): GallerySourceType = GallerySourceType.GALLERY_SOURCE_INSTAGRAM

    val viewmodel: InstagramViewModel by activityViewModels()

    /**
     * This adapter is typed on GalleryItem rather than InstagramBean, so refreshed media info can
     * be stored back into its data list.
     */
    val adapter = InstagramItemTypeProvider()

    override val adapter2: BaseQuickAdapter<GalleryItem, BaseViewHolder>
        get() = adapter

    override fun loadData(obj: Any?) {
        val url = obj as String?
        FragmentViews.showLoading(this, true)
        // A null value clears the old items before loading; any other value keeps them until the
        // view model replaces them.
        if (url == null) adapter.setList(null)
        launch {
            viewmodel.loadAlbumPhotos(this@InstagramPhotoFragment, url)
        }
    }

    override fun urlExpired(item: GalleryItem) {
        if (item is InstagramBean) {
            // Items without an id cannot be fetched again, so they are left as they are.
            val itemId = item.id ?: return
            launch {
                val result = with(viewmodel) {
                    val manager = InstagramManager.instance
                    withContext(Dispatchers.IO) {
                        manager.requestMediaInfo(itemId)
                    }
                }
                result?.let { info ->
                    val pos = adapter.data.indexOf(item)
                    if (pos < 0) return@let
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
        // This call must stay paired with the removal in onStop so that the fragment listens only
        // while it is started.
        ItemBus.addListener(this)
    }

    override fun onStop() {
        super.onStop()
        ItemBus.removeListener(this)
    }
}
