/*
 * Names each scroller section after the month and year of the photo at that adapter position,
 * formatted with the page's own month-year format.
 */
package googlephoto.search

import app.scroller.SectionNameProvider

import com.zalrolix.gallerylib.googlephoto.bean.GooglePhotoBean
import com.zalrolix.gallerylib.googlephoto.fragment.GooglePhotoPhotosPage

import java.util.Date

class PhotoDateFormatter(
    private val page: GooglePhotoPhotosPage
) : SectionNameProvider {

    override fun getSectionName(position: Int): String {
        val photo = page.adapter.data.getOrNull(position) as? GooglePhotoBean
        // Non-photo items, out-of-range positions and photos without a timestamp all yield an
        // empty name.
        return photo?.galleryTimestamp?.let { page.monthYearFormat.format(Date(it)) } ?: ""
    }

}
