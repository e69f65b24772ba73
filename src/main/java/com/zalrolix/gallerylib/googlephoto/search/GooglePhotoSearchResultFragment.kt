/*
 * Shows Google Photos search results for the "keyword" argument in a paged grid, built on a base
 * paging fragment. loadData starts a coroutine that calls search with a page token, where a null
 * token means the first page. In the grid, SimpleGalleryItem and PhotosCountItem rows span the
 * full width and other items take one cell. A Glide RecyclerViewPreloader fetches image thumbnails
 * ahead of scrolling. The fragment listens on ItemBus only between onStart and onStop, and swaps
 * in a refreshed copy of any item whose URL has expired.
 */
package com.zalrolix.gallerylib.googlephoto.search

import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.load.engine.DiskCacheStrategy
import app.analytics2.AmplitudeTracker
import android.app.Activity
import android.content.Context
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.GalleryPagingContentBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.ListPreloader
import com.bumptech.glide.RequestBuilder
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalrolix.fpuk.R
import com.zalrolix.gallerylib.fragment.BaseGalleryContentPagingFragment
import com.zalrolix.gallerylib.googlephoto.bean.GooglePhotoBean
import com.zalrolix.gallerylib.googlephoto.bean.MediaMetadata
import app.gallery.adapter2.ActivitySizeConfig
import app.gallery.adapter2.FallbackSizeConfig
import app.gallery.adapter2.PhotosCountItem
import app.gallery.adapter2.SizeConfig
import app.activity.tracker.GalleryManager
import app.events.ItemBus
import app.gallery6.GalleryItem
import app.gallery6.GallerySourceType
import app.gallery6.PageType
import app.gallery6.SimpleGalleryItem
import app.gallery7.FragmentViews
import app.cloudimage.GalleryItemTarget
import kotlinx.coroutines.launch
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader
import com.bumptech.glide.util.ViewPreloadSizeProvider
import app.gallery.albums2.ListItemTypeResolver
import photosearch.search
import app.gallery.getNewPhotoOnUrlExpired

class GooglePhotoSearchResultFragment : BaseGalleryContentPagingFragment<GalleryItem, Any, Any>(), ItemBus.ItemListener {

    companion object {
        const val initialPage: Int = 0
    }

    val sourceType: GallerySourceType = GallerySourceType.GALLERY_SOURCE_GOOGLE_PHOTOS

    override fun getGallerySource(): GallerySourceType {
        return sourceType
    }

    override fun onItemSelected(item: GalleryItem, position: Int) {
        // These rows return before super is called, so they are never passed on as a selection.
        if (item is SimpleGalleryItem || item is PhotosCountItem) {
            return
        }
        if (item is GooglePhotoBean) {
            val mediaMetadata: MediaMetadata? =
                item.mediaMetadata
            // Comparing with true makes a null metadata, photo or printMetadata count as not high
            // quality. The event is sent before the selection is passed on to super.
            val isHighQuality = mediaMetadata?.photo?.printMetadata?.isHighQuality == true
            if (isHighQuality) {
                AmplitudeTracker.sendAmplitudeEvent("PhotoSelection.HighQualityPhotos.Tapped")
            }
        }
        super.onItemSelected(item, position)
    }

    /**
     * Throws IllegalArgumentException when the arguments or their "keyword" entry are missing.
     */
    fun requireKeyword(): String {
        return arguments?.getString("keyword") ?: throw IllegalArgumentException("The keyword argument is required")
    }

    /**
     * Uses the same lookup as requireKeyword, so the album name is always the search keyword,
     * whatever the item.
     */
    override fun getAlbumName(item: GalleryItem?): String {
        return arguments?.getString("keyword") ?: throw IllegalArgumentException("The keyword argument is required")
    }

    override fun getPageType(): PageType {
        return PageType.PAGE_SECONDARY
    }

