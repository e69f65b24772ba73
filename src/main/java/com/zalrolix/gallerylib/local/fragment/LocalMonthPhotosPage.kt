/*
 * Shows local photos as a grid grouped by month, with a horizontal strip of month tags in the
 * header. The grid and the strip stay in step both ways: when a scroll settles, the tag of the
 * first fully visible item selects the matching month tag, and tapping a month tag scrolls the
 * grid to that month. The year and month start at the current date unless the fragment arguments
 * give them. loadData runs a MonthPhotosSearchJob for each page, and processResponse recomputes
 * the select-all state of month groups as pages arrive.
 */
package com.zalrolix.gallerylib.local.fragment

import app.gallery.albums.AlbumTagAdapter
import app.gallery.albums.MonthItem
import app.album.AlbumItemTypeResolver
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalrolix.fpuk.R
import com.zalrolix.gallerylib.fragment.BaseGalleryContentPagingFragment
import app.activity.tracker.GalleryManager
import app.events.ScrollOffsetBus
import app.gallery6.GalleryItem
import app.gallery6.GallerySourceType
import app.gallery6.PageType
import app.gallery6.SimpleGalleryItem
import java.util.Calendar
import kotlinx.coroutines.launch
import app.gallery5.SearchResponseBody2
import app.gallery.local.MonthPhotosSearchJob
import app.gallery.adapter2.PhotosCountItem
import app.gallery7.DateRangeUtils
import app.gallery7.FragmentViews
import app.gallery.util.CalendarTagUtils

