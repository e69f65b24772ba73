/*
 * Shows a flat list of Drive photos for one page. loadData resets the loading, empty and list
 * state and then starts searchPhotoContinuation in a coroutine. urlExpired refetches a Drive
 * file's metadata and swaps the refreshed item into the same adapter slot. The ItemBus listener is
 * held only between onResume and onPause.
 */
package com.zalrolix.gallerylib.googledrive.fragment

import androidx.fragment.app.activityViewModels
import app.gallery6.GalleryItem
import app.drive.gallery.DriveGalleryItem
import app.events.ItemBus
import app.events.ItemBus.ItemListener
import app.gallery.adapter3.SimpleItemViewTypeResolver
import app.gallery6.GallerySourceType
import app.googledrive.viewmodel.GoogleSearchViewModelV2
import app.gallery7.FragmentViews
import com.google.api.services.drive.model.File
import com.zalrolix.gallerylib.fragment.BasePhotoFragment
import gallery.googledrive.getFileSuspend
import gallery.googledrive.GoogleDriveRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import alviza.searchPhotoContinuation
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class GoogleDrivePhotoFragment : BasePhotoFragment<String, Any>(), ItemListener {

    /**
     * Scoped to the activity, so this page shares the same instance as other fragments in that
     * activity.
     */
    val viewmodel by activityViewModels<GoogleSearchViewModelV2>()

    override fun getGallerySource(): GallerySourceType {
        return GallerySourceType.GALLERY_SOURCE_GOOGLE_DRIVE
    }

    val adapter = SimpleItemViewTypeResolver()

    /**
     * The base class sees the same adapter instance that this class fills and edits.
     */
    override val adapter2: BaseQuickAdapter<GalleryItem, BaseViewHolder>
        get() = adapter

    override fun loadData(
        queryString: String?
    ) {
        // A null or empty query shows the loader, but only null clears the list, so an empty query
        // keeps the current items on screen while the search runs.
        if (queryString.isNullOrEmpty()) {
            FragmentViews.showLoading(this, true)
        }
        if (queryString == null) adapter.setList(null)
        FragmentViews.showEmpty(this, false)

        launch { searchPhotoContinuation(queryString) }
    }

    override fun urlExpired(item: GalleryItem) {

        if (item is DriveGalleryItem) {
            // Items whose file has no id are skipped.
            val fileId = item.file.id ?: return
            launch {
                // creates the shared view model on first use
                viewmodel
                val repo = GoogleDriveRepository.instance
                // A null result from the fetch ends the coroutine and leaves the old item in
                // place.
                val file: File = withContext(Dispatchers.IO) { repo.getFileSuspend(fileId) } ?: return@launch

                // The index is looked up after the suspending fetch because the list may have
                // changed meanwhile, and -1 means the item is gone.
                val idx = adapter.data.indexOf(item)
                if (idx < 0) return@launch

                // Any exception from the replace or the notify is dropped, which leaves the list
                // as it was.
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
        // Paired with the registration in onResume, so bus events reach this page only while it is
        // resumed.
        ItemBus.removeListener(this)
    }

    override fun onResume() {
        super.onResume()
        ItemBus.addListener(this)
    }
}
