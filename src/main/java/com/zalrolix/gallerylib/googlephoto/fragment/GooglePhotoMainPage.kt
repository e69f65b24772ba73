/*
 * Shows the Google Photos root page as a grid of album rows, with a search field, and opens
 * sub-pages for whatever the user taps or searches. loadData starts a SearchAlbumsTask that fills
 * the shared adapter. Taps come from the adapter's own callbacks and from child-view clicks, and
 * both go through onAlbumClicked. That method builds a string key and an optional Bundle, then
 * asks the parent GooglePhotoFragment to show a secondary page. The grid layout gives header,
 * list, other and search rows the full width. The page is registered with ItemBus only between
 * onStart and onStop.
 */
package com.zalrolix.gallerylib.googlephoto.fragment

import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import androidx.core.content.getSystemService
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.gallery.albums2.AlbumSpanResolver
import app.gallery.AlbumId
import app.gallery.getAlbumTitle
import app.gallery.getNewAlbumOnUrlExpired
import app.events.ItemBus
import gallery.googlephoto.category.eventPropertyValue
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalrolix.fpuk.R
import com.zalrolix.gallerylib.googlephoto.bean.Album
import com.zalrolix.gallerylib.googlephoto.bean.AlbumType
import com.zalrolix.gallerylib.fragment.BaseGalleryContentPagingFragment
import com.viewpagerindicator.AnalyticsHolder
import app.activity.tracker.GalleryManager
import app.event.KeywordEvent
import app.gallery6.GalleryItem
import app.gallery6.GallerySourceType
import app.gallery6.PageType
import app.gallery6.SelectionStatus
import app.gallery6.GallerySourceUtils
import kotlinx.coroutines.launch
import app.gallery.albums.NumberedLabel
import org.json.JSONObject
import googlephoto.search.SearchAlbumsTask
import app.gallery.util.CalendarTagUtils
import app.analytics2.AmplitudeTracker
import app.gallery7.FragmentViews
import app.gallery7.UiResources

class GooglePhotoMainPage : BaseGalleryContentPagingFragment<Album, Any, Any>(), ItemBus.ItemListener {

    val myAlbumList = mutableListOf<Album>()
    private val gallerySource: GallerySourceType = GallerySourceType.GALLERY_SOURCE_GOOGLE_PHOTOS
    /**
     * Always true; exposed only through getPagingEnabledValue.
     */
    private val pagingEnabled = true

    /**
     * Item clicks go to onAlbumClicked. onLoadItems fetches a refreshed album through
     * getNewAlbumOnUrlExpired. An editor search action passes the text to performSearch, clears
     * the field and returns true.
     */
    val adapter = AlbumSpanResolver().apply {
        onItemClick = { onAlbumClicked(it) }
        onLoadItems = { it.getNewAlbumOnUrlExpired() }
        onEditorSearch = {
            performSearch(it.text?.toString())
            it.text.clear()
            true
        }
    }

    override fun getPageType() = PageType.PAGE_ROOT
    override fun getGallerySource() = gallerySource
    /**
     * Hands the same adapter instance to the base class, so base-class paging and this page's code
     * work on one list.
     */
    override val adapter2: BaseQuickAdapter<Album, BaseViewHolder>
        get() = adapter
    override fun getSelectAllStatus() = SelectionStatus.STAUS_NONE

    override fun loadData(options: Any?) {
        // A null token loads the first page; a non-String token throws ClassCastException here.
        val keyword = options as String?
        FragmentViews.showLoading(this, true)
        // Only the first-page load, with a null keyword, clears the rows; later loads keep the
        // existing list while the task runs.
        if (keyword == null) adapter.setList(null)

        // The task runs in the fragment's lifecycleScope, so it is cancelled when the fragment is
        // destroyed.
        lifecycleScope.launch { SearchAlbumsTask(this, this@GooglePhotoMainPage, keyword).search() }
    }

    /**
     * Null or empty text does nothing. For "cats", it sends a KeywordEvent, opens the page keyed
     * "searchResult:cats" and hides the keyboard. The event and keyboard steps still run when the
     * parent is not a GooglePhotoFragment.
     */
    private fun performSearch(keyword: String?) {
        if (!keyword.isNullOrEmpty()) {
            val event = KeywordEvent(keyword)
            AnalyticsHolder.listener?.onEvent(event)
            val parentFragment = parentFragment as? GooglePhotoFragment
            val searchResultKey = "searchResult:$keyword"
            parentFragment?.showSecondaryPage(searchResultKey, null)
            hideKeyboard()
        }
    }

