/*
 * Loads year tags from the local repository on the IO dispatcher, turns them into a year-sorted
 * label list for the page and makes sure page.year points at a year that exists. If there are no
 * years, it shows the empty state and stops. Otherwise it fetches folders across the first-to-last
 * year range, then either replaces or appends the album adapter's data depending on anchor, and
 * reports the load-more state. Last, it scrolls the year list to the selected year and selects it,
 * so page.year must be settled before those steps read it.
 */
package app.gallery.local

import com.zalrolix.gallerylib.local.fragment.LocalMonthAlbumsPage
import app.gallery.albums.NumberedLabel
import app.gallery.search2.LocalRepository
import app.gallery.util.CalendarTagUtils
import app.gallery.search2.SearchFoldersWithYearsRangeFn
import app.gallery.search2.YearsTagsLoader
import app.gallery5.SearchResponseBody2
import app.gallery5.GalleryFolder
import app.gallery6.GalleryItem
import app.gallery7.FragmentViews
import app.ui.binding.GalleryPagingContentBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LocalMonthAlbumsSearchJob(
    private val page: LocalMonthAlbumsPage,
    private val anchor: Int?,
) {
    suspend operator fun invoke() {
        val repository = LocalRepository.getInstance()
        val data = withContext(Dispatchers.IO) { YearsTagsLoader(repository).loadYearsTags() }
        page.albumList.clear()
        page.albumList.addAll(data.map { NumberedLabel(CalendarTagUtils.getYearFromTimestamp(it.second), it.first) })
        // Sorting ascending makes first the earliest year; for example, 2021 and 2019 become 2019
        // and 2021.
        if (page.albumList.size > 1) {
            page.albumList.sortWith(AlbumYearComparator())
        }
        val years = page.albumList.map { it.number }
        // A value of -1 means no year has been chosen yet. In that case, or when the chosen year
        // has no tags, selection falls back to the earliest year.
        if (years.isNotEmpty() && (page.year == -1 || !years.contains(page.year))) {
            page.year = years.first()
        }
        page.monthAdapter.setList(page.albumList)

        if (page.albumList.isEmpty()) {
            FragmentViews.showEmpty(page, true)
            return
        }
        // Because the list is sorted, firstYear is never greater than lastYear.
        val firstYear = years.first()
        val lastYear = years.last()
        val response: SearchResponseBody2<GalleryItem, Int> = withContext(Dispatchers.IO) {
            SearchFoldersWithYearsRangeFn(firstYear, lastYear, repository, years)()
        }
        FragmentViews.showLoading(page, false)
        (page.viewBinding as? GalleryPagingContentBinding)?.swipeRefreshLayout?.isRefreshing = false
        // A null anchor means a fresh load that replaces the list; any other value appends the
        // next page.
        if (anchor == null) {
            page.albumAdapter.setList(response.data.filterIsInstance<GalleryFolder>())
            // Scrolling happens unless the argument is explicitly false, including when arguments
            // are null.
            if (page.arguments?.getBoolean("scrollToYear", true) != false) {
                page.scrollToYear(page.year)
            }
        } else {
            page.albumAdapter.addData(response.data.filterIsInstance<GalleryFolder>())
        }
        if (response.error != null) {
            page.loadMoreFail()
        } else {
            // A non-null token is kept in lastLoadItem for the next page request, while a null
            // token ends paging.
            response.nextPageToken?.let {
                page.lastLoadItem = it
                page.loadMoreComplete(response.data.filterIsInstance<GalleryFolder>())
            } ?: page.loadMoreEnd(response.data.filterIsInstance<GalleryFolder>())
        }

        // indexOfFirst returns -1 when the year is missing, which skips the scroll.
        val position = page.monthAdapter.data.indexOfFirst { it.number == page.year }
        if (position >= 0) {
            page.albumRecyclerView.scrollToPosition(position)
        }

        page.selectYear(page.year, false)
    }

    /**
     * Orders labels by number in ascending order.
     */
    class AlbumYearComparator : Comparator<NumberedLabel> {
        override fun compare(a: NumberedLabel, b: NumberedLabel): Int {
            return a.number.compareTo(b.number)
        }
    }
}
