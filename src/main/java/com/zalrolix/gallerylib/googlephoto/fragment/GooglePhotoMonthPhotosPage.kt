/*
 * Hosts one tab per month of a year of Google Photos, and each tab opens a
 * GooglePhotoMonthPhotosChildPage with that year and month. Tabs come from the "monthsTag"
 * argument when it is present, otherwise from GoogleRepository for the host year. Either way they
 * are sorted by month column. onCreate overrides the current-date defaults for year and month with
 * any argument values.
 */
package com.zalrolix.gallerylib.googlephoto.fragment

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.zalrolix.gallerylib.fragment.BaseGalleryContentTabFragment
import app.gallery6.GallerySourceType
import app.gallery6.PageType
import app.gallery.albums.AlbumTagAdapter
import app.gallery.albums.MonthItem
import app.googlephoto.GoogleRepository
import app.gallery.util.CalendarTagUtils
import java.util.Calendar

class GooglePhotoMonthPhotosPage : BaseGalleryContentTabFragment<MonthItem>() {

    override val source: GallerySourceType
        get() = GallerySourceType.GALLERY_SOURCE_GOOGLE_PHOTOS

    private val tabs = AlbumTagAdapter<MonthItem>()

    override val tabAdapter: AlbumTagAdapter<MonthItem>
        get() = tabs

    override fun createTabFragment(tab: MonthItem): Fragment {
        val monthTab = tab
        val tabYear = year
        // The child receives the host's year and the tab's column as its month.
        val tabMonth = monthTab.column
        val fragment = GooglePhotoMonthPhotosChildPage()
        fragment.arguments = Bundle().apply {
            putInt("year", tabYear)
            putInt("month", tabMonth)
        }
        return fragment
    }

    override suspend fun loadTabs(): List<MonthItem> {
        val monthsTags = arguments?.getStringArray("monthsTag")

        // Tags look like "year/month-title"
        val cachedTabs: MutableList<MonthItem>? = if (monthsTags != null) {
            // "2021/7-July" gives year 2021, month 7 and title "July". A tag with no '-' is
            // skipped, and a non-numeric year or month throws NumberFormatException.
            monthsTags.mapNotNull { tagWithYear: String ->
                if (!tagWithYear.contains('-')) {
                    return@mapNotNull null
                }
                val tag = tagWithYear.substringBefore('-')
                val year = tag.substringBefore('/').toInt()
                val month = tag.substringAfter('/').toInt()
                val title = tagWithYear.substringAfter('-')
                MonthItem(year, column = month, title = title)
            }.toMutableList()
        } else null

        // Each API entry is a title and timestamp pair, and the month column is taken from the
        // timestamp.
        val tabs = cachedTabs ?: GoogleRepository.instance.getMonthsOfYear(year)
            .map { (apiTitle: String, timestamp: Number) ->
                MonthItem(year,
                    column = CalendarTagUtils.getMonthFromTimestamp(timestamp.toLong()),
                    title = apiTitle
                )
            }

        // Tabs are ordered by ascending month column, whatever order the source gave.
        return tabs.sortedBy { it.column }
    }

    /**
     * The default tab uses the host's year and month fields.
     */
    override fun getDefaultTab(): MonthItem = MonthItem(year, month)

    private var year = Calendar.getInstance().get(Calendar.YEAR)
    /**
     * Calendar.MONTH counts January as 0.
     */
    private var month = Calendar.getInstance().get(Calendar.MONTH)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A key missing from the arguments keeps its current-date default.
        arguments?.getInt("year", year)?.let {
            year = it
        }
        arguments?.getInt("month", month)?.let {
            month = it
        }
    }

    override fun getPageType(): PageType {
        return PageType.PAGE_SECONDARY
    }
}