    /**
     * Needs the focused view's window token, so nothing happens when no view has focus.
     */
    fun hideKeyboard() {
        val currentFocus = activity?.currentFocus
        if (currentFocus != null) {
            requireContext().getSystemService<InputMethodManager>()
                ?.hideSoftInputFromWindow(currentFocus.windowToken, 0)
        }
    }

    /**
     * Each branch ends with return, so at most one page opens per tap; album types not listed here
     * are ignored.
     */
    fun onAlbumClicked(album: Album) {
        val galleryType = GallerySourceType.GALLERY_SOURCE_GOOGLE_PHOTOS

        // All Photos and Favorites open fixed AlbumId keys and pass no options.
        if (album.type == AlbumType.ALBUM_TYPE_ALL_PHOTOS) {
            showAlbumPage(AlbumId.ALL_PHOTOS, null)
            return
        }
        if (album.type == AlbumType.ALBUM_TYPE_FAVORITES) {
            showAlbumPage(AlbumId.FAVORITES, null)
            return
        }

        // An album with a null id is ignored. Otherwise the key is "myAlbums:<id>" and the title
        // goes in "albumName" for the next page.
        if (album.type == AlbumType.ALBUM_TYPE_ALBUM) {
            val id = album.id ?: return
            val options = bundleOf("albumName" to album.getAlbumTitle())
            val openKey = "myAlbums:$id"
            val parentFragment = parentFragment as? GooglePhotoFragment
            parentFragment?.showSecondaryPage(openKey, options)
            return
        }

        if (album.type == AlbumType.ALBUM_TYPE_SHARED_ALBUM) {
            val id = album.id ?: return
            val options = bundleOf("albumName" to album.getAlbumTitle())
            val openKey = "sharedAlbums:$id"
            val parentFragment = parentFragment as? GooglePhotoFragment
            parentFragment?.showSecondaryPage(openKey, options)
            return
        }

        // An unknown tag, or a null id, stops here before any analytics event is sent. The key
        // uses the category's enum name.
        if (album.type == AlbumType.ALBUM_TYPE_CATEGORIES) {
            album.id ?: return
            val category = CalendarTagUtils.getContentCategory(album.tag) ?: return
            val categoryValue = category.eventPropertyValue()
            val properties = JSONObject(mapOf("Album" to categoryValue))
            AmplitudeTracker.listener?.sendEvent("PhotoSelection.Album.Categories.Tapped", properties)
            val openKey = "category:${category.name}"
            val parentFragment = parentFragment as? GooglePhotoFragment
            parentFragment?.showSecondaryPage(openKey, null)
            return
        }

        // Same flow as categories, but with a different tracker call and the "other:" key prefix.
        if (album.type == AlbumType.ALBUM_TYPE_OTHER) {
            album.id ?: return
            val category = CalendarTagUtils.getContentCategory(album.tag) ?: return
            val categoryValue = category.eventPropertyValue()
            val sourceValue = GallerySourceUtils.eventPropertyValue(galleryType)
            AmplitudeTracker.trackOtherAlbumTapped(sourceValue, categoryValue)
            val openKey = "other:${category.name}"
            val parentFragment = parentFragment as? GooglePhotoFragment
            parentFragment?.showSecondaryPage(openKey, null)
            return
        }

        if (album.type == AlbumType.ALBUM_TYPE_YEAR) {
            val tag = album.tag
            val year = CalendarTagUtils.getYearFromTag(tag)
            // Collects every year album nested inside LIST rows, dropping those whose tag gives no
            // year. The whole list is passed along so the next page knows all sibling years.
            val years = adapter.data
                .filter { it.type == AlbumType.ALBUM_TYPE_LIST }
                .flatMap { it.albums }
                .filter { it.type == AlbumType.ALBUM_TYPE_YEAR }
                .mapNotNull {
                    val itemYear = CalendarTagUtils.getYearFromTag(it.tag)
                    itemYear?.let { value -> NumberedLabel(value, value.toString()) }
                }

            // If the tapped album's tag gives no year, nothing is tracked or opened.
            if (year != null) {
                val sourceValue = GallerySourceUtils.eventPropertyValue(galleryType)
                AmplitudeTracker.trackYearTapped(year, sourceValue)

                val openKey = "year:$year"
                // Each entry is "<number>-<tag>" from its NumberedLabel; both parts come from the
                // same year value.
                val options = bundleOf("yearsTag" to years.map { "${it.number}-${it.tag}" }.toTypedArray())
                val parentFragment = parentFragment as? GooglePhotoFragment
                parentFragment?.showSecondaryPage(openKey, options)
            }
            return
        }
    }

