/*
 * Builds the flat list behind the all-photos album. It makes one repository path query in the
 * repository's current sort order and, if any photos come back, emits one title item followed by
 * every returned photo. Failures are not thrown to the caller; they travel inside the response
 * body.
 */
package app.gallery.search2

import app.gallery5.SearchResponseBody2
import app.gallery6.GalleryItem
import app.gallery6.GallerySourceType
import app.gallery6.SimpleGalleryItem
import app.gallery7.DateRangeUtils
import app.gallery7.UiResources
import com.zalrolix.fpuk.R

/**
 * 扫描所有图片，生成"所有图片"相册列表
 */
class AllPhotosSearch(private val repository: LocalRepository) {
    suspend fun search(): SearchResponseBody2<GalleryItem, Int> {
        return try {
            val result = repository.searchPhotosByPath(
                "",
                repository.sortDesc
            )
            val all = mutableListOf<GalleryItem>()
            // An empty result leaves the list empty, so no title appears without photos under it.
            if (result.data.isNotEmpty()) {
                all.add(
                    SimpleGalleryItem(
                        GallerySourceType.GALLERY_SOURCE_LOCAL,
                        UiResources.resToString(R.string.g_album_all_photos),
                        result.data.size
                    )
                )
                // onEach sets each item's tag in place to its month's milliseconds from addedTime (seconds).
                // The header's itemCount excludes itself.
                all.addAll(result.data.onEach { it.tag = DateRangeUtils.milliSecondOfMonth(it.addedTime * 1000) })
            }
            SearchResponseBody2(all, null, null)
        } catch (e: Exception) {
            // Any exception gives an empty list with the exception in the third slot, so callers
            // must inspect the body instead of catching.
            SearchResponseBody2(mutableListOf(), null, e)
        }
    }
}
