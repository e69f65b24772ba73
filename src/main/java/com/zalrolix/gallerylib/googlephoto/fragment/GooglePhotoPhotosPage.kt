/*
 * Shows a paged grid of Google Photos items for one album, with full-width header and count rows
 * among one-column photo cells. loadData starts a PhotosSearchCoroutine for each page, and the
 * first page clears the list and shows a loader. init wires select-all clicks, Glide preloading
 * and a fast scroller that estimates rows from the number of image items. onCreate reads the album
 * from the "albumId" argument, and the album drives the page title. ItemBus events reach the page
 * only between onStart and onStop, and urlExpired swaps in a refreshed photo at the item's current
 * position.
 */
package com.zalrolix.gallerylib.googlephoto.fragment

import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.load.engine.DiskCacheStrategy
import android.app.Activity
import android.content.Context
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.window.layout.WindowMetricsCalculator
import app.analytics2.AmplitudeTracker
import app.events.ItemBus
import app.gallery.AlbumId
import app.gallery.getNewPhotoOnUrlExpired
import app.gallery.adapter2.ActivitySizeConfig
import app.gallery.adapter2.FallbackSizeConfig
import app.gallery.adapter2.PhotosCountItem
import app.gallery.adapter2.SizeConfig
import app.gallery.albums2.ListItemTypeResolver
import app.gallery6.GalleryItem
import app.gallery6.GallerySourceType
import app.gallery6.PageType
import app.gallery6.SimpleGalleryItem
import app.activity.tracker.GalleryManager
import app.cloudimage.GalleryItemTarget
import app.pager.FastScrollHandler
import app.ui.binding.GalleryPagingContentBinding
import app.gallery7.FragmentViews
import androidx.appcompat.content.res.AppCompatResources
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader
import com.bumptech.glide.util.ViewPreloadSizeProvider
import me.zhanghai.android.fastscroll.PopupStyles
import com.bumptech.glide.Glide
import com.bumptech.glide.ListPreloader
import com.bumptech.glide.RequestBuilder
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalrolix.fpuk.R
import com.zalrolix.gallerylib.fragment.BaseGalleryContentPagingFragment
import com.zalrolix.gallerylib.googlephoto.bean.GooglePhotoBean
import googlephoto.search.PhotoDateFormatter
import googlephoto.search.PhotosSearchCoroutine
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.launch
import me.zhanghai.android.fastscroll.FastScrollerBuilder

class GooglePhotoPhotosPage : BaseGalleryContentPagingFragment<GalleryItem, Any, Any>(), ItemBus.ItemListener {
    companion object {
        const val INITIAL_INDEX = 0
    }

    /**
     * Defaults to all photos. onCreate replaces it when the arguments carry an album id.
     */
    var album: AlbumId = AlbumId.ALL_PHOTOS
    private val gallerySource = GallerySourceType.GALLERY_SOURCE_GOOGLE_PHOTOS
    val adapter = ListItemTypeResolver()
    val monthYearFormat = SimpleDateFormat("MMM yyyy", Locale.getDefault())

    override fun onItemSelected(item: GalleryItem, position: Int) {
        when (item) {
            // Group headers and the photo count row ignore taps
            is SimpleGalleryItem -> {
            }
            is PhotosCountItem -> {
            }
            else -> {
                if (item is GooglePhotoBean) {
                    // A null anywhere in this metadata chain compares unequal to true, so the
                    // event is skipped, but the item still goes to the base selection below.
                    val printMetadata = item.mediaMetadata?.photo?.printMetadata
                    if (printMetadata?.isHighQuality == true) {
                        AmplitudeTracker.sendAmplitudeEvent("PhotoSelection.HighQualityPhotos.Tapped")
                    }
                }
                super.onItemSelected(item, position)
            }
        }
    }

    /**
     * Returns the page title for any picture passed, including null.
     */
    override fun getAlbumName(picture: GalleryItem?): String {
        return getExtraTag()
    }

    override fun getExtraTag(): String {
        // Any album other than ALL_PHOTOS gets the favorites title, not only the favorites album.
        return if (AlbumId.ALL_PHOTOS == album) getString(R.string.g_album_all_photos) else getString(
            R.string.g_album_favorites
        )
    }

