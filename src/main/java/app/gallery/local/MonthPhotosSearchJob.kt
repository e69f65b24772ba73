/*
 * Loads month tags for the page's current year on the IO dispatcher, builds month items and makes
 * sure page.month names an existing month. It then fetches photos across the first-to-last month
 * range. The response is processed in a new lifecycleScope coroutine, which replaces or appends
 * photo adapter data, reports load-more state, sends an AlbumEvent on success, and finally scrolls
 * to and selects the month. The month list is not sorted here, so the range bounds follow the
 * order fetchMonthsTags returns.
 */
package app.gallery.local

import com.zalrolix.gallerylib.local.fragment.LocalMonthPhotosPage
import app.gallery.albums.MonthItem
import app.gallery.search2.LocalRepository
import app.gallery.util.CalendarTagUtils
import app.gallery.search2.LoadMonthRangeLambda
import app.gallery.search2.MonthsTagsFetch
import app.gallery5.SearchResponseBody2
import app.gallery6.GalleryItem
import app.gallery7.FragmentViews
import app.ui.binding.GalleryPagingContentBinding
import app.event.AlbumEvent
import androidx.lifecycle.lifecycleScope
import com.viewpagerindicator.AnalyticsHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MonthPhotosSearchJob(
    private val page: LocalMonthPhotosPage,
    private val anchor: Int?,
) {
    suspend operator fun invoke() {
        val repository = LocalRepository.getInstance()
        val year = page.year
        val data = withContext(Dispatchers.IO) { with(MonthsTagsFetch(repository, year)) { fetchMonthsTags() } }
        page.items.clear()
        page.items.addAll(data.map { MonthItem(CalendarTagUtils.getYearFromTimestamp(it.second), CalendarTagUtils.getMonthFromTimestamp(it.second), it.first) })
        // column holds the month taken from each tag's timestamp; a month of -1 means none is
        // selected.
        val months = page.items.map { it.column }
        if (months.isNotEmpty() && (page.month == -1 || !months.contains(page.month))) {
            page.month = months.first()
        }
        page.adapter.setList(page.items)

        if (page.items.isEmpty()) {
            FragmentViews.showEmpty(page, true)
            return
        }
        val selectedYear = page.year
        val firstMonth = months.first()
        val lastMonth = months.last()
        val response: SearchResponseBody2<GalleryItem, Int> = withContext(Dispatchers.IO) {
            LoadMonthRangeLambda(months, firstMonth, lastMonth, repository, selectedYear)()
        }

        // Because of launch, invoke returns before the photo list is updated.
        page.lifecycleScope.launch {
            val body = page.processResponse(anchor, response)
            FragmentViews.showLoading(page, false)
            (page.viewBinding as? GalleryPagingContentBinding)?.swipeRefreshLayout?.isRefreshing = false
            if (anchor == null) {
                page.photoAdapter.setList(body.data)
                if (page.arguments?.getBoolean("scrollToMonth", true) != false) {
                    page.scrollToMonth(page.month)
                }
            } else {
                page.photoAdapter.addData(body.data)
            }
            if (body.error != null) {
                page.loadMoreFail()
            } else {
                // The event uses the year as its name and counts image items across all adapter
                // data, including earlier appended pages.
                page.year.toString().let { name ->
                    val num = page.photoAdapter.data.count { it.isImageType() }
                    val s = app.event.AlbumEvent(name, num, "Local Photo")
                    AnalyticsHolder.listener?.onEvent(s)
                }
                body.nextPageToken?.let {
                    page.lastLoadItem = it
                    page.loadMoreComplete(body.data)
                } ?: page.loadMoreEnd(body.data)
            }
            // Matching both row (year) and column (month) finds the exact month cell.
            val position = page.adapter.data.indexOfFirst { it.row == page.year && it.column == page.month }
            if (position >= 0) {
                page.albumRecyclerView.scrollToPosition(position)
            }
            page.onMonthSelected(page.month, false)
        }
    }
}
