/*
 * Loads the photos of the page's current album, runs them through processData, and pushes the
 * result into the page's adapter. Once the refresh and loading indicators are stopped, a null page
 * token replaces the list and any other token appends to it. A search error ends in loadMoreFail;
 * otherwise an album event is reported and the next page token chooses between loadMoreComplete
 * and loadMoreEnd.
 */
package app.gallery.local

import androidx.lifecycle.lifecycleScope
import app.event.AlbumEvent
import app.gallery.search2.AllPhotosSearch
import app.gallery.search2.CameraPhotosSearch
import app.gallery.search2.LocalRepository
import app.gallery5.SearchResponseBody2
import app.gallery6.GalleryItem
import app.gallery7.FragmentViews
import app.ui.binding.GalleryPagingContentBinding
import com.zalrolix.gallerylib.local.fragment.LocalPhotosPage
import com.viewpagerindicator.AnalyticsHolder
import data.photos.group.AlbumGroup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// 按当前相册加载本地图片并刷新列表
suspend fun LocalPhotosPage.searchPhotosCoroutine(pageToken: Int?) {
    val output = ArrayList<GalleryItem>()
    val repo = LocalRepository.getInstance()
    var searchError: Any? = null
    // Only the allPhotos and camera branches record a search error, so nothing from the path
    // search below can lead to loadMoreFail.
    when (albumKey) {
        AlbumGroup.allPhotos -> {
            val r = withContext(Dispatchers.IO) {
                AllPhotosSearch(repo).search()
            }
            output.addAll(r.data)
            searchError = r.error
        }
        AlbumGroup.camera -> {
            val r = withContext(Dispatchers.IO) {
                CameraPhotosSearch(repo).search()
            }
            output.addAll(r.data)
            searchError = r.error
        }
        else -> {
            // Unlike the two branches above, this call is not wrapped in
            // withContext(Dispatchers.IO).
            val r = repo.searchPhotosByPath(albumKey.id)
            output.addAll(r.data)
        }
    }
    //1.组成一个新的响应对象
    val handledOutput: MutableList<GalleryItem> = processData(output).toMutableList()
    val photosResponse = SearchResponseBody2<GalleryItem, Int>(handledOutput, null, null)

    //2. 隐藏进度条
    val binding = viewBinding as GalleryPagingContentBinding?
    binding?.swipeRefreshLayout?.isRefreshing = false
    FragmentViews.showLoading(this, false)

    if (pageToken == null) {
        adapter.setList(photosResponse.data)
        //3. 下载一页数据之后，定位到底部
        if (arguments?.getBoolean("scrollToBottom", true) ?: true) {
            viewLifecycleOwner.lifecycleScope.launch {
                recyclerView.scrollToPosition(adapter.data.size - 1)
            }
        }
    } else {
        adapter.addData(photosResponse.data)
    }


    if (photosResponse.error != null || searchError != null) {
        loadMoreFail()
    } else {
        //4. 创建事件并发送
        val photosCount = adapter.data.count { it.isImageType() }
        val albumName = albumName
        val event = AlbumEvent(albumName, photosCount, "Local Photo")
        AnalyticsHolder.listener?.onEvent(event)
        val nextToken = photosResponse.nextPageToken
        if (nextToken != null) {
            // 如果下一页的page token不为null, 那可能还有下一页的数据
            //5. 保存下一页的 page token
            lastLoadItem = nextToken
            loadMoreComplete()
        } else {
            //6. 没有下一页数据了
            loadMoreEnd()
        }
    }
}
