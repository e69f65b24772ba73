/*
 * Shows a OneDrive photo list, where loadData hands a page request to a lookup lambda running in
 * this fragment's scope. A null page marks the first load, so the list is cleared and a loading
 * indicator is shown first. When an item's URL expires, the item is fetched again by id and
 * swapped into its adapter slot. The fragment listens on the item bus only between resume and
 * pause.
 */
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
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.onedrive.sdk.extensions.IItemCollectionRequestBuilder
import onedrive.SharedOneDriveRepository
import onedrive.getItem
import onedrive.search.OneAlviZaViewModel
import androidx.fragment.app.activityViewModels
import app.onedrive.model.OneDriveGalleryItem
import app.onedrive.search.OneAlviZaLambda

class OneDrivePhotoFragment : BasePhotoFragment<IItemCollectionRequestBuilder, Any>(), ItemBus.ItemListener {

    override fun getGallerySource() = GallerySourceType.GALLERY_SOURCE_ONEDRIVE
    val adapter: PlainItemTypeProvider = PlainItemTypeProvider()
    val viewModel by activityViewModels<OneAlviZaViewModel>()

    override val adapter2: BaseQuickAdapter<GalleryItem, BaseViewHolder>
        get() = adapter

    override fun loadData(page: IItemCollectionRequestBuilder?) {
        val cursor = page
        // Only a first load resets the list, so later pages keep the items already shown.
        if (cursor == null) {
            FragmentViews.showLoading(this, true)
            adapter.setList(null)
        }
        FragmentViews.showEmpty(this, false)

        launch { OneAlviZaLambda(this@OneDrivePhotoFragment, cursor)() }
    }


    override fun urlExpired(item: GalleryItem) {
        if (item is OneDriveGalleryItem) {
            val fileId = item.driveItem.id ?: return
            launch {
                val repository = SharedOneDriveRepository.instance
                // If the fetch returns null, the stale item is left in place.
                val file = withContext(Dispatchers.IO) { repository.getItem(fileId) } ?: return@launch
                // The list may change while the fetch runs, so the position is looked up afresh
                // and the update is dropped if the item is gone.
                val p = adapter.data.indexOf(item)
                if (p < 0) {
                    return@launch
                }
                try {
                    adapter.data[p] = OneDriveGalleryItem(file)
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

    override fun onResume() {
        super.onResume()
        ItemBus.addListener(this)
    }

}
