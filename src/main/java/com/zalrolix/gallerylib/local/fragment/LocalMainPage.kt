/*
 * Shows the root grid of local photo folders and sends each tapped entry to a secondary page
 * hosted by the parent LocalPhotoFragment. loadData clears the adapter, shows the loading
 * indicator and starts localMainSearch. Taps arrive through the adapter's onItemClick or the
 * child-click listener set up in init. Both go to onAlbumSelected, which turns the folder type
 * into a page key: a PhotoGroup key for all-photos, camera, album and other folders, or a
 * "month:year/month" key for year and month tags. From onCreate to onDestroy the page is
 * registered in DefaultAlbumHub, so enterDefaultAlbum can open the camera album when media read
 * permission is held.
 */
package com.zalrolix.gallerylib.local.fragment

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalrolix.fpuk.R
import com.zalrolix.gallerylib.fragment.BaseGalleryContentPagingFragment
import app.album.FolderItemType
import app.analytics2.AmplitudeTracker
import app.activity.tracker.GalleryManager
import app.events.DefaultAlbumHub
import app.events.DefaultAlbumHub.DefaultAlbumListener
import app.gallery6.GallerySourceType
import app.gallery6.GallerySourceUtils
import app.gallery6.PageType
import app.gallery6.SelectionStatus
import data.photos.group.AlbumGroup
import data.photos.group.PhotoGroup
import app.gallery.local.localMainSearch
import app.gallery5.GalleryFolder
import app.gallery7.FragmentViews
import app.gallery7.UiResources
import app.gallery.util.CalendarTagUtils
import kotlinx.coroutines.launch

class LocalMainPage : BaseGalleryContentPagingFragment<GalleryFolder, Any, Any>(), DefaultAlbumListener {

    private val gallerySource: GallerySourceType = GallerySourceType.GALLERY_SOURCE_LOCAL
    private val visibleWithContainer: Boolean = true

    /**
     * Whole-item taps use the same routing as the child-view taps registered in init.
     */
    val adapter: FolderItemType = FolderItemType().apply {
        onItemClick = {
            onAlbumSelected(it)
        }
    }

    /**
     * Does nothing here; folder taps go through onAlbumSelected instead.
     */
    override fun onItemSelected(item: GalleryFolder, position: Int) {
    }

    override fun getPageType(): PageType {
        return PageType.PAGE_ROOT
    }

    override fun loadData(page: Any?) {
        // page must be null or an Int; any other type throws ClassCastException at this cast.
        val pageIndex = page as Int?
        FragmentViews.showLoading(this, true)
        // Clears the current folders first, so old entries are not shown while the search runs.
        adapter.setList(null)
        // lifecycleScope cancels the search when the fragment is destroyed.
        lifecycleScope.launch {
            localMainSearch(pageIndex)
        }
    }


    override fun getSelectAllStatus(): SelectionStatus {
        return SelectionStatus.STAUS_NONE
    }

    fun onAlbumSelected(folder: GalleryFolder) {
        val source = GallerySourceType.GALLERY_SOURCE_LOCAL
        val folderType = folder.type
        // Each branch picks a PhotoGroup or key for the parent; a folder type not matched here is
        // ignored.
        if (folderType == GalleryFolder.FolderType.FOLDER_TYPE_ALL) {
            openSecondaryPage(
                AlbumGroup.allPhotos,
                bundleOf("albumName" to UiResources.resToString(R.string.g_album_all_photos)))

        } else if (folderType == GalleryFolder.FolderType.FOLDER_TYPE_CAMERA) {
            openSecondaryPage(
                AlbumGroup.camera,
                bundleOf("albumName" to UiResources.resToString(R.string.g_album_camera)))
        } else if (folderType == GalleryFolder.FolderType.FOLDER_TYPE_ALBUM) {
            // A null relativePath becomes an empty string, so the group is still built.
            openSecondaryPage(
                AlbumGroup(folder.relativePath.orEmpty()),
                bundleOf("albumName" to folder.name))
        } else if (folderType == GalleryFolder.FolderType.FOLDER_TYPE_OTHER) {
            // Other folders are tracked before they open; apart from that they open the same way
            // as ordinary albums.
            AmplitudeTracker.trackOtherAlbumTapped(GallerySourceUtils.eventPropertyValue(source), folder.name)
            openSecondaryPage(
                AlbumGroup(folder.relativePath.orEmpty()),
                bundleOf("albumName" to folder.name))
        } else if (folderType == GalleryFolder.FolderType.FOLDER_TYPE_YEAR) {
            // 进入按年份分组的路径，查看按月份分组相册的页面
            CalendarTagUtils.getYearFromTag(folder.tag)?.let { year ->
                AmplitudeTracker.trackYearTapped(year, GallerySourceUtils.eventPropertyValue(source))
                (parentFragment as? LocalPhotoFragment)?.showSecondaryPage("month:${year}/-1", null)
            }
        } else if (folderType == GalleryFolder.FolderType.FOLDER_TYPE_MONTH) {
            // Both parts must parse from the tag: year 2023 and month 5 give "month:2023/5", and
            // if either is null nothing opens.
            val year = CalendarTagUtils.getYearFromTag(folder.tag)
            val month = CalendarTagUtils.getMonthFromTag(folder.tag)
            if (year != null && month != null) {
                (parentFragment as? LocalPhotoFragment)?.showSecondaryPage("month:${year}/${month}", null)
            }
        }
    }

