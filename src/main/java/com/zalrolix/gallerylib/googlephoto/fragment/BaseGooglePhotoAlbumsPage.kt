/*
 * An abstract grid of Google Photos albums. Subclasses supply the list through loadAlbums, and
 * loadData launches searchAlbums with this page in the view lifecycle scope. In the grid, section
 * title rows take the full width. A tap is routed by album type to a secondary page of the parent
 * GooglePhotoFragment. Between onStart and onStop the page is registered with ItemBus, and
 * urlExpired swaps in a refreshed Album without using a stale position.
 */
package com.zalrolix.gallerylib.googlephoto.fragment

import app.gallery.albums2.AlbumTitleSpanResolver
import app.analytics2.AmplitudeTracker
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalrolix.fpuk.R
import com.zalrolix.gallerylib.fragment.BaseGalleryContentPagingFragment
import com.zalrolix.gallerylib.googlephoto.bean.Album
import com.zalrolix.gallerylib.googlephoto.bean.AlbumType
import app.events.ItemBus
import app.activity.tracker.GalleryManager
import app.gallery6.GalleryItem
import app.gallery6.GallerySourceType
import app.gallery6.PageType
import app.gallery6.SelectionStatus
import app.gallery6.GallerySourceUtils
import app.gallery.getAlbumTitle
import app.gallery.getNewAlbumOnUrlExpired
import kotlinx.coroutines.launch
import app.gallery.albums.NumberedLabel
import app.gallery7.FragmentViews
import app.gallery.util.CalendarTagUtils
import googlephoto.search.searchAlbums
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

abstract class BaseGooglePhotoAlbumsPage : BaseGalleryContentPagingFragment<GalleryItem, Any, Any>(), ItemBus.ItemListener {

    private val source = GallerySourceType.GALLERY_SOURCE_GOOGLE_PHOTOS
    /**
     * Always true, so shouldAddItemDecoration always asks the base class for item decoration.
     */
    private val pagingEnabled = true

    val adapter = AlbumTitleSpanResolver()


    /**
     * Each subclass decides which albums fill the page, and it can suspend while fetching them.
     */
    abstract suspend fun loadAlbums(): List<Album>


    override fun getGallerySource() = source
    override fun shouldAddItemDecoration() = pagingEnabled
    /**
     * Exposes the same adapter instance to the base class, so both work on one list.
     */
    override val adapter2: BaseQuickAdapter<GalleryItem, BaseViewHolder>
        get() = adapter
    override fun getPageType() = PageType.PAGE_SECONDARY
    override fun getSelectAllStatus() = SelectionStatus.STAUS_NONE


    /**
     * A non-null argument that is not a String throws ClassCastException. All albums come from a
     * single loadAlbums call, and the token is only passed on to searchAlbums.
     */
    override fun loadData(data: Any?) {
        val pageToken = data as String?
        FragmentViews.showLoading(this, true)
        // A null token means a fresh load, so old rows are dropped first. With a token, the
        // existing rows stay and the new results follow them.
        if (pageToken == null) adapter.setList(null)
        // viewLifecycleOwner throws if the view does not exist, so loadData must only run while
        // the view is alive.
        val owner = viewLifecycleOwner
        // This runs in the view's lifecycle scope, so it is cancelled when the view is destroyed
        // and searchAlbums never reaches a dead view.
        owner.lifecycleScope.launch {
            searchAlbums(this@BaseGooglePhotoAlbumsPage, pageToken)
        }
    }

    override fun getLayoutManager2(): RecyclerView.LayoutManager {
        val context = requireContext()
        // The column count comes from the g_album_column_count integer resource, read through
        // GalleryManager.context.
        val numColumns = GalleryManager.context.resources.getInteger(R.integer.g_album_column_count)
        val layoutManager = GridLayoutManager(context, numColumns)
        layoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Every adapter item must be an Album, or this cast throws ClassCastException.
                val album = adapter.getItem(position) as Album
                return when (album.type) {
                    // A title row spans the whole grid, for example 3 of 3 columns, so the albums
                    // after it start on a new row. Every other album takes one column.
                    AlbumType.ALBUM_TYPE_YEARS_TITLE,
                    AlbumType.ALBUM_TYPE_ALBUMS_TITLE,
                    AlbumType.ALBUM_TYPE_SHARED_ALBUMS_TITLE,
                    AlbumType.ALBUM_TYPE_CATEGORIES_TITLE -> layoutManager.spanCount
                    else -> 1
                }
            }
        })
        return layoutManager
    }

    override fun onItemSelected(item: GalleryItem, position: Int) {
        val album = item as Album
        // The tap is ignored when the parent is not a GooglePhotoFragment or the album has no id,
        // even for year and category rows that never use the id.
        val curPage = parentFragment as? GooglePhotoFragment ?: return
        val id = album.id ?: return
        val albumTitle = album.getAlbumTitle()
        when (album.type) {
            // The page key is the prefix plus the id, for example "myAlbums:abc". The title
            // travels under "albumName", the argument that GooglePhotoAlbumPhotosPage reads.
            AlbumType.ALBUM_TYPE_ALBUM ->
                curPage.showSecondaryPage("myAlbums:$id", bundleOf("albumName" to albumTitle))
            AlbumType.ALBUM_TYPE_SHARED_ALBUM ->
                curPage.showSecondaryPage("sharedAlbums:$id", bundleOf("albumName" to albumTitle))
            AlbumType.ALBUM_TYPE_YEAR -> {
                // A tag with no year makes the tap do nothing.
                val year = CalendarTagUtils.getYearFromTag(album.tag) ?: return
                // Collects every loaded year row in adapter order and skips tags without a year.
                val years = adapter.data.filterIsInstance<Album>().filter { it.type == AlbumType.ALBUM_TYPE_YEAR }
                    .map { CalendarTagUtils.getYearFromTag(it.tag) }
                    .map { it?.let { NumberedLabel(it, it.toString()) } }
                    .filterNotNull()
                AmplitudeTracker.trackYearTapped(year, GallerySourceUtils.eventPropertyValue(GallerySourceType.GALLERY_SOURCE_GOOGLE_PHOTOS))
                // Each year is passed as a "number-tag" string, so 2020 becomes "2020-2020".
                curPage.showSecondaryPage("year:$year", bundleOf("yearsTag" to years.map { "${it.number}-${it.tag}" }.toTypedArray()))
            }
            AlbumType.ALBUM_TYPE_CATEGORIES -> {
                // A tag with no content category makes the tap do nothing.
                val category = CalendarTagUtils.getContentCategory(album.tag) ?: return
                curPage.showSecondaryPage("category:${category.name}")
            }
            else -> null
        }
    }

    override fun urlExpired(g: GalleryItem) {
        if (g is Album) {
            viewLifecycleOwner.lifecycleScope.launch {
                val position = adapter.getItemPosition(g)
                // Items that are no longer in the list are not refreshed.
                if (position < 0) return@launch
                val newItem = g.getNewAlbumOnUrlExpired() ?: return@launch
                // The position is looked up again after the suspend call because the list may have
                // changed meanwhile, for example by a fresh load. The item is replaced only if it
                // is still present.
                val currentPosition = adapter.getItemPosition(g)
                if (currentPosition >= 0) adapter.setData(currentPosition, newItem)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Registration is paired with removal in onStop, so the page is not registered while
        // stopped.
        ItemBus.addListener(this)
    }

    override fun onStop() {
        super.onStop()
        ItemBus.removeListener(this)
    }
}