    override fun loadData(nextPage: Any?) {
        // A nextPage that is not a String or null throws ClassCastException here. A null token
        // starts a new search: the loading view is shown and the list is cleared so results are
        // not appended to old ones.
        val token = nextPage as String?
        if (token == null) {
            FragmentViews.showLoading(this, true)
        }
        if (token == null) adapter.setList(null)
        // Scoped to the view lifecycle, so the search is cancelled when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            search(token)
        }
    }

    val adapter = ListItemTypeResolver()

    override val adapter2: com.chad.library.adapter.base.BaseQuickAdapter<GalleryItem, BaseViewHolder>
        get() = adapter

    override fun init() {
        super.init()
        // -0x1 is 0xFFFFFFFF as ARGB, which is opaque white.
        requireView().setBackgroundColor(-0x1)
        adapter.addChildClickViewIds(R.id.tv_select_all)
        // A tap on the tv_select_all child view is routed to onSelectAllClick with that row's
        // adapter position.
        adapter.setOnItemChildClickListener { _, _, position -> onSelectAllClick(position) }
        // The cast is nullable, so pull-to-refresh is turned off only when a binding exists.
        val binding = viewBinding as GalleryPagingContentBinding?
        binding?.swipeRefreshLayout?.isEnabled = false


        // Looks up to 20 items ahead of the scroll for thumbnails to preload.
        val preloadSizeProvider = RecyclerViewPreloader(
            Glide.with(this),
            GooglePhotoPreloadProvider<GalleryItem>(),
            ViewPreloadSizeProvider<GalleryItem>(),
            20
        )
        recyclerView.addOnScrollListener(preloadSizeProvider)
    }

    override fun urlExpired(item: GalleryItem) {
        if (item is GooglePhotoBean) {
            viewLifecycleOwner.lifecycleScope.launch {
                // Returns early if the item is no longer in the adapter.
                val position = adapter.getItemPosition(item as GalleryItem)
                if (position < 0) return@launch
                val newBean = item.getNewPhotoOnUrlExpired() ?: return@launch
                // The position is looked up again after the refresh call, so the new bean goes
                // where the item sits now. If the item was removed in the meantime, nothing is
                // replaced.
                val currentPosition = adapter.getItemPosition(item as GalleryItem)
                if (currentPosition >= 0) adapter.setData(currentPosition, newBean as GalleryItem)
            }
        }
    }

    /**
     * Every bean counts as part of every group.
     */
    override fun isBeanInGroup(group: SimpleGalleryItem, bean: GalleryItem): Boolean {
        return true
    }

    override fun getLayoutManager2(): RecyclerView.LayoutManager {
        val mContext: Context = requireContext()
        // The column count comes from resources via GalleryManager.context, not via mContext.
        val spanCount: Int = GalleryManager.context.resources.getInteger(R.integer.g_photo_column_count)
        val layoutManager = GridLayoutManager(mContext, spanCount)

        layoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(i: Int): Int {
                // Header and count rows take the whole row and photos take one cell; for example,
                // with 3 columns a header uses all 3 spans.
                return if (adapter.getItemOrNull(i) is SimpleGalleryItem) {
                    layoutManager.spanCount
                } else if (adapter.getItemOrNull(i) is PhotosCountItem) {
                    layoutManager.getSpanCount()
                } else 1
            }
        })
        return layoutManager
    }

    override fun onStart() {
        super.onStart()
        ItemBus.addListener(this)
    }

    override fun onStop() {
        super.onStop()
        ItemBus.removeListener(this)
    }

    /**
     * An inner class, so it can read the fragment's adapter and bind Glide to the fragment.
     */
    inner class GooglePhotoPreloadProvider<T : GalleryItem> : ListPreloader.PreloadModelProvider<T> {
        val sizeConfig: SizeConfig

        init {
            // Sizes come from the hosting activity. Otherwise they come from
            // GalleryManager.currentActivity, and FallbackSizeConfig is used when that is null
            // too.
            sizeConfig = when (val context: Context = requireActivity()) {
                is Activity -> ActivitySizeConfig(context)
                else -> {
                    val activity = GalleryManager.currentActivity
                    if (activity != null) ActivitySizeConfig(activity) else FallbackSizeConfig()
                }
            }
        }

        override fun getPreloadItems(i: Int): List<T> {
            // Positions out of range and non-image items give an empty list, so nothing is
            // preloaded for them.
            val bean = adapter.getItemOrNull(i) ?: return ArrayList()
            return if (bean.isImageType())
                mutableListOf(bean) as List<T>
            else
                ArrayList()
        }

        override fun getPreloadRequestBuilder(item: T): RequestBuilder<*> {
            val bean = item as GalleryItem
            // The thumbnail request is sized columnWidth by width, uses every disk cache strategy
            // and shows a placeholder while loading. GalleryItemTarget is attached as a listener
            // for the bean.
            val glideRequest = Glide.with(this@GooglePhotoSearchResultFragment)
                .load(bean.iconThumbnailPath)
                .apply(
                    RequestOptions()
                        .override(sizeConfig.columnWidth, sizeConfig.width)
                        .centerInside()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.g_ic_default_image)
                )
            return glideRequest.listener(GalleryItemTarget(bean))
        }
    }

}