    override fun getPageType(): PageType {
        return PageType.PAGE_SECONDARY
    }

    override fun loadData(pageToken: Any?) {
        // The base class passes tokens as Any, so a non-String token would throw a
        // ClassCastException here.
        val token = pageToken as String?
        if (token == null) {
            FragmentViews.showLoading(this, true)
        }
        if (token == null) adapter.setList(null)
        // A null token marks the first page, for which the loader was shown and the rows cleared
        // above. Later pages leave existing rows in place. lifecycleScope cancels the search when
        // the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch { PhotosSearchCoroutine(this@GooglePhotoPhotosPage, token).run() }
    }

    override fun getGallerySource(): GallerySourceType {
        return gallerySource
    }

    override val adapter2: com.chad.library.adapter.base.BaseQuickAdapter<GalleryItem, BaseViewHolder>
        get() = adapter

    override fun init() {
        super.init()
        adapter.addChildClickViewIds(R.id.tv_select_all)
        // Taps on the select-all view inside a row go to onSelectAllClick with that row's adapter
        // position.
        adapter.setOnItemChildClickListener { _, _, position -> onSelectAllClick(position) }
        (viewBinding as GalleryPagingContentBinding?)?.swipeRefreshLayout?.isEnabled = false
        // Glide preloads up to 20 items ahead in the scroll direction, using the requests built by
        // PhotoPreloadModelProvider below.
        recyclerView.addOnScrollListener(
            RecyclerViewPreloader(
                Glide.with(this), PhotoPreloadModelProvider<GalleryItem>(), ViewPreloadSizeProvider<GalleryItem>(), 20
            )
        )

        // Add fast scroller for photos
        val fastScrollHandler = object : FastScrollHandler(recyclerView, PhotoDateFormatter(this@GooglePhotoPhotosPage)) {
            // Read once when the handler is built, so the row height does not follow later window
            // size changes.
            private val windowWidth: Int =
                WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(requireActivity()).bounds.width()

            fun columnCount(): Int {
                return GalleryManager.context.resources.getInteger(R.integer.g_photo_column_count)
            }

            // Rows are treated as square cells. For example, a 1080 px window with 4 columns gives
            // 270 px rows.
            override fun getRowHeight(): Int {
                return windowWidth / columnCount()
            }

            override fun getHeaderSize(): Int {
                return resources.getDimensionPixelSize(R.dimen.g_photo_header_height)
            }

            override fun getFooterSize(): Int {
                return resources.getDimensionPixelSize(R.dimen.g_photo_footer_height)
            }

            override fun getRowCount(): Int {
                // Rounds the image count up to whole rows: with 3 columns, 7 images give (7 - 1) /
                // 3 + 1 = 3. With zero images, -1 / 3 truncates to 0, so the result is still 1.
                return (adapter.data.count { it.isImageType() } - 1) / columnCount() + 1
            }

            // Row 0 holds the header, photo rows start at position 1
            override fun getOffsetForPosition(position: Int): Int {
                // With 3 columns, an input of 2 gives 3 * (2 - 1) + 1 = 4, the first adapter
                // position of the second photo row.
                return if (position == 0) 0 else columnCount() * (position - 1) + 1
            }

            override fun getRowForPosition(position: Int): Int {
                // The inverse of the offset above: with 3 columns, positions 1 to 3 give row 1 and
                // position 4 gives row 2.
                return if (position == 0) 0 else (position - 1) / columnCount() + 1
            }
        }

        val fastScrollerBuilder = FastScrollerBuilder(recyclerView)
        // The handler supplies the scroll geometry, and FastScrollPopupListener reports popup
        // visibility to PhotoEyeHub.
        fastScrollerBuilder.setViewHelper(fastScrollHandler)
        AppCompatResources.getDrawable(requireContext(), R.drawable.g_fast_scroll_track)?.let { fastScrollerBuilder.setTrackDrawable(it) }
        AppCompatResources.getDrawable(requireContext(), R.drawable.g_fast_scroll_thumb)?.let { fastScrollerBuilder.setThumbDrawable(it) }
        // The track starts below the source bar. INITIAL_INDEX is 0, so it adds nothing to the
        // padding.
        val top = getSourceBarHeight() + INITIAL_INDEX
        fastScrollerBuilder.setPadding(0, top, 0, 0)
        fastScrollerBuilder.setPopupStyle { popupView -> PopupStyles.MD2.accept(popupView) }
        fastScrollerBuilder.setAnimationHelper(FastScrollPopupListener(recyclerView))
        fastScrollerBuilder.build()
    }

