package com.zalrolix.gallerylib.dropbox.fragment

import androidx.fragment.app.activityViewModels
import app.dropbox.DropboxSearchViewModel
import app.gallery6.GallerySourceType
import app.gallery7.FragmentViews
import com.zalrolix.gallerylib.fragment.BasePhotoFragment
import gallery.dropbox.search.DropboxPhotoSearchAction
import kotlinx.coroutines.launch
import gallery.adapter.GalleryItemAdapter
import itemtype2.DriveItemTypeProvider

class DropboxPhotoFragment : BasePhotoFragment() {
    override fun getGallerySource(): GallerySourceType = GallerySourceType.GALLERY_SOURCE_DROPBOX

    /**
     * 在协程中加载指定目录的图片；pageId 为空时先显示加载中。
     * @param pageId 当前页标识
     */
    override fun loadPhotos(pageId: Any?) {
        // pageId must be a String or null; any other type throws ClassCastException here.
        val pageIdString = pageId as String?
        if(pageIdString.isNullOrEmpty()) FragmentViews.showLoading(this@DropboxPhotoFragment, true)
        // The empty view is always hidden here, while loading shows only for a null or empty id.
        FragmentViews.showEmpty(this, false)
        launch(block = DropboxPhotoSearchAction(this, pageIdString))
    }

    internal val viewModel: DropboxSearchViewModel by activityViewModels()

    override fun getAdapter2(): GalleryItemAdapter<*, *>? = pageLoader
    private val pageLoader: DriveItemTypeProvider = DriveItemTypeProvider()
}
