package googlephoto.search

import app.gallery.AlbumId
import app.ui.binding.GalleryPagingContentBinding
import app.event.AlbumEvent
import app.gallery7.FragmentViews
import app.gallery.adapter2.PhotosCountItem
import app.gallery6.GalleryItem
import app.gallery6.GallerySourceType
import app.gallery6.SimpleGalleryItem
import app.googlephoto.GoogleRepository
import app.pager.HighQualityDialog

import com.zalrolix.gallerylib.googlephoto.bean.Album
import com.zalrolix.gallerylib.googlephoto.bean.GooglePhotoBean
import com.zalrolix.gallerylib.googlephoto.bean.SearchResponseBody
import com.zalrolix.gallerylib.googlephoto.fragment.GooglePhotoPhotosPage
import com.viewpagerindicator.AnalyticsHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Coroutine for searching the photos of the all photos or favorites album
 */
internal class PhotosSearchCoroutine(
    private val page: GooglePhotoPhotosPage, 
    pageToken: String?
) {
    private var fragment: GooglePhotoPhotosPage = page
    private val pageToken: String? = pageToken

    /**
     * Run the request body
     */
    suspend fun run() {
        // 1. Run the request for the shown album
        val searchBody = 
            if (page.album != AlbumId.ALL_PHOTOS) {
                val repository = GoogleRepository.instance
                withContext(Dispatchers.IO) { repository.searchFavoritePhotos(pageToken) }
            } else {
                val repository = GoogleRepository.instance
                withContext(Dispatchers.IO) { repository.searchAllPhotos(pageToken) }
            }

        // 2. Put an album header in front of a non-empty first page
        val firstLoadList = ArrayList<GalleryItem>()
        val mediaItems = searchBody.mediaItems.orEmpty()
        // An empty first page gets no header, so no photo count item is added at the end either.
        if (pageToken == null && mediaItems.isNotEmpty()) {
            val section = SimpleGalleryItem(
                GallerySourceType.GALLERY_SOURCE_GOOGLE_PHOTOS, 
                if (page.album == AlbumId.ALL_PHOTOS) Album.NAME_ALL_PHOTOS else Album.NAME_FAVORITES, 
                mediaItems.size
            )
            firstLoadList.add(0, section)
        }
        // append all the media items now
        firstLoadList.addAll(mediaItems)
        val body = SearchResponseBody(firstLoadList.toMutableList(), searchBody.nextPageToken, searchBody.error)

        FragmentViews.showLoading(fragment, false)
        (fragment.viewBinding as GalleryPagingContentBinding?)?.swipeRefreshLayout?.isRefreshing = false
        if (pageToken == null) {
            // It is first time rendering the UI
            val items = body.mediaItems.orEmpty()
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
            // Unlike the month photos page, later pages are appended without removing items
            // already shown.
            val items = body.mediaItems.orEmpty()
            // refresh the select-all state of each header item
            val currentCollection = fragment.adapter.data + items
            fragment.adapter.data.forEachIndexed { index, item ->
                if (item is SimpleGalleryItem) {
                    val updateItem = fragment.updateSelectAllItemData(currentCollection, item)
                    fragment.adapter.setData(index, updateItem)
                }
            }

            fragment.adapter.addData(items)
        }

        // 3. Post Analytics
        val event = AlbumEvent(
            fragment.getExtraTag(),
            fragment.adapter.data.count { it.isImageType() }, 
            "Google Photo"
        )
        // The event is sent only when AnalyticsHolder.listener is non-null.
        AnalyticsHolder.listener?.onEvent(event)

        // 4. Finish the load, adding the photo count item after the last page
        if (body.error != null) fragment.loadMoreFail()
        else if (body.nextPageToken != null) {
            fragment.lastLoadItem = body.nextPageToken
            body.mediaItems?.let { fragment.loadMoreComplete(it) }
        } else {
            body.mediaItems?.let {
                // The count item is appended once, after the last page, and reuses the first
                // header's index. It is added before loadMoreEnd is called.
                val header = fragment.adapter.data.firstOrNull { item -> item is SimpleGalleryItem } as SimpleGalleryItem?
                if (header != null) {
                    fragment.adapter.addData(
                        PhotosCountItem(GallerySourceType.GALLERY_SOURCE_GOOGLE_PHOTOS, header.index)
                    )
                }
                fragment.loadMoreEnd(it)
            }
        }
    }

}
