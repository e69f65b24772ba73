/*
 * Shows the Facebook album list on the root page and pages through it with GraphRequest tokens.
 * loadData starts a first load when the request is null and continues an earlier load otherwise.
 * Selecting an album asks the parent FacebookFragment to open that album's photos. Select-all is
 * not offered on this page.
 */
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
import app.gallery7.FragmentViews
import app.gallery.search.search
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chad.library.adapter.base.BaseQuickAdapter
import app.photos.PhotosViewModel

class FacebookMainPage : BaseMainFragment<Album, GraphRequest, Any>() {

	val viewModel: PhotosViewModel by activityViewModels()
	private val album_page_adapter = AlbumListAdapter()

	override fun getPageType(): PageType = PageType.PAGE_ROOT

	override fun getSelectAllStatus(): SelectionStatus = SelectionStatus.STAUS_NONE

	override val adapter2: BaseQuickAdapter<Album, BaseViewHolder>
		get() = album_page_adapter

	override fun getGallerySource(): GallerySourceType = GallerySourceType.GALLERY_SOURCE_FACEBOOK

	/**
	 * A null request means a first load: the loading view is shown and the list is cleared, then
	 * the search coroutine runs.
	 */
	override fun loadData(request: GraphRequest?) {
		if (request == null) {
			FragmentViews.showLoading(this, true)
		}
		if (request == null) album_page_adapter.setList(null)
		// The coroutine is tied to the fragment's lifecycle, so it is cancelled when that
		// lifecycle is destroyed.
		lifecycleScope.launch {
			search(request)
		}
	}

	override fun onItemSelected(albumBean: Album, cp: Int) {
		val album = albumBean
		val fragment = parentFragment
		// Selections are ignored unless the parent is a FacebookFragment.
		if (fragment is FacebookFragment) {
			// Albums with a null or empty id are skipped, so the !! below cannot throw.
			if (!album.id.isNullOrEmpty()) {
				fragment.showSecondaryPage(
					album.id!!,
					BaseGalleryContentPagingFragment.createArguments(album.name ?: ""))
			}
		}
	}

	/**
	 * Clicks do nothing on this page; only selection opens an album.
	 */
	override fun onItemClicked(albumBean: Album, cp: Int) {
	}
}
