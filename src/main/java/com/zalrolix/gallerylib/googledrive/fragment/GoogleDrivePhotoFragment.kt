package com.zalrolix.gallerylib.googledrive.fragment

import androidx.fragment.app.activityViewModels
import app.gallery6.GalleryItem
import app.drive.gallery.DriveGalleryItem
import app.events.ItemBus
import app.events.ItemBus.ItemListener
import app.gallery.adapter3.SimpleItemViewTypeResolver
import app.gallery6.GallerySourceType
import app.googledrive.viewmodel.GoogleSearchViewModel
import galleryui.showEmpty
import galleryui.showLoading
import com.google.api.services.drive.model.File
import com.zalrolix.gallerylib.fragment.BasePhotoFragment
import gallery.googledrive.GetFileSuspend
import gallery.googledrive.GoogleDriveRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import alviza.SearchPhotoContinuation
import com.chad.library.adapter.base.BaseQuickAdapter

class GoogleDrivePhotoFragment : BasePhotoFragment(), ItemListener {

    private val viewmodel by activityViewModels<GoogleSearchViewModel>()

    override fun getGallerySource(): GallerySourceType {
        return GallerySourceType.GALLERY_SOURCE_GOOGLE_DRIVE
    }

    private val adapter = SimpleItemViewTypeResolver()

    override fun getAdapter(): BaseQuickAdapter<*, *> {
        return adapter
    }

    override fun loadData(
        queryString: String?
    ) {
        // The spinner shows only for a load without a query. A search keeps the current view.
        if (queryString.isNullOrEmpty()) {
            showLoading(true)
        }
        // Old items are cleared before the new load starts, so results from an earlier query never
        // mix in.
        adapter.clearData()
        showEmpty(false)

        launch(block = SearchPhotoContinuation(this, queryString, null))
    }

    override fun urlExpired(item: GalleryItem) {

        if (item is DriveGalleryItem) {
            // An item without a file id cannot be fetched again and is left as it is.
            val fileId = item.file.id ?: return
            launch {
                // creates the shared view model on first use
                viewmodel
                val repo = GoogleDriveRepository.getInstance()
                // If the fetch returns null, the expired item stays in place.
                val file: File = withContext(Dispatchers.IO, GetFileSuspend(repo, fileId, null)) ?: return@launch

                // The list may change during the fetch, so the index is looked up afterwards. The
                // update is skipped if the item is gone.
                val idx = adapter.data.indexOf(item)
                if (idx < 0) return@launch

                try {
                    adapter.data[idx] = DriveGalleryItem(file)
                    adapter.notifyItemChanged(idx)
                } catch (ignored: Exception) {

                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // The listener is held only while the page is resumed, paired with the add in onResume.
        ItemBus.removeListener(this)
    }

    override fun onResume() {
        super.onResume()
        ItemBus.addListener(this)
    }
}
