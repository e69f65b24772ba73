package googlephoto.search

import app.ui.binding.GalleryPagingContentBinding
import app.gallery7.FragmentViews
import app.googlephoto.GoogleRepository

import com.zalrolix.gallerylib.googlephoto.bean.AlbumType
import com.zalrolix.gallerylib.googlephoto.bean.SearchResponseBody
import com.zalrolix.gallerylib.googlephoto.fragment.GooglePhotoMonthAlbumsChildPage

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class MonthAlbumsSearchCoroutine(
    private val page: GooglePhotoMonthAlbumsChildPage,
    private val pageIndex: Int?
) {
    private var fragment: GooglePhotoMonthAlbumsChildPage = page

    /**
     * Run the request body
     */
    suspend fun run() {
        // 1. Read the requested years before leaving the main thread
        val repository = GoogleRepository.instance
        val years = page.requireYears()
        val year = page.requireYear()

        // 2. Run the request
        val searchBody = withContext(Dispatchers.IO) {
            repository.searchMonthAlbums(years, year)
        }

        // 3. Show the month albums only
        val body = SearchResponseBody(searchBody.albums, null, null)
        (fragment.viewBinding as GalleryPagingContentBinding?)?.swipeRefreshLayout?.isRefreshing = false
        FragmentViews.showLoading(fragment, false)
        // Only month-type albums are shown. When mediaItems is null, nothing is set or added, but
        // the refresh and load-more state still finish below.
        val monthAlbums = body.mediaItems?.filter { it.type == AlbumType.ALBUM_TYPE_MONTH }
        // A null pageIndex marks the first load.
        if (pageIndex == null) {
            // 4.1. First load: replace all the items in the page
            monthAlbums?.let {
                fragment.adapter.setList(it.toMutableList())
            }
        } else {
            // 4.2. Load more: append the items to the page
            monthAlbums?.let {
                fragment.adapter.addData(it)
            }
        }
        // The body is built with a null token and a null error, so this always ends in loadMoreEnd
        // and month albums never page further.
        body.error?.let {
            fragment.loadMoreFail()
        } ?: run {
            body.nextPageToken?.let {
                fragment.lastLoadItem = it
                fragment.loadMoreComplete()
            } ?: fragment.loadMoreEnd()
        }
    }

}
