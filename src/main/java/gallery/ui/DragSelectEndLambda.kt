/*
 * Suspends 500 ms and then re-enables preview opening on the fragment; if cancelled during the
 * delay, the flag stays unchanged.
 */
package gallery.ui

import app.gallery6.GalleryItem
import com.zalrolix.gallerylib.fragment.BaseGalleryContentPagingFragment
import kotlinx.coroutines.delay

internal class DragSelectEndLambda(
    private val fragment: BaseGalleryContentPagingFragment<GalleryItem, *, *>,
) {
    suspend operator fun invoke() {
        delay(500)
        fragment.canOpenPreview = true
    }
}
