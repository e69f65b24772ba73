/*
 * Lists the user's albums for the Jallator source and opens an album's photo page when one is
 * selected. loadData fetches albums through the activity-scoped LifecycleViewModel, using
 * ValueBroadcaster's current value as the user id and the paging start as given. On each resume,
 * the first adapter slot is matched against an "In Your Order" pseudo album built from
 * HighQualityCache, so it tracks the current order.
 */
package com.zalrolix.gallerylib.jallator.fragment

import app.gallery.adapter.AlbumItemAdapter
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import app.events.HighQualityCache
import com.zalrolix.fpuk.R
import com.zalrolix.gallerylib.fragment.BaseGalleryContentPagingFragment
import com.zalrolix.gallerylib.fragment.BaseMainFragment
import com.zalrolix.gallerylib.jallator.bean.Album
import app.gallery6.GalleryItem
import app.gallery6.GallerySourceType
import app.gallery6.SelectionStatus
import kotlinx.coroutines.launch
import com.chad.library.adapter.base.BaseQuickAdapter
import app.session2.ValueBroadcaster
import app.gallery7.FragmentViews
import app.gallery.util.DateFormatter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.lifecycle.viewmodel.LifecycleViewModel

class JallatorMainPage : BaseMainFragment<Album, Int, Any>() {
    private val viewModel: LifecycleViewModel by activityViewModels()

    override fun getGallerySource(): GallerySourceType = GallerySourceType.GALLERY_SOURCE_JALLATOR

    private val albumAdapter = AlbumItemAdapter()

    override val adapter2: BaseQuickAdapter<Album, BaseViewHolder>
        get() = albumAdapter

    /**
     * Plain clicks do nothing, and navigation happens only in onItemSelected.
     */
    override fun onItemClicked(item: Album, position: Int) {
    }

    override fun onItemSelected(item: Album, position: Int) {
        val album = item
        // Returns silently when the page is not hosted by JallatorFragment or the album has no id.
        val fragment = parentFragment as? JallatorFragment ?: return
        val albumId = album.album_id ?: return
        fragment.showSecondaryPage(
            albumId,
            BaseGalleryContentPagingFragment.createArguments(
                DateFormatter.formatDate(album.name ?: "")
            ),
        )
    }

    override fun onResume() {
        super.onResume()
        // While the list is empty nothing is matched, so the pseudo album is only added after
        // albums are loaded.
        val firstOrNull = albumAdapter.data.firstOrNull() ?: return
        val addition = getInYourOrderAlbum()
        // There are three cases: a present pseudo album is removed when the order is empty, or
        // else replaced. A missing one is inserted at 0 when items exist. For example, [A, B] with
        // 3 ordered items becomes [In Your Order (3), A, B].
        if (firstOrNull.galleryId == "In Your Order") {
            if (addition == null) {
                albumAdapter.data.removeFirstOrNull()
                albumAdapter.notifyItemRemoved(0)
            } else {
                albumAdapter.data[0] = addition
                albumAdapter.notifyItemChanged(0)
            }
        } else if (addition != null) {
            albumAdapter.data.add(0, addition)
            albumAdapter.notifyItemInserted(0)
        }
    }

    override fun getSelectAllStatus(): SelectionStatus = SelectionStatus.STAUS_NONE

    /**
     * Pseudo album with the photos already in the current order, or null when there are none.
     */
    private fun getInYourOrderAlbum(): Album? {
        // Returns null only when the provider is neither initialized nor enabled, and a null
        // provider counts as both false.
        if (!(HighQualityCache.provider
                ?.isInitialized() ?: false) && !(HighQualityCache.provider?.isEnabled() ?: false)
        ) return null
        val items = HighQualityCache.provider?.getItemIds()
        if (items.isNullOrEmpty()) return null
        // This literal must match the "In Your Order" checks in onResume and JallatorSecondPage.
        return Album(
            "In Your Order",
            items.size,
            null,
            getString(R.string.g_in_your_order),
            items.first().iconThumbnailPath
        )
    }

    override fun loadData(start: Int?) {
        val pager = start
        val indicator = ValueBroadcaster.currentValue
        // Without a current value there is no user id, so nothing is fetched.
        if (indicator == null) return
        val startItem = pager ?: 0
        if (startItem == 0) {
            FragmentViews.showLoading(this, true)
        }
        val userId = indicator
        // A null start means a fresh load, so the list is cleared first. For example,
        // loadData(null) clears the list, shows loading and fetches from 0. An explicit 0 shows
        // loading but keeps the list.
        if (pager == null) albumAdapter.setList(null)
        lifecycleScope.launch {
            viewModel.fetchAlbums(this@JallatorMainPage, startItem, userId, pager)
        }
    }
}
