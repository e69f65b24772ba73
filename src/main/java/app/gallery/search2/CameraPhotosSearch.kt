/*
 * Same flow as the all-photos search, but the single repository query is limited to
 * GalleryFolder.CAMERA_PATH. The title item's count is the size of that query's result. Errors
 * come back inside the response rather than being thrown.
 */
package app.gallery.search2

import app.gallery5.GalleryFolder
import app.gallery5.SearchResponseBody2
import app.gallery6.GalleryItem
import app.gallery6.GallerySourceType
import app.gallery6.SimpleGalleryItem
import app.gallery7.DateRangeUtils
import app.gallery7.UiResources
import com.zalrolix.fpuk.R

/**
 * 查询相机拍摄的图片，生成"相机拍摄"相册列表
 *
 * 扫描Camera目录下的所有图片（根据SortOrder排序），如果有图片则先添加一个标题项，再添加所有图片。
 * 每张图片的 tag 保存其所在月份的 millSeconds
 */
class CameraPhotosSearch(private val repository: LocalRepository) {
    suspend fun search(): SearchResponseBody2<GalleryItem, Int> {
        return try {
            val result = repository.searchPhotosByPath(
                GalleryFolder.CAMERA_PATH,
                repository.sortDesc
            )
            val all = mutableListOf<GalleryItem>()
            if (result.data.isNotEmpty()) {
                all.add(
                    SimpleGalleryItem(
                        GallerySourceType.GALLERY_SOURCE_LOCAL,
                        UiResources.resToString(R.string.g_album_camera_photos),
                        result.data.size
                    )
                )
                // onEach changes the repository's items in place. addedTime is in seconds, so it
                // is multiplied by 1000 before the month lookup; for example, 1700000000 becomes
                // 1700000000000 ms.
                all.addAll(result.data.onEach { it.tag = DateRangeUtils.milliSecondOfMonth(it.addedTime * 1000) })
            }
            SearchResponseBody2(all, null, null)
        } catch (e: Exception) {
            // On failure the list is empty and the exception is passed as the third argument.
            SearchResponseBody2(mutableListOf(), null, e)
        }
    }
}
