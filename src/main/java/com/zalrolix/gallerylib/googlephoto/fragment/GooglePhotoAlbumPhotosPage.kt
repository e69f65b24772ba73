/*
 * Shows the photos of one Google Photos album in a grid. loadData launches searchAlbumPhotos with
 * this page and a page token, and the album id and name come from the fragment arguments. Group
 * headers (SimpleGalleryItem) and PhotosCountItem rows span the full width, and photos take one
 * column each. A header's select-all view forwards to onSelectAllClick. Like the album pages, the
 * page is registered with ItemBus while started and replaces GooglePhotoBean items whose URL
 * expired.
 */
package com.zalrolix.gallerylib.googlephoto.fragment

import app.gallery.albums2.ListItemTypeResolver
import app.analytics2.AmplitudeTracker
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalrolix.fpuk.R
import com.zalrolix.gallerylib.fragment.BaseGalleryContentPagingFragment
import com.zalrolix.gallerylib.googlephoto.bean.GooglePhotoBean
import app.events.ItemBus
import app.activity.tracker.GalleryManager
import app.gallery.adapter2.PhotosCountItem
import app.gallery6.GalleryItem
import app.gallery6.GallerySourceType
import app.gallery6.PageType
import app.gallery6.SimpleGalleryItem
import app.gallery.getNewPhotoOnUrlExpired
import googlephoto.search.searchAlbumPhotos
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import kotlinx.coroutines.launch
import app.gallery7.FragmentViews

class GooglePhotoAlbumPhotosPage() : BaseGalleryContentPagingFragment<GalleryItem, Any, Any>(), ItemBus.ItemListener {


    private val source = GallerySourceType.GALLERY_SOURCE_GOOGLE_PHOTOS
    val adapter = ListItemTypeResolver()


    override fun getGallerySource() = source
    override val adapter2: BaseQuickAdapter<GalleryItem, BaseViewHolder>
        get() = adapter
    override fun getAlbumName(item: GalleryItem?) = albumName
    override fun getExtraTag() = albumName
    override fun getPageType() = PageType.PAGE_SECONDARY
    /**
     * Every bean counts as a member of any group, so grouping never filters beans out.
     */
    override fun isBeanInGroup(group: SimpleGalleryItem, bean: GalleryItem) = true


    override fun init() {
        super.init()
        // BaseQuickAdapter fires the child click listener only for registered view ids, so
        // tv_select_all must be added first. The position passed on is that of the clicked row.
        adapter.addChildClickViewIds(R.id.tv_select_all)
        adapter.setOnItemChildClickListener { _, _, position -> onSelectAllClick(position) }
    }

    override fun loadData(data: Any?) {
        val pageToken = data as String?
        if (pageToken == null) {
            // Only the first page (null token) shows the loading state. Later pages load without
            // it.
            FragmentViews.showLoading(this, true)
        }
        // A fresh load clears the list, while a later page keeps the rows already shown.
        if (pageToken == null) adapter.setList(null)
        val owner = viewLifecycleOwner
        owner.lifecycleScope.launch {
            searchAlbumPhotos(this@GooglePhotoAlbumPhotosPage, pageToken)
        }
    }

    /**
     * Throws IllegalArgumentException when the arguments are missing or lack "albumId".
     */
    fun requireAlbumId() = arguments?.getString("albumId")
        ?: throw IllegalArgumentException("The albumId argument is required")

    /**
     * Read from the arguments on every access. getAlbumName and getExtraTag rely on it, so both
     * throw without an "albumName" argument.
     */
    override val albumName: String
        get() = arguments?.getString("albumName")
            ?: throw IllegalArgumentException("The albumName argument is required")

    override fun getLayoutManager2(): RecyclerView.LayoutManager {
        val context = requireContext()
        val numColumns = GalleryManager.context.resources.getInteger(R.integer.g_photo_column_count)
        val layoutManager = GridLayoutManager(context, numColumns)
        layoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // With 4 columns, for example, a header or count row takes 4 spans and each photo
                // takes 1.
                return when (adapter.getItem(position)) {
                    is SimpleGalleryItem -> layoutManager.spanCount
                    is PhotosCountItem -> layoutManager.spanCount
                    else -> 1
                }
            }
        })
        return layoutManager
    }

    override fun onItemSelected(item: GalleryItem, position: Int) {
        // Header and count rows are not selectable, so the base selection handling is skipped for
        // them.
        if (item is SimpleGalleryItem || item is PhotosCountItem) return
        // If any level of the metadata chain is null, no event is sent. Either way, the base
        // selection still runs afterwards.
        if (item is GooglePhotoBean && item.mediaMetadata?.photo?.printMetadata?.isHighQuality == true) {
            AmplitudeTracker.sendAmplitudeEvent("PhotoSelection.HighQualityPhotos.Tapped")
        }
        super.onItemSelected(item, position)
    }

    override fun urlExpired(g: GalleryItem) {
        if (g is GooglePhotoBean) {
            viewLifecycleOwner.lifecycleScope.launch {
                val position = adapter.getItemPosition(g)
                if (position < 0) return@launch
                val newItem = g.getNewPhotoOnUrlExpired() ?: return@launch
                // The position is checked again after the suspend call, because the list may have
                // changed while the refresh was running.
                val currentPosition = adapter.getItemPosition(g)
                if (currentPosition >= 0) adapter.setData(currentPosition, newItem)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        ItemBus.addListener(this)
    }

    override fun onStop() {
        super.onStop()
        ItemBus.removeListener(this)
    }

    companion object {
        const val INITIAL_POSITION = 0
    }
}
