/*
 * Hosts one tab per year for Google Photos month albums, and each tab is backed by a
 * GooglePhotoMonthAlbumsChildPage. Tabs come from a "yearsTag" string-array argument when present,
 * otherwise from year tags that GoogleRepository collects on the IO dispatcher; both paths sort by
 * year number. onCreate sets the default tab's year from the "year" argument, and each child page
 * receives the full year list plus its own year.
 */
package com.zalrolix.gallerylib.googlephoto.fragment

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.analytics2.AmplitudeTracker
import app.gallery.albums.AlbumTagAdapter
import app.gallery.albums.NumberedLabel
import app.gallery.util.CalendarTagUtils
import app.gallery6.GallerySourceType
import app.gallery6.PageType
import app.gallery6.GallerySourceUtils
import app.googlephoto.GoogleRepository
import com.zalrolix.gallerylib.fragment.BaseGalleryContentTabFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Calendar

class GooglePhotoMonthAlbumsPage: BaseGalleryContentTabFragment<NumberedLabel>() {

    /**
     * Captured when the fragment object is constructed; onCreate may overwrite it.
     */
    private var year: Int = Calendar.getInstance().get(Calendar.YEAR)

    private val tabs = AlbumTagAdapter<NumberedLabel>()

    private val gallerySource = GallerySourceType.GALLERY_SOURCE_GOOGLE_PHOTOS
    override val source: GallerySourceType
        get() = gallerySource

    override val tabAdapter: AlbumTagAdapter<NumberedLabel>
        get() = tabs

    override suspend fun loadTabs(): List<NumberedLabel> {
        // Each entry is split at its first "-", so "2021-a-b" becomes number 2021 with label
        // "a-b". Entries without "-" are dropped, and a non-numeric prefix throws
        // NumberFormatException.
        val yearsTagList = arguments?.getStringArray("yearsTag")?.mapNotNull {
            if (it.contains("-")) NumberedLabel(
                it.substringBefore("-").toInt(),
                it.substringAfter("-")
            )
            else null
        }
        // An empty "yearsTag" array still returns here, giving no tabs without querying the
        // repository.
        if (yearsTagList != null) {
            return yearsTagList.sortedBy { it.number }
        }
        val yearTagList = withContext(Dispatchers.IO) {
            GoogleRepository.instance.collectYearTags()
        }
        return yearTagList.map {
            // Each pair's second value is parsed as a Long timestamp and reduced to its year; the
            // first value becomes the label.
            NumberedLabel(CalendarTagUtils.getYearFromTimestamp(it.second.toLong()), it.first)
        }.sortedBy { it.number }
    }

    override fun getDefaultTab(): NumberedLabel {
        return NumberedLabel(year)
    }

    override fun onTabSelected(tab: NumberedLabel, isReselect: Boolean) {
        val yearTag = tab
        super.onTabSelected(yearTag, isReselect)
        // Analytics fire only when the current tab is reselected; a first selection is handled by
        // the base class alone.
        if (!isReselect) {
            return
        }
        AmplitudeTracker.trackYearTapped(yearTag.number, GallerySourceUtils.eventPropertyValue(GallerySourceType.GALLERY_SOURCE_GOOGLE_PHOTOS))
    }

    override fun createTabFragment(tab: NumberedLabel): Fragment {
        val yearTag = tab
        // Years are taken from the tab adapter's current data in that order, so the child sees the
        // same year list as the tab bar.
        val years = tabs.data.map {
            it.number 
        }.toIntArray()
        val arg = Bundle()
        arg.putIntArray("years", years)
        arg.putInt("year", yearTag.number)
        val fragment = GooglePhotoMonthAlbumsChildPage()
        fragment.arguments = arg
        return fragment
    }

    override fun getPageType(): PageType {
        return PageType.PAGE_SECONDARY
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arg = arguments
        // When the arguments exist but lack "year", the current year is kept.
        val year = arg?.getInt("year", this.year)
        // year is null only when there are no arguments, which leaves the construction-time year.
        if (year != null) {
            this.year = year
        }
    }

}
