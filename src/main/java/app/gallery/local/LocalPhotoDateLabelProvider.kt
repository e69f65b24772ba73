/*
 * Supplies fast-scroller section labels by formatting a LocalMediaItem's added time with the
 * page's month format. Out-of-range positions and other item types get an empty string.
 */
package app.gallery.local

import com.zalrolix.gallerylib.local.fragment.LocalPhotosPage
import app.gallery5.LocalMediaItem
import app.scroller.SectionNameProvider
import java.util.Date

class LocalPhotoDateLabelProvider(private val page: LocalPhotosPage) : SectionNameProvider {
    override fun getSectionName(position: Int): String {
        // The index check stops a stale position from throwing.
        return if (position in page.adapter.data.indices) {
            when (val item = page.adapter.data[position]) {
                is LocalMediaItem -> {
                    // addedTime is stored in seconds
                    page.monthFormat.format(Date(item.addedTime * 1000L))
                }
                else -> {
                    ""
                }
            }
        } else {
            ""
        }
    }
}
