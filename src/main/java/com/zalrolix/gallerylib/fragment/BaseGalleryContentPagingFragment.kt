/*
 * Drives a paged grid of gallery items: it builds the view stack in code, connects an adapter's
 * load-more, tap and long-press callbacks to subclass hooks, and keeps the on-screen selection
 * marks in step with the shared GallerySelection store. Subclasses supply the adapter, the source
 * and the page type, and loadData. loadData is called with null for a fresh load and with
 * lastLoadItem to continue, and reports back through loadMoreComplete, loadMoreEnd or
 * loadMoreFail; each of these refreshes the select-all status and the empty state and tells album
 * listeners. Group headers (SimpleGalleryItem) sit among the items, isBeanInGroup decides
 * membership, and each header's selected flag and its floating copy are recomputed when selection
 * changes. Page and selection listeners are registered from onCreate to onDestroy, but
 * source-change listeners only while the page is resumed.
 */
package com.zalrolix.gallerylib.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalrolix.fpuk.R
import com.zalrolix.gallerylib.adapter.drive.BaseDriveAdapter
import com.zalrolix.gallerylib.adapter.photo.BasePhotoAdapter
import com.zalrolix.gallerylib.adapter.photo.BasePhotoProviderMultiAdapter
import com.zalrolix.gallerylib.googlephoto.fragment.GooglePhotoMonthAlbumsChildPage
import com.zalrolix.gallerylib.instagram.fragment.InstagramMainPage
import com.zalrolix.gallerylib.preview.activity.GalleryPreviewActivity
import com.zalrolix.gallerylib.widget.BlurView
import com.zalrolix.gallerylib.widget.ZalroLixRecyclerView
import com.zalrolix.gallerylib.widget.ZalroLixRecyclerView2
import com.viewpagerindicator.GalleryFlags
import app.activity.tracker.GalleryManager
import app.events.GalleryEventHub
import app.events.GalleryPageStateManager
import app.events.GallerySelection
import app.events.GallerySessionHub
import app.events.PageStateHub
import app.events.SourceUpdateBus
import app.gallery6.GalleryItem
import app.gallery6.GallerySourceType
import app.gallery6.PageType
import app.gallery6.SelectionStatus
import app.gallery6.SimpleGalleryItem
import app.gallery7.UiResources
import app.pager.GridEdgeSpacingDecoration
import app.pager.LoadMoreViewProvider
import app.pager.PageSelectionListener
import app.ui.binding.GalleryPagingContentBinding
import gallery.ui.DragSelectEndLambda
import gallery.ui.GalleryScrollListener
import gallery.ui.SelectAllUpdateLambda
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.text.NumberFormat
import java.util.UUID
import kotlin.math.max
import kotlin.math.min

/**
 * T is the adapter's item type and NXT is the paging cursor handed to loadData.
 */
