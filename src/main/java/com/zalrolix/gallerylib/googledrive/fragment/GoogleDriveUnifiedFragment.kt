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
import app.googledrive.viewmodel.GoogleSearchViewModel
import viewstate.showEmpty
import viewstate.showLoading

class GoogleDriveUnifiedFragment :
    BaseDriveFragment(),
    ItemBus.ItemListener {

    /**
     * term must be a String or null; any other type fails this cast with a ClassCastException.
     */
    override fun reloadData(term: Any?) {
        val query = term as String?
        if (query.isNullOrEmpty()) {
            // Only a null or empty query shows the loading state; a real query goes straight to
            // the search.
            showLoading(true)
        }
        // Old results are cleared before the new load starts so they never mix with the new page.
        adapter.reset()
        showEmpty(false)
        lifecycleScope.launch {
            charSuspend(query, viewModel)
        }
    }

    override fun getPageId(): String {
        // Without a page id argument the fragment falls back to the root, so getPageType reports
        // PAGE_ROOT.
        return arguments?.getString("param_page_id") ?: DriveConstants.ROOT_ID
    }

    override fun getPageType(): PageType {
        return if (getPageId() == DriveConstants.ROOT_ID) {
            PageType.PAGE_ROOT
        } else {
            PageType.PAGE_SECONDARY
        }
    }

    private val adapter = ItemViewTypeResolver()

    override fun getAdapter2() = adapter

    override fun onItemSelected(item: GalleryItem, pos: Int) {
        when {
            // SimpleGalleryItem is checked first so it never reaches the image or folder branches;
            // selecting it does nothing.
            item is SimpleGalleryItem -> {}
            item.isImageType() -> super.onItemSelected(item, pos)
            item is DriveGalleryItem -> {
                val fakeFolder = item.fakeFolder
                val parentId = item.file.id
                val parentFragment = parentFragment as? GoogleDriveFragment ?: return
                // A fake folder opens under the current page id
                parentFragment.showSecondaryPage(
                    pageId = if (fakeFolder) {
                        getPageId()
                    } else {
                        // A file with no id also opens under the current page id.
                        parentId ?: getPageId()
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

    override fun urlExpired(item: GalleryItem) {
        if (item is DriveGalleryItem) {
            val id = item.file.id ?: return
            launch {
                val newFile = viewModel.getFile(id)
                if (newFile == null) {
                    return@launch
                }
                // The item is looked up again after the fetch; if the list was reset meanwhile,
                // nothing is replaced.
                val index = adapter.items.indexOf(item)
                if (index < 0) {
                    return@launch
                }
                try {
                    adapter.items[index] = DriveGalleryItem(newFile)
                    adapter.notifyItemChanged(index)
                } catch (e: Exception) {
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // The listener is registered only while resumed, so a paused fragment receives no ItemBus
        // events.
        ItemBus.removeListener(this)
    }

    override fun onResume() {
        super.onResume()
        ItemBus.addListener(this)
    }

    private val sourceType = GallerySourceType.GALLERY_SOURCE_GOOGLE_DRIVE

    private val viewModel by activityViewModels<GoogleSearchViewModel>()
}
