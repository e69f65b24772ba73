/*
 * Shows local month folders grouped by year, in a grid below a horizontal bar of year tags placed
 * in the header view. loadData clears the grid and runs LocalMonthAlbumsSearchJob in the view
 * lifecycle scope. The tag bar and the grid stay in step both ways: tapping a tag highlights it
 * and scrolls the grid to that year. When a scroll comes to rest, the tag for the year of the
 * first fully visible item is highlighted. init attaches monthAdapter to albumRecyclerView, which
 * setupExtraViews creates, so setupExtraViews must run first. Between onStart and onStop the page
 * listens to ScrollOffsetBus to toggle the header's bottom line.
 */
package com.zalrolix.gallerylib.local.fragment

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
import app.album.YearGroupType
import app.gallery.albums.AlbumTagAdapter
import app.gallery.albums.NumberedLabel
import app.analytics2.AmplitudeTracker
import app.activity.tracker.GalleryManager
import app.events.ScrollOffsetBus
import app.events.ScrollOffsetBus.ScrollOffsetListener
import app.gallery6.GallerySourceType
import app.gallery6.GallerySourceUtils
import app.gallery6.PageType
import app.gallery6.SelectionStatus
import app.gallery.local.LocalMonthAlbumsSearchJob
import app.gallery5.GalleryFolder
import app.gallery7.FragmentViews
import app.gallery.util.CalendarTagUtils
import java.util.Calendar
import kotlinx.coroutines.launch

class LocalMonthAlbumsPage : BaseGalleryContentPagingFragment<GalleryFolder, Any, Any>(), ScrollOffsetListener {

    // 顶部的年列表
    lateinit var albumRecyclerView: RecyclerView

    /**
     * Starts as the current calendar year; onCreate replaces it with the "year" argument when one
     * is given.
     */
    var year: Int = Calendar.getInstance().get(Calendar.YEAR)

    val albumList = java.util.ArrayList<NumberedLabel>()
    val monthAdapter: AlbumTagAdapter<NumberedLabel> = AlbumTagAdapter()

    private val gallerySource: GallerySourceType = GallerySourceType.GALLERY_SOURCE_LOCAL
    private val visibleWithContainer: Boolean = true

    val albumAdapter: YearGroupType = YearGroupType()

    override fun onItemSelected(item: GalleryFolder, position: Int) {
        // A month folder opens "month:year/month" only if both parts parse from its tag and the
        // parent is a LocalPhotoFragment.
        val fragment = parentFragment as? LocalPhotoFragment
        if (fragment != null) {
            CalendarTagUtils.getYearFromTag(item.tag)?.let { year ->
                CalendarTagUtils.getMonthFromTag(item.tag)?.let { month ->
                   fragment.showSecondaryPage("month:${year}/${month}")
                }
            }
        }
    }

    override fun getPageType(): PageType {
        return PageType.PAGE_SECONDARY
    }

    override fun loadData(page: Any?) {
        val pageIndex = page as Int?
        if (pageIndex == null) {
            FragmentViews.showLoading(this, true)
        }
        albumAdapter.setList(null)
        // The view lifecycle scope cancels the job when the view is destroyed, even if the
        // fragment itself stays alive.
        viewLifecycleOwner.lifecycleScope.launch {
            LocalMonthAlbumsSearchJob(this@LocalMonthAlbumsPage, pageIndex)()
        }
    }

    override fun getSelectAllStatus(): SelectionStatus {
        return SelectionStatus.STAUS_NONE
    }

    fun selectYear(year: Int, scrollTo: Boolean) {
        // The highlight always changes; scrolling and tracking happen only when scrollTo is true,
        // as for tag taps from init.
        monthAdapter.selectedTag = NumberedLabel(year)
        monthAdapter.notifyDataSetChanged()
        if (scrollTo) {
            scrollToYear(year)
        }
        if (scrollTo) {
            AmplitudeTracker.trackYearTapped(
                year, GallerySourceUtils.eventPropertyValue(
                    GallerySourceType.GALLERY_SOURCE_LOCAL
                )
            )
        }
    }

