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
import app.onedrive.showLoading
import viewmodels.InstagramViewModel

/**
 * Instagram image grid
 */
class InstagramPhotoFragment : BasePhotoFragment(), ItemBus.ItemListener {

    override val gallerySource: GallerySourceType
        get() = GallerySourceType.GALLERY_SOURCE_INSTAGRAM

    private val viewmodel: InstagramViewModel by activityViewModels()

    private val adapter = InstagramItemTypeProvider()

    override fun getAdapter2(): BaseQuickAdapter<*, *> {
        return adapter
    }

    /**
     * Unlike the main page, this page always shows the loading indicator. The url may be null.
     */
    override fun loadData(obj: Any?) {
        val url = obj as String?
        showLoading(true)
        adapter.clearData()
        launch {
            viewmodel.loadAlbumPhotos(this@InstagramPhotoFragment, url)
        }
    }

    override fun urlExpired(item: GalleryItem) {
        if (item is InstagramBean) {
            val itemId = item.id ?: return
            // Refetches the media info for this item and replaces it in place if it is still
            // listed.
            launch {
                val result = with(viewmodel) {
                    val manager = InstagramManager.instance
                    withContext(Dispatchers.IO) {
                        manager.requestMediaInfo(itemId)
                    }
                }
                result?.let { info ->
                    val pos = adapter.c.indexOf(item)
                    if (pos < 0) return@let
                    try {
                        adapter.c[pos] = info
                        adapter.notifyItemChanged(pos)
                    } catch (e: Exception) {
                    }
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Item changes are received only while the fragment is started.
        ItemBus.addListener(this)
    }

    override fun onStop() {
        super.onStop()
        ItemBus.removeListener(this)
    }
}
