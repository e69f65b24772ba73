/*
 * Shows one year's Google Photos albums in a grid and opens a month's secondary page when an album
 * is tapped. Loading goes through loadData, which shows a spinner and passes this page and the tab
 * position to MonthAlbumsSearchCoroutine on the view lifecycle scope. While the page is started it
 * listens on ItemBus, and on an expired-URL notice it replaces that album in place. The "year" and
 * "years" arguments are filled in by GooglePhotoMonthAlbumsPage when it creates this page.
 */
package com.zalrolix.gallerylib.googlephoto.fragment

import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.events.ItemBus
import app.gallery.albums.MonthItem
import app.gallery.albums2.AlbumTitleSpanResolver
import app.gallery.getNewAlbumOnUrlExpired
import app.gallery.util.CalendarTagUtils
import app.gallery6.GalleryItem
import app.gallery6.GallerySourceType
import app.gallery6.PageType
import app.gallery7.DateRangeUtils
import app.gallery7.FragmentViews
import googlephoto.search.MonthAlbumsSearchCoroutine
import app.activity.tracker.GalleryManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalrolix.fpuk.R
import com.zalrolix.gallerylib.fragment.BaseGalleryContentPagingFragment
import com.zalrolix.gallerylib.googlephoto.bean.Album
import com.zalrolix.gallerylib.googlephoto.bean.AlbumType
import kotlinx.coroutines.launch

class GooglePhotoMonthAlbumsChildPage: BaseGalleryContentPagingFragment<GalleryItem, Any, Any>(), ItemBus.ItemListener {

    private val source = GallerySourceType.GALLERY_SOURCE_GOOGLE_PHOTOS

    val adapter = AlbumTitleSpanResolver()

    private val addItemDecoration = true

    /**
     * Throws only when there is no arguments bundle; if the bundle lacks "year", Bundle.getInt
     * yields 0.
     */
    fun requireYear(): Int {
        val arguments = arguments ?: throw IllegalArgumentException("The year argument is required")
        return arguments.getInt("year")
    }

    /**
     * Throws when the bundle is absent or holds no "years" int array.
     */
    fun requireYears(): List<Int> {
        return arguments?.getIntArray("years")?.toList()
            ?: throw IllegalArgumentException("The years argument is required")
    }

    override fun getLayoutManager2(): RecyclerView.LayoutManager {
        val context = requireContext()
        // The column count is read from the GalleryManager context's resources, while the grid
        // itself is built on this fragment's context.
        val columnCount = GalleryManager.context.resources.getInteger(R.integer.g_album_column_count)
        return GridLayoutManager(context, columnCount)
    }

    override val adapter2: BaseQuickAdapter<GalleryItem, BaseViewHolder>
        get() = adapter
    override fun getPageType(): PageType {
        return PageType.PAGE_SECONDARY
    }

    override fun shouldAddItemDecoration(): Boolean {
        return addItemDecoration
    }

    override fun getTopInset(): Int {
        return resources.getDimensionPixelSize(R.dimen.g_album_tab_bar_height)
    }

    override fun getGallerySource(): GallerySourceType {
        return source
    }

    override fun onStart() {
        super.onStart()
        // Registration is paired with removal in onStop, so urlExpired only fires while the page
        // is started.
        ItemBus.addListener(this)
    }

    override fun onStop() {
        super.onStop()
        ItemBus.removeListener(this)
    }

    override fun urlExpired(item: GalleryItem) {
        if (item !is Album) {
            return
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // The album must still be in the list before its refresh is requested.
            val pos = adapter.getItemPosition(item)
            if (pos < 0) {
                return@launch
            }
            val album = item.getNewAlbumOnUrlExpired() ?: return@launch
            // The position is looked up again after the refresh, so the write goes to wherever the
            // album sits now, or is skipped if the album is gone.
            val currentPos = adapter.getItemPosition(item)
            if (currentPos < 0) {
                return@launch
            }
            adapter.setData(currentPos, album)
        }
    }

    override fun loadData(data: Any?) {
        // The cast throws ClassCastException for anything other than an Int or null; a null
        // position also clears the grid before the search starts.
        val tabPosition = data as Int?
        FragmentViews.showLoading(this, true)

        if (tabPosition == null) adapter.setList(null)
        viewLifecycleOwner.lifecycleScope.launch {
            MonthAlbumsSearchCoroutine(this@GooglePhotoMonthAlbumsChildPage, tabPosition).run()
        }
    }

    override fun onItemSelected(item: GalleryItem, position: Int) {
        // A non-Album item makes this cast throw.
        val album = item as Album
        // Returns without navigating unless the grandparent fragment is a GooglePhotoFragment, and
        // also when the tag yields no year or month.
        val page = parentFragment?.parentFragment as? GooglePhotoFragment ?: return
        val year = CalendarTagUtils.getYearFromTag(album.tag) ?: return
        val month = CalendarTagUtils.getMonthFromTag(album.tag) ?: return
        // Only month-type albums feed the labels, and mapNotNull drops any album whose tag lacks a
        // year or month.
        val albums = adapter.data.filterIsInstance<Album>().filter { it.type == AlbumType.ALBUM_TYPE_MONTH }
        // Each label is "year/month-monthName" for every month album in the list
        val labels = albums.mapNotNull {
            // These shadow the tapped album's year and month inside the lambda.
            val year = CalendarTagUtils.getYearFromTag(it.tag)
            val month = CalendarTagUtils.getMonthFromTag(it.tag)
            if (year != null && month != null)
                MonthItem(year, month, DateRangeUtils.monthToString(month))
            else null
        }.map {
            "${it.row}/${it.column}-${it.displayName}"
        }.toTypedArray()
        // For a tapped album tagged with year 2021 and month 3, the page key is "month:2021-3",
        // and the bundle carries every month label under "monthsTag".
        page.showSecondaryPage("month:$year-$month", bundleOf("monthsTag" to labels))
    }
}