    override fun urlExpired(item: GalleryItem) {
        if (item is GooglePhotoBean) {
            viewLifecycleOwner.lifecycleScope.launch {
                // This first lookup only rejects items no longer in the list. The position is
                // looked up again after the refresh because the list may have changed meanwhile.
                val index = adapter.getItemPosition(item)
                // Stops on a negative index, so setData is never called with one.
                if (index < INITIAL_INDEX) {
                    return@launch
                }
                // A null result leaves the stale item in place.
                val newPhotoOnUrlExpired = item.getNewPhotoOnUrlExpired()
                if (newPhotoOnUrlExpired != null) {
                    val currentIndex = adapter.getItemPosition(item)
                    if (currentIndex >= 0) adapter.setData(currentIndex, newPhotoOnUrlExpired)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Every bean counts as a member of every group.
     */
    override fun isBeanInGroup(group: SimpleGalleryItem, bean: GalleryItem): Boolean {
        return true
    }

    override fun getLayoutManager2(): RecyclerView.LayoutManager {
        val requireContext: Context = requireContext()
        // Uses the same column count resource that the fast scroller reads, so its row math
        // matches the grid.
        val integer: Int = GalleryManager.context.resources.getInteger(R.integer.g_photo_column_count)
        val gridLayoutManager = GridLayoutManager(requireContext, integer)
        gridLayoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(i: Int): Int {
                // Headers and the count row take the full span, and every other item takes one
                // column.
                return if (adapter.getItem(i) is SimpleGalleryItem) {
                    gridLayoutManager.spanCount
                } else if (adapter.getItem(i) is PhotosCountItem) {
                    gridLayoutManager.spanCount
                } else {
                    1
                }
            }
        })
        return gridLayoutManager
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        val args = arguments
        val string = args?.getString("albumId")
        // Without an albumId argument the page stays on ALL_PHOTOS.
        if (string != null) {
            album = AlbumId(string)
        }
    }

    override fun onStart() {
        super.onStart()
        // Registered here and removed in onStop, so item events are not delivered while the page
        // is stopped.
        ItemBus.addListener(this)
    }

    override fun onStop() {
        super.onStop()
        ItemBus.removeListener(this)
    }

    /**
     * Feeds Glide's preloader one image item per adapter position, plus the thumbnail request used
     * to warm the cache.
     */
    inner class PhotoPreloadModelProvider<T : GalleryItem> : ListPreloader.PreloadModelProvider<T> {
        val sizeConfig: SizeConfig = requireActivity().let {
            when {
                it is Activity -> ActivitySizeConfig(it)
                else -> GalleryManager.currentActivity?.let { activity -> ActivitySizeConfig(activity) }
                    ?: FallbackSizeConfig()
            }
        }

        override fun getPreloadItems(position: Int): List<T> {
            // Header, count and out-of-range positions give an empty list, so nothing is preloaded
            // for them.
            adapter.getItemOrNull(position)?.let {
                if (it.isImageType())
                    return mutableListOf(it as T)
            }
            return arrayListOf()
        }

        override fun getPreloadRequestBuilder(item: T): RequestBuilder<*> {
            val graphicsItem: GalleryItem = item
            // Loads the thumbnail path resized to the configured column width and width, centred
            // inside. The disk cache keeps both the source and the resized image, and
            // GalleryItemTarget listens for the result.
            return Glide.with(this@GooglePhotoPhotosPage)
                .load(graphicsItem.iconThumbnailPath)
                .apply(
                    RequestOptions()
                        .override(sizeConfig.columnWidth, sizeConfig.width)
                        .centerInside()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.g_ic_default_image)
                )
                .listener(GalleryItemTarget(graphicsItem))
        }
    }
}
