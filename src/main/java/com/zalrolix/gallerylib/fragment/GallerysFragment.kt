/*
 * Hosts the gallery's main screen: a horizontal source bar above a pager with one page per gallery
 * source, plus a floating thumbnail and count of the current selection. The same view-model source
 * list feeds both adapters, so position i in the bar is page i in the pager; selectSource keeps
 * the bar highlight, the bar scroll and the pager on that shared index. The fragment subscribes to
 * several static listener hubs, registering in onCreate/onStart and removing itself in
 * onDestroy/onStop, and drives the header, the back stack and restored or auto-entered secondary
 * pages from their callbacks. Selection changes are coalesced through a main-thread Handler, so
 * the floating view is redrawn once after a burst of changes rather than on every event.
 */
package com.zalrolix.gallerylib.fragment

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.viewpagerindicator.GalleryFlags
import app.gallery3.GalleryPagerAdapter
import app.gallery3.GallerySourceAdapter
import app.analytics2.AmplitudeTracker
import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.gallery6.GalleryItem
import app.gallery6.GallerySource
import app.gallery6.GallerySourceType
import app.gallery6.PageType
import app.gallery6.GallerySourceUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zalrolix.gallerylib.instagram.fragment.InstagramFragment
import app.gallery.adapter2.ActivitySizeConfig
import app.gallery.adapter2.FallbackSizeConfig
import app.gallery.adapter2.SizeConfig
import app.ui.binding.GalleryFragmentBinding
import app.events.AutoEnterAlbumHub
import app.events.DefaultAlbumHub
import app.events.GalleryEventHub
import app.events.GalleryPageStateManager
import app.events.GallerySelection
import app.events.PageStateHub
import app.events.PhotoEyeHub
import app.events.ScrollOffsetBus
import app.events.SignInFailureBus
import app.events.SourceUpdateBus
import gallery.ui.updateTitle
import app.cloudimage.GalleryItemTarget
import kotlinx.coroutines.launch
import org.json.JSONObject
import app.pager.PageSelectionListener
import app.gallery.util.PreferencesCleaner
import app.gallery.util.SelectionStore
import com.bumptech.glide.signature.MediaStoreSignature
import app.activity.tracker.GalleryManager
import app.gallery7.UiResources
import app.gallery7.awaitFragmentAdded
import gallery.GalleryModel
import java.text.NumberFormat

