package com.zalrolix.gallerylib.facebook.fragment

import gallery.adapter.AlbumListAdapter
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.facebook.GraphRequest
import com.zalrolix.gallerylib.facebook.bean.Album
import com.zalrolix.gallerylib.fragment.BaseGalleryContentPagingFragment
import com.zalrolix.gallerylib.fragment.BaseMainFragment
import app.gallery6.GalleryItem
import app.gallery6.GallerySourceType
import app.gallery6.PageType
import app.gallery6.SelectionStatus
import kotlinx.coroutines.launch
import loading.showLoading
import com.chad.library.adapter.base.BaseQuickAdapter
import app.photos.PhotosViewModel

class FacebookMainPage : BaseMainFragment() {

	private val viewModel: PhotosViewModel by activityViewModels()
	private val album_page_adapter = AlbumListAdapter()

	override val pageType: PageType
		get() = PageType.PAGE_ROOT

	override val selectAllStatus: SelectionStatus
		get() = SelectionStatus.STAUS_NONE

	override val adapter2: BaseQuickAdapter<*, *>?
		get() = album_page_adapter

	override val gallerySource: GallerySourceType
		get() = GallerySourceType.GALLERY_SOURCE_FACEBOOK

	override fun requestData(data: Any?) {
		// A null request is the first load and is the only case that shows the loading indicator.
		val request = data as GraphRequest?
		if (request == null) {
			showLoading(true)
		}
		album_page_adapter.t()
		lifecycleScope.launch {
			viewModel.loadAlbums(request)
		}
	}

	override fun onItemSelected(albumBean: GalleryItem, cp: Int) {
		// Throws ClassCastException if the item is not an Album.
		val album = albumBean as Album
		val fragment = parentFragment
		// Navigation happens only when hosted in FacebookFragment; otherwise the selection is
		// ignored.
		if (fragment is FacebookFragment) {
			// Albums with a null or empty id open no page.
			if (!album.id.isNullOrEmpty()) {
				fragment.showSecondaryPage(
					album.id!!,
					BaseGalleryContentPagingFragment.createPageArguments(album.name))
			}
		}
	}

	/**
	 * Clicks are ignored; only selection opens an album.
	 */
	override fun onItemClicked(albumBean: GalleryItem, cp: Int) {
	}
}
