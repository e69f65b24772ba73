package googlephoto.search

import app.ui.binding.GalleryPagingContentBinding
import app.gallery7.DateRangeUtils
import app.gallery7.FragmentViews
import app.gallery6.GalleryItem
import app.gallery6.GallerySourceType
import app.gallery6.SimpleGalleryItem
import app.googlephoto.GoogleRepository
import app.pager.HighQualityDialog

import com.zalrolix.gallerylib.googlephoto.bean.GooglePhotoBean
import com.zalrolix.gallerylib.googlephoto.bean.SearchResponseBody
import com.zalrolix.gallerylib.googlephoto.fragment.GooglePhotoMonthPhotosChildPage

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Coroutine for searching the photos of one month
 */
internal class MonthPhotosSearchCoroutine(
    private val page: GooglePhotoMonthPhotosChildPage, 
    private val pageToken: String?
) {
    private var fragment: GooglePhotoMonthPhotosChildPage = page

    /**
     * Run the request body
     */
    suspend fun run() {
        // 1. Read the requested month before leaving the main thread
        val repository = GoogleRepository.instance
        val requestYear = page.requireYear()
        val requestMonth = page.requireMonth()

        // 2. Run the request
        val searchBody = withContext(Dispatchers.IO) {
            // Pages of 50 in ascending order; a null pageToken asks for the first page.
            repository.searchMonthPhotos(
                requestYear,
                requestMonth,
                GoogleRepository.PageCursor.SORT_BY_ASCENDING,
                50,
                pageToken
            )
        }

        // 3. Put a month header in front of the first page and tag every photo with its month
        val mediaItems = searchBody.mediaItems.orEmpty()
        val firstLoadList = ArrayList<GalleryItem>()
        val year = page.requireYear()
        val month = page.requireMonth()
        if (pageToken == null) {
            // The header counts only this first page's items, not the whole month.
            val section = SimpleGalleryItem(
                GallerySourceType.GALLERY_SOURCE_GOOGLE_PHOTOS, 
                DateRangeUtils.monthToString(month) + " " + year, 
                mediaItems.size
            )
            // The header and every photo get the same tag, so later pages of this month stay
            // grouped under this header.
            section.tag = DateRangeUtils.yearToMillSeconds(year, month)
            firstLoadList.add(0, section)
        }
        mediaItems.forEach { it.tag = DateRangeUtils.yearToMillSeconds(year, month) }
        // append all the media items now
        firstLoadList.addAll(mediaItems)
        // The token and error pass through unchanged, so paging follows the server response.
        val body = SearchResponseBody(firstLoadList.toMutableList(), searchBody.nextPageToken, searchBody.error)

        FragmentViews.showLoading(fragment, false)
        (fragment.viewBinding as GalleryPagingContentBinding?)?.swipeRefreshLayout?.isRefreshing = false

        if (pageToken == null) {
            // It is first time rendering the UI
            val items = body.mediaItems.orEmpty()
            // Checked only on the first page, so the dialog appears at most once per load even if
            // later pages hold high-quality photos.
            val isHighQuality = items
                .filterIsInstance<GooglePhotoBean>()
                .any { it.mediaMetadata?.photo?.printMetadata?.isHighQuality == true }
            if (isHighQuality) {
                HighQualityDialog.DialogLauncher.showOnce(fragment.activity)
            }
            
            // refresh the select-all state of each header item
            val dataList = items.map { item -> 
                if (item is SimpleGalleryItem) {
                    fragment.updateSelectAllItemData(items, item)
                } else item
            }.toMutableList()
            fragment.adapter.setList(dataList)
        } else {
            // skip the items that are already shown
            val orgCollection = body.mediaItems?.filter { !fragment.adapter.data.contains(it) } ?: emptyList()
            // New items are included so each header's select-all state accounts for them before
            // they are added below.
            val currentCollection = fragment.adapter.data + orgCollection

            // refresh the select-all state of each header item
            fragment.adapter.data.forEachIndexed { index, item ->
                if (item is SimpleGalleryItem) {
                    val updateItem = fragment.updateSelectAllItemData(currentCollection, item)
                    fragment.adapter.setData(index, updateItem)
                }
            }
            
            // Appended only after the headers are refreshed, so header positions in adapter.data
            // still match the indexes used by setData.
            fragment.adapter.addData(orgCollection)
        }

        // An error takes precedence over a page token. The token is kept in lastLoadItem for the
        // next request.
        if (body.error != null) {
            fragment.loadMoreFail()
        } else if (body.nextPageToken != null) {
            fragment.lastLoadItem = body.nextPageToken
            body.mediaItems?.let { fragment.loadMoreComplete(it) }
        } else {
            body.mediaItems?.let { fragment.loadMoreEnd(it) }
        }
    }

}
