package app.gallery.local

import com.zalrolix.gallerylib.local.fragment.LocalMonthPhotosPage
import app.gallery.albums.MonthItem
import app.gallery.search2.LocalRepository
import app.gallery.util.CalendarTagUtils
import app.gallery.model.SearchResponse
import app.gallery6.GalleryItem
import app.gallery.view.showEmpty
import app.gallery.view.showLoading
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
        val data = withContext(Dispatchers.IO) { repository.fetchMonthTags(year) }
        page.items.clear()
        page.items.addAll(data.map { MonthItem(CalendarTagUtils.getYearFromTimestamp(it.second), CalendarTagUtils.getMonthFromTimestamp(it.second), it.first) })
        // Months are not sorted here; first and last follow the order fetchMonthTags returns.
        val months = page.items.map { it.column }
        // -1 means no month chosen; a month missing from this year falls back to the first listed.
        if (months.isNotEmpty() && (page.month == -1 || !months.contains(page.month))) {
            page.month = months.first()
        }
        page.adapter.setItems(page.items)

        if (page.items.isEmpty()) {
            page.showEmpty(true)
            return
        }
        val selectedYear = page.year
        val firstMonth = months.first()
        val lastMonth = months.last()
        val response: SearchResponse<GalleryItem, Int> = withContext(Dispatchers.IO) {
            repository.loadMonthRange(months, firstMonth, lastMonth, selectedYear)
        }

        // UI work runs in a separate coroutine on the page's lifecycle scope, so invoke returns
        // before it finishes and the work is dropped if that scope is cancelled.
        page.lifecycleScope.launch {
            val body = page.processResponse(anchor, response)
            page.showLoading(false)
            page.viewBinding?.swipeRefreshLayout?.isRefreshing = false
            page.photoAdapter.finishLoading()
            if (anchor == null) {
                page.photoAdapter.setItems(body.data)
                if (page.arguments?.getBoolean("scrollToMonth", true) != false) {
                    page.scrollToMonth(page.month)
                }
            } else {
                page.photoAdapter.addItems(body.data)
            }
            if (body.error != null) {
                page.loadMoreFail()
            } else {
                // Logged only on success; the count covers every image item in the adapter,
                // including earlier pages.
                page.year.toString().let { name ->
                    val num = page.photoAdapter.items.count { it.isImageType() }
                    val s = app.event.AlbumEvent(name, num, "Local Photo")
                    AnalyticsHolder.listener?.onEvent(s)
                }
                body.nextPageToken?.let {
                    page.lastLoadItem = it
                    page.loadMoreComplete(body.data)
                } ?: page.loadMoreEnd(body.data)
            }
            val position = page.adapter.items.indexOfFirst { it.row == page.year && it.column == page.month }
            if (position >= 0) {
                page.albumRecyclerView.scrollToPosition(position)
            }
            page.onMonthSelected(page.month, false)
        }
    }
}
