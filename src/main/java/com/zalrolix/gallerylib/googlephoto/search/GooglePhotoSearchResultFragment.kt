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
import googlephoto.search.MultiCallback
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
import l6.m_2
import app.gallery.albums2.ListItemTypeResolver
import photosearch.GooglePhotoSearchCoroutine
import photourl.getNewPhotoOnUrlExpired

class GooglePhotoSearchResultFragment : BaseGalleryContentPagingFragment(), ItemBus.ItemListener {

    companion object {
        const val initialPage: Int = 0
    }

    val sourceType: GallerySourceType = GallerySourceType.GALLERY_SOURCE_GOOGLE_PHOTOS

    override fun getGallerySource(): GallerySourceType {
        return sourceType
    }

    override fun onItemSelected(item: GalleryItem, position: Int) {
        if (item is SimpleGalleryItem || item is PhotosCountItem) {
            return
        }
        if (item is GooglePhotoBean) {
            val mediaMetadata: MediaMetadata? =
                item.mediaMetadata
            val isHighQuality = mediaMetadata?.photo?.printMetadata?.isHighQuality == true
            if (isHighQuality) {
                AmplitudeTracker.sendAmplitudeEvent("PhotoSelection.HighQualityPhotos.Tapped")
            }
        }
        super.onItemSelected(item, position)
    }

    fun requireKeyword(): String {
        return arguments?.getString("keyword") ?: throw IllegalArgumentException("The keyword argument is required")
    }

    override fun getAlbumName(item: GalleryItem?): String {
        return arguments?.getString("keyword") ?: throw IllegalArgumentException("The keyword argument is required")
    }

    override fun getPageType(): PageType {
        return PageType.PAGE_SECONDARY
    }

    override fun loadData(nextPage: Any?) {
        val token = nextPage as String?
        if (token == null) {
            FragmentViews.showLoading(this, true)
        }
        adapter.t()
        viewLifecycleOwner.lifecycleScope.launch(
            block = GooglePhotoSearchCoroutine(this@GooglePhotoSearchResultFragment, token, null)
        )
    }

    val adapter = ListItemTypeResolver()

    override fun getContentAdapter(): com.chad.library.adapter.base.BaseQuickAdapter<GalleryItem, BaseViewHolder> {
        return adapter
    }

    override fun init() {
        super.init()
        requireView().setBackgroundColor(-0x1)
        adapter.c(R.id.tv_select_all)
        adapter.i = MultiCallback(this, 1)
        val binding = viewBinding as GalleryPagingContentBinding?
        binding?.swipeRefreshLayout?.isEnabled = false


        val preloadSizeProvider = p5.b_2(
            Glide.with(this),
            GooglePhotoPreloadProvider<GalleryItem>(),
            m_2()
        )
        getRecyclerView().addOnScrollListener(preloadSizeProvider)
    }

    override fun urlExpired(item: GalleryItem) {
        if (item is GooglePhotoBean) {
            viewLifecycleOwner.lifecycleScope.launch {
                val position = adapter.m(item as GalleryItem)
                if (position < 0) return@launch
                val newBean = getNewPhotoOnUrlExpired(item) ?: return@launch
                adapter.u(position, newBean as GalleryItem)
            }
        }
    }

    override fun isBeanInGroup(group: SimpleGalleryItem, bean: GalleryItem): Boolean {
        return true
    }

    override fun createLayoutManager(): RecyclerView.LayoutManager {
        val mContext: Context = requireContext()
        val spanCount: Int = GalleryManager.context.resources.getInteger(R.integer.g_photo_column_count)
        val layoutManager = GridLayoutManager(mContext, spanCount)

        layoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(i: Int): Int {
                return if (adapter.k(i) is SimpleGalleryItem) {
                    layoutManager.spanCount
                } else if (adapter.k(i) is PhotosCountItem) {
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

    inner class GooglePhotoPreloadProvider<T : GalleryItem> : ListPreloader.PreloadModelProvider<T> {
        val sizeConfig: SizeConfig

        init {
            sizeConfig = when (val context: Context = requireActivity()) {
                is Activity -> ActivitySizeConfig(context)
                else -> {
                    val activity = GalleryManager.currentActivity
                    if (activity != null) ActivitySizeConfig(activity) else FallbackSizeConfig()
                }
            }
        }

        override fun getPreloadItems(i: Int): List<T> {
            val bean = adapter.l(i) as GalleryItem? ?: return ArrayList()
            return if (bean.isImageType())
                mutableListOf(bean) as List<T>
            else
                ArrayList()
        }

        override fun getPreloadRequestBuilder(item: T): RequestBuilder<*> {
            val bean = item as GalleryItem
            val glideRequest = Glide.with(this@GooglePhotoSearchResultFragment)
                .load(bean.getIconThumbnailPath())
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
