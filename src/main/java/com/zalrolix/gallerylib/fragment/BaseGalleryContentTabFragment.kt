/*
 * Shows a row of tags above a ViewPager2 whose pages are fragments built per tab, with the tab
 * list loaded in a view-scoped coroutine. Swiping is disabled, so pages change only when a tab is
 * selected, which jumps the pager to that tab's index. The binding lives from onViewCreated to
 * onDestroyView, and every method that uses it does nothing when it is null. While started, it
 * listens to scroll offsets to toggle the blur view's bottom line, and on resume it reports its
 * page type for its source.
 */
package com.zalrolix.gallerylib.fragment

import app.gallery.albums.AlbumTagAdapter
import app.gallery.albums.NamedItem
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.zalrolix.fpuk.R
import app.ui.binding.GalleryTabFragmentBinding
import app.events.GalleryPageStateManager
import app.events.PageStateHub
import app.events.ScrollOffsetBus
import kotlinx.coroutines.launch
import app.gallery6.GallerySourceType
import app.gallery6.PageType
import app.pager.PageSelectionListener
import gallery.ui.TabListLoadLambda
import gallery.ui.TabPagerAdapter

abstract class BaseGalleryContentTabFragment<T: NamedItem>(layoutId: Int)
    : BaseFragment(layoutId)
    , PageSelectionListener
    , ScrollOffsetBus.ScrollOffsetListener {

    companion object {
        const val DEFAULT_PAGE = 0
    }

    private var binding: GalleryTabFragmentBinding? = null

    // Updated only by pageChangeListener, and used by onPageSelected2 to find the current page's
    // fragment.
    protected var currentPosition: Int = 0
    private val pageChangeListener = object: ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            currentPosition = position
        }
    }

    abstract val tabAdapter : AlbumTagAdapter<T>

    abstract fun getPageType(): PageType

    abstract suspend fun loadTabs(): List<T>

    abstract fun getDefaultTab(): T

    abstract val source: GallerySourceType

    abstract fun createTabFragment(tab: T): Fragment

    constructor() : this(R.layout.g_fragment_gallery_content_tab)

    final override fun init() {
        binding?.let {
            it.vpGalleryFragment.isUserInputEnabled = false
            // The view system neither saves nor restores the pager's own state.
            it.vpGalleryFragment.isSaveEnabled = false
            it.vpGalleryFragment.registerOnPageChangeCallback(pageChangeListener)
            @Suppress("UNCHECKED_CAST")
            it.vpGalleryFragment.adapter = TabPagerAdapter(this as BaseGalleryContentTabFragment<NamedItem>)
        }
        initTabs()
    }

    private fun initTabs() {
        binding?.run {
            rvGalleryTab.layoutParams = (rvGalleryTab.layoutParams as FrameLayout.LayoutParams)
                    .apply {
                        // While restoring, the source-bar margin always applies. Otherwise
                        // secondary pages get 0 and every other page type gets the bar height.
                        topMargin = if (GalleryPageStateManager.isRestoring)
                            resources.getDimensionPixelSize(R.dimen.g_gallery_source_bar_height)
                        else when (getPageType()) {
                            PageType.PAGE_SECONDARY -> 0
                            else -> resources.getDimensionPixelSize(R.dimen.g_gallery_source_bar_height)
                        }
                    }
            tabAdapter.addChildClickViewIds(R.id.tv_tag)
            // A tap on a tag selects its tab as the user's own pick.
            tabAdapter.setOnItemChildClickListener { _, _, position ->
                tabAdapter.getItemOrNull(position)?.let { onTabSelected(it, true) }
            }
            rvGalleryTab.adapter = tabAdapter
            @Suppress("UNCHECKED_CAST")
            val loadTabs = TabListLoadLambda(this@BaseGalleryContentTabFragment as BaseGalleryContentTabFragment<NamedItem>, this@run)
            // Launched in the view's lifecycle scope, so loading is cancelled when the view is
            // destroyed.
            viewLifecycleOwner.lifecycleScope.launch { loadTabs() }
        }
    }

    /**
     * A tap on a tag; isReselect is true when the user picked it.
     */
    open fun onTabSelected(tab: T, isReselect: Boolean) {
        selectTab(tab, isReselect)
    }

    open fun selectTab(tab: T, smoothScroll: Boolean) {
        val b = binding ?: return
        // indexOf compares with equals; a tab not in the adapter data gives -1 and changes
        // nothing.
        tabAdapter.data.indexOf(tab).let {
            if (it >= 0) {
                tabAdapter.selectedTag = tab
                // A full rebind lets both the old and the new selected tag redraw.
                tabAdapter.notifyDataSetChanged()
                // The pager jumps without animation.
                b.vpGalleryFragment.setCurrentItem(it, false)
            }
        }
    }

    final override fun onDestroyView() {
        // The callback is unregistered while the binding is still reachable, before it is cleared.
        binding?.vpGalleryFragment?.unregisterOnPageChangeCallback(pageChangeListener)
        binding = null
        super.onDestroyView()
    }

    final override fun onResume() {
        super.onResume()
        PageStateHub.notifyPageTypeChanged(source, getPageType(), null)
    }

    final override fun onScrollOffsetChanged(offsetY: Int) {
        // An offset of 11 shows the line; 10 or less hides it.
        binding?.blurView?.showBottomLine = offsetY > 10
    }

    final override fun onStart() {
        super.onStart()
        ScrollOffsetBus.addScrollOffsetListener(this)
    }

    final override fun onStop() {
        super.onStop()
        ScrollOffsetBus.removeScrollOffsetListener(this)
    }

    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The binding is set before calling super, so anything the base does during onViewCreated
        // already sees it.
        binding = GalleryTabFragmentBinding.bind(requireView())
        super.onViewCreated(view, savedInstanceState)
    }

    final override fun onPageSelected2(position: Int) {
        (binding?.vpGalleryFragment?.adapter as? FragmentStateAdapter)?.let {
            // look up the current page's fragment by the tag FragmentStateAdapter gives it
            val tag = "f" + currentPosition
            // With currentPosition 2, the lookup tag is "f2". A missing fragment, or one that is
            // not a PageSelectionListener, ends the chain without forwarding.
            childFragmentManager.findFragmentByTag(tag)
        }
        ?.let {
            it as? PageSelectionListener
        }
        ?.onPageSelected2(position)
    }
}