// 图库主页
open class GallerysFragment : BaseBindingFragment<GalleryFragmentBinding>(),
    SignInFailureBus.SignInFailureListener,
    GallerySelection.SelectionListener,
    GalleryPageStateManager.GalleryPageRestoreListener,
    PageStateHub.PageTypeListener,
    PageStateHub.PageDataListener,
    GalleryEventHub.SelectAllListener,
    ScrollOffsetBus.ScrollOffsetListener,
    AutoEnterAlbumHub.AutoEnterAlbumListener,
    PhotoEyeHub.PhotoEyeListener {
    /**
     * Fade durations in milliseconds for animatedShowPhotoEye and animatedHidePhotoEye; showing
     * fades in over 300 ms, hiding fades out over 250 ms.
     */
    private val SHOW_DURATION_MILLIS = 300L // 显示时间
    private val HIDE_DURATION_MILLIS = 250L // 隐藏时间
    private val viewModel by viewModels<GalleryModel>()
    private lateinit var adapter: GallerySourceAdapter
    /**
     * Last tab-bar state reported by pageTypeChanged; it disables the header blur and keeps the
     * header's bottom line hidden in onScrollOffsetChanged.
     */
    private var hasTabBar = false
    /**
     * Tracks whether the floating selection view is faded in, so repeated show or hide events do
     * not restart an animation already at its target.
     */
    private var showingPhotoEye = true // 显示选中图片标记

    /**
     * Size used to decode the floating thumbnail, built on first use because it needs the host
     * activity.
     */
    private val photoSizeConfig: SizeConfig by lazy {
        when (val activity = requireActivity()) {
            is Activity -> ActivitySizeConfig(activity)
            else -> {
                val fallbackActivity = GalleryManager.currentActivity
                if (fallbackActivity != null) ActivitySizeConfig(fallbackActivity) else FallbackSizeConfig()
            }
        }
    }

    /**
     * adapter is lateinit and is only assigned in initSourceList, so that call must stay before
     * anything that uses adapter, including the selectSource call at the end that opens the first
     * source.
     */
    override fun init() {
        initSourceList()
        initGalleryList()
        initSelectedView()
        viewModel.sources.firstOrNull()?.let { bean ->
            selectSource(bean.source)
        }
    }

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): GalleryFragmentBinding {
        return GalleryFragmentBinding.inflate(inflater, container, false)
    }

    /**
     * Hub registrations made here live until onDestroy; each listener list is changed under its
     * own lock, the same lock onDestroy takes to remove this fragment.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        synchronized(AutoEnterAlbumHub.autoEnterListeners) {
            AutoEnterAlbumHub.autoEnterListeners.add(this)
        }
        synchronized(GallerySelection.selectionListeners) {
            GallerySelection.selectionListeners.add(this)
        }
        synchronized(GalleryPageStateManager.restoreListeners) {
            GalleryPageStateManager.restoreListeners.add(this)
        }
        synchronized(PageStateHub.pageTypeListeners) {
            PageStateHub.pageTypeListeners.add(this)
        }
        synchronized(PageStateHub.pageDataListeners) {
            PageStateHub.pageDataListeners.add(this)
        }
        GalleryEventHub.registerGallerySelectAllClickListener(this, 10)
    }

    /**
     * Undoes every registration made in onCreate, so the static hubs no longer reference this
     * fragment after it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        synchronized(AutoEnterAlbumHub.autoEnterListeners) {
            AutoEnterAlbumHub.autoEnterListeners.remove(this)
        }
        synchronized(GallerySelection.selectionListeners) {
            GallerySelection.selectionListeners.remove(this)
        }
        synchronized(GalleryPageStateManager.restoreListeners) {
            GalleryPageStateManager.restoreListeners.remove(this)
        }
        synchronized(PageStateHub.pageTypeListeners) {
            PageStateHub.pageTypeListeners.remove(this)
        }
        synchronized(PageStateHub.pageDataListeners) {
            PageStateHub.pageDataListeners.remove(this)
        }
        GalleryEventHub.unregisterGallerySelectAllClickListener(this)
    }

    private fun initGalleryList() {
        viewBinding?.apply {
            // 禁用viewPager2的用户拖动
            vpGallery.isUserInputEnabled = false
            // Built from the same viewModel.sources order as the source bar, so page index equals
            // source bar index.
            vpGallery.adapter = GalleryPagerAdapter(this@GallerysFragment, viewModel.sources.toMutableList())
        }
    }

    private fun initSelectedView() {
        // When the selected bar is disabled by flag, the views are hidden and no click listener is
        // attached at all.
        if (!GalleryFlags.showSelectedBar) {
            setSelectedViewVisible(false)
            return
        }

        setSelectedViewVisible(GallerySelection.size() > 0)
        viewBinding?.ivSelectedImages?.setOnClickListener(::onSelectedViewClicked)
    }

    private fun onSelectedViewClicked(view: View) {
        SelectedGalleryDialog().show(childFragmentManager, "selected_gallery")
        AmplitudeTracker.sendAmplitudeEvent("PhotoSelection.Eye.Tapped")
    }

    private fun initSourceList() {
        // The bar adapter gets title-updated copies of the same sources, in the same order as the
        // pager pages.
        adapter = GallerySourceAdapter(viewModel.sources.map { it.updateTitle() }.toMutableList())
        adapter.setOnItemClickListener { adapter, view, position ->
            (adapter.data.getOrNull(position) as? GallerySource)?.apply {
                // Tapping the source that is already selected first announces a source update,
                // then selects it again; tapping another source only switches to it.
                if (isSelected) {
                    SourceUpdateBus.notifySourceUpdated(source)
                }
                selectSource(source)
            }
        }
        viewBinding?.apply {
            rvGallerySource.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            rvGallerySource.adapter = adapter
        }
    }

    /**
     * Every selection callback funnels into onSelectedChanged, which coalesces the redraws.
     */
    override fun clearAllSelected() {
        onSelectedChanged()
    }

    override fun selectedChanged(bean: GalleryItem) {
        onSelectedChanged()
    }

    open fun selectAll(source: GallerySourceType) {
        onSelectedChanged()
    }

    open fun unselectAll(source: GallerySourceType) {
        onSelectedChanged()
    }

    private var isSelectAllClicked = false
    /**
     * Only a resumed fragment records the click, so the next selection change redraws at once
     * instead of waiting for the debounce.
     */
    override fun selectAllClicked(source: GallerySourceType, beans: List<GalleryItem>) {
        if (isResumed)
            isSelectAllClicked = true
    }

    private var isDeselectAllClicked = false
    override fun deselectAllClicked(source: GallerySourceType, beans: List<GalleryItem>) {
        if (isResumed)
            isDeselectAllClicked = true
    }

    /**
     * A pending select-all or deselect-all flag redraws immediately and is cleared; every call
     * also re-arms a 200 ms delayed redraw. Example: five selection events within 200 ms leave
     * only the last delayed message, so setFloatingSelectedView runs once, 200 ms after the fifth.
     */
    private fun onSelectedChanged() {
        if (isSelectAllClicked) {
            setFloatingSelectedView()
            isSelectAllClicked = false
        }

        if (isDeselectAllClicked) {
            setFloatingSelectedView()
            isDeselectAllClicked = false
        }

        mHandler.removeMessages(MSG_SET_FLOATING_VIEW)
        mHandler.sendEmptyMessageDelayed(MSG_SET_FLOATING_VIEW, 200)
    }

    /**
     * Visibility follows the selection size: zero hides thumbnail and count, any other count shows
     * them, loads the most recently selected item's thumbnail and writes the count.
     */
    private fun setFloatingSelectedView() {
        if (!GalleryFlags.showSelectedBar) {
            setSelectedViewVisible(false)
            return
        }

        val count = GallerySelection.size()
        setSelectedViewVisible(count > 0)
        updatePhotoEyeMargin()

        if (count > 0) {
            val item = GallerySelection.getSelectedGallerys().last()
            viewBinding?.ivSelectedImages?.apply {
                when (item.sourceType) {
                    // Local items get a media-store signature built from mime type, modification
                    // time and orientation, so an edited or rotated file gets a new cache key; the
                    // disk cache is skipped for them.
                    GallerySourceType.GALLERY_SOURCE_LOCAL -> {
                        Glide.with(this@GallerysFragment)
                            .load(item.iconThumbnailPath)
                            .apply(
                                RequestOptions()
                                    .signature(
                                        MediaStoreSignature(
                                            item.galleryMimeType, item.galleryModifyTimestamp, item.galleryOrientation
                                        )
                                    )
                                    .override(photoSizeConfig.columnWidth, photoSizeConfig.width)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .placeholder(com.zalrolix.fpuk.R.drawable.g_ic_default_image)
                            )
                            .listener(GalleryItemTarget(item))
                            .into(this)
                    }
                    else -> {
                        // Items from other sources are fitted with centerInside and cached on disk
                        // for both source data and resized results.
                        Glide.with(this@GallerysFragment)
                            .load(item.iconThumbnailPath)
                            .apply(
                                RequestOptions().override(photoSizeConfig.columnWidth, photoSizeConfig.width).centerInside()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .placeholder(com.zalrolix.fpuk.R.drawable.g_ic_default_image)
                            )
                            .listener(GalleryItemTarget(item))
                            .into(this)
                    }
                }
            }

            viewBinding?.tvSelectedImageCount?.apply {
                // Formatted with the default locale, so in an English locale 1234 is shown as
                // "1,234".
                this.text = NumberFormat.getInstance().format(count)
            }
        }
    }

    /**
     * Thumbnail and count always share one visibility; the fade methods check both views before
     * animating.
     */
    private fun setSelectedViewVisible(visible: Boolean) {
        val binding = viewBinding
        binding?.ivSelectedImages?.isVisible = visible
        binding?.tvSelectedImageCount?.isVisible = visible
    }

    private fun updatePhotoEyeMargin() {
        // Skipped until the fragment is resumed; the delayed MSG_REFRESH_FLOATING_VIEW from
        // pageDataChanged gives it later chances to run.
        if (!isResumed)
            return

        // While the selection is locked, the view is lifted by the bottom bar height, e.g. a 150
        // px bar gives a margin of the 26 dp value plus 150 px; otherwise only the 26 dp value is
        // used.
        val if_have = if (GallerySelection.selectionLocked) {
            // 计算出bottombar高度
            resources.run { getDimensionPixelSize(com.zalrolix.fpuk.R.dimen.g_gallery_bottom_bar_height) }
        } else {
            0
        }
        viewBinding?.ivSelectedImages?.let { imagesView ->
            val layoutParams = imagesView.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.bottomMargin = UiResources.dp2px(26f) + if_have
            imagesView.layoutParams = layoutParams
        }
    }

    /**
     * Runs on the main looper so view updates from the delayed messages happen on the UI thread;
     * callers remove a pending message of the same kind before sending, which makes each message
     * kind a debounce.
     */
    private val mHandler = Handler(Looper.getMainLooper()) { msg ->
        when (msg.what) {
            MSG_SET_FLOATING_VIEW -> {
                setFloatingSelectedView()
                true
            }
            MSG_REFRESH_FLOATING_VIEW -> {
                updatePhotoEyeMargin()
                true
            }
            else -> false
        }
    }

    /**
     * Falls back to the local source by index after a failed sign-in; if no local source is in the
     * list nothing changes. Unlike selectSource, it sends no analytics event.
     */
    override fun onSignInFailure(source: GallerySourceType, e: Exception?) {
        e?.printStackTrace()
        val index = adapter.data.indexOfFirst { it.source == GallerySourceType.GALLERY_SOURCE_LOCAL }
        if (index < 0) return

        adapter.setSelectedIndex(index)
        viewBinding?.rvGallerySource?.smoothScrollToPosition(index)
        viewBinding?.vpGallery?.setCurrentItem(index, false)
    }

    /**
     * Listeners added here are removed in onStop, so these callbacks arrive only while the
     * fragment is started; the delayed message redraws the floating view with the selection as it
     * is now.
     */
    override fun onStart() {
        super.onStart()
        synchronized(SignInFailureBus.listeners) {
            SignInFailureBus.listeners.add(this)
        }
        ScrollOffsetBus.addScrollOffsetListener(this)
        synchronized(PhotoEyeHub.photoEyeListeners) {
            PhotoEyeHub.photoEyeListeners.add(this)
        }
        synchronized(SelectionStore.selectedItems) {
            SelectionStore.selectedItems.add(PreferencesCleaner)
        }

        mHandler.removeMessages(MSG_SET_FLOATING_VIEW)
        mHandler.sendEmptyMessageDelayed(MSG_SET_FLOATING_VIEW, 200)
    }

    override fun onStop() {
        super.onStop()
        synchronized(SignInFailureBus.listeners) {
            SignInFailureBus.listeners.remove(this)
        }
        ScrollOffsetBus.removeScrollOffsetListener(this)
        synchronized(PhotoEyeHub.photoEyeListeners) {
            PhotoEyeHub.photoEyeListeners.remove(this)
        }
        synchronized(SelectionStore.selectedItems) {
            SelectionStore.selectedItems.remove(PreferencesCleaner)
        }
        // Clearing the cached selection items and the pre-order flag on stop lets
        // enterPreviousOrderAlbum run once more after the next start.
        GallerySelection.cachedItems = emptyList()
        isPreOrderAlbumRestored = false
    }

    override fun pageTypeChanged(source: GallerySourceType, page: PageType, pageName: String?, hasTabBar: Boolean) {
        this.hasTabBar = hasTabBar

        // The blur header and the source bar on it are shown on the main pages, and on any page
        // while state is being restored (secondary pages leave them no room).
        val first = GalleryPageStateManager.isRestoring || page != PageType.PAGE_SECONDARY
        GalleryPageStateManager.isFirstRun = first

        val blurView = viewBinding?.blurView
        blurView?.isVisible = first
        viewBinding?.rvGallerySource?.isVisible = first

        // With a tab bar below, the blur is turned off and the bottom line is forced hidden;
        // onScrollOffsetChanged also keeps it hidden while hasTabBar is true.
        if (blurView?.isVisible == true) {
            blurView.setBlurEnable(!hasTabBar)
            if (hasTabBar)
                blurView.showBottomLine = false
        }

        // The sign-in page hides the selection view; any other page redraws it from the current
        // selection.
        if (page == PageType.PAGE_SIGN_IN) {
            setSelectedViewVisible(false)
        } else {
            setFloatingSelectedView()
        }
    }

    /**
     * Once set, this class never clears it, so restorePageState acts at most once per fragment
     * instance.
     */
    private var isPageStateRestored = false // 页面状态是否恢复
    /**
     * The change flags are not read; any data change schedules one margin refresh 100 ms later,
     * replacing a refresh still pending.
     */
    override fun pageDataChanged(sourcesChanged: Boolean, pagesChanged: Boolean, selectionChanged: Boolean) {
        mHandler.removeMessages(MSG_REFRESH_FLOATING_VIEW)
        mHandler.sendEmptyMessageDelayed(MSG_REFRESH_FLOATING_VIEW, 100)
    }

    override fun restorePageState(source: GallerySourceType, page: String?, bundle: Bundle?, tabIndex: Int) {
        if (isPageStateRestored)
            return

        // The source is selected first so the pager creates the page that is then looked up by its
        // "f" plus index tag, e.g. "f2" for the third source.
        selectSource(source, true)
        val sourceIndex = adapter.data.indexOfFirst { it.source == source }
        if (sourceIndex < 0) return
        if (viewBinding?.vpGallery?.adapter is GalleryPagerAdapter) {
            // The coroutine waits for the container fragment to be added and its main page to be
            // ready; lifecycleScope cancels it if this fragment is destroyed first.
            lifecycleScope.launch {
                val pageContainerFragment =
                    childFragmentManager.awaitFragmentAdded("f$sourceIndex") as BaseGalleryContainerFragment
                pageContainerFragment.waitForMainPage()
                // With no secondary page named, an Instagram container instead passes tabIndex to
                // its main page, found by the main page class's simple name; a negative tabIndex
                // is ignored.
                if (pageContainerFragment is InstagramFragment && page.isNullOrEmpty()) {
                    val indexPageFragment = pageContainerFragment.childFragmentManager.findFragmentByTag(pageContainerFragment.mainPageClass.simpleName)
                    if (indexPageFragment is PageSelectionListener && tabIndex >= 0) {
                        indexPageFragment.onPageSelected2(tabIndex)
                    }
                }
                if (!page.isNullOrEmpty()) {
                    pageContainerFragment.showSecondaryPage(page, bundle, tabIndex)
                }
            }
            // Set as soon as the coroutine is launched, not when it finishes, so a second restore
            // request during the wait is ignored; it stays false if the pager has no
            // GalleryPagerAdapter.
            isPageStateRestored = true
        }
    }

    /**
     * Unlike the restore paths this has no once-only guard, so each call selects the source and
     * can push another secondary page.
     */
    override fun autoEnterAlbum(source: GallerySourceType, page: String?, bundle: Bundle?, tabIndex: Int) {
        selectSource(source, true)
        val sourceIndex = adapter.data.indexOfFirst { it.source == source }
        if (sourceIndex < 0) return
        if (viewBinding?.vpGallery?.adapter is GalleryPagerAdapter) {
            lifecycleScope.launch {
                val pageContainerFragment =
                    childFragmentManager.awaitFragmentAdded("f$sourceIndex") as BaseGalleryContainerFragment
                pageContainerFragment.waitForMainPage()
                if (!page.isNullOrEmpty()) {
                    val pageName = getString(com.zalrolix.fpuk.R.string.g_album_camera)
                    // When no bundle is given, the page name defaults to the camera album string.
                    pageContainerFragment.showSecondaryPage(page, bundle ?: bundleOf("param_page_name" to pageName), tabIndex)
                }
            }
        }
    }

    private var isPreOrderAlbumRestored = false // 页面状态是否恢复
    /**
     * Guarded like restorePageState, but the guard is reset in onStop, so it can run again after
     * each restart.
     */
    override fun enterPreviousOrderAlbum(source: GallerySourceType, page: String?, bundle: Bundle?, tabIndex: Int) {
        if (isPreOrderAlbumRestored)
            return

        selectSource(source, true)
        val sourceIndex = adapter.data.indexOfFirst { it.source == source }
        if (sourceIndex < 0) return
        if (viewBinding?.vpGallery?.adapter is GalleryPagerAdapter) {
            lifecycleScope.launch {
                val pageContainerFragment =
                    childFragmentManager.awaitFragmentAdded("f$sourceIndex") as BaseGalleryContainerFragment
                pageContainerFragment.waitForMainPage()
                if (!page.isNullOrEmpty()) {
                    val pageName = this@GallerysFragment.getString(com.zalrolix.fpuk.R.string.g_in_your_order)
                    // When no bundle is given, the page name defaults to the "in your order"
                    // string.
                    pageContainerFragment.showSecondaryPage(page, bundle ?: bundleOf("param_page_name" to pageName), tabIndex)
                }
            }
            isPreOrderAlbumRestored = true
        }
    }

    /**
     * Back handling order: this fragment's own back stack, then the back stack inside the current
     * page container; false means nothing was popped and the caller should handle back.
     */
    open fun onBackPressed(): Boolean {
        if (childFragmentManager.backStackEntryCount > 0) {
            childFragmentManager.popBackStack()
            return true
        }

        val pager = viewBinding?.vpGallery ?: return false
        if (pager.adapter !is GalleryPagerAdapter)
            return false

        // Finds the visible container by the same "f" plus pager position tag used by the restore
        // paths.
        val fragment = childFragmentManager.findFragmentByTag("f${pager.currentItem}") as? BaseGalleryContainerFragment
        if (fragment != null && fragment.childFragmentManager.backStackEntryCount >= 1) {
            fragment.childFragmentManager.popBackStack()
            return true
        }

        return false
    }

    /**
     * Silently ignores sources not in the bar list. The pager jumps without animation while the
     * bar scrolls smoothly, and the analytics event is sent only when the source maps to a
     * non-empty property value.
     */
    fun selectSource(source: GallerySourceType, emptyPage: Boolean = false) {
        val sourceIndex = adapter.data.indexOfFirst { it.source == source }
        if (sourceIndex < 0) return

        adapter.setSelectedIndex(sourceIndex)
        viewBinding?.rvGallerySource?.smoothScrollToPosition(sourceIndex)
        viewBinding?.vpGallery?.setCurrentItem(sourceIndex, false)
        val sourceString = GallerySourceUtils.eventPropertyValue(source)
        if (!sourceString.isNullOrEmpty()) {
            val eventMap = mapOf("Source" to sourceString)
            AmplitudeTracker.sendAmplitudeEvent("PhotoSelection.Source.Tapped", JSONObject(eventMap))
        }
    }

    /**
     * The header bottom line appears once content scrolls past 10 px and there is no tab bar: an
     * offset of 11 shows it, 10 or less hides it.
     */
    override fun onScrollOffsetChanged(offset: Int) {
        val blurView = viewBinding?.blurView
        if (blurView?.isVisible == true) {
            blurView.showBottomLine = offset > 10 && !hasTabBar
        }
    }

    // 返回到默认相册
    fun enterDefaultAlbum() {
        val source = GallerySourceType.GALLERY_SOURCE_LOCAL
        // Announces a source update before switching, the same order as tapping the
        // already-selected source in the bar.
        SourceUpdateBus.notifySourceUpdated(source)
        selectSource(source)
        // 通知回调
        synchronized(DefaultAlbumHub.defaultAlbumListeners) {
            DefaultAlbumHub.defaultAlbumListeners.forEach {
                it.enterDefaultAlbum()
            }
        }
    }

    /**
     * Only fades when both views exist and are visible; alpha alone changes, so both stay visible
     * and the matching show call still passes its visibility check.
     */
    override fun animatedHidePhotoEye() {
        if (!GalleryFlags.showSelectedBar) return
        val binding = viewBinding
        val selectedImages = binding?.ivSelectedImages
        val selectedCount = binding?.tvSelectedImageCount
        if (
            (selectedImages != null && selectedCount != null)
            && (selectedImages.isVisible && selectedCount.isVisible)
        ) {
            if (showingPhotoEye) {
                showingPhotoEye = false
                selectedImages.animate().alpha(0f).setDuration(HIDE_DURATION_MILLIS).start()
                selectedCount.animate().alpha(0f).setDuration(HIDE_DURATION_MILLIS).start()
            }
        }
    }

    /**
     * Reverses animatedHidePhotoEye, and only if the views were faded out by it.
     */
    override fun animatedShowPhotoEye() {
        if (!GalleryFlags.showSelectedBar) return
        val binding = viewBinding
        val selectedImages = binding?.ivSelectedImages
        val selectedCount = binding?.tvSelectedImageCount
        if (
            (selectedImages != null && selectedCount != null)
            && (selectedImages.isVisible && selectedCount.isVisible)
        ) {
            if (showingPhotoEye.not()) {
                showingPhotoEye = true
                selectedImages.animate().alpha(1f).setDuration(SHOW_DURATION_MILLIS).start()
                selectedCount.animate().alpha(1f).setDuration(SHOW_DURATION_MILLIS).start()
            }
        }
    }

    companion object {
        /**
         * Handler message codes: 1 redraws the whole floating selection view, 2 only re-computes
         * its bottom margin.
         */
        private const val MSG_SET_FLOATING_VIEW = 1
        private const val MSG_REFRESH_FLOATING_VIEW = 2
    }
}