    fun showAlbumPage(albumId: AlbumId, options: Bundle?) {
        // Returns silently when the parent is not a GooglePhotoFragment.
        val parentFragment = parentFragment as? GooglePhotoFragment ?: return
        parentFragment.showSecondaryPage(albumId.toKey(), options)
    }

    fun trackEvent(album: String) {
        val source = GallerySourceUtils.eventPropertyValue(GallerySourceType.GALLERY_SOURCE_GOOGLE_PHOTOS)
        AmplitudeTracker.trackViewAllTapped(source, album)
    }

    override fun init() {
        super.init()
        // These child views also route taps to onAlbumClicked, using the item at the clicked
        // position.
        adapter.addChildClickViewIds(
            R.id.album_root,
            R.id.tv_view_all,
            R.id.albums_view_all_root,
            R.id.album_other_item_root,
        )
        adapter.setOnItemChildClickListener { _, _, position ->
            onAlbumClicked(adapter.getItem(position))
        }
    }

    override fun urlExpired(item: GalleryItem) {
        if (item !is Album) return
        val s = item

        // Runs in the view's lifecycle scope, so the fetch is cancelled if the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            val index = adapter.getItemPosition(s)
            // An item no longer in the list is not refreshed.
            if (index < 0) return@launch
            val album = s.getNewAlbumOnUrlExpired() ?: return@launch
            // The position is read again after the suspending fetch, because the list may have
            // changed meanwhile; the album is replaced only if it is still present.
            val currentIndex = adapter.getItemPosition(s)
            if (currentIndex >= 0) adapter.setData(currentIndex, album)
        }
    }

    override fun getLayoutManager2(): RecyclerView.LayoutManager {
        val context = requireContext()
        // The column count comes from a resource read through GalleryManager.context rather than
        // the fragment's context.
        val integer = GalleryManager.context.resources.getInteger(R.integer.g_album_column_count)
        val manager = GridLayoutManager(context, integer)
        // With 3 columns, a title row spans all 3, while plain albums or category tiles take 1
        // column each, so three share a row.
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val type = adapter.getItem(position).type
                when (type) {
                    AlbumType.ALBUM_TYPE_YEARS_TITLE -> {
                        return manager.spanCount
                    }
                    AlbumType.ALBUM_TYPE_LIST -> {
                        return manager.spanCount
                    }
                    AlbumType.ALBUM_TYPE_ALBUMS_TITLE -> {
                        return manager.spanCount
                    }
                    AlbumType.ALBUM_TYPE_SHARED_ALBUMS_TITLE -> {
                        return manager.spanCount
                    }
                    AlbumType.ALBUM_TYPE_CATEGORIES_TITLE -> {
                        return manager.spanCount
                    }
                    AlbumType.ALBUM_TYPE_OTHER_TITLE -> {
                        return manager.spanCount
                    }
                    // Unlike category items, OTHER items take a full row each.
                    AlbumType.ALBUM_TYPE_OTHER -> {
                        return manager.spanCount
                    }
                    AlbumType.ALBUM_TYPE_SEARCH_BAR -> {
                        return manager.spanCount
                    }
                    else -> return 1
                }
            }
        }
        return manager
    }

    fun getPagingEnabledValue() = pagingEnabled
    /**
     * 34 dp converted to pixels.
     */
    override fun getBottomBarHeight() = UiResources.dp2px(34f)
    /**
     * Hides any open keyboard so it does not stay up after the page leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        hideKeyboard()
    }

    override fun onStart() {
        super.onStart()
        // Paired with removal in onStop, so ItemBus does not keep this listener while the fragment
        // is stopped.
        ItemBus.addListener(this)
    }

    override fun onStop() {
        super.onStop()
        ItemBus.removeListener(this)
    }

    /**
     * Selection events from ItemBus are received but trigger nothing on this page.
     */
    override fun onItemSelected(item: Album, index: Int) {}

    companion object {
        const val defaultIndex = 0
    }
}
