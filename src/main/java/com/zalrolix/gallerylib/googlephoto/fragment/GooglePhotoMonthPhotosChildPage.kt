/*
 * Shows one month of Google Photos items in a paging grid, where the month and year come from the
 * fragment arguments. loadData resets the list on the first page and runs
 * MonthPhotosSearchCoroutine in the view lifecycle scope, passing it this page and the page token.
 * The grid gives SimpleGalleryItem headers a full row. ItemBus events reach the page only between
 * onStart and onStop. Items whose URL has expired are fetched again and swapped in place in the
 * adapter.
 */
package com.zalrolix.gallerylib.googlephoto.fragment

import app.analytics2.AmplitudeTracker
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalrolix.fpuk.R
import com.zalrolix.gallerylib.fragment.BaseGalleryContentPagingFragment
import com.zalrolix.gallerylib.googlephoto.bean.GooglePhotoBean
import app.gallery.albums2.ListItemTypeResolver
import app.activity.tracker.GalleryManager
import app.gallery.adapter2.PhotosCountItem
import app.gallery6.GalleryItem
import app.gallery6.GallerySourceType
import app.gallery6.PageType
import app.gallery6.SimpleGalleryItem
import app.gallery7.DateRangeUtils
import app.gallery7.FragmentViews
import app.events.ItemBus
import kotlinx.coroutines.launch
import googlephoto.search.MonthPhotosSearchCoroutine
import app.gallery.getNewPhotoOnUrlExpired
import app.gallery.util.CalendarTagUtils

class GooglePhotoMonthPhotosChildPage : BaseGalleryContentPagingFragment<GalleryItem, Any, Any>(), ItemBus.ItemListener {

    override fun getGallerySource(): GallerySourceType = GallerySourceType.GALLERY_SOURCE_GOOGLE_PHOTOS

    /**
     * The single adapter instance; adapter2 returns this same object to the base class.
     */
    val adapter = ListItemTypeResolver()
    override val adapter2: BaseQuickAdapter<GalleryItem, BaseViewHolder>
        get() = adapter

    override fun getLayoutManager2(): RecyclerView.LayoutManager {
            val activity = requireContext()
            // The column count is read from GalleryManager.context resources, not from this
            // fragment's context.
            val column = GalleryManager.context.resources.getInteger(R.integer.g_photo_column_count)
            return GridLayoutManager(activity, column).also { layoutManager ->
                // Group headers span the whole row
                layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        // getItemOrNull returns null for an out-of-range position, so that
                        // position gets a span of 1.
                        val adapterItem = adapter.getItemOrNull(position)
                        return if (adapterItem is SimpleGalleryItem) layoutManager.spanCount else 1
                    }
                }
            }
        }

    override fun onStart() {
        super.onStart()
        // Registered in onStart and removed in onStop, so the listener is active only while the
        // page is started.
        ItemBus.addListener(this)
    }

    override fun onStop() {
        super.onStop()
        ItemBus.removeListener(this)
    }

    override fun loadData(nextCursor: Any?) {
        // The cursor is a page token string, and null means the first page; any other non-null
        // type fails this cast.
        val nextPageToken = nextCursor as String?
        if (nextPageToken == null) {
            FragmentViews.showLoading(this, true)
        }

        // Clearing the list on the first page makes the new results replace the old ones instead
        // of following them.
        if (nextPageToken == null) adapter.setList(null)
        viewLifecycleOwner.lifecycleScope.launch {
            MonthPhotosSearchCoroutine(this@GooglePhotoMonthPhotosChildPage, nextPageToken).run()
        }
    }

    override fun getAlbumName(googlePhotoBean: GalleryItem?): String {
        // The parameter is ignored, and the name comes only from the arguments, e.g. monthToString
        // of the month, a space, then 2021.
        return StringBuilder().run {
            append(DateRangeUtils.monthToString(arguments?.getInt("month") ?: throw IllegalArgumentException("The months argument is required")))
            append(' ')
            append(arguments?.getInt("year") ?: throw IllegalArgumentException("The year argument is required"))
        }.toString()
    }

    /**
     * Bundle.getInt returns 0 for a missing key, so these throw only when arguments is null.
     */
    fun requireYear() = arguments?.getInt("year") ?: throw IllegalArgumentException("The year argument is required")

    /**
     * Same as requireYear, for the "month" key.
     */
    fun requireMonth() = arguments?.getInt("month") ?: throw IllegalArgumentException("The months argument is required")

    override fun isMonthAlbumsChild(): Boolean = true

    override fun getPageType(): PageType = PageType.PAGE_SECONDARY

    override fun isBeanInGroup(group: SimpleGalleryItem, bean: GalleryItem): Boolean {
        // A bean is in a group when the year and month parsed from both tags match; no other part
        // of the tag is compared.
        return CalendarTagUtils.getYearFromTag(group.tag) == CalendarTagUtils.getYearFromTag(bean.tag) &&
                CalendarTagUtils.getMonthFromTag(group.tag) == CalendarTagUtils.getMonthFromTag(bean.tag)
    }

    override fun init() {
        super.init()
        // Taps on tv_select_all inside a row are sent to onSelectAllClick with that row's adapter
        // position.
        adapter.addChildClickViewIds(R.id.tv_select_all)
        adapter.setOnItemChildClickListener { _, _, position -> onSelectAllClick(position) }
    }

    override fun getTopInset(): Int {
        // Content is inset from the top by the album tab bar height.
        return resources.getDimensionPixelSize(R.dimen.g_album_tab_bar_height)
    }

    override fun onItemSelected(bean: GalleryItem, position: Int) {
        // Header and count rows return early, so the base selection logic never sees them.
        if (bean is SimpleGalleryItem || bean is PhotosCountItem) {
            return
        }

        if (bean is GooglePhotoBean) {
            // The event fires only when isHighQuality is true, and any null on the chain means no
            // event; selection still continues below.
            if (bean.mediaMetadata?.photo?.printMetadata?.isHighQuality == true) {
                AmplitudeTracker.sendAmplitudeEvent("PhotoSelection.HighQualityPhotos.Tapped")
            }
        }
        super.onItemSelected(bean, position)
    }

    override fun urlExpired(bean: GalleryItem) {
        if (bean is GooglePhotoBean) {
            viewLifecycleOwner.lifecycleScope.launch {
                // If the bean is no longer in the adapter, no refetch is made.
                val index = adapter.getItemPosition(bean)
                if (index < 0) return@launch
                val newBean = bean.getNewPhotoOnUrlExpired() ?: return@launch
                // The position is looked up again after the refetch, so the new bean goes where
                // the old one is at that moment, or is dropped if it has gone.
                val currentIndex = adapter.getItemPosition(bean)
                if (currentIndex >= 0) adapter.setData(currentIndex, newBean)
            }
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