    fun scrollToYear(year: Int) {
        // Finds the first grid item whose tag holds the requested year; if none matches, the
        // result is -1 and no scroll happens.
        val yearPosition = albumAdapter.data.indexOfFirst { it -> CalendarTagUtils.getYearFromTag(it.tag) == year }
        if (yearPosition >= 0) {
            val layoutManager = recyclerView.layoutManager as? GridLayoutManager ?: return
            // Puts that year's first item one pixel below the top of the grid.
            layoutManager.scrollToPositionWithOffset(yearPosition, 1)
        }
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // 动画结束时才更新年份
                val layoutManager = recyclerView.layoutManager as? GridLayoutManager
                val position = layoutManager?.findFirstCompletelyVisibleItemPosition()
                // The range check skips -1, which is returned when no item is fully visible, and
                // any position beyond the current data.
                if (position != null && position >= 0 && position < albumAdapter.data.size) {
                    val year = CalendarTagUtils.getYearFromTag(albumAdapter.data[position].tag)
                    if (year != null) {
                        // Sets the tag directly instead of calling selectYear, so a scroll-driven
                        // update neither scrolls the grid again nor records a tap.
                        monthAdapter.selectedTag = NumberedLabel(year)
                        monthAdapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    override val adapter2: BaseQuickAdapter<GalleryFolder, BaseViewHolder>
        get() = albumAdapter

    override fun init() {
        super.init()

        monthAdapter.addChildClickViewIds(R.id.tv_tag)
        // Each tag's number is a year, so a tap selects that year and scrolls to it.
        monthAdapter.setOnItemChildClickListener { _, _, position ->
            selectYear(monthAdapter.getItem(position).number, true)
        }
        albumRecyclerView.adapter = monthAdapter
        albumAdapter.addChildClickViewIds(R.id.tv_view_all)
        // View all on a year group opens the whole-year page, for example "month:2023/-1"; items
        // whose tag has no year are ignored.
        albumAdapter.setOnItemChildClickListener { _, _, position ->
            val year = CalendarTagUtils.getYearFromTag(albumAdapter.getItem(position).tag)
                ?: return@setOnItemChildClickListener
            (parentFragment as? LocalPhotoFragment)?.showSecondaryPage("month:${year}/-1", null)
        }
        // Removed again in onDestroyView, because each new view gets its own listener
        // registration.
        recyclerView.addOnScrollListener(scrollListener)
    }

    override fun getTopInset(): Int {
        // This height is also used for the year bar added in setupExtraViews.
        return resources.getDimensionPixelSize(R.dimen.g_album_tab_bar_height)
    }

    override fun getLayoutManager2(): RecyclerView.LayoutManager {
        val layoutManager = GridLayoutManager(
            requireContext(), GalleryManager.context.resources.getInteger(R.integer.g_album_column_count))
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Year group headers fill the whole row; every other item takes a single column.
                return if (albumAdapter.getItem(position).type == GalleryFolder.FolderType.FOLDER_TYPE_YEAR_GROUP) {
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
        // If arguments exist but hold no "year", the current-year default is kept.
        arguments?.getInt("year", year)?.let { year = it }
    }

    override fun onDestroyView() {
        recyclerView.removeOnScrollListener(scrollListener)
        super.onDestroyView()
    }

    override fun onScrollOffsetChanged(scrollOffset: Int) {
        // The line appears once the offset passes 10 pixels: 11 shows it, 10 hides it.
        blurView.showBottomLine = scrollOffset > 10
    }

    override fun onStart() {
        super.onStart()
        // The listener is held only while the page is started, and onStop removes it.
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
        headerView.visibility = View.VISIBLE
        // A new year bar is created each time the views are set up, scrolls horizontally, fills
        // the header width and is as tall as getTopInset.
        albumRecyclerView = RecyclerView(requireContext())
        albumRecyclerView.layoutManager = LinearLayoutManager(
            requireContext(), LinearLayoutManager.HORIZONTAL, false)
        headerView.addView(albumRecyclerView, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, getTopInset()))
    }

    override fun shouldAddItemDecoration(): Boolean {
        return visibleWithContainer
    }

    override fun isMonthAlbumsChild(): Boolean {
        return true
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
