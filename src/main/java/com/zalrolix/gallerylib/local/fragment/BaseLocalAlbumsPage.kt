/*
 * Base page for local photo albums, shown as a grid where year and album title rows span the full
 * width. Subclasses supply the folders through loadAlbums. loadData clears the adapter, shows the
 * loading view and fills the adapter once the folders arrive. Tapping a year, month or album
 * folder opens a secondary page in the parent LocalPhotoFragment, keyed by a month tag or an album
 * key.
 */
package com.zalrolix.gallerylib.local.fragment

import app.album.TitleFolderType
import data.photos.group.AlbumGroup
import app.gallery5.GalleryFolder
import app.analytics2.AmplitudeTracker
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalrolix.fpuk.R
import com.zalrolix.gallerylib.fragment.BaseGalleryContentPagingFragment
import app.activity.tracker.GalleryManager
import app.gallery6.GalleryItem
import app.gallery6.GallerySourceType
import app.gallery6.GallerySourceUtils
import app.gallery6.PageType
import app.gallery6.SelectionStatus
import app.gallery7.FragmentViews
import app.gallery.util.CalendarTagUtils
import kotlinx.coroutines.launch

abstract class BaseLocalAlbumsPage : BaseGalleryContentPagingFragment<GalleryFolder, Any, Any>() {
    override fun getGallerySource(): GallerySourceType = GallerySourceType.GALLERY_SOURCE_LOCAL
    override fun getPageType(): PageType = PageType.PAGE_SECONDARY
    override fun shouldAddItemDecoration() = true
    override fun getSelectAllStatus() = SelectionStatus.STAUS_NONE

    /**
     * A single TitleFolderType instance serves both the span lookup and the base class through
     * adapter2.
     */
    val adapter: TitleFolderType = TitleFolderType()

    override val adapter2: BaseQuickAdapter<GalleryFolder, BaseViewHolder>
        get() = this.adapter

    /**
     * The column count comes from the g_album_column_count integer resource.
     */
    override fun getLayoutManager2(): RecyclerView.LayoutManager {
        val lm = GridLayoutManager(
            requireContext(),
            GalleryManager.context.resources
                .getInteger(R.integer.g_album_column_count)
        )
        lm.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val item = adapter.getItemOrNull(position)
                // Every position the grid asks about must hold an item, because a null item throws
                // here.
                val type = item!!.type
                // Header rows take the full width of the grid
                return when (type) {
                    // With 3 columns a title row gets span 3 and fills its own row, while each
                    // folder takes 1 cell.
                    GalleryFolder.FolderType.FOLDER_TYPE_YEARS_TITLE,
                    GalleryFolder.FolderType.FOLDER_TYPE_ALBUMS_TITLE -> lm.spanCount
                    else -> 1
                }
            }
        }
        return lm
    }

    override fun onItemSelected(item: GalleryFolder, position: Int) {
        val albumItem = item as GalleryFolder
        (parentFragment as? LocalPhotoFragment)?.apply {
            // SECONDARY PAGE
            when (albumItem.type) {
                GalleryFolder.FolderType.FOLDER_TYPE_YEAR -> {
                    val year = CalendarTagUtils.getYearFromTag(albumItem.tag)
                    // A tag with no year opens nothing and tracks nothing.
                    year?.apply {
                        AmplitudeTracker.trackYearTapped(this, GallerySourceUtils.eventPropertyValue(GallerySourceType.GALLERY_SOURCE_LOCAL))
                        // For year 2021 the key is "month:2021/-1".
                        showSecondaryPage("month:$this/-1")
                    }
                }
                GalleryFolder.FolderType.FOLDER_TYPE_MONTH -> {
                    val year = CalendarTagUtils.getYearFromTag(albumItem.tag)
                    // Both year and month must parse from the tag, so year 2021 and month 3 give
                    // "month:2021/3".
                    year?.apply {
                        val month = CalendarTagUtils.getMonthFromTag(albumItem.tag)
                        month?.apply {
                            showSecondaryPage("month:$year/$month")
                        }
                    }
                }
                GalleryFolder.FolderType.FOLDER_TYPE_ALBUM -> {
                    // A null relative path becomes an empty string before the key is built, and
                    // the folder name goes to the page under "albumName".
                    showSecondaryPage(AlbumGroup(albumItem.relativePath.orEmpty()).key(), bundleOf("albumName" to albumItem.name))
                }
                else -> {}
            }
        }
    }

    override fun loadData(data: Any?) {
        val auto = data as Int?
        FragmentViews.showLoading(this, true)
        // Clears the old rows first, so stale albums are not shown while the new load runs.
        adapter.setList(null)
        // The view's lifecycle scope cancels the load if the view is destroyed before the folders
        // arrive.
        viewLifecycleOwner.lifecycleScope.launch {
            val albums = loadAlbums()
            FragmentViews.showLoading(this@BaseLocalAlbumsPage, false)
            // Show albums
            if (!albums.isNullOrEmpty()) {
                adapter.addData(albums)
            }
        }
    }

    abstract suspend fun loadAlbums(): List<GalleryFolder>?
}
