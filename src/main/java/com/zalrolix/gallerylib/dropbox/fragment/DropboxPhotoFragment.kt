/*
 * Shows Dropbox photos for one folder through the base photo fragment. loadData toggles the
 * loading and empty views, then runs a search action in a coroutine, passing this fragment and the
 * page id. The list adapter exposed as adapter2 is the single item-type provider held in
 * pageLoader.
 */
package com.zalrolix.gallerylib.dropbox.fragment

import androidx.fragment.app.activityViewModels
import app.dropbox.DropboxSearchViewModel
import app.gallery6.GallerySourceType
import app.gallery7.FragmentViews
import com.zalrolix.gallerylib.fragment.BasePhotoFragment
import gallery.dropbox.search.DropboxPhotoSearchAction
import kotlinx.coroutines.launch
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.gallery6.GalleryItem
import itemtype2.DriveItemTypeProvider

class DropboxPhotoFragment : BasePhotoFragment<String, Any>() {
    override fun getGallerySource(): GallerySourceType = GallerySourceType.GALLERY_SOURCE_DROPBOX

    /**
     * 在协程中加载指定目录的图片；pageId 为空时先显示加载中。
     * @param pageId 当前页标识
     */
    override fun loadData(pageId: String?) {
        val pageIdString = pageId
        // The loading indicator appears only for a null or empty id, and the empty view is hidden
        // in every case.
        if(pageIdString.isNullOrEmpty()) FragmentViews.showLoading(this@DropboxPhotoFragment, true)
        FragmentViews.showEmpty(this, false)
        launch { DropboxPhotoSearchAction(this@DropboxPhotoFragment, pageIdString).run() }
    }

    internal val viewModel: DropboxSearchViewModel by activityViewModels()

    override val adapter2: BaseQuickAdapter<GalleryItem, BaseViewHolder>
        get() = pageLoader
    val pageLoader: DriveItemTypeProvider = DriveItemTypeProvider()
}
