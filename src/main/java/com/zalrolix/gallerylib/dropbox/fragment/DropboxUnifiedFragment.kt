/*
 * Dropbox listing page for one folder, which is the root when the page-id argument is absent or
 * equals ROOT_ID, and which uses listState as its adapter. loadData sets the loading, empty and
 * load-more state, then launches UnifiedSearchLauncher in lifecycleScope with the given id to
 * fetch the items. Taps on image items go to BaseDriveFragment; other Dropbox items open a
 * secondary page through the parent DropboxFragment.
 */
package com.zalrolix.gallerylib.dropbox.fragment

import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.zalrolix.gallerylib.fragment.BaseDriveFragment
import com.zalrolix.gallerylib.fragment.BaseGalleryContentPagingFragment
import app.common2.StringPair
import gallery.dropbox.DropboxGalleryItem
import gallery.dropbox.search.UnifiedSearchLauncher
import app.dropbox.DropboxSearchViewModel
import itemtype2.GalleryItemTypeProvider
import app.gallery6.GalleryItem
import app.gallery6.GallerySourceType
import app.gallery6.PageType
import app.gallery6.SimpleGalleryItem
import app.gallery7.FragmentViews
import kotlinx.coroutines.launch
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class DropboxUnifiedFragment : BaseDriveFragment<String, Any>() {

    val viewModel by activityViewModels<DropboxSearchViewModel>()
    private val gallerySource = GallerySourceType.GALLERY_SOURCE_DROPBOX
    val listState = GalleryItemTypeProvider()

    override val pageId: String
        get() = arguments?.getString("param_page_id") ?: StringPair.ROOT_ID

    override fun getPageType(): PageType {
        return (PageType.PAGE_ROOT.takeIf { pageId == StringPair.ROOT_ID } ?: PageType.PAGE_SECONDARY)
    }

    override fun getGallerySource(): GallerySourceType {
        return gallerySource
    }

    override val adapter2: BaseQuickAdapter<GalleryItem, BaseViewHolder>
        get() = listState

    override fun loadData(pageId: String?) {
        val pageIdStr = pageId
        // A null or empty id marks a first load: the loading indicator shows and load-more stays
        // off. Any other id turns load-more on.
        if (pageIdStr == null || pageIdStr.isEmpty()) {
            FragmentViews.showLoading(this, true)
        }
        listState.loadMoreModule.isEnableLoadMore = pageIdStr != null && pageIdStr.isNotEmpty()
        FragmentViews.showEmpty(this, false)
        // The launch is cancelled when the fragment's lifecycle is destroyed.
        lifecycleScope.launch { UnifiedSearchLauncher(this@DropboxUnifiedFragment, pageIdStr).run() }
    }

    override fun onItemSelected(item: GalleryItem, position: Int) {
        // Simple items do nothing when tapped.
        if (item is SimpleGalleryItem) {
            return
        }
        if (item.isImageType()) {
            super.onItemSelected(item, position)
        } else if (item is DropboxGalleryItem) {
            (parentFragment as? DropboxFragment)?.let { parent ->

                val isFolder = item.flagged

                // Fake folders open under the current page id instead of their own path
                val folderId = when {
                    // For example, a flagged item on page /photos reopens /photos with
                    // isFakeFolder true. An unflagged item opens its pathLower, or pageId if
                    // pathLower is null.
                    isFolder -> null
                    else -> item.metadata.pathLower
                } ?: pageId

                val args = BaseGalleryContentPagingFragment.createArguments(item.galleryName)
                args.putBoolean("isFakeFolder", isFolder)

                // Nothing opens when the parent is not a DropboxFragment.
                parent.showSecondaryPage(folderId, args)
            }
        }
    }
}
