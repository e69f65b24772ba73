/*
 * Paging content page that shows one local album as a grid: a full-width group header, then the
 * photos, then a full-width photo count footer. onCreate takes the album from the arguments. init
 * wires select-all clicks, attaches Glide thumbnail preloading and builds a fast scroller. The
 * scroller's row geometry comes from the window width and the same column count resource the grid
 * layout uses. loadData clears the list and starts searchPhotosCoroutine in the view's lifecycle
 * scope, and processData puts the loaded items into header, photos, footer order. While the camera
 * album page is started, DefaultAlbumHub is told edit mode is off, and it is told edit mode is on
 * again when the page stops.
 */
package com.zalrolix.gallerylib.local.fragment

import android.app.Activity
import android.graphics.drawable.Drawable
import android.os.Bundle
import app.album.AlbumItemTypeResolver
import androidx.appcompat.content.res.AppCompatResources
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.window.layout.WindowMetricsCalculator
import com.bumptech.glide.Glide
import com.bumptech.glide.ListPreloader
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.zalrolix.fpuk.R
import com.zalrolix.gallerylib.fragment.BaseGalleryContentPagingFragment
import app.activity.tracker.GalleryManager
import app.ui.binding.GalleryPagingContentBinding
import app.events.DefaultAlbumHub
import app.gallery6.GalleryItem
import app.gallery6.GallerySourceType
import app.gallery6.PageType
import app.gallery6.SimpleGalleryItem
import app.gallery.adapter2.ActivitySizeConfig
import app.gallery.adapter2.FallbackSizeConfig
import app.gallery.adapter2.PhotosCountItem
import data.photos.group.AlbumGroup
import app.cloudimage.GalleryItemTarget
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.gallery.local.LocalPhotoDateLabelProvider
import me.zhanghai.android.fastscroll.FastScrollerBuilder
import me.zhanghai.android.fastscroll.PopupStyles
import app.gallery5.LocalMediaItem
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader
import com.bumptech.glide.util.ViewPreloadSizeProvider
import app.pager.FastScrollHandler
import com.bumptech.glide.signature.MediaStoreSignature
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.gallery.local.searchPhotosCoroutine
import app.gallery7.FragmentViews
import java.text.SimpleDateFormat
import java.util.Locale

class LocalPhotosPage : BaseGalleryContentPagingFragment<GalleryItem, Any, Any>() {
    private val gallerySource = GallerySourceType.GALLERY_SOURCE_LOCAL
    /**
     * Stays as all photos unless an albumId argument is present. onStart and onStop compare it
     * with the camera album.
     */
    internal var albumKey = AlbumGroup.allPhotos

    /**
     * The same instance is returned as adapter2 for the base class.
     */
    val adapter = AlbumItemTypeResolver()