    /**
     * Tracks the tap with the "MyAlbums" label, then asks the parent for the "albums" page.
     */
    fun openMyAlbums() {
        AmplitudeTracker.trackViewAllTapped(
            GallerySourceUtils.eventPropertyValue(gallerySource), "MyAlbums"
        )
        (parentFragment as? LocalPhotoFragment)?.showSecondaryPage("albums", null)
    }

    /**
     * Does nothing when the parent fragment is not a LocalPhotoFragment.
     */
    fun openSecondaryPage(group: PhotoGroup, bundle: Bundle?) {
        (parentFragment as? LocalPhotoFragment)?.showSecondaryPage(group.key(), bundle)
    }

    override fun enterDefaultAlbum() {
        // Android 13 (TIRAMISU) and later check READ_MEDIA_IMAGES; older versions check
        // READ_EXTERNAL_STORAGE.
        val hasPermission = ContextCompat.checkSelfPermission(
            requireContext(), if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                Manifest.permission.READ_MEDIA_IMAGES
            } else {
                Manifest.permission.READ_EXTERNAL_STORAGE
            }
        ) == PackageManager.PERMISSION_GRANTED
        // Without the permission the request is dropped and no page opens.
        if (!hasPermission) {
            return
        }
        openSecondaryPage(
            AlbumGroup.camera,
            bundleOf("albumName" to UiResources.resToString(R.string.g_album_camera)))
    }

    override val adapter2: BaseQuickAdapter<GalleryFolder, BaseViewHolder>
        get() = adapter

    override fun init() {
        super.init()
        adapter.run {
            // Only taps on these four views reach the listener below.
            addChildClickViewIds(
                R.id.album_root,
                R.id.tv_view_all,
                R.id.albums_view_all_root,
                R.id.album_other_item_root)
            setOnItemChildClickListener { _, view, position ->
                when (view.id) {
                    // Both view-all views open the album list; the other two registered views open
                    // the folder at that position.
                    R.id.tv_view_all, R.id.albums_view_all_root -> openMyAlbums()
                    else -> onAlbumSelected(getItem(position))
                }
            }
        }
    }

    override fun getLayoutManager2(): RecyclerView.LayoutManager {
        val layoutManager = GridLayoutManager(
            requireContext(), GalleryManager.context.resources.getInteger(R.integer.g_album_column_count))
        // With a column count of 3, each listed type fills a whole row, while a month folder takes
        // one cell, so three months share a row.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val folder = adapter.getItemOrNull(position)
                // Positions with no item also take the full row.
                return if (folder == null || folder.type == GalleryFolder.FolderType.FOLDER_TYPE_ALL || folder.type == GalleryFolder.FolderType.FOLDER_TYPE_CAMERA || folder.type == GalleryFolder.FolderType.FOLDER_TYPE_ALBUM || folder.type == GalleryFolder.FolderType.FOLDER_TYPE_OTHER || folder.type == GalleryFolder.FolderType.FOLDER_TYPE_YEAR) {
                    layoutManager.spanCount
                } else {
                    1
                }
            }
        }
        return layoutManager
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Locks on the listener collection itself, so this add cannot interleave with other code
        // that locks the same collection.
        with(DefaultAlbumHub.defaultAlbumListeners) {
            synchronized(this) {
                add(this@LocalMainPage)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the registration in onCreate, so the hub stops holding this fragment once it is
        // destroyed.
        with(DefaultAlbumHub.defaultAlbumListeners) {
            synchronized(this) {
                remove(this@LocalMainPage)
            }
        }
    }

    override fun getBottomBarHeight(): Int {
        // Converts 34dp to pixels for the current screen density.
        return UiResources.dp2px(34f)
    }

    override fun getGallerySource(): GallerySourceType {
        return gallerySource
    }

    override fun shouldAddItemDecoration(): Boolean {
        return visibleWithContainer
    }

    companion object {
        var defaultEnabled = true
    }

}
