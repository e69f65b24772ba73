/*
 * Shows one Google Drive page inside a parent GoogleDriveFragment, filling an ItemViewTypeResolver
 * adapter and starting searches from loadData. Clicking a Drive folder item asks the parent to
 * open a secondary page, taking the page id and an isFakeFolder flag from the item. Image items go
 * to the base class instead. When an item's link expires, its file is fetched again on the IO
 * dispatcher and swapped into the adapter at its current position. The fragment listens on ItemBus
 * only between onResume and onPause.
 */
package com.zalrolix.gallerylib.googledrive.fragment

import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.zalrolix.gallerylib.fragment.BaseDriveFragment
import com.zalrolix.gallerylib.fragment.BaseGalleryContentPagingFragment
import data.drive.DriveConstants
import app.drive.gallery.DriveGalleryItem
import app.events.ItemBus
import app.gallery6.GalleryItem
import app.gallery6.GallerySourceType
import app.gallery6.PageType
import app.gallery6.SimpleGalleryItem
import app.gallery.adapter3.ItemViewTypeResolver
import kotlinx.coroutines.launch
import app.googledrive.viewmodel.GoogleSearchViewModelV2
import app.gallery7.FragmentViews
import alviza.unifiedSearchContinuation
import gallery.googledrive.GoogleDriveRepository
import gallery.googledrive.getFileSuspend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class GoogleDriveUnifiedFragment :
    BaseDriveFragment<String, Any>(),
    ItemBus.ItemListener {

    /**
     * A null or empty term shows the loading view. Only null also clears the list, so an empty
     * string keeps the current rows visible while loading. The search runs in the fragment's
     * lifecycleScope and is cancelled when that lifecycle ends.
     */
    override fun loadData(term: String?) {
        val query = term
        if (query.isNullOrEmpty()) {
            FragmentViews.showLoading(this, true)
        }
        if (query == null) adapter.setList(null)
        FragmentViews.showEmpty(this, false)
        lifecycleScope.launch {
            unifiedSearchContinuation(query)
        }
    }

    /**
     * If the arguments or the key are missing, the root id is used, and getPageType then reports
     * PAGE_ROOT.
     */
    override val pageId: String
        get() = arguments?.getString("param_page_id") ?: DriveConstants.ROOT_ID

    /**
     * The first page listed folders (decoration on), so later pages go on listing folders.
     */
    val pureFolderPage: Boolean
        get() = itemDecorationEnabled

    override fun getPageType(): PageType {
        return if (pageId == DriveConstants.ROOT_ID) {
            PageType.PAGE_ROOT
        } else {
            PageType.PAGE_SECONDARY
        }
    }

    /**
     * This is the only adapter instance, and adapter2 hands the same object to the base class, so
     * both names refer to the same list data.
     */
    val adapter = ItemViewTypeResolver()

    override val adapter2: BaseQuickAdapter<GalleryItem, BaseViewHolder>
        get() = adapter

    /**
     * Clicks on a SimpleGalleryItem are ignored. A Drive item click does nothing when the parent
     * fragment is not a GoogleDriveFragment.
     */
    override fun onItemSelected(item: GalleryItem, pos: Int) {
        when {
            item is SimpleGalleryItem -> {}
            item.isImageType() -> super.onItemSelected(item, pos)
            item is DriveGalleryItem -> {
                val fakeFolder = item.flagged
                val parentId = item.file.id
                val parentFragment = parentFragment as? GoogleDriveFragment ?: return
                // A fake folder opens under the current page id
                parentFragment.showSecondaryPage(
                    id = if (fakeFolder) {
                        pageId
                    } else {
                        // A real folder whose file id is null also opens under the current page
                        // id.
                        parentId ?: pageId
                    },
                    bundle = with(BaseGalleryContentPagingFragment.createArguments(item.galleryName)) {
                        putBoolean("isFakeFolder", fakeFolder)
                        this
                    }
                )
            }
        }
    }

    override fun getGallerySource() = sourceType

    /**
     * Only a DriveGalleryItem with a non-null file id is refreshed. The index is looked up after
     * the fetch, so rows that moved in the meantime are still matched. A null fetch result or an
     * item no longer in the list leaves the adapter unchanged.
     */
    override fun urlExpired(item: GalleryItem) {
        if (item is DriveGalleryItem) {
            val id = item.file.id ?: return
            launch {
                val newFile = withContext(Dispatchers.IO) { GoogleDriveRepository.instance.getFileSuspend(id) }
                if (newFile == null) {
                    return@launch
                }
                val index = adapter.data.indexOf(item)
                if (index < 0) {
                    return@launch
                }
                try {
                    adapter.data[index] = DriveGalleryItem(newFile)
                    adapter.notifyItemChanged(index)
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * Paired with onResume, so ItemBus events reach this fragment only while it is resumed.
     */
    override fun onPause() {
        super.onPause()
        ItemBus.removeListener(this)
    }

    override fun onResume() {
        super.onResume()
        ItemBus.addListener(this)
    }

    private val sourceType = GallerySourceType.GALLERY_SOURCE_GOOGLE_DRIVE

    /**
     * Scoped to the host activity, so other fragments of that activity get the same instance.
     */
    val viewModel by activityViewModels<GoogleSearchViewModelV2>()
}