    override val adapter2: BaseQuickAdapter<GalleryItem, BaseViewHolder>
        get() = adapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The key "albumId" matches what LocalPhotoFragment puts. Without it the page shows all
        // photos.
        arguments?.getString("albumId")?.let {
            albumKey = AlbumGroup(it)
        }
    }

    override fun init() {
        super.init()
        // A tap on tv_select_all inside an item calls onSelectAllClick with that item's adapter
        // position.
        adapter.addChildClickViewIds(R.id.tv_select_all)
        adapter.setOnItemChildClickListener { _, _, position -> onSelectAllClick(position) }
        (viewBinding as GalleryPagingContentBinding?)?.swipeRefreshLayout?.isEnabled = false

        // Preloads the thumbnails of the next 20 items ahead of the scroll.
        val listener = RecyclerViewPreloader(
            Glide.with(this), PreloadProvider<GalleryItem>(), ViewPreloadSizeProvider(), 20
        )

        recyclerView.addOnScrollListener(listener)
        val fastScrollHandler = object : FastScrollHandler(
            recyclerView, LocalPhotoDateLabelProvider(this)
        ) {

            // The current window width in pixels, read once when the handler is created. Divided
            // by the column count it gives a square cell's side. For example, 1080 px over 4
            // columns makes each row 270 px high.
            private val squareParam: Int =
                WindowMetricsCalculator.getOrCreate()
                    .computeCurrentWindowMetrics(requireActivity()).bounds
                    .width()

            override fun getRowHeight(): Int = squareParam / columnCount

            // Counts only image items, so the header and footer are left out, then rounds up. With
            // 10 images and 4 columns: 9/4+1 = 3 rows. With 0 images, -1/4 truncates to 0, giving
            // 1 row.
            override fun getRowCount(): Int {
                val n = adapter.data.count { it.isImageType() }
                return (n - 1) / columnCount + 1
            }

            // Position 0 is the header in row 0, and the photos are shifted by one. With 4
            // columns, positions 1 to 4 map to row 1 and position 5 to row 2.
            override fun getRowForPosition(seqNumber: Int): Int {
                return if (seqNumber == 0) 0
                else (seqNumber - 1) / columnCount + 1
            }

            // The inverse of getRowForPosition: the first adapter position in a row. With 4
            // columns, row 3 starts at 1 + 2*4 = 9.
            override fun getOffsetForPosition(row: Int): Int {
                return if (row == 0) 0
                else 1 + (row - 1) * columnCount
            }

            override fun getHeaderSize(): Int =
                this@LocalPhotosPage.resources.getDimensionPixelSize(R.dimen.g_photo_header_height)

            override fun getFooterSize(): Int =
                this@LocalPhotosPage.resources.getDimensionPixelSize(R.dimen.g_photo_footer_height)

            // Read on every access from the app-wide resources. It is the same integer
            // getLayoutManager2 uses as the span count, which keeps the scroller's rows in step
            // with the grid.
            private val columnCount: Int
                get() = GalleryManager.context
                    .resources
                    .getInteger(R.integer.g_photo_column_count)
        }
        val fastScroller = FastScrollerBuilder(recyclerView)
        fastScroller.setViewHelper(fastScrollHandler)
        // Track and thumb drawables are set only when they resolve; otherwise the builder keeps
        // its own defaults.
        val trackDrawable = AppCompatResources.getDrawable(
            requireContext(), R.drawable.g_fast_scroll_track
        )
        if (trackDrawable != null) {
            fastScroller.setTrackDrawable(trackDrawable)
        }
        val thumbDrawable = AppCompatResources.getDrawable(
            requireContext(), R.drawable.g_fast_scroll_thumb
        )
        if (thumbDrawable != null) {
            fastScroller.setThumbDrawable(thumbDrawable)
        }
        fastScroller.setPadding(0, getSourceBarHeight(), 0, 0)
        fastScroller.setPopupStyle { popupView -> PopupStyles.MD2.accept(popupView) }
        // Popup show and hide events reach PhotoEyeHub through FastScrollPopupListener.
        fastScroller.setAnimationHelper(FastScrollPopupListener(recyclerView))
        fastScroller.build()
    }

    override fun getLayoutManager2(): RecyclerView.LayoutManager {
        val layoutManager = GridLayoutManager(
            requireContext(),
            GalleryManager.context.resources.getInteger(R.integer.g_photo_column_count)
        )
        // The header (SimpleGalleryItem) and footer (PhotosCountItem) take the full span count,
        // and every other item takes one cell.
        layoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (adapter.getItem(position) is SimpleGalleryItem) layoutManager.getSpanCount()
                else if (adapter.getItem(position) is PhotosCountItem) layoutManager.getSpanCount()
                else 1
            }

        })
        return layoutManager
    }

    override fun onItemSelected(item: GalleryItem, position: Int) {
        // The header and footer are not selectable; only media items reach the base class
        // handling.
        if (item is SimpleGalleryItem) return
        if (item is PhotosCountItem) return
        super.onItemSelected(item, position)
    }

    override fun loadData(bean: Any?) {
        // The bean is cast to a nullable Int target index, so any other non-null type throws
        // ClassCastException.
        val targetNodeIndex = bean as Int?
        FragmentViews.showLoading(this, true)
        // Clears the old items before loading. The coroutine is launched in the view lifecycle
        // scope, so it is cancelled when the view is destroyed.
        adapter.setList(null)
        viewLifecycleOwner.lifecycleScope.launch {
            searchPhotosCoroutine(targetNodeIndex)
        }
    }

    // Group header first, then the photos, then the photo count footer
    internal suspend fun processData(items: List<GalleryItem>): List<GalleryItem> {
        val source = GallerySourceType.GALLERY_SOURCE_LOCAL
        // Reuses the first SimpleGalleryItem in the input as the header. Otherwise it makes one
        // from albumName and the size of the whole input list, which counts every item type.
        val group = items.filterIsInstance<SimpleGalleryItem>().firstOrNull()
            ?: SimpleGalleryItem(source, albumName, items.size)
        val result = ArrayList<GalleryItem>()
        // updateSelectAllItemData runs on the IO dispatcher, and its result becomes the header.
        result.add(withContext(Dispatchers.IO) { updateSelectAllItemData(items, group, true) })
        // Keeps only LocalMediaItem entries, so any other item types in the input are dropped. The
        // footer takes the header's index.
        result.addAll(items.filterIsInstance<LocalMediaItem>())
        result.add(PhotosCountItem(source, group.index))
        return result
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Paired with onStop, so edit mode is off only while the camera album page is started.
        if (AlbumGroup.camera == albumKey) DefaultAlbumHub.notifyEditModeChanged(false)
    }

    override fun onStop() {
        super.onStop()
        if (AlbumGroup.camera == albumKey) DefaultAlbumHub.notifyEditModeChanged(true)
    }

    override fun getPageType() = PageType.PAGE_SECONDARY
    override fun getGallerySource() = gallerySource

    val monthFormat = SimpleDateFormat("MMM yyyy", Locale.getDefault())
    override fun getExtraTag() = albumName
    /**
     * The key is the property name "albumName", which matches what LocalPhotoFragment puts. Every
     * read throws IllegalArgumentException when the argument is missing, including reads through
     * getExtraTag, getAlbumName and processData.
     */
    override val albumName: String
        get() = arguments?.getString(LocalPhotosPage::albumName.name)
            ?: throw IllegalArgumentException("The albumName argument is required")

    override fun getAlbumName(bean: GalleryItem?): String {
        return albumName
    }

    /**
     * Treats every bean as belonging to any group.
     */
    override fun isBeanInGroup(group: SimpleGalleryItem, bean: GalleryItem): Boolean = true

    /**
     * Gives Glide's RecyclerViewPreloader one model per image position and a request shaped like
     * the thumbnail loads, so the preloaded results can be reused.
     */
    private inner class PreloadProvider<T : GalleryItem> : ListPreloader.PreloadModelProvider<T> {
        /**
         * Evaluated once, when init creates the provider. It prefers the hosting activity, then
         * GalleryManager.currentActivity, then a fallback size.
         */
        val sizeConfig = requireActivity().let {
            val activity = GalleryManager.currentActivity
            if (it is Activity) ActivitySizeConfig(it)
            else if (activity != null) ActivitySizeConfig(activity)
            else FallbackSizeConfig()
        }

        override fun getPreloadItems(position: Int): List<T> {
            // Positions out of range and non-image items such as the header and footer return an
            // empty list, so nothing is preloaded for them.
            val bean = adapter.getItemOrNull(position) ?: return ArrayList()
            return if (!bean.isImageType()) ArrayList() else {
                mutableListOf(bean as T)
            }
        }

        override fun getPreloadRequestBuilder(item: T): RequestBuilder<Drawable> {
            val thumbnail = item.iconThumbnailPath
            // The double-bang throws NullPointerException if an item has no mime type.
            val mimeType = item.galleryMimeType!!
            val timestamp = item.galleryModifyTimestamp
            val orientation = item.galleryOrientation
            // MediaStoreSignature built from mime type, modify time and orientation makes a cached
            // thumbnail stale once the media changes. RESOURCE caches the resized result at
            // columnWidth by width.
            return Glide.with(this@LocalPhotosPage).load(thumbnail)
                .apply(RequestOptions()
                    .signature(MediaStoreSignature(mimeType, timestamp, orientation))
                    .override(sizeConfig.columnWidth, sizeConfig.width)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .placeholder(R.drawable.g_ic_default_image)
                ).listener(GalleryItemTarget(item))
        }
    }
}
