/*
 * Shows the image items of one gallery page in a horizontal, page-snapping list and reflects
 * whether the item on screen is selected. init fills the adapter from GallerySelection's cached
 * items, scrolls to a start item and attaches the snap scroll listener, whose onPageSelected
 * callback informs page listeners and refreshes the select button through updateSelection. Between
 * onResume and onPause the fragment sits in the shared listener lists of GallerySessionHub,
 * GallerySelection and ItemBus, which deliver more items, selection changes, expired URLs and
 * session resets. Callbacks that carry a page UUID are ignored unless it equals this fragment's
 * own. currentIndex is the state that links the page on screen to the select button and to
 * selection callbacks.
 */
package com.zalrolix.gallerylib.preview.fragment

import androidx.viewbinding.ViewBinding
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import app.activity.tracker.GalleryManager
import app.drive.gallery.DriveGalleryItem
import app.events.GallerySelection
import app.events.GallerySessionHub
import app.events.ItemBus
import app.facebook.FacebookRepository
import app.gallery6.GalleryItem
import app.gallery6.GallerySourceType
import app.gallery6.GallerySourceUtils
import app.gallery6.SelectionState
import app.googlephoto.GoogleRepository
import app.instagram3.InstagramManager
import app.loadmore.LoadMoreView
import app.onedrive.model.OneDriveGalleryItem
import app.preview3.PreviewParams
import app.gallery7.UiResources
import app.ui.binding.GalleryPreviewBinding
import com.zalrolix.fpuk.R
import com.zalrolix.gallerylib.facebook.bean.FacebookBean
import com.zalrolix.gallerylib.fragment.BaseBindingFragment
import com.zalrolix.gallerylib.googlephoto.bean.GooglePhotoBean
import com.zalrolix.gallerylib.instagram.bean.InstagramBean
import gallery.googledrive.GoogleDriveRepository
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import onedrive.SharedOneDriveRepository
import onedrive.getItem
import app.facebook.PhotoFetcher
import app.instagram3.mediainfo
import gallery.googledrive.getFileSuspend
import app.events.GalleryEventHub
import preview.PreviewImageAdapter
import snap.PageSelectionListener
import snap.SnapPageScrollListener

/**
 * The `PreviewFragment` class shows the image items of a gallery page one at a time
 * in a horizontally snapping `RecyclerView` backed by a `PreviewImageAdapter`,
 * and lets the user select or deselect the item currently shown.
 * It follows loading, selection and item updates for the page identified by its page UUID.
 */
