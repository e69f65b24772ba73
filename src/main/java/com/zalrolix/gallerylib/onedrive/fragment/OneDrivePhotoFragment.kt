package com.zalrolix.gallerylib.onedrive.fragment

import com.zalrolix.gallerylib.fragment.BasePhotoFragment
import app.events.ItemBus
import app.gallery6.GalleryItem
import app.gallery6.GallerySourceType
import app.gallery7.FragmentViews
import itemtype.PlainItemTypeProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.chad.library.adapter.base.BaseQuickAdapter
import onedrive.GetFileCoroutine
import onedrive.SharedOneDriveRepository
import onedriveapi.PageCursor
import app.onedrive.model.OneDriveGalleryItem
import app.onedrive.search.OneAlviZaLambda

class OneDrivePhotoFragment : BasePhotoFragment(), ItemBus.ItemListener {

    override val gallerySource = GallerySourceType.GALLERY_SOURCE_ONEDRIVE
    private val adapter: PlainItemTypeProvider = PlainItemTypeProvider()


    override fun getAdapter(): BaseQuickAdapter<*, *> {
        return adapter
    }

    override fun loadData(page: Any?) {
        val cursor = page as PageCursor?
        if (cursor == null) {
            FragmentViews.showLoading(this, true)
        }
        adapter.t()
        FragmentViews.showEmpty(this, false)

        launch(block = OneAlviZaLambda(this, cursor))
    }


    override fun urlExpired(item: GalleryItem) {
        if (item is OneDriveGalleryItem) {
            // Items without a drive id cannot be refetched and are left as they are.
            val fileId = item.driveItem.id ?: return
            launch {
                val repository = SharedOneDriveRepository.instance
                val file = withContext(Dispatchers.IO, GetFileCoroutine(repository, fileId)) ?: return@launch
                // The index is looked up after the fetch because the list may have changed
                // meanwhile; a removed item is skipped.
                val p = adapter.c.indexOf(item)
                if (p < 0) {
                    return@launch
                }
                try {
                    adapter.c[p] = OneDriveGalleryItem(file)
                    adapter.notifyItemChanged(p)
                } catch (e: Exception) {
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        ItemBus.removeListener(this)
    }

    /**
     * The listener is registered only between resume and pause.
     */
    override fun onResume() {
        super.onResume()
        ItemBus.addListener(this)
    }

}