class LocalMonthPhotosPage : BaseGalleryContentPagingFragment<GalleryItem, Any, Any>(),
    ScrollOffsetBus.ScrollOffsetListener {

    companion object {
        const val FIRST_INDEX = 0
    }

    lateinit var albumRecyclerView: RecyclerView

    /**
     * Defaults to the current year; onCreate replaces it when the arguments carry "year".
     */
    var year = Calendar.getInstance()[Calendar.YEAR]

    /**
     * Calendar.MONTH is zero-based, so January is 0; onCreate replaces it when the arguments carry
     * "month".
     */
    var month = Calendar.getInstance()[Calendar.MONTH]

    val items = ArrayList<MonthItem>()

    val adapter = AlbumTagAdapter<MonthItem>()

    /**
     * Runs only when scrolling stops, so the header strip is redrawn once per settle rather than
     * on every frame.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                val layoutManager = recyclerView.layoutManager as? GridLayoutManager
                val firstPosition = layoutManager?.findFirstCompletelyVisibleItemPosition()
                // findFirstCompletelyVisibleItemPosition returns NO_POSITION (-1) when no item is
                // fully visible, and this check skips that case.
                if (firstPosition != null && firstPosition >= FIRST_INDEX) {
                    val item = photoAdapter.data[firstPosition]
                    val year = CalendarTagUtils.getYearFromTag(item.tag)
                    val month = CalendarTagUtils.getMonthFromTag(item.tag)
                    if (year != null && month != null) {
                        adapter.selectedTag = MonthItem(year, month)
                        adapter.notifyDataSetChanged()
                    }
                }

            }
        }

    }

    private val gallerySource = GallerySourceType.GALLERY_SOURCE_LOCAL

    /**
     * Feeds the photo grid; the base class reaches it through adapter2.
     */
    val photoAdapter = AlbumItemTypeResolver()

    override val adapter2: BaseQuickAdapter<GalleryItem, BaseViewHolder>
        get() = photoAdapter

    /**
     * Builds a label such as the month name followed by the year from the item's tag. If the tag
     * yields no year or no month, or the bean is null, it returns an empty string.
     */
    override fun getAlbumName(bean: GalleryItem?): String {
        val year = CalendarTagUtils.getYearFromTag(bean?.tag)
        if (year != null) {
            val month = CalendarTagUtils.getMonthFromTag(bean?.tag)
            if (month != null) {
                return "${DateRangeUtils.monthToString(month)} $year"
            }
        }
        return ""
    }

    /**
     * Reads the column count from resources. A SimpleGalleryItem spans the whole row, so with 4
     * columns it takes all 4 cells and every other item takes 1.
     */
    override fun getLayoutManager2(): RecyclerView.LayoutManager {
        val context = requireContext()
        val spanCount = GalleryManager.context.resources.getInteger(R.integer.g_photo_column_count)
        val layoutManager = GridLayoutManager(context, spanCount)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return when (photoAdapter.getItem(position)) {
                    is SimpleGalleryItem -> layoutManager.spanCount
                    else -> 1
                }
            }
        }
        return layoutManager
    }

    override fun getPageType(): PageType {
        return PageType.PAGE_SECONDARY
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When arguments are present they override the current-date defaults; a key missing from
        // them keeps its default.
        arguments?.getInt("year", year)?.let {
            year = it
        }
        arguments?.getInt("month", month)?.let {
            month = it
        }

    }

    /**
     * Taps on month group rows and count rows do nothing here; every other item goes to the base
     * handling.
     */
    override fun onItemSelected(item: GalleryItem, position: Int) {
        when (item) {
            is SimpleGalleryItem, is PhotosCountItem -> {}
            else -> super.onItemSelected(item, position)

        }
    }

    override fun onDestroyView() {
        // Detaches the listener that init attached before the base class tears the view down.
        recyclerView.removeOnScrollListener(scrollListener)
        super.onDestroyView()
    }

    override fun onScrollOffsetChanged(offset: Int) {
        // Shows the header's bottom line once the offset passes 10, so 11 shows it and 10 hides
        // it.
        blurView.showBottomLine = offset > 10
    }

    override fun onStart() {
        super.onStart()
        // Listens to the bus only while started; onStop removes the listener again.
        ScrollOffsetBus.addScrollOffsetListener(this)
    }

    override fun onStop() {
        super.onStop()
        ScrollOffsetBus.removeScrollOffsetListener(this)
    }

    override fun getGallerySource(): GallerySourceType {
        return gallerySource
    }

    override fun setupExtraViews() {
        // Creates the month strip at the full tab bar height. albumRecyclerView is lateinit and
        // init() assigns its adapter, so this must run first.
        headerView.visibility = View.VISIBLE
        albumRecyclerView = RecyclerView(requireContext())
        albumRecyclerView.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getTopInset())
        headerView.addView(albumRecyclerView, lp)
    }

    override fun init() {
        super.init()
        // Select-all taps inside the grid go to onSelectAllClick. Tapping a month tag selects that
        // month and scrolls the grid to it.
        photoAdapter.addChildClickViewIds(R.id.tv_select_all)
        photoAdapter.setOnItemChildClickListener { _, _, position ->
            onSelectAllClick(position)
        }
        adapter.addChildClickViewIds(R.id.tv_tag)
        adapter.setOnItemChildClickListener { _, _, position ->
            onMonthSelected(adapter.getItem(position).month, true)
        }

        albumRecyclerView.adapter = adapter
        recyclerView.addOnScrollListener(scrollListener)
    }

    override fun getTopInset(): Int {
        return resources.getDimensionPixelSize(R.dimen.g_album_tab_bar_height)
    }

    override fun loadData(param: Any?) {
        // A null page means a first load, so the loading indicator shows only then. The grid is
        // cleared on every call. The job runs in the view lifecycle scope, so it is cancelled with
        // the view.
        val boxed = param as? Int
        if (boxed == null) {
            FragmentViews.showLoading(this, true)
        }
        photoAdapter.setList(null)
        viewLifecycleOwner.lifecycleScope.launch {
            MonthPhotosSearchJob(this@LocalMonthPhotosPage, boxed)()
        }
    }

    fun onMonthSelected(month: Int, scroll: Boolean) {
        // Pairs the stored year with the given month; scroll decides whether the grid jumps as
        // well.
        adapter.selectedTag = MonthItem(year, month)
        adapter.notifyDataSetChanged()
        if (scroll) {
            scrollToMonth(month)
        }
    }

    /**
     * Recomputes select-all state for each group header. Take page 2 bringing more March photos:
     * when page is not null, a March header already shown is rebuilt against the old and new items
     * together, and headers in this page are rebuilt against this page's items only.
     */
    suspend fun processResponse(page: Int?, response: SearchResponseBody2<GalleryItem, Int>): SearchResponseBody2<GalleryItem, Int> {
        val newItems = response.data
        if (page != null) {
            // Month groups already shown may receive more photos from this page; refresh their select-all state
            val allItems = photoAdapter.data + newItems
            val months = newItems.map { CalendarTagUtils.getMonthFromTag(it.tag) }.toSet()
            photoAdapter.data.forEachIndexed { index, item ->
                if (item is SimpleGalleryItem && months.contains(CalendarTagUtils.getMonthFromTag(item.tag))) {
                    photoAdapter.setData(index, awaitUpdateSelectAllItemData(allItems, item))
                }
            }
        }
        val updated = newItems.map {
            if (it is SimpleGalleryItem) awaitUpdateSelectAllItemData(newItems, it) else it
        }
        // Returns a copy so the caller receives the updated headers without changing the original
        // response.
        return response.copy(data = updated.toMutableList())
    }


    /**
     * Jumps to the first item whose tag month equals month and places it 1 pixel below the top. It
     * does nothing when no item matches or the layout manager is not a grid.
     */
    fun scrollToMonth(month: Int) {
        val index = photoAdapter.data.indexOfFirst {
            CalendarTagUtils.getMonthFromTag(it.tag) == month
        }
        if (index >= 0) {
            val layoutManager = recyclerView.layoutManager as? GridLayoutManager ?: return
            layoutManager.scrollToPositionWithOffset(index, 1)
        }
    }

    override fun isMonthAlbumsChild(): Boolean {
        return true
    }

    /**
     * A bean belongs to a group when the year and the month read from both tags are equal.
     */
    override fun isBeanInGroup(group: SimpleGalleryItem, bean: GalleryItem): Boolean {
        return CalendarTagUtils.getYearFromTag(group.tag) == CalendarTagUtils.getYearFromTag(bean.tag)
                && CalendarTagUtils.getMonthFromTag(group.tag) == CalendarTagUtils.getMonthFromTag(bean.tag)
    }
}