abstract class BaseGalleryContentPagingFragment<T : GalleryItem, NXT, RES> : BaseBindingFragment<ViewBinding>(), GallerySelection.SelectionListener,
        GalleryEventHub.SourceChangeListener, ZalroLixRecyclerView.DragSelectListener, GallerySessionHub.GalleryPageListener,
        SourceUpdateBus.SourceUpdateListener, PageSelectionListener {

    /**
     * Created in init as a ZalroLixRecyclerView2 but typed as the base class, so the `is
     * ZalroLixRecyclerView2` checks below decide between opening the preview and plain drag
     * selection.
     */
    lateinit var recyclerView: ZalroLixRecyclerView

    /**
     * blurView wraps headerView and is stacked over the list; floatingAlbumView sits on top of
     * both and shows a copy of the current group header.
     */
    lateinit var blurView: BlurView
    lateinit var headerView: LinearLayout
    lateinit var floatingAlbumView: View
    /**
     * selectedChanged can rebind a visible holder in place only for the three adapter kinds it
     * checks; for any other adapter a visible holder is left unchanged.
     */
    abstract val adapter2: BaseQuickAdapter<T, BaseViewHolder>
    abstract fun loadData(lastLoadItem : NXT?)

    /**
     * Subclasses set this cursor after each page. The load-more listener passes it on, and
     * onPageEntered retries only while it is non-null.
     */
    var lastLoadItem : NXT? = null
    abstract fun getGallerySource(): GallerySourceType

    open fun setupExtraViews() {}

    abstract fun getPageType(): PageType

    /**
     * Makes the fade-in run once per group shown; updateFloatingAlbumView and
     * hideFloatingAlbumView reset it.
     */
    var floatingViewAnimated = false

    /**
     * Built when the fragment is constructed, from the application context, with the column count
     * taken from a resource.
     */
    val gridLayoutManager = GridLayoutManager(
        GalleryManager.context,
        GalleryManager.context.resources.getInteger(R.integer.g_photo_column_count)
    )
    /**
     * Identifies this page instance. onPageItemPicked and onPageEntered ignore events carrying
     * another id, and the preview is started with it.
     */
    val pageUUID =  UUID.randomUUID().toString()

    /**
     * Read from the key written by createArguments; empty when there are no arguments or no such
     * key.
     */
    open val albumName by lazy { arguments?.getString("param_page_name") ?: "" }


    open fun onItemSelected(item: T, index: Int) {
        GalleryEventHub.notifyGalleryClicked(item)
    }

    /**
     * Reached from a long press. Because ZalroLixRecyclerView2 is a subtype of
     * ZalroLixRecyclerView, it must be tested first, or the preview branch could never run.
     */
    open fun onItemClicked(item: T, index: Int) {

        if (!item.isImageType()) return
        // onDragSelectStart clears this flag on ZalroLixRecyclerView2, so a long press that turned
        // into a drag does not also open the preview.
        if (!canOpenPreview) return

        val r = recyclerView
        if (r is ZalroLixRecyclerView2) {
            GalleryPreviewActivity.launcher.startActivity(requireActivity(), getGallerySource(), getAlbumName(item),item.galleryId, pageUUID)
            // Passing 0, 0 suppresses the default activity transition animation.
            requireActivity().overridePendingTransition(0, 0)
        } else if (r is ZalroLixRecyclerView) {
            r.setDragSelectActive(index)
        }

    }
    open fun shouldAddItemDecoration(): Boolean {
        return false
    }

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?) : ViewBinding {
        return GalleryPagingContentBinding.inflate(inflater, container, false)
    }

    open fun isMonthAlbumsChild(): Boolean {
        return this is GooglePhotoMonthAlbumsChildPage
    }

    /**
     * Order matters here: the views must exist before updatePaddings and the adapter wiring, and
     * loadData(null) runs last, once every listener is in place.
     */
    override fun init() {

        blurView = BlurView(requireContext(), null).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }

        headerView = LinearLayout(requireContext()).apply {
            // Top padding equal to the source bar height keeps the header content below that bar.
            setPadding(paddingLeft, getSourceBarHeight(), paddingRight, paddingBottom)
            orientation = LinearLayout.VERTICAL
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Hidden by default. setupExtraViews, which runs next, is the subclass hook for adding
            // header content.
            visibility = View.GONE
        }
        blurView.addView(headerView)
        setupExtraViews()



        val parentLayout = FrameLayout(requireContext()).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

        // Inflating against parentLayout without attaching it gives the view
        // FrameLayout.LayoutParams, which updatePaddings casts to.
        floatingAlbumView = layoutInflater.inflate(R.layout.g_floating_album_view, parentLayout, false)

        recyclerView = ZalroLixRecyclerView2(requireContext()).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

        // 组装层级：先加列表，再加模糊背景，最后把悬浮按钮放在最顶层！
        parentLayout.addView(recyclerView)
        parentLayout.addView(blurView)
        parentLayout.addView(floatingAlbumView)

        (viewBinding as GalleryPagingContentBinding?)?.swipeRefreshLayout?.addView(parentLayout)

        updatePaddings()

        recyclerView.apply {
            // Turning clipping off lets items scroll through the padded bar areas instead of being
            // cut off at the padding edge.
            setClipToPadding(false)
            layoutManager = getLayoutManager2()
        }

        adapter2.loadMoreModule.apply {
            loadMoreView = LoadMoreViewProvider()
            setOnLoadMoreListener { loadData(lastLoadItem) }
            // The load-more callback fires once the list is within 20 items of its end, so the
            // next page is requested before the user reaches the bottom.
            preLoadNumber = 20
        }
        // A tap goes to onItemSelected and a long press to onItemClicked. Returning true consumes
        // the long press.
        adapter2.setOnItemClickListener { _, _, position ->
            onItemSelected(adapter2.getItem(position), position)
        }
        adapter2.setOnItemLongClickListener { _, _, position ->
            onItemClicked(adapter2.getItem(position), position)
            true
        }

        recyclerView.apply {
            setAdapter(adapter2)

            // Routes the onDragSelectStart, onDragSelectChanged and onDragSelectEnd callbacks to
            // this fragment.
            dragSelectListener = this@BaseGalleryContentPagingFragment
            addOnScrollListener(GalleryScrollListener(this@BaseGalleryContentPagingFragment))
        }

        // Acts on the group stored in the floating view's tag. It does nothing after
        // hideFloatingAlbumView, which clears the tag.
        val tvSelectAll = floatingAlbumView.findViewById<TextView>(R.id.tv_select_all)
        tvSelectAll.setOnClickListener {
            (floatingAlbumView.tag as? SimpleGalleryItem)?.let { selectGroupItems(it) }
        }

        if (shouldAddItemDecoration()) {
            recyclerView.addItemDecoration(GridEdgeSpacingDecoration(UiResources.getDp(8F).toInt()))
        }

        (viewBinding as GalleryPagingContentBinding?)?.swipeRefreshLayout?.apply {
            // Pull-to-refresh is off for the local source. Elsewhere a refresh restarts paging
            // with loadData(null).
            setEnabled(getGallerySource() != GallerySourceType.GALLERY_SOURCE_LOCAL)
            setProgressViewEndTarget(false, UiResources.dp2px(120f))
            setOnRefreshListener { loadData(null) }
            setDistanceToTriggerSync(UiResources.dp2px(200F))
            setColorSchemeColors(UiResources.getColorPrimary(requireContext()))
        }
        loadData(null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The listener sets are shared, so every add and remove happens inside a lock on the set
        // itself.
        GallerySessionHub.pageListeners.let { set -> synchronized(set) { set.add(this) } }
        GallerySelection.selectionListeners.let { set -> synchronized(set) { set.add(this) } }
        // Only root pages hear SourceUpdateBus. onDestroy repeats the same getPageType check, so
        // getPageType must return the same value for the whole life of the page or the listener
        // will not be removed.
        if (getPageType() == PageType.PAGE_ROOT) { SourceUpdateBus.listeners.let { set -> synchronized(set) { set.add(this) } } }
    }
    override fun onDestroy() {
        super.onDestroy()
        GallerySessionHub.pageListeners.let { set -> synchronized(set) { set.remove(this) } }
        GallerySelection.selectionListeners.let { set -> synchronized(set) { set.remove(this) } }
        if (getPageType() == PageType.PAGE_ROOT) { SourceUpdateBus.listeners.let { set -> synchronized(set) { set.remove(this) } }  }

    }
    /**
     * Source-change listeners are held only while resumed, so a page in the background never
     * selects or clears its items in response.
     */
    override fun onPause() {
        super.onPause()
        synchronized(GalleryEventHub.sourceChangeListeners) {
            GalleryEventHub.sourceChangeListeners.remove(this)
        }
    }
    /**
     * Marks this page as the current source, page and session, then refreshes state.
     * selectedChanged ignores changes while the page is not resumed, so the full
     * notifyDataSetChanged picks up anything missed while it was paused.
     */
    override fun onResume() {
        super.onResume()
        GallerySessionHub.currentSource = getGallerySource()
        GallerySessionHub.currentPageId = getAlbumName(null)
        GallerySessionHub.sessionId = pageUUID

        synchronized(GalleryEventHub.sourceChangeListeners) { GalleryEventHub.sourceChangeListeners.add(this) }

        PageStateHub.notifyPageTypeChanged(getGallerySource(), getPageType(), getExtraTag(),isMonthAlbumsChild())

        updateEmptyState()

        refreshSelectAllStatus()
        updateAllGroupStates()

        adapter2.notifyDataSetChanged()
    }

    open fun getExtraTag(): String? {
        return null
    }

    /**
     * Reserves 120dp at the bottom when the selected-items bar is shown, and 0 otherwise.
     */
    open fun getBottomBarHeight(): Int {
        if (GalleryFlags.showSelectedBar) {
            return UiResources.dp2px(120f)
        }
        return 0
    }

    /**
     * Secondary pages get no source-bar space, except while page state is being restored.
     */
    fun getSourceBarHeight(): Int {
        if (GalleryPageStateManager.isRestoring ) {
            return resources.getDimensionPixelSize(R.dimen.g_gallery_source_bar_height)
        }else if (getPageType() != PageType.PAGE_SECONDARY) {
            return resources.getDimensionPixelSize(R.dimen.g_gallery_source_bar_height)
        }else {
            return 0
        }
    }
    /**
     * Repaints only the one changed item. A visible holder is rebound directly through convert,
     * while an off-screen one is marked changed. The lookup uses indexOf, so it relies on
     * GalleryItem equality.
     */
    override fun selectedChanged(bean: GalleryItem) {
        if (!isResumed) return

        // The jallator page reacts to selection changes from any source; other pages react only
        // to their own source.
        if (bean.sourceType != getGallerySource() && getGallerySource() != GallerySourceType.GALLERY_SOURCE_JALLATOR) {
            return
        }
        val index = adapter2.data.indexOf(bean)
        if (index < 0) return

        val item : T = adapter2.data[index]
        val view = (recyclerView.findViewHolderForLayoutPosition(index) ?: null) as? BaseViewHolder

        if (view != null) {
            when (val adapter = adapter2) {
                is BasePhotoAdapter<*> -> (adapter as BasePhotoAdapter<T>).convert(view, item)
                is BaseDriveAdapter<*> -> (adapter as BaseDriveAdapter<T>).convert(view, item)
                is BasePhotoProviderMultiAdapter<*> -> (adapter as BasePhotoProviderMultiAdapter<T>).convert(view, item)
            }
        } else {
            adapter2.notifyItemChanged(index)
        }
        refreshSelectAllStatus()

        // Only the first header that isBeanInGroup accepts for the item is recomputed.
        if (GalleryFlags.multiSelect) {
            val group = adapter2.data
                .filterIsInstance<SimpleGalleryItem>()
                .firstOrNull { isBeanInGroup(it, item) }
            group?.let { updateGroupSelectState(it) }
        }


    }

    /**
     * Offers the clear-selection action when every image on the page is already selected, and
     * select-all otherwise.
     */
    open fun getSelectAllStatus() : SelectionStatus {
        val list = adapter2.data.filter { it.isImageType() }
        val containsAllSelected = GallerySelection.containsAllSelected(list)
        if (containsAllSelected) {
            return SelectionStatus.STATUS_CLEAR_SELECT
        } else {
            return SelectionStatus.STATUS_SELECT_ALL
        }
    }

    /**
     * The visibility and tag checks run on the caller's thread before the UI work is posted. As a
     * result, calls made for a group that is not the one on screen do nothing.
     */
    fun updateFloatingViewData(d: SimpleGalleryItem) {
        // 立刻检测是否还是本任务的消息
        if (floatingAlbumView.visibility != View.VISIBLE) return
        if (floatingAlbumView.tag != d) return

        lifecycleScope.launch(Dispatchers.Main) {
            val tvTitle = floatingAlbumView.findViewById<TextView>(R.id.tv_title)
            tvTitle.text = d.title

            val tvSelectAll = floatingAlbumView.findViewById<TextView>(R.id.tv_select_all)

            if (GalleryFlags.multiSelect) {
                tvSelectAll.visibility = View.VISIBLE
                if (d.selected) {
                    tvSelectAll.text = floatingAlbumView.context.getString(R.string.g_photos_deselect_all)
                }else {
                    val index = d.index
                    val defaultTxt = floatingAlbumView.context.getString(R.string.g_photos_select_all)
                    // d.index is the group's image count set by updateSelectAllItemData. A count
                    // of 1234 appends a space and "1,234" in an English locale; a count of 0
                    // leaves the bare select-all text.
                    tvSelectAll.text = if (index > 0) {
                        defaultTxt.plus(" ").plus(NumberFormat.getInstance().format(index))
                    } else defaultTxt
                }
            } else {
                tvSelectAll.visibility = View.GONE
            }

            // Fades from 0 to 0.92 alpha over 500 ms, only the first time after the floating group
            // changes.
            if (floatingAlbumView.visibility == View.VISIBLE && !floatingViewAnimated) {
                floatingViewAnimated = true
                floatingAlbumView.alpha = 0f
                floatingAlbumView.animate().alpha(0.92f).setDuration(500).start()
            }
        }
    }

    open fun getTopInset(): Int = 0

    /**
     * Top padding is the source bar plus getTopInset. Bottom padding is getBottomBarHeight plus
     * the bottom-bar dimension while selection is locked; with the selected bar shown and no lock
     * that gives 120dp.
     */
    fun updatePaddings() {
        recyclerView.apply {
            val top = getSourceBarHeight() + getTopInset()
            val bottom = getBottomBarHeight() + if (GallerySelection.selectionLocked) resources.getDimensionPixelSize(R.dimen.g_gallery_bottom_bar_height) else 0
            setPadding(paddingLeft, top, paddingRight, bottom)
        }

        (floatingAlbumView.layoutParams as FrameLayout.LayoutParams).topMargin = getSourceBarHeight() + getTopInset()
        // Reassigning the same params object makes the view request layout, so the new top margin
        // takes effect.
        floatingAlbumView.layoutParams = (floatingAlbumView.layoutParams as FrameLayout.LayoutParams)
    }

    // Shows the group header of the first visible row as a floating view, or hides it
    fun updateFloatingAlbumView() {
        // The floating header copies the group heading that covers the first visible item.
        if (adapter2.data.isEmpty()) return
        val firstChild = recyclerView.getChildAt(0)
        var position = recyclerView.getChildAdapterPosition(firstChild)
        if (position < 0 || position >= adapter2.itemCount) return

        // A header at the top of the list is already on screen, so no floating copy is needed.
        if (adapter2.getItem(position) is SimpleGalleryItem) {
            hideFloatingAlbumView()
            return
        }

        if (position < adapter2.itemCount - 1) {
            val manager = getLayoutManager2() as GridLayoutManager
            val spanSize = manager.spanSizeLookup.getSpanSize(position)
            // Scans the rest of the first visible row for a header. Example: spanCount 4 and
            // spanSize 1 at position 10 checks 10..13. If a header is in that row it is already on
            // screen, so the floating copy is hidden.
            val lastInRow = manager.spanCount / spanSize + position - 1
            // The row ends at the last item: a short list (or the load-more footer) leaves no more.
            for (i in position..minOf(lastInRow, adapter2.data.size - 1)) {
                if (adapter2.getItem(i) is SimpleGalleryItem) {
                    hideFloatingAlbumView()
                    return
                }
            }
        }

        // Walks back from the first visible item to the nearest header above it. With headers at 0
        // and 12 and first visible position 15, the group is the header at 12.
        var group: SimpleGalleryItem? = null
        while (position > -1) {
            val item = adapter2.getItem(position)
            if (item is SimpleGalleryItem) {
                group = item
                break
            }
            position--
        }

        if (group == null) {
            hideFloatingAlbumView()
            return
        }
        // The same group is already floating, so the view is left alone and its fade state is
        // kept.
        if (floatingAlbumView.tag == group) return

        // The tag is set before updateFloatingViewData because that method's guard compares
        // against it.
        floatingAlbumView.visibility = View.VISIBLE
        floatingAlbumView.alpha = 0f
        floatingViewAnimated = false
        floatingAlbumView.tag = group
        updateFloatingViewData(group)
    }

    /**
     * The default puts nothing in any group, so group lists are empty and headers never count as
     * members.
     */
    open fun isBeanInGroup(group: SimpleGalleryItem, bean: T): Boolean {
        return false
    }
    /**
     * onResume calls this with null to get the page id.
     */
    open fun getAlbumName(item: GalleryItem?): String {
        return albumName
    }
    /**
     * Updates every header for which isBeanInGroup(d, header) is true. A subclass must therefore
     * accept the header itself, or no header changes. A header counts as selected when all of its
     * images are selected or the selection limit is reached within them.
     */
    fun updateGroupSelectState(d: SimpleGalleryItem) {

        adapter2.data.forEachIndexed { index, item ->
            if (item !is SimpleGalleryItem) return@forEachIndexed
            if (!isBeanInGroup(d,item)) return@forEachIndexed

            val list = adapter2.data.filterTo(ArrayList()) { it.isImageType() && isBeanInGroup(d, it) }
            item.selected =
                GallerySelection.containsAllSelected(list) || hasSelectionLimitReached(
                    list
                )
            adapter2.setData(index, item)  // 只更新view，不会刷新整个列表
            updateFloatingViewData(item)  // 同步 floating view
        }

    }

    /**
     * Works on the given list rather than the adapter's data. When isGoogleAlbum is true the
     * header's existing count is kept. Example: 30 images, 10 selected and a limit of 10 gives
     * selected = true.
     */
    fun updateSelectAllItemData(
        dataList: List<T>,
        group: SimpleGalleryItem,
        isGoogleAlbum: Boolean = false
    ): SimpleGalleryItem {
        if (!isGoogleAlbum) {
            group.index = dataList.count { it.isImageType() && isBeanInGroup(group, it) }
        }
        val list = dataList.filterTo(ArrayList()) { it.isImageType() && isBeanInGroup(group, it) }
        group.selected = GallerySelection.containsAllSelected(list) || hasSelectionLimitReached(list)
        updateFloatingViewData(group)
        return group
    }

    /**
     * Runs SelectAllUpdateLambda on the IO dispatcher. The fragment is cast to the GalleryItem
     * form that the lambda expects.
     */
    suspend fun awaitUpdateSelectAllItemData(
        items: List<T>,
        group: SimpleGalleryItem,
        isGoogleAlbum: Boolean = false
    ) = withContext(Dispatchers.IO) {
        @Suppress("UNCHECKED_CAST")
        SelectAllUpdateLambda(this@BaseGalleryContentPagingFragment as BaseGalleryContentPagingFragment<GalleryItem, *, *>, items, group, isGoogleAlbum)()
    }

    /**
     * Toggles a whole group. If not every image is selected and the limit is not reached, all
     * images are selected; otherwise they are all cleared. Example: limit 10 with 10 of the group
     * selected means a tap clears the group. The header is recomputed afterwards.
     */
    fun selectGroupItems(group: SimpleGalleryItem) {
        val itemsToUpdate = adapter2.data
            .filterTo(ArrayList()) { it.isImageType() && isBeanInGroup(group, it) }

        if (!GallerySelection.containsAllSelected(itemsToUpdate) && !hasSelectionLimitReached(itemsToUpdate)) {
            GalleryEventHub.selectAllClicked2(GallerySourceType.GALLERY_SOURCE_LOCAL, itemsToUpdate)
        } else {
            GalleryEventHub.deselectAllClicked2(itemsToUpdate)
        }

        updateGroupSelectState(group)
    }

    /**
     * A tap on a group header's select-all text selects or clears that group.
     */
    fun onSelectAllClick(position: Int) {
        (adapter2.getItemOrNull(position) as? SimpleGalleryItem)?.let { selectGroupItems(it) }
    }

    fun refreshSelectAllStatus() {
        if (!isResumed) return
        getSelectAllStatus().let { status ->
            if (isResumed) GallerySelection.notifyStatusChanged(getGallerySource(), status)
        }
    }

    /**
     * Scrolls to an item picked elsewhere, but only when both the source and this page's id match.
     * An item not on the page is ignored.
     */
    override fun onPageItemPicked(source: GallerySourceType, item: GalleryItem, pageUUID: String) {

        if (source != getGallerySource() || this.pageUUID != pageUUID) {
            return
        }

        var itemIndex = adapter2.data.indexOf(item)

        if (itemIndex < 0) return
        recyclerView.scrollToPosition(itemIndex)

    }

    /**
     * Runs updateGroupSelectState for each header. Each run scans the whole list, so the cost
     * grows with the number of headers times the list size.
     */
    fun updateAllGroupStates() {
        adapter2.data.filterIsInstance<SimpleGalleryItem>()
            .forEach { groupItem ->
                updateGroupSelectState(groupItem)
            }
    }

    /**
     * Rebinds every row first, then recomputes headers and the select-all status from the cleared
     * selection.
     */
    override fun clearAllSelected() {
        adapter2.notifyDataSetChanged()
        updateAllGroupStates()
        refreshSelectAllStatus()
    }

    /**
     * Selects every image item on the page under this page's own source.
     */
    override fun onSourceHighlighted(source: GallerySourceType) {
        if (getGallerySource() != source) return

        val list = adapter2.data.filter { it.isImageType() }
        GalleryEventHub.selectAllClicked2(source, list)
        updateAllGroupStates()

    }

    /**
     * Toggles the whole page, using the same rule as selectGroupItems, and then recomputes every
     * header.
     */
    override fun onSourceChanged(source: GallerySourceType) {
        if (getGallerySource() != source) return

        val list = adapter2.data.filterTo(ArrayList()) { it.isImageType() }

        if (!GallerySelection.containsAllSelected(list) && !hasSelectionLimitReached(list)) {
            GalleryEventHub.selectAllClicked2(GallerySourceType.GALLERY_SOURCE_LOCAL, list)
        } else {
            GalleryEventHub.deselectAllClicked2(list)
        }

        updateAllGroupStates()

    }

    /**
     * Only a root page of the updated source jumps back to the top, and only when it has items.
     */
    override fun onSourceUpdated(source: GallerySourceType) {
        if (source != getGallerySource()) return
        if (getPageType() != PageType.PAGE_ROOT) return
        if (adapter2.data.isNotEmpty()) {
            recyclerView.scrollToPosition(0)
        }
    }

    /**
     * Publishes the adapter's list together with whether it has images and any selected ones.
     * Nothing is published while the page is not resumed.
     */
    fun updateEmptyState() {

        if (!isResumed) {
            return
        }

        GallerySelection.cachedItems = adapter2.data
        val currentAlbumHasData = adapter2.data.any { it.isImageType() }
        val currentAlbumHasSelected = getSelectedPhotos(adapter2.data).isNotEmpty()
        val isInstagram = (this is InstagramMainPage)
        PageStateHub.notifyPageDataChanged(currentAlbumHasData, isInstagram, currentAlbumHasSelected)
    }

    /**
     * Kotlin's intersect keeps the order of the selected set, so first() in
     * ScrollToPositionObserver is the earliest selected item that is on this page.
     */
    private fun getSelectedPhotos(list: List<GalleryItem>): Set<GalleryItem> {
        if (list.isEmpty()) return emptySet()
        val selected = GallerySelection.getSelectedGallerys()
        if (selected.isEmpty()) return emptySet()
        return selected.intersect(list.toSet())
    }

    /**
     * loadMoreEnd(true) hides the "no more" footer. Listeners receive onItemsChanged with the data
     * passed in, which is empty by default.
     */
    fun loadMoreEnd(data: List<T> = ArrayList()) {
        adapter2.loadMoreModule.loadMoreEnd(true)

        refreshSelectAllStatus()
        updateEmptyState()
        updatePaddings()
        synchronized(GallerySessionHub.albumListeners) {
            GallerySessionHub.albumListeners.forEach { it.onItemsChanged(pageUUID, data as MutableList<GalleryItem>) }
        }
    }
    /**
     * Album listeners are told to drop this page's items, and paddings are not recomputed.
     */
    fun loadMoreFail() {
        adapter2.loadMoreModule.loadMoreFail()

        refreshSelectAllStatus()
        updateEmptyState()
        synchronized(GallerySessionHub.albumListeners) {
            GallerySessionHub.albumListeners.forEach { it.onItemsCleared(pageUUID) }
        }
    }
    fun loadMoreComplete(data: List<T> = ArrayList()) {
        adapter2.loadMoreModule.loadMoreComplete()

        refreshSelectAllStatus()
        updateEmptyState()
        updatePaddings()

        synchronized(GallerySessionHub.albumListeners) {
            GallerySessionHub.albumListeners.forEach { it.onItemsLoaded(pageUUID, data as MutableList<GalleryItem>) }
        }
    }

    /**
     * Resumes paging when the page is shown again. In the End state, loadMoreEnd is replayed with
     * an empty list. In the Fail or Complete state, loading continues from lastLoadItem if one
     * exists. Any other state does nothing.
     */
    override fun onPageEntered(source: GallerySourceType, pageUUID: String) {
        if (source != getGallerySource() || this.pageUUID != pageUUID) return

        val loadMoreModule = adapter2.loadMoreModule
        val loadMoreState = loadMoreModule.loadMoreStatus
        if (loadMoreState == LoadMoreStatus.End) {
            loadMoreEnd()
            return
        }

        if (loadMoreState == LoadMoreStatus.Fail) {
            lastLoadItem?.apply {
                loadData(this)
                // This return leaves onPageEntered itself, not only the apply block.
                return
            }
        }

        if (loadMoreState == LoadMoreStatus.Complete) {
            lastLoadItem?.apply {
                loadData(this)
                return
            }
        }


    }
    /**
     * -1 means no drag is in progress. Otherwise it holds the last position whose toggle was
     * applied.
     */
    var currentPosition = -1
    var canOpenPreview = true
    override fun onDragSelectStart(position: Int) {

        // During a drag on ZalroLixRecyclerView2, long-press preview is blocked and any pending
        // end-of-drag job is cancelled.
        val isZalroLixRecyclerView2 = recyclerView is ZalroLixRecyclerView2

        if (isZalroLixRecyclerView2) {
            canOpenPreview = false

            pendingJob?.cancel()
            pendingJob = null
        }

        // Out-of-range positions are caught and end the call without toggling anything.
        val item = try {
            adapter2.data[position]
        } catch (e: Exception) {
            null
        }
        item ?: return

        currentPosition = position
        GalleryEventHub.notifyGalleryClicked(item)
    }

    var pendingJob: Job? = null
    /**
     * Toggles each position between the last applied position and the new one, except
     * fromPosition. Example: fromPosition 5, currentPosition 8, toPosition 6 takes the third
     * branch, giving min(8, 7)..8 = 7..8. Those two positions are toggled, and currentPosition
     * becomes 6.
     */
    override fun onDragSelectChanged(fromPosition: Int, toPosition: Int) {

        val range = if (toPosition > fromPosition) {
            if (currentPosition < fromPosition) {
                // 被拖拽的item位于当前位置之前
                currentPosition to toPosition
            } else if (currentPosition < toPosition) {
                // 被拖拽的item位于当前位置和当前拖拽位置之间
                //不需要处理currentPosition
                (currentPosition + 1) to toPosition
            } else {
                // 被拖拽的item位于当前拖拽位置之后
                min(currentPosition, toPosition + 1) to currentPosition
            }
        } else if (toPosition < fromPosition) {

            if (currentPosition > fromPosition) {
                // 被拖拽的item位于当前位置之后
                toPosition to currentPosition
            } else if (currentPosition > toPosition) {
                // 被拖拽的item位于当前位置和当前拖拽位置之间
                //不需要处理currentPosition
                toPosition to (currentPosition - 1)
            } else {
                // 被拖拽的item位于当前拖拽位置之前

                currentPosition to max(currentPosition, toPosition - 1)
            }
        } else {
            // Example with toPosition equal to fromPosition 5: if currentPosition is 8 the range
            // is 6..8, and if it is 3 the range is 3..4.
            if (currentPosition < fromPosition) {
                // 被拖拽的item位于当前位置之前
                currentPosition to (fromPosition - 1)
            } else {
                // 被拖拽的item位于当前拖拽位置之后
                min(currentPosition, fromPosition + 1) to currentPosition
            }
        }

        // Each position in the range is toggled through the hub. Indices outside the data are
        // caught and skipped.
        for (i in range.first..range.second) {
            if (i == fromPosition) continue
            val bean = try {
                adapter2.data[i]  // 这里可能抛出越界等异常
            } catch (e: Exception) {
                null
            }

            if (bean != null) {
                GalleryEventHub.notifyGalleryClicked(bean)
            }
        }

        currentPosition = toPosition

    }

    /**
     * On ZalroLixRecyclerView2, the end-of-drag work runs as pendingJob, which the next
     * onDragSelectStart cancels.
     */
    override fun onDragSelectEnd() {
        currentPosition = -1
        if (recyclerView is ZalroLixRecyclerView2) {
            @Suppress("UNCHECKED_CAST")
            val lambda = DragSelectEndLambda(this as BaseGalleryContentPagingFragment<GalleryItem, *, *>)
            pendingJob = launch { lambda() }
        }
    }

    /**
     * updateFloatingAlbumView casts the result to GridLayoutManager, so an override must return
     * one.
     */
    open fun getLayoutManager2(): RecyclerView.LayoutManager {
        return gridLayoutManager
    }

    /**
     * Clearing the tag makes the next updateFloatingAlbumView show and fade in again. The
     * select-all tap then finds no group and does nothing.
     */
    fun hideFloatingAlbumView() {
        floatingAlbumView.visibility = View.GONE
        floatingAlbumView.tag = null
        floatingViewAnimated = false
    }

    /**
     * An index that is not loaded yet is handled by an observer that waits for data. Each such
     * call registers a further observer.
     */
    override fun onPageSelected2(index : Int) {
        if (index < 0) return
        if (index <= adapter2.data.lastIndex) {
            recyclerView.scrollToPosition(index)
        } else {
            val observer = ScrollToPositionObserver(index,this)
            adapter2.registerAdapterDataObserver(observer)

        }

    }

    /**
     * Stays registered until the awaited index exists. It then posts a scroll 50 ms later and
     * unregisters itself.
     */
    class ScrollToPositionObserver(val index: Int, val fragment: BaseGalleryContentPagingFragment<*,*,*>) : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            scrollToTarget()
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            scrollToTarget()
        }

        fun scrollToTarget() {

            if (index > fragment.adapter2.data.lastIndex) {
                return
            }

            var targetIndex = index
            val item = fragment.adapter2.data[index]
            // If the target item is unselected but the page has selected items, the list scrolls
            // to the first of those instead. Example: index 40 unselected, with selected items at
            // 12 and 3 in that order, scrolls to 12.
            if (!GallerySelection.selectedBeans.contains(item)) {
                val selectedPhotos = fragment.getSelectedPhotos(fragment.adapter2.data)
                if (selectedPhotos.isNotEmpty()) {

                    val firstSelectedIndex = fragment.adapter2.data.indexOf(selectedPhotos.first())
                    targetIndex = if (firstSelectedIndex >= 0) firstSelectedIndex else index

                }
            }

            fragment.recyclerView.postDelayed({ fragment.recyclerView.scrollToPosition(targetIndex) }, 50)
            fragment.adapter2.unregisterAdapterDataObserver(this)
        }
    }

    companion object {

        const val defaultZero = 0

        /**
         * Writes the key that albumName reads.
         */
        fun createArguments(pageName: String): Bundle = bundleOf("param_page_name" to pageName)

        /**
         * Counts only the selected items that are in the given list. A lastSelectedIndex of 0 or
         * below never reports the limit. With a value of 9 and 9 of the list selected, it returns
         * true.
         */
        fun hasSelectionLimitReached(items: ArrayList<out GalleryItem>): Boolean {
            val maxCount = GallerySelection.lastSelectedIndex
            // 0 表示无限制
            if (maxCount <= 0) return false
            val selectedInPage = GallerySelection.getSelectedGallerys().intersect(items.toSet()).size
            return selectedInPage >= GallerySelection.lastSelectedIndex
        }

    }
}
