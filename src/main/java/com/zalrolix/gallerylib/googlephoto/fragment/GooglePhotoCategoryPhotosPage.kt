package com.zalrolix.gallerylib.googlephoto.fragment

import app.gallery.albums2.ListItemTypeResolver
import app.analytics2.AmplitudeTracker
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import gallery.googlephoto.category.displayName
import com.zalrolix.fpuk.R
import com.zalrolix.gallerylib.fragment.BaseGalleryContentPagingFragment
import com.zalrolix.gallerylib.googlephoto.bean.ContentCategory
import com.zalrolix.gallerylib.googlephoto.bean.GooglePhotoBean
import app.activity.tracker.GalleryManager
import app.events.ItemBus
import app.gallery.getNewPhotoOnUrlExpired
import app.gallery.adapter2.PhotosCountItem
import kotlinx.coroutines.launch
import app.gallery7.FragmentViews
import app.gallery6.GalleryItem
import app.gallery6.GallerySourceType
import app.gallery6.PageType
import app.gallery6.SimpleGalleryItem
import googlephoto.search.searchCategoryPhotos

class GooglePhotoCategoryPhotosPage : BaseGalleryContentPagingFragment<GalleryItem, Any, Any>(), ItemBus.ItemListener {
    private val gallerySource = GallerySourceType.GALLERY_SOURCE_GOOGLE_PHOTOS
    override fun getGallerySource() = gallerySource
    override val adapter2 = ListItemTypeResolver()
    
    override fun getPageType() = PageType.PAGE_SECONDARY
    
    /**
     * Resolved from the "categoryName" argument on every read, so getExtraTag and getAlbumName scan
     * the enum each time. Throws if the argument is absent or is not an exact ContentCategory
     * name.
     */
    val category: ContentCategory
        get() = ContentCategory.values().find {
            it.name == (arguments?.getString("categoryName")
                    ?: throw IllegalArgumentException("The categoryName argument is required"))
        } ?: throw IllegalArgumentException("The categoryName argument must be a ContentCategory name")

    override fun getExtraTag(): String = category.displayName()
    override fun getAlbumName(item: GalleryItem?) = getExtraTag()

    override fun init() {
        super.init()
        adapter2.addChildClickViewIds(R.id.tv_select_all)
        // Taps on the select-all view are forwarded to onSelectAllClick; positions with no item are
        // ignored.
        adapter2.setOnItemChildClickListener { adapter, _, position ->
            if (adapter.getItemOrNull(position) != null) {
                onSelectAllClick(position)
            }
        }
    }
    
    override fun getLayoutManager2(): RecyclerView.LayoutManager {
        val layoutManager = GridLayoutManager(requireContext(), GalleryManager.context.resources.getInteger(R.integer.g_photo_column_count))
        // Group headers and the photo count row take the whole row
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val item = adapter2.getItem(position)
                return if (item is SimpleGalleryItem || item is PhotosCountItem) layoutManager.spanCount else 1
            }
        }
        return layoutManager
    }
    
    override fun onItemSelected(item: GalleryItem, position: Int) {
        // Group headers and the photo count row are not selectable
        if (item !is SimpleGalleryItem && item !is PhotosCountItem) {
            if (item is GooglePhotoBean) {
                val highQuality = item.mediaMetadata?.photo?.printMetadata?.isHighQuality
                if (highQuality == true) {
                    AmplitudeTracker.sendAmplitudeEvent("PhotoSelection.HighQualityPhotos.Tapped")
                }
            }
            super.onItemSelected(item, position)
        }
    }

    override fun loadData(key: Any?) {
        val nextPageToken  = key as String?
        if (nextPageToken == null) {
            FragmentViews.showLoading(this, true)
        }
        if (nextPageToken == null) adapter2.setList(null)
        viewLifecycleOwner.lifecycleScope.launch { searchCategoryPhotos(this@GooglePhotoCategoryPhotosPage, nextPageToken) }
    }
    
    override fun onStart() {
        super.onStart()
        // The listener is registered only between onStart and onStop, so urlExpired calls arrive
        // only while the page is started.
        ItemBus.addListener(this)
    }

    override fun onStop() {
        super.onStop()
        ItemBus.removeListener(this)
    }

    override fun urlExpired(item: GalleryItem) {
        if (item is GooglePhotoBean) {
            viewLifecycleOwner.lifecycleScope.launch {
                // The position is looked up when the coroutine runs and again once the refreshed
                // photo arrives. If the item has left the adapter by then, nothing is replaced.
                val position = adapter2.getItemPosition(item)
                if (position < 0) return@launch
                
                val photo = item.getNewPhotoOnUrlExpired()
                // If no refreshed photo comes back, the row keeps the expired item.
                photo?.let {
                    val currentPosition = adapter2.getItemPosition(item)
                    if (currentPosition >= 0) adapter2.setData(currentPosition, it)
                }
            }
        }
    }

    /**
     * Every bean is treated as a member of any group.
     */
    override fun isBeanInGroup(group: SimpleGalleryItem, bean: GalleryItem): Boolean {
        return true
    }
}
