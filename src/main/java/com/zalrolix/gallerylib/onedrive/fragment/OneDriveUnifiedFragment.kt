/*
 * Shows OneDrive items as a paged list on top of BaseDriveFragment. loadData resets the list on a
 * first load, then hands the paging cursor and this fragment to a search loader that runs in
 * lifecycleScope. Selecting an image defers to the base class, while selecting a drive folder asks
 * the parent OneDriveFragment to open a secondary page. When an item's link expires, the item is
 * fetched again by id and swapped into the adapter. The ItemBus listener is registered on resume
 * and removed on pause.
 */
package com.zalrolix.gallerylib.onedrive.fragment

import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import app.events.ItemBus
import app.gallery6.GalleryItem
import app.gallery6.GallerySourceType
import app.gallery6.PageType
import app.gallery6.SimpleGalleryItem
import app.gallery7.FragmentViews
import itemtype.ImageAwareItemTypeProvider
import app.onedrive.OneDriveSettings
import app.onedrive.search.OneDriveUnifiedSearchLoader
import com.onedrive.sdk.extensions.IItemCollectionRequestBuilder
import onedrive.getItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.onedrive.model.OneDriveGalleryItem
import com.zalrolix.gallerylib.fragment.BaseDriveFragment
import com.zalrolix.gallerylib.fragment.BaseGalleryContentPagingFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import onedrive.SharedOneDriveRepository
import onedrive.search.OneAlviZaViewModel

class OneDriveUnifiedFragment : BaseDriveFragment<IItemCollectionRequestBuilder, Any>(), ItemBus.ItemListener {
    override fun getGallerySource() = GallerySourceType.GALLERY_SOURCE_ONEDRIVE

    val viewModel by activityViewModels<OneAlviZaViewModel>()

    val adapter = ImageAwareItemTypeProvider()
    /**
     * Returns the same provider instance, so the base class and this fragment work on one shared
     * list.
     */
    override val adapter2: BaseQuickAdapter<GalleryItem, BaseViewHolder>
        get() = adapter

    override fun getPageType(): PageType {
            // With no page-id argument, pageId falls back to ROOT_ID, so the page counts as root.
            if (pageId == OneDriveSettings.ROOT_ID) return PageType.PAGE_ROOT
            return PageType.PAGE_SECONDARY
        }

    /**
     * The first page listed folders (decoration on), so later pages go on listing folders.
     */
    val pureFolderPage: Boolean
        get() = itemDecorationEnabled

    override val pageId: String
        get() = arguments?.getString("param_page_id") ?: OneDriveSettings.ROOT_ID

    override fun loadData(items: IItemCollectionRequestBuilder?) {
        // A null cursor is a first load: it shows the loading view and clears the list.
        val cursor = items
        if (null == cursor) FragmentViews.showLoading(this, true)
        if (null == cursor) adapter.setList(null)
        // The empty view is hidden on every load, including loads of later pages.
        FragmentViews.showEmpty(this, false)
        lifecycleScope.launch {
            // The loader is built with the cursor and this fragment and invoked at once;
            // lifecycleScope cancels it when the fragment's lifecycle is destroyed.
            OneDriveUnifiedSearchLoader(cursor, this@OneDriveUnifiedFragment)()
        }
    }

    override fun onItemSelected(item: GalleryItem, position: Int) {
        // SimpleGalleryItem selections are ignored entirely.
        if (item is SimpleGalleryItem) {
            return
        }
        if (item.isImageType()) {
            super.onItemSelected(item, position)
        } else if (item is OneDriveGalleryItem) {
            // Navigation only works when this fragment is nested in a OneDriveFragment; otherwise
            // the tap does nothing.
            val me = parentFragment as? OneDriveFragment ?: return
            // Flagged items reuse the current pageId instead of their own drive id, and a null
            // drive id falls back to pageId too; for example, a flagged item on page X opens page
            // X with isFakeFolder set to true.
            val folderId = (if (!item.flagged) item.driveItem.id else null)
                ?: pageId

            val arguments = BaseGalleryContentPagingFragment.createArguments(item.galleryName)
            arguments.putBoolean("isFakeFolder", item.flagged)

            me.showSecondaryPage(folderId, arguments)
        }
    }

    override fun urlExpired(item: GalleryItem) {
        if (item !is OneDriveGalleryItem) {
            return
        }
        // Without an id the item cannot be fetched again, so nothing is refreshed.
        val id = item.driveItem.id ?: return

        // the fragment itself is the coroutine scope here
        launch {
            val repository = SharedOneDriveRepository.instance
            // The fetch runs on the IO dispatcher, and a null result ends the refresh.
            val updatedFile = withContext(Dispatchers.IO) {
                repository.getItem(id)
            } ?: return@launch
            // The position is looked up only after the fetch, because the list may have changed
            // meanwhile; if the item is gone, nothing is replaced.
            val index = adapter.data.indexOf(item)
            if (index < 0) return@launch
            try {
                adapter.data[index] = OneDriveGalleryItem(updatedFile)
                // Only the replaced row is rebound.
                adapter.notifyItemChanged(index)
            } catch (e: Exception) {
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The listener stays registered only while the fragment is resumed.
        ItemBus.addListener(this)
    }

    override fun onPause() {
        super.onPause()
        ItemBus.removeListener(this)
    }
}