class PreviewFragment : BaseBindingFragment<ViewBinding>(),
    PageSelectionListener,
    GallerySessionHub.GalleryItemsListener,
    GallerySelection.SelectionListener,
    ItemBus.ItemListener,
    GallerySessionHub.SessionResetListener {
    companion object {
        const val DEFAULT_INDEX = 0
    }

    /**
     * Holds only image items, and every position used below, including currentIndex, is an index
     * into this adapter's data list.
     */
    private val adapter = PreviewImageAdapter()
    /**
     * Built from GalleryManager.context instead of the fragment's context, because a field
     * initializer runs before the fragment is attached.
     */
    private val layoutManager =
        LinearLayoutManager(
            GalleryManager.context,
            LinearLayoutManager.HORIZONTAL,
            false
        )

    /**
     * Position last accepted by updateSelection. It stays -1 until then, and while it is negative
     * the select button and selectedChanged do nothing.
     */
    private var currentIndex = -1

    /**
     * Appends only the image items of the new batch, then ends the load-more state for this page.
     */
    override fun onItemsLoaded(pageUUID: String, data: MutableList<GalleryItem>) {
        if (pageUUID != getPageUUID()) return
        adapter.addData(data.filter { it.isImageType() })
        adapter.loadMoreModule.loadMoreEnd()
    }

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): androidx.viewbinding.ViewBinding =
        GalleryPreviewBinding.inflate(
            inflater,
            container,
            false
        )

    /**
     * Without the preview UUID argument, each call returns a new random value, so no page UUID
     * passed to the listener callbacks can equal it.
     */
    fun getPageUUID(): String {
        return arguments?.getString(PreviewParams.PARAM_PREVIEW_UUID) ?: UUID.randomUUID().toString()
    }

    /**
     * Falls back to GALLERY_SOURCE_UNKNOWN when the argument is absent or is not a
     * GallerySourceType.
     */
    fun getPreviewSource(): GallerySourceType =
        arguments?.getSerializable(PreviewParams.PARAM_PREVIEW_SOURCE) as? GallerySourceType
            ?: GallerySourceType.GALLERY_SOURCE_UNKNOWN

    override fun init() {
        val binding = viewBinding as GalleryPreviewBinding?
        val recyclerView = binding?.recyclerview

        recyclerView?.layoutManager = layoutManager
        // Load-more is configured before the adapter is attached to the RecyclerView.
        loadMoreInit()
        recyclerView?.adapter = adapter

        // The snap helper makes each fling settle on a single item, and SnapPageScrollListener
        // reports the settled page back through onPageSelected.
        val snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(recyclerView)

        // Set up the scroll listener
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(SnapPageScrollListener(snapHelper, this))
        }

        // fill items
        val items = GallerySelection.cachedItems
        // The returned list is what the adapter now shows, so indexes found in it are adapter
        // positions.
        val currentItems = fillItems(items)

        // scroll to current item
        if (currentItems.isNotEmpty()) {
            val previewGalleryId = arguments?.getString(PreviewParams.PARAM_PREVIEW_GALLERY_ID)
            // An explicit, non-empty gallery id wins. Otherwise a non-local source starts on the
            // first item. A local source starts on the first item only if the last item's
            // timestamp is not newer, else on the last one. For example, local items with
            // timestamps 100 first and 300 last start on the last item.
            val targetId = previewGalleryId.takeIf { !it.isNullOrEmpty() }
                ?: currentItems.first().galleryId
                    .takeIf { !GallerySourceUtils.isLocal(getPreviewSource()) || currentItems.last().galleryTimestamp <= currentItems.first().galleryTimestamp }
                ?: currentItems.last().galleryId
            // indexOfFirst gives -1 when the id is not in the list, and coercion turns that into
            // 0, so the first page is shown instead.
            val index = currentItems.indexOfFirst { it.galleryId == targetId }.coerceAtLeast(0)
            if (index >= 0) {
                binding?.recyclerview?.scrollToPosition(index)
                // Sets currentIndex and the button state for the starting page directly.
                updateSelection(index)
            }
        }

        // change color
        val colorPrimary = UiResources.getColorPrimary(requireContext())
        // Takes the red, green and blue bytes of the packed colour and drops its alpha. For
        // example, 0xFF3366CC gives r 0x33, g 0x66 and b 0xCC, which are then given alpha 240 out
        // of 255.
        val r = colorPrimary shr 16 and 0xff
        val g = colorPrimary shr 8 and 0xff
        val b = colorPrimary and 0xff
        val flatAlpha = Color.argb(240, r, g, b)
        binding?.previewBottomBar?.run {
            setBackgroundColor(flatAlpha)
        }

        binding?.btnSelected?.run {
            setOnClickListener {
                // currentIndex is read when the click happens, so the button always acts on the
                // page shown at that moment.
                val position = currentIndex
                if (position < 0) return@setOnClickListener

                val item = adapter.data.getOrNull(position) ?: return@setOnClickListener
                GalleryEventHub.notifyGalleryClicked(item)
            }
        }
    }

    private fun loadMoreInit() {
        val loadMoreModule = adapter.loadMoreModule
        loadMoreModule.loadMoreView = LoadMoreView()
        loadMoreModule.setOnLoadMoreListener { loadMore() }
        // Asks for the next page when the user comes within five items of the end of the list.
        loadMoreModule.preLoadNumber = 5
    }

    private fun loadMore() {

    }

    /**
     * Reloads an item whose URL has expired and replaces it in the adapter.
     *
     * @param item The [GalleryItem] whose URL expired.
     */
    override fun urlExpired(item: GalleryItem) {
        // Each branch fetches a fresh copy of the item by its id on the IO dispatcher, then puts
        // the copy at the item's current position. Items of any other type are ignored. The
        // position is looked up only after the fetch, because the list may have changed meanwhile.
        // A fetch that returns null, or an item that is no longer in the list, leaves the adapter
        // unchanged.
        when(item) {
            is GooglePhotoBean -> {
                val id = item.id ?: return
                launch {
                    val googleRepository = GoogleRepository.instance
                    val result = withContext(Dispatchers.IO) {
                        googleRepository.batchGet(listOf(id))
                    } ?: return@launch
                    // The batch request holds one id, and the result whose media item has that
                    // same id is taken.
                    val mediaItemResult = result.mediaItemResults
                        ?.find { it.mediaItem?.id == item.id }
                        ?.mediaItem
                        ?: return@launch
                    val indexOfItem = adapter.data.indexOf(item)
                    if (indexOfItem < 0) return@launch
                    // A failed replacement or notification is swallowed, so a list that changed
                    // under this coroutine does not crash the screen.
                    try {
                        adapter.data[indexOfItem] = mediaItemResult
                        adapter.notifyItemChanged(indexOfItem)
                    } catch (_: Exception) { }
                }
            }
            is FacebookBean -> {
                val id = item.id ?: return
                launch {
                    val facebookRepository = FacebookRepository.instance
                    val newFBBean = withContext(Dispatchers.IO) {
                        PhotoFetcher(facebookRepository, id).fetchPhoto()
                    } ?: return@launch
                    val indexOfItem = adapter.data.indexOf(item)
                    if (indexOfItem < 0) return@launch
                    try {
                        adapter.data[indexOfItem] = newFBBean
                        adapter.notifyItemChanged(indexOfItem)
                    } catch (_: Exception) { }
                }
            }
            is DriveGalleryItem -> {
                val id = item.file.id ?: return
                launch {
                    val driveRepos = GoogleDriveRepository.instance
                    val result = withContext(Dispatchers.IO) {
                        driveRepos.getFileSuspend(id)
                    } ?: return@launch

                    val indexOfItem = adapter.data.indexOf(item)
                    if (indexOfItem < 0) return@launch
                    try {
                        // The fetched file is wrapped in a new DriveGalleryItem so the adapter
                        // keeps holding gallery items.
                        adapter.data[indexOfItem] = DriveGalleryItem(result)
                        adapter.notifyItemChanged(indexOfItem)
                    } catch (_: Exception) { }
                }
            }
            is InstagramBean -> {
                val id = item.id ?: return
                launch {
                    val instagramManager = InstagramManager.instance
                    val result = withContext(Dispatchers.IO) {
                        instagramManager.mediainfo(id)
                    } ?: return@launch

                    val indexOfItem = adapter.data.indexOf(item)
                    if (indexOfItem < 0) return@launch
                    try {
                        adapter.data[indexOfItem] = result
                        adapter.notifyItemChanged(indexOfItem)
                    } catch (_: Exception) { }
                }
            }
            is OneDriveGalleryItem -> {
                val itemId = item.driveItem.id ?: return
                launch {
                    val oneDriveRepository = SharedOneDriveRepository.instance
                    val result = withContext(Dispatchers.IO) {
                        oneDriveRepository.getItem(itemId)
                    } ?: return@launch

                    val indexOfItem = adapter.data.indexOf(item)
                    if (indexOfItem < 0) return@launch
                    try {
                        // The fetched drive item is wrapped in a new OneDriveGalleryItem for the
                        // same reason.
                        adapter.data[indexOfItem] = OneDriveGalleryItem(result)
                        adapter.notifyItemChanged(indexOfItem)
                    } catch (_: Exception) { }
                }
            }
        }
    }

    /**
     * A position outside the data list returns early and leaves both currentIndex and the button
     * unchanged. There are three visual states: already selected shows a checkmark with the select
     * text, selected shows a minus with the deselect text, and unselected shows a checkmark with
     * the select text.
     */
    fun updateSelection(position: Int) {
        val item = try {
            adapter.data[position]
        } catch (_: Exception) {
            null
        } ?: return
        currentIndex = position

        val selectedBean = GallerySelection.findSelectedBean(item)
        // A null result from findSelectedBean means the item is not in the selection.
        val isSelected = selectedBean != null
        val isAlreadySelected =
            selectedBean?.state == SelectionState.STATE_ALREADY_SELECTED

        val binding = viewBinding as GalleryPreviewBinding?

        if (isAlreadySelected) {
            // STATE_ALREADY_SELECTED: always show checkmark
            binding?.imgSelected?.setImageResource(R.drawable.g_gallery_checkmark)
            binding?.btnSelected?.setText(R.string.g_preview_select_photo)
        } else {
            binding?.imgSelected?.setImageResource(
                if (isSelected) R.drawable.g_gallery_minus_circle
                else R.drawable.g_gallery_checkmark
            )
            binding?.btnSelected?.setText(
                if (isSelected) R.string.g_preview_deselect_photo
                else R.string.g_preview_select_photo
            )
        }
    }

    /**
     * Appends the new image items, and completes the load-more state only if a load was in
     * progress.
     */
    override fun onItemsChanged(pageUUID: String, data: MutableList<GalleryItem>) {
        if (pageUUID != getPageUUID()) return
        adapter.addData(data.filter { it.isImageType() })
        val loadMoreModule = adapter.loadMoreModule
        if (loadMoreModule.isLoading) {
            loadMoreModule.loadMoreComplete()
        }
    }

    /**
     * Page listeners are called while holding the lock on their list, so registrations in onResume
     * or onPause on other threads cannot change the list during iteration. The button state is
     * updated after the listeners have been told.
     */
    override fun onPageSelected(position: Int) {
        val item = try {
            adapter.data[position]
        } catch (_: Exception) {
            null
        } ?: return
        val source = getPreviewSource()
        val pageUUID = getPageUUID()
        synchronized(GallerySessionHub.pageListeners) {
            GallerySessionHub.pageListeners.forEach { it.onPageItemPicked(source, item, pageUUID) }
        }
        updateSelection(position)
    }

    /**
     * Removes the fragment from the same four registries that onResume adds it to, so callbacks
     * arrive only while the fragment is resumed.
     */
    override fun onPause() {
        super.onPause()

        synchronized(GallerySessionHub.albumListeners) {
            GallerySessionHub.albumListeners.remove(this)
        }

        synchronized(GallerySelection.selectionListeners) {
            GallerySelection.selectionListeners.remove(this)
        }

        ItemBus.removeListener(this)

        synchronized(GallerySessionHub.sessionListeners) {
            GallerySessionHub.sessionListeners.remove(this)
        }
    }

    override fun onResume() {
        super.onResume()

        synchronized(GallerySessionHub.albumListeners) {
            GallerySessionHub.albumListeners.add(this)
        }

        synchronized(GallerySelection.selectionListeners) {
            GallerySelection.selectionListeners.add(this)
        }

        ItemBus.addListener(this)

        synchronized(GallerySessionHub.sessionListeners) {
            GallerySessionHub.sessionListeners.add(this)
        }
    }

    /**
     * Refreshes the button only when the changed item is the page on screen. indexOf gives -1 for
     * an item that is not in the adapter, which never equals a non-negative currentIndex.
     */
    override fun selectedChanged(bean: GalleryItem) {
        if (currentIndex < 0) return
        val changedItemPosition = adapter.data.indexOf(bean)
        if (changedItemPosition != currentIndex) return
        updateSelection(changedItemPosition)
    }

    override fun clearAllSelected() {

    }

    /**
     * A cleared page turns any pending load into a load failure.
     */
    override fun onItemsCleared(pageUUID: String) {
        if (pageUUID != getPageUUID()) return
        val loadMoreModule = adapter.loadMoreModule
        if (loadMoreModule.isLoading) {
            loadMoreModule.loadMoreFail()
        }
    }

    /**
     * A session reset closes the host activity instead of trying to rebuild the preview.
     */
    override fun onSessionReset() {
        activity?.finish()
    }

    /**
     * Replaces the whole adapter list with the image items and returns that same list, so its
     * indexes match adapter positions.
     */
    private fun fillItems(items: Iterable<GalleryItem>): List<GalleryItem> {
        val currentItems = items.filter {
            it.isImageType()
        }.toMutableList()
        adapter.setList(currentItems)
        return currentItems
    }
}
