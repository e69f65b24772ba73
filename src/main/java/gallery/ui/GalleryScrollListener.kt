/*
 * On every scroll step, sends the list's current vertical scroll offset to each ScrollOffsetBus
 * listener, then asks the fragment to update its floating album view.
 */
package gallery.ui

import androidx.recyclerview.widget.RecyclerView
import app.events.ScrollOffsetBus
import app.gallery6.GalleryItem
import com.zalrolix.gallerylib.fragment.BaseGalleryContentPagingFragment

class GalleryScrollListener(
    private val fragment: BaseGalleryContentPagingFragment<*, *, *>
) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val offset = recyclerView.computeVerticalScrollOffset()
        ScrollOffsetBus.listeners.forEach { it.onScrollOffsetChanged(offset) }
        fragment.updateFloatingAlbumView()
    }
}
