/*
 * Shows the current book's pages as a grid of thumbnails, adds a banner as a grid header, and lets
 * the user open layout, cover, theme, calendar and add/remove-page screens. updateDatas fills
 * pageRefs with soft references to pages from IxriTraPageUtils, adding the first and last pages
 * twice. The adapter reads that list, and its pageViewCache is trimmed whenever the list is
 * rebuilt. Inserts, deletions, merges and order changes arrive through MessageHandler, the drag
 * listener or PageViewListenerImpl. They edit the book held by BookManager and adjust pageRefs,
 * then call onEnterBackground to notify the adapter and notifyIxriTraUpdated to refresh a page
 * view. Screens started for a result report back through onActivityResult, keyed by request code,
 * which applies the returned page or settings to selectedPageView or to the book.
 */
package com.zalrolix.valrebex

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import app.upload.SelectedPhoto
import app.ui.UploadCompletionCallback
import app.media.DimensionsRepository
import app.media.AnalyticsTracker
import app.calendar.CalendarConfig
import app.calendar.ServerUrls
import app.calendar2.PhotoSlot
import app.core3.AppState
import app.core3.LocaleHelper
import app.config.PreferencesManager
import app.config.ViewUtils
import app.product.ProductType
import app.menu.model.BackgroundStyle
import app.menu.model.HexColor
import app.colors.ColorUtils
import app.colors.BitmapUtils
import app.display.ScreenUtils
import app.display.FileUtils2
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.core.Observable
import app.log.Logger
import app.log.HashUtils
import app.ui3.LoadingDialogs
import app.click2.PageMenuBuilder
import app.click2.IxriTraPageUtils
import app.click2.PageEventListener
import com.zalrolix.calendar.mode.CALBookSettings.MenuAction
import app.imageloading2.ImageLoader
import app.imageloading2.ImageSize
import app.valrebex.banner.BannerLayoutBuilder
import app.valrebex.banner.BannerImageLoadingListener
import app.valrebex.banner.BannerDefaults
import app.valrebex.banner.DismissDialogListener
import app.context.StringResources
import app.resources.CurrencyFormatter
import app.calendar.drag.ReorderResultCallback
import app.event.DesignEvent
import app.viewmodel.StateViewModel
import apiclient.ApiClient
import com.alnoro.wrenda.commonlibrary.base.BaseActivity
import com.zalrolix.calendar.helper.CALPhotoEditHelperBase
import com.zalrolix.calendar.mode.CALBookCoverLayers
import com.zalrolix.calendar.mode.CALCaptionModel
import com.zalrolix.calendar.mode.CALPage
import com.zalrolix.calendar.mode.CALPhoto
import com.zalrolix.calendar.mode.CALStartDate
import com.zalrolix.calendar.mode.LayoutTemplateManager
import com.zalrolix.calendar.mode.IxriTra
import com.zalrolix.calendar.mode.BookManager
import com.zalrolix.calendar.mode.TemplateLayout
import com.zalrolix.calendar.view.CALPageView
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.CALBackgroundThemesView
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.LayoutMenu.CALLayoutMenuTabView
import com.zalrolix.calendar.workflow.pages.calendarsize.CALMyCalendarActivity
import com.zalrolix.calendar.workflow.pages.changelayout.CALChangeLayoutActivity
import com.zalrolix.calendar.workflow.pages.changelayout.CALSelectCoverActivity
import com.zalrolix.calendar.workflow.pages.changelayout.CALSelectThemeActivity
import com.zalrolix.calendar.workflow.pages.changelayout.PageLayoutChanger
import com.zalrolix.calendar.workflow.pages.designphotobook.CALDeskRootView
import com.zalrolix.calendar.workflow.pages.designphotobook.CALPageBaseFragment
import com.zalrolix.calendar.workflow.pages.designphotobook.UndoRedoManager
import com.zalrolix.calendar.workflow.pages.designphotobook.addremovepage.CALAddRemovePageActivity
import com.zalrolix.calendar.workflow.pages.designphotobook.arrangepage.CALArrangePageActivity
import com.zalrolix.calendar.workflow.pages.designphotobook.arrangepage.CALSinglePageView
import com.zalrolix.calendar.workflow.pages.designphotobook.editpage.CALEditPageFragment
import com.zalrolix.calendar.workflow.pages.edit.CALImageTouchView
import com.zalrolix.fplib.facedetection.WDFaceResult
import com.zalrolix.fplib.workflow.selectphoto.common.Album
import com.zalrolix.fplib.workflow.selectphoto.common.BaseGalleryProvider
import com.zalrolix.fplib.workflow.selectphoto.common.Photo
import com.zalrolix.fplib.workflow.selectphoto.common.Source
import com.zalrolix.fpuk.R
import com.viewpagerindicator.AnalyticsHolder
import java.io.File
import java.lang.ref.SoftReference
import java.util.ArrayList
import org.json.JSONObject

/**
 * Implements the background-theme, layout-menu and adapter listener interfaces, so theme picks
 * (onColorSelected), template changes (onLayoutChanged) and adapter page-change reports
 * (onPagesChanged) all land in this fragment and share the fields below.
 */
open class ValreBexArrangePageFragment : CALPageBaseFragment(), CALBackgroundThemesView.ColorSelectedListener, CALLayoutMenuTabView.LayoutChangedListener, ValreBexArrangePageAdapter.ArrangePageListener {
    /**
     * Holds one entry per grid item, with book pages shifted by one. Grid index i holds book page
     * i - 1, except that index 0 repeats page 0 and the last index repeats the last page. Entries
     * may be cleared by the garbage collector, and getPageViewByIndex fetches the page again when
     * that happens. The list is cleared and refilled in place by updateDatas and is never
     * replaced.
     */
    var pageRefs: ArrayList<SoftReference<CALPage?>>? = ArrayList()
    var adapter: ValreBexArrangePageAdapter? = null
    var purchaseButton: AppCompatButton? = null
    /**
     * The page view whose layout, cover or photo screen is currently open. onActivityResult writes
     * the returned page into it, so it must be set before any screen is started. The 1003 branch
     * sets it back to null once the result is applied or cancelled.
     */
    var selectedPageView: CALPageView? = null
    var rootView: CALDeskRootView? = null
    var dragGridView: ValreBexDragGridViewNew? = null
    var singlePageView: CALSinglePageView? = null
    var animationView: ImageView? = null
    /**
     * Set to true only for the updateDatas call in onCreateView. While true, updateDatas compares
     * the old list's content page count with the book's before rebuilding, and clears the flag
     * when the counts match.
     */
    var isRefreshingData: Boolean = false
    /**
     * True at creation and again after each landscape/portrait flip. The runnable posted by
     * updateLayout scrolls back to scrollPosition once and then clears the flag, so later layouts
     * do not jump the grid.
     */
    var needsScrollRestore: Boolean = true
    /**
     * Thumbnail size in pixels, recomputed by updateDatas from the screen width and
     * DimensionsRepository's page ratio. New page views are built with these values.
     */
    var pageWidth: Int = 0
    var pageHeight: Int = 0
    var scrollPosition: Int = 0
    /**
     * Read by onConfigurationChanged so that setOrientationLocked(true) is called only when the
     * flag is still false.
     */
    private var isOrientationLocked: Boolean = true
    /**
     * Set by message 1002 and by onPageIndexChanged when the host is CALArrangePageActivity. It is
     * returned to the caller in the "isOrderChanged" extra when the home button finishes that
     * activity.
     */
    var isOrderChanged: Boolean = false
    var currentIxriTra: IxriTra? = null
    /**
     * Read from the host intent's "mode" extra in onCreateView and copied into
     * adapter.addDeleteMode. Mode 0 inside InstantIxriTraActivity makes landscape skip the grid
     * relayout.
     */
    var mode: Int = 0
    /**
     * First visible grid position after scrolling stops. It starts at -1 until the first idle
     * scroll, and onClickDeletePage passes it as "startindex" to the add/remove page screen.
     */
    var restorePosition: Int = -1
    var scrollListener: ScrollListener? = null
    /**
     * Handed to the adapter in onCreateView, which lets it post the codes handled below.
     * SizeChangedListener also uses it to queue a full relayout.
     */
    var messageHandler: MessageHandler = MessageHandler()
    /**
     * Menu actions that PageMenuBuilder turns into context menu items. A long press on the rear
     * cover empties it.
     */
    var selectedPages: ArrayList<MenuAction> = ArrayList<MenuAction>()

    /**
     * Each msg.what value selects one grid action. arg1 carries a grid position or a display flag,
     * and obj carries a page view for code 2001.
     */
    inner class MessageHandler : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1001 -> {
                    // With arg1 == 1, the animation image is hidden and the single-page overlay is
                    // shown on top of the grid. Any other arg1 re-shows and re-enables the grid.
                    if (msg.arg1 == 1) {
                        dragGridView!!.clearAnimation()
                        animationView!!.setVisibility(View.GONE)
                        singlePageView!!.setVisibility(View.VISIBLE)
                        singlePageView!!.bringToFront()
                    } else {
                        dragGridView!!.setVisibility(View.VISIBLE)
                        dragGridView!!.setEnabled(true)
                    }
                }

                // Only CALArrangePageActivity tracks order changes. The flag is kept here for the
                // home-button result and is also copied into the activity.
                1002 -> if (getActivity() != null && getActivity() is CALArrangePageActivity) {
                    isOrderChanged = true
                    (getActivity() as CALArrangePageActivity).orderChanged = isOrderChanged
                }

                // arg1 is a grid position. getPreviousIndex turns it into the book index one
                // below, or -1 at the first or last grid item, and the new content page is
                // inserted at that index. For example, position 4 inserts at index 3. updateDatas
                // then rebuilds pageRefs and onEnterBackground redraws the grid.
                1003 -> {
                    val position = msg.arg1
                    if (currentIxriTra == null) {
                        currentIxriTra = BookManager.instance.currentBook
                    }
                    val idx = getPreviousIndex(position)
                    BookManager.instance.currentBook!!.insertPage(idx, CALPage.PageType.Page)
                    updateDatas()
                    onEnterBackground()
                }

                1004 -> {
                    val position = msg.arg1
                    onPageDeleted(position)
                }

                // Attaches a fresh page event listener to the view carried in obj, so taps on it
                // reach PageViewListenerImpl. A null obj is ignored.
                2001 -> {
                    val pv = msg.obj as CALPageView?
                    if (pv != null) pv.setIxriTraListener(PageViewListenerImpl())
                }

                else -> { }
            }
            super.handleMessage(msg)
        }
    }

    /**
     * Tracks where the grid stops scrolling. Only the idle state updates restorePosition, and the
     * log line shows the value from before the update.
     */
    inner class ScrollListener : AbsListView.OnScrollListener {
        override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                Logger.d("rotate_restore", "onScrollStateChanged--->1 mRestorePosition = $restorePosition")
                restorePosition = view.firstVisiblePosition
            }
        }

        override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        }
    }

    /**
     * Maps a grid position to the book index one below it. This only works for positions strictly
     * between the first and last grid items, which hold the duplicated end pages. With an adapter
     * count of 10: position 0 gives -1, 5 gives 4, 8 gives 7, and 9 gives -1. A result of -1 makes
     * insert and delete treat the position as not editable.
     */
    fun getPreviousIndex(index: Int): Int {
        var ret = -1
        if (index > 0 && index < adapter!!.count - 1) {
            ret = index - 1
        }
        return ret
    }

    /**
     * Called with the pages that changed. The grid scrolls to the book page number of the first
     * one, the cached page views are trimmed so they are rebuilt, and the adapter is notified. A
     * null or empty list does nothing.
     */
    override fun onPagesChanged(list: ArrayList<CALPage>?) {
        if (list != null && list.size > 0) {
            val index = BookManager.instance.currentBook!!.getPageNumber(list.get(0))
            if (dragGridView != null) {
                dragGridView!!.smoothScrollToPosition(index)
            }
            if (adapter!!.pageViewCache != null) {
                adapter!!.pageViewCache!!.trimToSize(-1)
            }
            onEnterBackground()
        }
    }

    fun touchIxriTraActivity() {
        if (getActivity() != null && getActivity() is InstantIxriTraActivity) {
            (getActivity() as InstantIxriTraActivity).javaClass;
        }
    }

    /**
     * Builds a new page view for a grid index on every call, sized with the current pageWidth and
     * pageHeight. It is not taken from the adapter's cache.
     */
    fun getPageViewByIndex(index: Int): CALPageView? {
        var page: CALPage? = null
        if (pageRefs != null && pageRefs!!.size > 0) {
            // A cleared soft reference or an index out of range leaves page null. The page is then
            // fetched again from IxriTraPageUtils and stored back in pageRefs.
            try {
                page = pageRefs!!.get(index).get()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // The activity is needed to create the view. Without it the method returns null, and
        // notifyIxriTraUpdated then tries index 1.
        if (activity == null) {
            Logger.e("ValreBexArrangePageFragment", "getPageViewByIndex--->m_context == null")
            return null
        }
        if (page == null) {
            Logger.e("ValreBexArrangePageFragment", "getPageViewByIndex--->page == null")
            IxriTraPageUtils.instance()
            // Grid index is one above the book index, so index - 1 is clamped to [0, pageCount -
            // 1]. With 12 pages: index 0 gets page 0, index 5 gets page 4, and index 20 gets page
            // 11. The page is stored back at the same grid index.
            page = IxriTraPageUtils.getPage(maxOf(minOf(index - 1, IxriTraPageUtils.getBookPageCount() - 1), 0))
            pageRefs!!.set(index, SoftReference(page))
        }
        val pageView = page!!.createLegacyPageView(activity,
                pageWidth,
                pageHeight,
                PageViewCallbackImpl(),
                false)
        // The view is marked pressed and given a gesture listener with false before being
        // returned. Callers then attach their own page event listener.
        pageView.isPressed = true
        pageView.addGestureListener(false)
        return pageView
    }

    /**
     * Supplies the ViewCallback that createLegacyPageView requires. Every callback is empty, so
     * attach and detach events are not acted on here.
     */
    class PageViewCallbackImpl : CALPageView.ViewCallback {
        override fun onAttach2() {}

        override fun onDetach2() {}

        override fun onPageAttached(pageView: CALPageView?) {}

        override fun onPageDetached(pageView: CALPageView?) {}
    }

    /**
     * Opens the layout picker for one page and remembers the page view in selectedPageView for the
     * result. Covers get a caption-only layout filter and request code 1006. Other pages get
     * applyLayout and request code 1003. Both codes are handled in onActivityResult.
     */
    fun gotoChangeLayout(pageView: CALPageView) {
        if (getActivity() == null) {
            Logger.e("ValreBexArrangePageFragment", "gotoChangeLayout: activity = null")
            return
        }
        album = BaseGalleryProvider.getLatestAlbum()
        if (album != null) {
            source = album!!.from
            // An album with a null id is dropped, so "latestAlbum" is sent as null. source still
            // keeps the value taken from that album.
            if (album!!.id == null) {
                album = null
            }
        }
        selectedPageView = pageView
        val intent = Intent(getActivity(), CALChangeLayoutActivity::class.java)
        // The photo slot extra is added only when the page has a gesture image view. The picker
        // gets no slot otherwise.
        if (pageView.getM_gesture_imageView() != null) {
            val photoSlot = pageView.getM_gesture_imageView().getPhotoSlot()
            intent.putExtra("slot", photoSlot)
        }
        intent.putExtra("halfscreenmode", true)
        intent.putExtra("page_index", pageView.getPageIndex())
        intent.putExtra("latestAlbum", album)
        intent.putExtra("latestSource", source)
        if (pageView.getPageType() == CALPage.PageType.CoverFront || pageView.getPageType() == CALPage.PageType.CoverRear) {
            val mode = PageLayoutChanger.LayoutFilter.CaptionOnly
            PageLayoutChanger.instance().applyLayoutWithFilter(pageView.getWDPage(), pageView.getPageIndex(), false, mode)
            intent.putExtra("singlemode", true)
            intent.putExtra("jumptoeditpage", true)
            intent.putExtra("title", CurrencyFormatter.getString(R.string.cal_TXT_SELECT_LAYOUT))
            intent.putExtra("coverTemplateListMode", mode)
            // The cover path also asks the picker to jump to the edit page afterwards, which the
            // 1006 result branch acts on through the "jumptoeditpage" key.
            getActivity()!!.startActivityForResult(intent, 1006)
        } else {
            PageLayoutChanger.instance().applyLayout(pageView.getWDPage(),
                    pageView.getPageIndex())
            intent.putExtra("singlemode", false)
            getActivity()!!.startActivityForResult(intent, 1003)
        }
        // The slide transition is set after startActivityForResult so it applies to the activity
        // just launched.
        getActivity()!!.overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up)
    }

    /**
     * Refreshes one page view built from grid index 0, falling back to index 1 when that returns
     * null, after giving it a page event listener. An empty pageRefs only logs.
     */
    fun notifyIxriTraUpdated() {
        if (pageRefs != null && pageRefs!!.size > 0) {
            var pageView = getPageViewByIndex(0)
            if (pageView == null) {
                pageView = getPageViewByIndex(1)
            }
            if (pageView != null) {
                pageView.setIxriTraListener(PageViewListenerImpl())
                pageView.refresh()
            }
        } else {
            Logger.e("ValreBexArrangePageFragment", "notifyIxriTraUpdated---m_dataList==null")
        }
    }

    /**
     * Grid position 1 is treated as the front cover and position count - 2 as the back cover. A
     * cover is reset rather than removed: its photos are cleared, it gets the book type's default
     * cover template, and its layout mode becomes ModeEnlarge (front) or ModeDefault (rear). Any
     * other position removes a content page from the book and patches pageRefs.
     */
    fun onPageDeleted(position: Int) {
        val id = position
        if (position == 1 || position == adapter!!.count - 2) {
            val frontAndCoverRear: CALPage =
                if (position == 1) BookManager.instance.currentBook!!.getFrontCover()
                else BookManager.instance.currentBook!!.getBackCover()
            // The add/remove screen is marked changed only when the cover actually had photos or
            // caption text. Clearing an already empty cover does not mark it.
            if (frontAndCoverRear.hasPhotos() || frontAndCoverRear.hasCaptionText()) {
                markAddRemovePageChanged(true)
                if (currentIxriTra == null) {
                    currentIxriTra = BookManager.instance.currentBook
                }
            }
            frontAndCoverRear.clearPhotos()
            if (frontAndCoverRear.photos != null) {
                frontAndCoverRear.photos!!.clear()
            }
            var newPageLayoutMode = CALPage.PageLayoutMode.ModeEnlarge
            if (frontAndCoverRear.pageType == CALPage.PageType.CoverRear) {
                newPageLayoutMode = CALPage.PageLayoutMode.ModeDefault
            }
            // The previous template is kept so that the rear cover check below can look at what
            // the front cover had before the reset.
            val map = frontAndCoverRear.getTemplate()
            val tmplt = LayoutTemplateManager.getInstance().getDefaultCoverTemplate(BookManager.instance.currentBook!!.type)
            frontAndCoverRear.setTemplate(tmplt)
            frontAndCoverRear.setLayoutModeInternal(newPageLayoutMode)
            // For the front cover, a background colour that differs from the book's background
            // colour makes the cover colour white and marks it manual. A missing or matching
            // colour clears the manual flag.
            if (frontAndCoverRear.isFrontCover()) {
                val bkColorFront = frontAndCoverRear.backgroundColorSetting
                val bkColorFrontBack = BookManager.instance.currentBook!!.backgroundColor
                if (bkColorFront != null && bkColorFront != bkColorFrontBack) {
                    BookManager.instance.currentBook!!.setCoverColor(HexColor(ColorUtils.hexStringForColor(Color.WHITE)))
                    BookManager.instance.currentBook!!.coverColorManual = true
                } else {
                    BookManager.instance.currentBook!!.coverColorManual = false
                }
            }
            // When the replaced front template had a rear cover template, the rear cover's caption
            // colours are refreshed as well.
            if (frontAndCoverRear.isFrontCover() && map != null && map.hasRearCoverTemplate()) {
                val rear: CALPage = BookManager.instance.currentBook!!.getBackCover()
                rear.refreshCaptionColors()
            }
            frontAndCoverRear.notifyIxriTraChanged()
            onEnterBackground()
            notifyIxriTraUpdated()
        } else {
            var pageView: CALPageView? = null
            var needGuide = false
            // With 20 or fewer content pages, deleting a page that has no photos is refused. A
            // warning is shown and the method returns before anything is marked or removed.
            if (BookManager.instance.currentBook!!.getContentPageCount() <= 20 && getPreviousIndex(position) != -1) {
                pageView = getPageViewByIndex(position)
                if (pageView != null && !pageView.page.hasPhotos()) {
                    needGuide = true
                }
            }
            if (needGuide) {
                val warning = AlertDialog.Builder(getActivity()!!).create()
                warning.setMessage(CurrencyFormatter.getString(R.string.cal_TXT_DELETEPAGE_WARNING))
                warning.setButton(DialogInterface.BUTTON_POSITIVE, CurrencyFormatter.getString(R.string.cal_TXT_OK), DismissDialogListener())
                warning.show()
                return
            }
            markAddRemovePageChanged(true)
            if (currentIxriTra == null) {
                currentIxriTra = BookManager.instance.currentBook
            }
            // Exactly 20 content pages (checked before removal) selects a full rebuild of pageRefs
            // through updateDatas. Other counts patch pageRefs in place.
            val isMultiSelectMode = BookManager.instance.currentBook!!.getContentPageCount() == 20
            if (isMultiSelectMode) {
                Logger.e("ValreBexArrangePageFragment", "onPageDeleted--->count is minimum!")
            }
            if (getPreviousIndex(id) != -1) {
                pageView = getPageViewByIndex(id)
                if (pageView != null) {
                    // The listener is detached before the page is removed, and the cart items are
                    // saved and a book edit broadcast follows the removal.
                    pageView.setIxriTraListener(null)
                    val deletedPage = pageView.page
                    deletedPage.ixriTra.removePage(deletedPage)
                    pageView.page.ixriTra.saveCartItems()
                    BookManager.instance.broadcastBookEdited()
                    if (isMultiSelectMode) {
                        pageRefs!!.removeAt(id)
                        BookManager.instance.currentBook!!.resetNavigatorPages()
                        updateDatas()
                        BookManager.instance.currentBook!!.refreshPageColors()
                        onEnterBackground()
                        notifyIxriTraUpdated()
                    } else {
                        val count = BookManager.instance.currentBook!!.getContentPageCount()
                        // count is read after the removal. With an even count, the entry at size -
                        // 4 and then the entry at id are dropped. For example, size 30 and id 5
                        // removes index 26 and then index 5, leaving 28. With an odd count, only
                        // id is dropped and a page built for display page count - 3 is inserted at
                        // size - 3. For example, from 29 entries it is inserted at 26, giving 30
                        // again.
                        if (count % 2 == 0) {
                            pageRefs!!.removeAt(pageRefs!!.size - 4)
                            pageRefs!!.removeAt(id)
                        } else {
                            pageRefs!!.removeAt(id)
                            IxriTraPageUtils.instance()
                            val PageView = IxriTraPageUtils.createPageViewWithSize(activity, BookManager.instance.currentBook!!.getDisplayPageCount() - 3, pageWidth, pageHeight, false)
                            PageView.isPressed = true
                            PageView.addGestureListener(false)
                            pageRefs!!.add(pageRefs!!.size - 3, SoftReference(PageView.getWDPage()))
                        }
                        BookManager.instance.currentBook!!.refreshPageColors()
                        onEnterBackground()
                        notifyIxriTraUpdated()
                    }
                }
            }
        }
    }

    /**
     * Keeps pageRefs in step after two pages were merged, using the same rebuild-or-patch logic as
     * onPageDeleted. Here the full rebuild is chosen below 20 content pages. If the merged page
     * was a cover, the cover picker is then opened with request code 1006.
     */
    fun onPageMerged(id: Int, pos: Int, type: CALPage.PageType) {
        // The add/remove screen is marked changed before the book is checked, so it stays marked
        // even when the method returns early.
        markAddRemovePageChanged(true)

        val book = BookManager.instance.currentBook
        if (book == null) {
            Logger.e("ValreBexArrangePageFragment", "mergeItems--->ixriTra==null!")
            return
        }

        val isMultiSelectMode = if (BookManager.instance.currentBook!!.getContentPageCount() < 20) {
            Logger.e("ValreBexArrangePageFragment", "onPageMerged--->count is less than minimum!")
            true
        } else {
            false
        }

        if (isMultiSelectMode) {
            BookManager.instance.currentBook!!.resetNavigatorPages()
            updateDatas()
            BookManager.instance.currentBook!!.refreshPageColors()
            onEnterBackground()
            notifyIxriTraUpdated()
        } else {
            if (BookManager.instance.currentBook!!.getContentPageCount() % 2 == 0) {
                pageRefs!!.removeAt(pageRefs!!.size - 4)
                pageRefs!!.removeAt(id)
            } else {
                pageRefs!!.removeAt(id)
                IxriTraPageUtils.instance()
                val PageView = IxriTraPageUtils.createPageViewWithSize(activity,
                        BookManager.instance.currentBook!!.getDisplayPageCount() - 3, pageWidth, pageHeight, false)
                PageView.isPressed = true
                PageView.addGestureListener(false)
                pageRefs!!.add(pageRefs!!.size - 3, SoftReference(PageView.getWDPage()))
            }
            BookManager.instance.currentBook!!.refreshPageColors()
            onEnterBackground()
            notifyIxriTraUpdated()
        }
        if (type == CALPage.PageType.CoverFront || type == CALPage.PageType.CoverRear) {
            val currentPage: CALPage
            if (type == CALPage.PageType.CoverFront) {
                // The front cover's view is taken at pos + 1. The rear cover uses pos + 1 after a
                // full rebuild and pos after an in-place patch, because the patch shifts grid
                // indexes.
                selectedPageView = getPageViewByIndex(pos + 1)
                currentPage = book.getFrontCover()
            } else {
                if (isMultiSelectMode) {
                    selectedPageView = getPageViewByIndex(pos + 1)
                } else {
                    selectedPageView = getPageViewByIndex(pos)
                }
                currentPage = book.getBackCover()
            }
            val intent = Intent(getActivity(), CALSelectCoverActivity::class.java)
            intent.addCategory("android.intent.category.DEFAULT")
            intent.putExtra("page_index", book.getPageNumber(currentPage))
            intent.putExtra("layoutmode", currentPage.layoutMode.layoutKey)
            intent.putExtra("jumptoeditpage", true)
            intent.putExtra("iscovermergemode", true)
            // The extras ask the cover picker to restore its backup and to open the edit page
            // afterwards. The 1006 branch of onActivityResult reads "jumptoeditpage" back from the
            // result.
            intent.putExtra("NEED_RESTORE_BACKUP", true)
            getActivity()!!.startActivityForResult(intent, 1006)
            getActivity()!!.overridePendingTransition(R.anim.slide_in_down, R.anim.no_animation)
        }
    }

    /**
     * Only CALAddRemovePageActivity tracks add/remove changes, and its hasChanges is set to true
     * whenever this runs inside it.
     */
    fun markAddRemovePageChanged(needDirty: Boolean) {
        if (getActivity() != null && getActivity() is CALAddRemovePageActivity) {
            (getActivity() as CALAddRemovePageActivity).hasChanges = true
        }
    }

    fun setOrientationLocked(lock: Boolean) {
        // The flag is what onConfigurationChanged checks before locking orientation again.
        isOrientationLocked = lock
        if (lock) {
            if (bookActivity != null) {
                (getActivity() as InstantIxriTraActivity).javaClass;
            }
        } else {
            if (bookActivity != null) {
                (getActivity() as InstantIxriTraActivity).javaClass;
            }
        }
    }

    /**
     * A theme with an empty id is ignored. Otherwise the book's themeId is replaced and holiday
     * data is reloaded with page index -1, so no edit page opens afterwards.
     */
    override fun onColorSelected(background: BackgroundStyle) {
        val book = BookManager.instance.currentBook
        if (bookActivity != null && book != null) {
            if (!TextUtils.isEmpty(background.getId())) {
                touchIxriTraActivity()
                book.themeId = background.getId()
                loadHolidayData(book, -1)
            }
        }
    }

    /**
     * Renders grid item 1 (the front cover) from its cached bitmap merged with the foreground, and
     * writes it as a JPG named from the book uuid. The resulting path becomes the book's
     * thumbnail.
     */
    fun uploadCoverPreview() {
        val source = IxriTra.mergeBitmapWithValreBexForeground(adapter!!.getPageView(1, false, false, false).getCachedBmpOfView(), activity)
        val dirPath = FileUtils2.getFilePath(AppState.getApplication())
        val book = BookManager.instance.currentBook!!
        val fileName = IxriTra.getCoverPreviewPath(book.bookUuid)
        val filePath = BitmapUtils.convertBitmapToJpgFile(source, dirPath + File.separator + fileName)
        book.thumbnailUrl = filePath

        // generate SelectPhoto item and upload asynchronously.
        if (AppState.getAppName() == ProductType.PhotoBooks || AppState.getAppName() == ProductType.EasyTitle
                || AppState.getAppName() == ProductType.PhotoTitles) {
            val coverPreviewPhoto = SelectedPhoto("calendar", book.bookUuid,
                    HashUtils.getStringHash(filePath), FileUtils2.convertLocalPathToUri(FileUtils2.addFileHeadForPath(filePath)),
                    filePath, "", "", "", Source.Local, System.currentTimeMillis(), ApiClient.ServerType.OldAPI_Normal)
            coverPreviewPhoto.preview = true
            coverPreviewPhoto.remoteId = filePath
            Observable.just(coverPreviewPhoto).observeOn(Schedulers.io()).map(UploadCompletionCallback(9)).subscribe(
                    ReorderResultCallback(coverPreviewPhoto, book, 1)
            )
        }
    }

    /**
     * Fetches theme and holiday data for the book's theme, start date, page count and holidays
     * while a loading dialog is shown. Both callbacks dismiss the dialog and record an undo change
     * for the book's current page index.
     */
    fun loadHolidayData(ixriTra: IxriTra, pageIndex: Int) {
        if (getActivity() != null) {
            LoadingDialogs.showLoadingDialog("", StringResources.getString(R.string.cal_TXT_GETTING_HISTORY_MSG), false,
                    requireActivity())
        }
        app.network.ApiClient.getsInstance()
        app.network.ApiClient.requestSpiInstruction(ixriTra.themeId, ixriTra.startDate.toString(), ixriTra.pageCount, ixriTra.holidays,
                object : app.network.ApiClient.JsonResponseCallback() {
                    override fun onError(`object`: JSONObject?) {
                        if (getActivity() != null) {
                            LoadingDialogs.dismissProgress(requireActivity())
                        }
                        UndoRedoManager.recordChange(ixriTra.currentPageIndex)
                    }

                    override fun onSuccess(`object`: JSONObject?) {
                        if (getActivity() != null) {
                            LoadingDialogs.dismissProgress(requireActivity())
                        }
                        // Only a response that has a "data" object updates the book. The cover
                        // views are then dropped from the cache so that the next adapter refresh
                        // redraws them.
                        val jsonArray = `object`!!.optJSONObject("data")
                        if (jsonArray != null) {
                            ixriTra.spiData = jsonArray
                            ixriTra.holidaySlot = `object`.optJSONObject("holiday_slot")
                            // drop the cached cover views so they are redrawn with the holiday data
                            val gridAdapter = adapter!!
                            val frontCover = BookManager.instance.currentBook!!.getFrontCover()
                            val rearCover = BookManager.instance.currentBook!!.getBackCover()
                            if (gridAdapter.pageViewCache != null) {
                                gridAdapter.pageViewCache!!.remove(frontCover.toString())
                                gridAdapter.pageViewCache!!.remove(rearCover.toString())
                            }
                            onEnterBackground()
                        }

                        UndoRedoManager.recordChange(ixriTra.currentPageIndex)
                        // A page index of 0 or more opens the edit page for that page, with the
                        // caption editor off. Callers pass -1 when no page should open.
                        if (pageIndex >= 0) {
                            val editActivity = bookActivity
                            if (editActivity != null) {
                                val state: CALEditPageFragment.SavedPageState = CALEditPageFragment.SavedPageState()
                                state.pageIndex = pageIndex
                                state.hasCaption = false
                                editActivity.openEditPage(state)
                            }
                        }
                    }
                })
    }

    //update the date adapter when the pages changed
    fun updateDatas() {
        // Recomputes thumbnail size and rebuilds pageRefs from the book. Without an activity it
        // returns before touching the list.
        if (activity == null) {
            Logger.e("ValreBexArrangePageFragment", "updateDatas--->m_context == null")
            return
        }
        // Counts the old list's content pages that are still referenced and compares them with the
        // book's content page count. Matching counts, or a count of zero on either side, report a
        // "Cover Losing" analytics event and clear isRefreshingData. For example, cur 24 and pre
        // 24 gives ret false, so the event is sent. cur 24 and pre 22 keeps the flag.
        if (isRefreshingData) {
            if (pageRefs != null && pageRefs!!.size > 0) {
                var cur = 0
                var pre = 0
                if (BookManager.instance.currentBook != null) {
                    cur = BookManager.instance.currentBook!!.getContentPageCount()
                }
                for (spp in pageRefs!!) {
                    val page = spp.get()
                    if (page != null && page.pageType == CALPage.PageType.Page) {
                        pre++
                    }
                }
                val ret = cur > 0 && pre > 0 && cur != pre
                Logger.d("ValreBexArrangePageFragment", "isBookCountChanged--->cur = $cur, pre = $pre, ret = $ret")
                if (!ret) {
                    Logger.d("ValreBexArrangePageFragment", "updateDatas--->filter! just recreate")

                    try {
                        var bookID: String? = ""
                        if (BookManager.instance.currentBook != null) {
                            bookID = BookManager.instance.currentBook!!.bookUuid
                        }
                        AnalyticsTracker.sendEvent(AppState.getApplication(), "Cover Losing", "WDArragePageFragment-updateDatas!",
                                "book=$bookID, " + ServerUrls.getInstallID(), 1L)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    isRefreshingData = false
                }
            }
        }
        Logger.e("WREN-3644", "updateDatas!")
        // Landscape fits four thumbnails across and portrait fits two, each minus twice
        // PAGE_SPACING. The result is truncated to an int, and height is the page ratio times that
        // width. For example, a 1080-pixel portrait screen with spacing S gives width 540 - 2S.
        val dm = activity.getSystemService("window") as WindowManager
        val ScreenWidth = dm.defaultDisplay.width
        if (ScreenWidth > dm.defaultDisplay.height) {
            val newPageWidth = (ScreenWidth / 4 - ValreBexArrangePageAdapter.PAGE_SPACING * 2.0f).toInt().toFloat()
            pageWidth = newPageWidth.toInt()
            DimensionsRepository.getInstance()
            val orignalHeight = DimensionsRepository.getPageRatio() * newPageWidth
            pageHeight = orignalHeight.toInt()
        } else {
            val newPageWidth = (ScreenWidth / 2 - ValreBexArrangePageAdapter.PAGE_SPACING * 2.0f).toInt().toFloat()
            pageWidth = newPageWidth.toInt()
            DimensionsRepository.getInstance()
            val orignalHeight = DimensionsRepository.getPageRatio() * newPageWidth
            pageHeight = orignalHeight.toInt()
        }
        pageRefs!!.clear()
        IxriTraPageUtils.instance()
        val itemCount = IxriTraPageUtils.getBookPageCount()
        // With four book pages p0..p3, the list becomes p0, p0, p1, p2, p3, p3, which is itemCount
        // + 2 entries. That one-item shift is why grid index i maps to book page i - 1 elsewhere.
        // One page gives two copies of it, and zero pages leave the list empty.
        for (i in 0 until itemCount) {
            // the first and the last item are added twice, once more for the cover
            if (i == 0) {
                IxriTraPageUtils.instance()
                val page = IxriTraPageUtils.getPage(0)
                pageRefs!!.add(SoftReference(page))
            } else if (i == itemCount - 1) {
                IxriTraPageUtils.instance()
                val page = IxriTraPageUtils.getPage(itemCount - 1)
                pageRefs!!.add(SoftReference(page))
            }
            IxriTraPageUtils.instance()
            val page = IxriTraPageUtils.getPage(i)
            pageRefs!!.add(SoftReference(page))
        }
        // Cached page views are trimmed after the rebuild so that items are created again at the
        // new size and order.
        if (adapter != null) {
            if (adapter!!.pageViewCache != null) {
                adapter!!.pageViewCache!!.trimToSize(-1)
            }
        }
    }

    /**
     * Sets grid columns and cell width for the current orientation, which pendingUpdate carries as
     * true for landscape. Landscape with addDeleteMode 0 returns at once, matching
     * onConfigurationChanged's early return in that case.
     */
    fun updateLayout() {
        if (pendingUpdate && adapter!!.addDeleteMode == 0) {
            Logger.e("ValreBexArrangePageFragment", "updateLayout--->isLandscape!")
            return
        }
        if (dragGridView == null) {
            Logger.e("ValreBexArrangePageFragment", "updateLayout--->mDragGridView==null!")
            return
        }

        Logger.e("ValreBexArrangePageFragment", "updateLayout--->heightActionBar = 0")

        val dm = AppState.getApplication().getSystemService("window") as WindowManager
        val displayWidth = dm.defaultDisplay.width
        if (pendingUpdate) {
            Logger.i("ValreBexArrangePageFragment",
                    "-------------------------updateLayout---Landscape-----------------------------")
            dragGridView!!.setNumColumns(4)
            // Column width is the display width split evenly. For example, 1920 / 4 = 480 in
            // landscape and 1080 / 2 = 540 in portrait, and the adapter gets the same value as its
            // cell width.
            val ColumnWidth = displayWidth / 4
            dragGridView!!.setColumnWidth(ColumnWidth)
            adapter!!.setCellWidth(ColumnWidth.toFloat())
        } else {
            Logger.i("ValreBexArrangePageFragment",
                    "-------------------------updateLayout---Portrait-----------------------------")
            dragGridView!!.setNumColumns(2)
            val columnWidth = displayWidth / 2
            dragGridView!!.setColumnWidth(columnWidth)
            adapter!!.setCellWidth(columnWidth.toFloat())
        }
        if (getActivity() != null && getActivity() is CALAddRemovePageActivity) {
            Logger.d("ValreBexArrangePageFragment", "updateLayout--->is WDAddRemovePageActivity")
        } else {
            // The scroll restore is posted so that it runs after the new column count has been
            // laid out. It runs once per needsScrollRestore. A single-page overlay that is not
            // visible ends up GONE.
            Handler().post(object : Runnable {
                override fun run() {
                    if (needsScrollRestore) {
                        ViewUtils.smoothScrollToPositionFromTop(dragGridView, scrollPosition, scrollListener)
                        if (singlePageView!!.getVisibility() != View.VISIBLE) {
                            singlePageView!!.setVisibility(View.VISIBLE)
                            singlePageView!!.setVisibility(View.GONE)
                        }
                        needsScrollRestore = false
                    }
                }
            })
        }
        // The cast requires the grid's parent to be a LinearLayout. The top margin is reset to 0
        // on every layout.
        val actionbarParas = dragGridView!!.getLayoutParams() as LinearLayout.LayoutParams
        actionbarParas.topMargin = 0
        dragGridView!!.setLayoutParams(actionbarParas)
        if (selectedPageView != null) {
            selectedPageView!!.refreshLayout()
        }
        singlePageView!!.setStatusBarHeight(ScreenUtils.getStatusHeight(getContext()))
    }

    /**
     * Applies the new template to both the selected grid page and the single-page overlay's view.
     * Each view's page is then told it changed so it redraws.
     */
    override fun onLayoutChanged(curTmplt: TemplateLayout?) {
        if (selectedPageView != null) {
            selectedPageView!!.applyTemplate(curTmplt)
            if (selectedPageView!!.getWDPage() != null) {
                selectedPageView!!.getWDPage().notifyIxriTraChanged()
            }
        }
        if (singlePageView != null && singlePageView!!.getPageView() != null) {
            singlePageView!!.getPageView().applyTemplate(curTmplt)
            if (singlePageView!!.getPageView().getWDPage() != null) {
                singlePageView!!.getPageView().getWDPage().notifyIxriTraChanged()
            }
        }
    }

    /**
     * Used throughout the fragment as the step that redraws the grid. It only notifies the adapter
     * and does nothing when no adapter exists yet.
     */
    override fun onEnterBackground() {
        if (adapter != null) {
            adapter!!.notifyDataSetChanged()
        }
    }

    override fun onClickArrangePage() {
        super.onClickArrangePage()
        try {
            // The tips dialog has no action on OK, and any exception raised while showing it is
            // caught and printed.
            AlertDialog.Builder(activity).setTitle(R.string.cal_TXT_TITLE_ARRANGEPAGES)
                    .setMessage(R.string.CAL_TEXT_ARRANGEPAGES_TIPS_INPORTRAIT)
                    .setPositiveButton(R.string.cal_TXT_OK, ArrangeTipsClickListener())
                    .create()
                    .show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onClickBackground() {
        super.onClickBackground()
        if (getActivity() != null) {
            CALSelectThemeActivity.start(this)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        var bundle: Bundle? = null
        if (data != null) {
            bundle = data.extras
        }
        // When the "isCancelSelectLayout" preference is set, a result carrying "jumptoeditpage" or
        // any cancelled result drops that key and clears the preference, so no edit page opens
        // below. bundle is the copy returned by getExtras, so this removal only affects later
        // bundle checks, not data's own extras.
        if ((bundle != null && bundle.containsKey("jumptoeditpage") || resultCode == Activity.RESULT_CANCELED) && PreferencesManager.instance().getBoolean("isCancelSelectLayout", false)) {
            if (bundle != null) {
                bundle.remove("jumptoeditpage")
            }
            PreferencesManager.instance().remove("isCancelSelectLayout")
        }
        val pageIdx: Int
        // The layout picker result for content pages. On OK, the page at "page_index" is refreshed
        // and put into selectedPageView, and the edit page opens if requested. Either way,
        // selectedPageView is cleared afterwards.
        if (requestCode == 1003) {
            var page: CALPage? = null
            if (resultCode == Activity.RESULT_OK) {
                if (bundle != null) {
                    pageIdx = data!!.getIntExtra("page_index", 0)
                    page = BookManager.instance.currentBook!!.getPageAt(pageIdx)
                    if (data.extras!!.containsKey("latestAlbum")) {
                        album = data.extras!!.get("latestAlbum") as Album?
                    }
                    if (data.extras!!.containsKey("latestSource")) {
                        source = data.extras!!.get("latestSource") as Source?
                    }
                    if (page != null) {
                        page.setIxriTra(BookManager.instance.currentBook)
                        page.refreshLayout()
                        if (selectedPageView != null) {
                            selectedPageView!!.getWDPage()
                            selectedPageView!!.page = page
                            selectedPageView!!.refresh()
                            selectedPageView!!.refreshLayout()
                            if (bundle.containsKey("jumptoeditpage")) {
                                openEditPage(
                                        selectedPageView, bundle.getBoolean("auto_show_edit_caption", false))
                            }
                            selectedPageView = null
                            updateLayout()
                        }
                    }
                }
            } else {
                selectedPageView = null
            }
        } else if (requestCode == 1006 && resultCode == Activity.RESULT_OK) {
            var pvBookID = ""
            try {
                pvBookID = BookManager.instance.currentBook!!.bookUuid + ", " + ServerUrls.getInstallID()
            } catch (e: Exception) {
                e.printStackTrace()
                pvBookID = ""
            }
            if (data != null) {
                if (bundle != null && !bundle.getBoolean("undo_from_merge_page", false)) {
                    pageIdx = data.getIntExtra("page_index", 0)
                    val cur_page = BookManager.instance.currentBook!!.getPageAt(pageIdx)
                    if (cur_page != null) {
                        cur_page.setIxriTra(BookManager.instance.currentBook)
                        cur_page.refreshLayout()
                        // The foil flags re-point selectedPageView at grid index 1 when the
                        // returned page index is 0, and at grid index 0 otherwise. Both grid items
                        // hold book page 0.
                        if (bundle.containsKey("isJumpFromFoilAlert") && data.getBooleanExtra("isJumpFromFoilAlert", false)) {
                            selectedPageView = getPageViewByIndex(if (pageIdx == 0) 1 else 0)
                        }
                        if (bundle.containsKey("isOnlyShowFoilCover") && data.getBooleanExtra("isOnlyShowFoilCover", false)) {
                            selectedPageView = getPageViewByIndex(if (pageIdx == 0) 1 else 0)
                        }
                        if (selectedPageView != null) {
                            selectedPageView!!.page = cur_page
                        } else {
                            AnalyticsTracker.sendEvent(AppState.getApplication(),
                                    "Cover Losing", "WDArragePageFragment-menu_PageView error!", "bookID=" + pvBookID, 1L)
                        }
                    } else {
                        AnalyticsTracker.sendEvent(AppState.getApplication(), "Cover Losing",
                                "WDArragePageFragment-newPage error!", "bookID=" + pvBookID, 1L)
                    }
                    var curTmplt = if (cur_page != null) LayoutTemplateManager.getInstance().getTemplate(cur_page.getTemplate().templateId) else null
                    // A rear cover view that got back a normal page uses the book type's default
                    // page template instead of the returned page's template. A failure while
                    // looking it up keeps the previous template.
                    if (selectedPageView != null && selectedPageView!!.getPageType() == CALPage.PageType.CoverRear && cur_page?.pageType == CALPage.PageType.Page) {
                        try {
                            val ixriTra = BookManager.instance.currentBook
                            val holidayStatus = ixriTra!!.type
                            curTmplt = LayoutTemplateManager.getInstance().getDefaultPageTemplate(holidayStatus)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    if (cur_page != null) onLayoutChanged(curTmplt)
                    if (bundle.containsKey("jumptoeditpage")) {
                        if (bookActivity != null) {
                            bookActivity!!.setHasUnsavedEdits(true)
                        }
                        openEditPage(
                                selectedPageView, bundle.getBoolean("auto_show_edit_caption"))
                    }
                } else {
                    AnalyticsTracker.sendEvent(AppState.getApplication(),
                            "Cover Losing", "WDArragePageFragment-bundle error!", "bookID=" + pvBookID, 1L)
                }
            } else {
                AnalyticsTracker.sendEvent(AppState.getApplication(), "Cover Losing",
                        "WDArragePageFragment-data error!", "bookID=" + pvBookID, 1L)
            }
            // Whichever view ends up selected gets a listener if it lacks one, and is then
            // refreshed and laid out again.
            if (selectedPageView != null) {
                if (selectedPageView!!.getIxriTraListener() == null) {
                    selectedPageView!!.setIxriTraListener(PageViewListenerImpl())
                }
                selectedPageView!!.refresh()
                selectedPageView!!.refreshLayout()
            }
        } else if (requestCode == 1005 && resultCode == Activity.RESULT_OK) {
            val photo = data!!.getSerializableExtra("photo") as Photo?
            val albumName = data.getStringExtra("albumName")
            if (selectedPageView != null) {
                val calPhoto = CALPhoto()
                calPhoto.useFaceInfo = true
                var slotName: String? = null
                val imageTouchView: CALImageTouchView? = selectedPageView!!.getM_gesture_imageView()
                if (imageTouchView != null) {
                    slotName = imageTouchView.tag as String?
                    imageTouchView.maskHelper = null
                }
                val curPage = selectedPageView!!.getWDPage()
                if (slotName != null && slotName.length != 0) {
                    calPhoto.slot = slotName
                } else if (selectedPageView!!.getWDPage().getTemplate().photoCount > curPage.photos.size) {
                    calPhoto.slot = curPage.getPhotoSlots().get(curPage.photos.size).caption
                }

                // The photo is registered with the book, and face data from the picker is copied
                // onto both the book photo and the page photo only where they have none yet.
                val sphoto = curPage.ixriTra.addPhotoWithSource(calPhoto, albumName, photo)
                calPhoto.setPhotoId(sphoto.itemId)
                val faceResult =
                        data.getParcelableExtra<WDFaceResult>("faceResult")
                if (sphoto.face == null && faceResult != null) {
                    sphoto.face = faceResult.face
                    sphoto.faceCenterX = faceResult.facePoint.x.toDouble()
                    sphoto.faceCenterY = faceResult.facePoint.y.toDouble()
                }
                if (calPhoto.face == null && faceResult != null) {
                    calPhoto.face = faceResult.face
                    calPhoto.position = faceResult.facePoint
                }
                // Any photo already in that slot is removed before the new one is added. Cropping
                // is then set up from the picked photo's width and height.
                curPage.removePhotoAndReport(curPage.findPhotoBySlot(slotName))
                curPage.addPhoto(calPhoto)
                curPage.profilePhoto = calPhoto
                val crop = CALPhotoEditHelperBase.SizeSpec(calPhoto.photoId,
                        photo!!.width, photo.height)
                curPage.initPhotoEditInfo(calPhoto.slot, calPhoto, crop)
                curPage.notifyIxriTraChanged()
                selectedPageView!!.clearSlotTouchView(slotName)
                selectedPageView!!.refreshLayout()
            }
        } else if (requestCode == 1008) {
            // The add/remove page screen has closed. Its showing flag is reset on any result, and
            // only OK saves an undo state and refreshes the page view.
            InstantIxriTraActivity.isAddRemovePageShowing = false
            if (resultCode == Activity.RESULT_OK) {
                UndoRedoManager.saveCurrentState()
                notifyIxriTraUpdated()
            }
        } else if (requestCode == 1010 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.extras != null) {
                val ixriTra = BookManager.instance.currentBook
            }
        } else if (requestCode == 1012 && resultCode == Activity.RESULT_OK) {
            notifyIxriTraUpdated()
        } else if (requestCode == 1013 && resultCode == Activity.RESULT_OK) {
            // Calendar settings returned. The start date is applied, pageRefs is rebuilt only when
            // the size changed, and holiday data is reloaded. The "custom_holiday_page_index"
            // extra defaults to -1, which opens no edit page.
            val ixriTra = BookManager.instance.currentBook
            if (getActivity() == null) {
                Logger.e("ValreBexArrangePageFragment", "onClickMyCalendar--->getActivity()==null!")
                return
            }
            if (ixriTra == null) {
                Logger.e("ValreBexArrangePageFragment", "onClickMyCalendar--->currentBook==null!")
                return
            }

            // current calendar startdate
            val startDate = data!!.getParcelableExtra<CALStartDate>("startDate")
            ixriTra.setStartDate(startDate)
            val isCalendarSizeChanged = data.getBooleanExtra("calendarSizeChanged", false)
            if (isCalendarSizeChanged) {
                updateDatas()
            }

            loadHolidayData(ixriTra, data.getIntExtra("custom_holiday_page_index", -1))
        } else if (requestCode == 1014 && resultCode == Activity.RESULT_OK) {
            // The theme is picked by its position in the book type's menu list. The position
            // defaults to 0 when the extra is missing.
            val theme: Int = data!!.getIntExtra("themeClickPosition", 0)
            val menuList = CalendarConfig.getMenuList(BookManager.instance.currentBook!!.type)
            if (menuList != null) {
                val background = menuList[theme]
                val ixriTra = BookManager.instance.currentBook
                if (ixriTra != null) {
                    val curTheme = ixriTra.themeId
                    // Holiday data is fetched again only when the chosen theme id differs from
                    // the current one.
                    if (!TextUtils.equals(background.getId(), curTheme)) {
                        ixriTra.themeId = background.getId()
                        loadHolidayData(ixriTra, -1)
                    }
                }
            }
        }
    }

    /**
     * Keeps the activity in the base class field that updateDatas, getPageViewByIndex and other
     * methods check for null.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        this.activity = activity
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // pendingUpdate still holds the previous orientation here, so a flip between landscape and
        // portrait can be detected and marked for a scroll restore.
        val oldIsLandscape: Boolean = pendingUpdate
        var isLandscape = false
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Logger.d("ValreBexArrangePageFragment", "onConfigurationChanged--->Landscape!")
            isLandscape = true
        } else {
            Logger.d("ValreBexArrangePageFragment", "onConfigurationChanged--->portrait!")
            isLandscape = false
        }
        if (isLandscape != oldIsLandscape) {
            needsScrollRestore = true
        }
        this.pendingUpdate = isLandscape

        if (adapter != null) {
            // The adapter's small-phone mode follows landscape.
            adapter!!.smallPhoneMode = isLandscape
        }

        // In mode 0 inside InstantIxriTraActivity, landscape does not relayout the grid. It only
        // locks orientation and returns, which matches the early return in updateLayout.
        if (mode == 0 && getActivity() is InstantIxriTraActivity && pendingUpdate) {
            Logger.d("ValreBexArrangePageFragment", "onConfigurationChanged--->Landscape! return-----------------------")
            if (!isOrientationLocked) {
                setOrientationLocked(true)
            }
            super.onConfigurationChanged(newConfig)
            return
        } else {
            if (pendingUpdate) {
                dragGridView!!.setNumColumns(4)
                if (!isOrientationLocked) {
                    setOrientationLocked(true)
                }
            } else {
                dragGridView!!.setNumColumns(2)
            }
        }
        // Order matters here. updateLayout sets columns first, updateDatas then recomputes page
        // size and rebuilds the list for the new screen, and only then is the adapter notified and
        // a page view refreshed.
        updateLayout()
        updateDatas()
        onEnterBackground()
        notifyIxriTraUpdated()
        super.onConfigurationChanged(newConfig)
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {
        // Only group 1 is handled. Item 9 shows and item 10 hides the rear cover logo on
        // selectedPageView. Everything else returns false so other handlers can take it.
        if (item.groupId == 1) {
            if (9 == item.itemId) {
                Logger.d("ValreBexArrangePageFragment", "onContextItemSelected--->MENU_REAR_LOGO_SHOW")
                selectedPageView!!.setRearLogoVisible(true)
                return true
            } else if (10 == item.itemId) {
                Logger.d("ValreBexArrangePageFragment", "onContextItemSelected--->MENU_REAR_LOGO_HIDE")
                selectedPageView!!.setRearLogoVisible(false)
                return true
            }
        }
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        val stateViewModel = ViewModelProvider(requireActivity()).get(StateViewModel::class.java)
    }

    /**
     * Menu items are built from selectedPages. The menu is registered on rootView in onCreateView
     * and unregistered in onDestroy.
     */
    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        PageMenuBuilder.instance();
        PageMenuBuilder.addMenuItems(menu, selectedPages, true)
        super.onCreateContextMenu(menu, v, menuInfo)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        activity = getActivity()
        rootView = inflater.inflate(R.layout.cal_instant_book_arrangepage, container, false) as CALDeskRootView
        rootView!!.setSizeChangedObserver(SizeChangedListener())
        registerForContextMenu(rootView!!)
        isOrderChanged = false
        dragGridView = rootView!!.findViewById<ValreBexDragGridViewNew>(R.id.dragGridViewNew)
        dragGridView!!.visibility = View.VISIBLE
        dragGridView!!.setSizeChangedObserver(HeaderGridObserver())
        dragGridView!!.setGridViewListener(DragGridListenerImpl())
        singlePageView = rootView!!.findViewById<CALSinglePageView>(R.id.singlepageview)
        singlePageView!!.visibility = View.GONE
        singlePageView!!.setFragment(this)
        animationView = rootView!!.findViewById<ImageView>(R.id.animationview)
        animationView!!.visibility = View.GONE
        // isRefreshingData is true only for this first build, which lets updateDatas check the old
        // list's page count.
        isRefreshingData = true
        updateDatas()
        isRefreshingData = false

        // The banner frame is moved out of the inflated layout, padded at the bottom by 10 dp,
        // made screen-wide, and added to the grid as its header.
        val llBanner: FrameLayout = rootView!!.findViewById<FrameLayout>(R.id.fl_banner)
        val parent = llBanner.getParent() as ViewGroup
        parent.removeView(llBanner)
        llBanner.setPadding(0, 0, 0, ScreenUtils.dp2px(10f))
        llBanner.getLayoutParams().width = ScreenUtils.getScreenWidth(requireActivity())

        // add the banner as a header of the grid
        val gridView = dragGridView!!
        val gridAdapter = gridView.adapter
        // Headers can only be added before an adapter is set or when the adapter already is a
        // header adapter. Any other adapter raises IllegalStateException.
        if (gridAdapter != null && gridAdapter !is HeaderGridView.HeaderAdapter) {
            throw IllegalStateException("Cannot add header view to grid -- setAdapter has already been called.")
        }
        val headerInfo = HeaderGridView.HeaderInfo()
        val headerContainer = HeaderGridView.HeaderContainer(gridView.context)
        headerContainer.addView(llBanner)
        headerInfo.view = headerContainer
        headerInfo.data = null
        headerInfo.isSelectable = true
        gridView.headerInfos.add(headerInfo)
        if (gridAdapter != null) {
            (gridAdapter as HeaderGridView.HeaderAdapter).dataSetObservable.notifyChanged()
        }

        mode = getActivity()!!.intent.getIntExtra("mode", 0)
        // The adapter is given pageRefs and messageHandler. Its add/delete mode comes from the
        // intent, and small-phone mode starts off.
        val arrangeAdapter = ValreBexArrangePageAdapter(activity, pageRefs, messageHandler, this)
        adapter = arrangeAdapter
        arrangeAdapter.addDeleteMode = mode
        if (arrangeAdapter.pageViewCache != null) {
            arrangeAdapter.pageViewCache!!.trimToSize(-1)
        }
        arrangeAdapter.updateModeFlags()
        adapter!!.smallPhoneMode = false
        dragGridView!!.setAdapter(adapter)

        // load the banner image
        val bannerActivity = requireActivity()
        val bannerAdapter = adapter
        val bannerConfig = BannerLayoutBuilder.config
        // The banner image is loaded only when a banner config exists. It is loaded at screen
        // width by 500 pixels, and the listener receives the banner frame and the adapter.
        if (bannerConfig != null) {
            val url = bannerConfig.optString("url")
            val imageLoader = ImageLoader.getInstance()
            val bannerImageView = ImageView(bannerActivity)
            val imageSize = ImageSize(ScreenUtils.getScreenWidth(bannerActivity), 500)
            imageLoader.displayImageFull(bannerImageView, null, BannerImageLoadingListener(bannerActivity, llBanner, bannerAdapter!!), imageSize, url)
        }

        // Dragging starts disabled. The drag listener forwards orientation locks and deletions to
        // this fragment's own methods.
        dragGridView!!.setIsDragable(false)
        dragGridView!!.setOnItemClickListener(ItemClickListener())
        dragGridView!!.setDragListener(object : ValreBexDragGridViewNew.DragListener {
            override fun lockOrientation(locked: Boolean) {
                setOrientationLocked(locked)
            }

            override fun onPageDeleted(position: Int) {
                this@ValreBexArrangePageFragment.onPageDeleted(position)
            }
        })

        // listen for the list scrolling
        scrollListener = ScrollListener()
        // In CALAddRemovePageActivity with a non-zero mode, the home button shows a tick icon and
        // the drawer is hidden.
        if (adapter!!.addDeleteMode != 0 && getActivity() is CALAddRemovePageActivity) {
            val supportActionBar = (getActivity() as CALAddRemovePageActivity).supportActionBar
            if (supportActionBar != null) {
                val mDrawer: View = getActivity()!!.findViewById<RelativeLayout>(R.id.welcome_drawer_layout)
                supportActionBar.setDisplayHomeAsUpEnabled(true)
                supportActionBar.setDisplayOptions(0, 2)
                (getActivity() as BaseActivity).setHomeAsUp(R.drawable.cal_ic_action_tick, true)
                mDrawer.visibility = View.GONE
            }
        }
        if (getActivity() is InstantIxriTraActivity) {
            (getActivity() as InstantIxriTraActivity).javaClass;
            (getActivity() as InstantIxriTraActivity).initToolbar()
            (getActivity() as InstantIxriTraActivity).getmToolbar().setNavigationIcon(null)
            (getActivity() as InstantIxriTraActivity).getmToolbar().setContentInsetsAbsolute(ScreenUtils.dipToPixels(30f), 0)
        }
        if (getActivity() != null) {
            if (getActivity() is CALAddRemovePageActivity) {
                // Only CALAddRemovePageActivity jumps the grid straight to scrollPosition. Other
                // hosts restore it in updateLayout's posted runnable.
                dragGridView!!.setSelection(scrollPosition)
            }
        }
        purchaseButton = rootView!!.findViewById<AppCompatButton>(R.id.button_purchase)
        val book = BookManager.instance.currentBook
        if (book != null) {
            // Banner style "B" labels the button "continue". Other styles show the add-to-order
            // text with the currency symbol and the book's price.
            if ("B" == BannerDefaults.defaultStyle) {
                purchaseButton!!.setText(R.string.cal_commmon_continue)
            } else {
                purchaseButton!!.setText(String.format(CurrencyFormatter.getString(R.string.cal_TXT_ADD_ORDER), LocaleHelper.getCurrencySymbol() + book.productOption?.price))
            }
        }
        purchaseButton!!.setOnClickListener(object : View.OnClickListener {
            // The click sends a DesignEvent with the product's sku key when a tracker is set. It
            // then uploads the cover preview before handing over to the host's add-to-order flow,
            // and the cast requires InstantIxriTraActivity as host.
            override fun onClick(v: View?) {
                if (book != null) {
                    val sku = book.productOption
                    if (sku != null) {
                        val event = DesignEvent(sku.skuKey)
                        val tracker = AnalyticsHolder.listener
                        if (tracker != null) {
                            tracker.onEvent(event)
                        }
                    }
                }
                uploadCoverPreview()
                (getActivity() as InstantIxriTraActivity).onClickAddToOrder()
            }
        })
        val tvNoThanks: TextView = rootView!!.findViewById<TextView>(R.id.txt_nothanks)
        tvNoThanks.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG)
        tvNoThanks.getPaint().setAntiAlias(true)
        tvNoThanks.setOnClickListener { getActivity()?.onBackPressed() }
        return rootView
    }

    override fun onDestroy() {
        val view = rootView
        if (view != null) {
            unregisterForContextMenu(view)
        }
        super.onDestroy()
    }

    override fun onDetach() {
        super.onDetach()
        // activity is cleared on detach, and methods that use it return early or log when it
        // is null.
        activity = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home behaves differently per host. InstantIxriTraActivity goes back unless busy.
        // CALArrangePageActivity returns isOrderChanged with RESULT_OK. CALAddRemovePageActivity
        // returns RESULT_OK.
        if (item.itemId == android.R.id.home) {
            if (getActivity() != null && getActivity() is InstantIxriTraActivity) {
                if ((getActivity() as InstantIxriTraActivity).isBusy()) {
                    return false
                }
                (getActivity() as InstantIxriTraActivity).onBackPressed()
            } else if (getActivity() != null && getActivity() is CALArrangePageActivity) {
                val intent = Intent()
                intent.putExtra("isOrderChanged", isOrderChanged)
                getActivity()!!.setResult(Activity.RESULT_OK, intent)
                getActivity()!!.finish()
                return true
            } else if (getActivity() != null && getActivity() is CALAddRemovePageActivity) {
                getActivity()!!.setResult(Activity.RESULT_OK)
                getActivity()!!.finish()
                return true
            }
        } else if (item.itemId == R.string.cal_TXT_CHECKOUT) {
            if (getActivity() != null && getActivity() is InstantIxriTraActivity) {
                // A failing cover preview upload is caught and printed, so checkout still starts.
                try {
                    uploadCoverPreview()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                (getActivity() as InstantIxriTraActivity).startCheckout()
            }
        } else if (item.itemId == R.string.cal_SS_SELF_SERVICE_SUBMIT) {
            if (getActivity() != null && getActivity() is InstantIxriTraActivity) {
                (getActivity() as InstantIxriTraActivity).startCheckout()
            }
        } else if (item.itemId == R.string.cal_orderconfirm_done) {
            // The done item finishes the host with RESULT_OK unless an InstantIxriTraActivity host
            // is busy.
            if (getActivity() != null && getActivity() is InstantIxriTraActivity) {
                if ((getActivity() as InstantIxriTraActivity).isBusy()) {
                    return false
                }
            }
            getActivity()!!.setResult(Activity.RESULT_OK)
            getActivity()!!.finish()
            return true
        } else if (item.itemId == 10001 && getActivity() != null && getActivity() is InstantIxriTraActivity
                && (getActivity() as InstantIxriTraActivity).isBusy()) {
            PreferencesManager.instance().putString("livechat_track_param", "CALEditPageFragment")
        }
        return false
    }

    override fun onResume() {
        super.onResume()
        invalidateOptionsMenu()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Opens the add/remove page screen in mode 2 at the last idle scroll position. It is started
     * from the fragment with code 1008, which onActivityResult handles.
     */
    override fun onClickDeletePage() {
        if (getActivity() == null) {
            Logger.e("ValreBexArrangePageFragment", "onClickDeletePage--->getActivity()==null!")
            return
        }
        super.onClickDeletePage()
        val intent = Intent(getActivity(), CALAddRemovePageActivity::class.java)
        intent.putExtra("mode", 2)
        intent.putExtra("startindex", restorePosition)
        startActivityForResult(intent, 1008)
    }

    /**
     * Drops both activity references. Methods that check activity for null then return early.
     */
    override fun release() {
        bookActivity = null
        activity = null
    }

    override fun onClickMetadata() {
        if (getActivity() == null || BookManager.instance.currentBook == null) {
            Logger.e("ValreBexArrangePageFragment", "onClickMetadata--->getActivity()==null || CurrentIxriTra==null!")
            return
        }
        super.onClickMetadata()
    }

    /**
     * Needs both an activity and a current book, and opens the calendar settings screen with the
     * book's start date.
     */
    override fun onClickMyCalendar() {
        val ixriTra = BookManager.instance.currentBook
        if (getActivity() == null) {
            Logger.e("ValreBexArrangePageFragment", "onClickMyCalendar--->getActivity()==null!")
            return
        } else if (ixriTra == null) {
            Logger.e("ValreBexArrangePageFragment", "onClickMyCalendar--->currentBook==null!")
            return
        }
        CALMyCalendarActivity.start(this, ixriTra.startDate)
    }

    inner class PageViewListenerImpl : PageEventListener {
        override fun onEditStarted() {}
        override fun onEditFinished() {}
        /**
         * Records the tapped page index on an InstantIxriTraActivity host, then routes by page
         * type: content pages, the front cover, or the inside covers.
         */
        override fun onPageClicked(pageView: CALPageView, localView: View?, isClickPhoto: Boolean, isTempGesture: Boolean) {
            touchIxriTraActivity()
            val slotPhotoView: CALImageTouchView? = if (localView != null) localView as CALImageTouchView? else null
            var slotName: String? = null
            if (slotPhotoView != null) {
                slotName = slotPhotoView.tag as String?
            }
            if (getActivity() != null && getActivity() is InstantIxriTraActivity) {
                (getActivity() as InstantIxriTraActivity).currentPageIndex = pageView.getPageIndex()
            }
            if (pageView.getPageType() === CALPage.PageType.Page) {
                selectedPageView = pageView
                val pageLayout = pageView.getWDPage().getTemplate()
                // On a content page, a temp gesture on an empty slot, or on an editable
                // single-slot page, opens the layout picker when the template has photos. A page
                // that has photos opens the edit page, and any other page opens the layout picker.
                if (!pageView.hasPhotoNamed(slotName) && isTempGesture && !pageLayout.hasNoPhotos()) {
                    gotoChangeLayout(pageView)
                } else if (pageView.editable && !pageView.isMultiSlot() && isTempGesture && !pageLayout.hasNoPhotos()) {
                    gotoChangeLayout(pageView)
                } else if (pageView.getWDPage().hasPhotos()) {
                    openEditPage(pageView, false)
                } else {
                    gotoChangeLayout(pageView)
                }
            } else if (pageView.getPageType() === CALPage.PageType.CoverFront) {
                selectedPageView = pageView
                // On the front cover inside CALArrangePageActivity, a temp gesture on an empty
                // slot of a multi-slot cover picks a photo for that slot. Otherwise the edit page
                // opens when the cover has photos, and the page-level photo picker opens when it
                // has none.
                if (getActivity() != null && getActivity() is CALArrangePageActivity
                        && pageView.isMultiSlot()
                        && pageView.getWDPage().findPhotoBySlot(slotName) == null
                        && !isClickPhoto && isTempGesture
                ) {
                    pageView.pickPhoto(localView)
                } else if (pageView.getWDPage().hasPhotos()) {
                    openEditPage(pageView, false)
                } else {
                    pickPhotoForPage(localView, pageView.getWDPage())
                }
            } else if (pageView.getPageType() !== CALPage.PageType.CoverRear
                    && (pageView.getPageType() === CALPage.PageType.CoverFrontBack || pageView.getPageType() === CALPage.PageType.CoverRearBack)) {
                // Inside front and rear covers show an informational alert with no action. Any
                // failure while showing it is caught and printed.
                try {
                    AlertDialog.Builder(getActivity()!!)
                            .setTitle(R.string.cal_TXT_TITLE_ALERTINSIDECOVER)
                            .setMessage(R.string.cal_DLG_TXT_ALERTINSIDECOVER)
                            .setPositiveButton(R.string.cal_TXT_OK, CoverAlertClickListener())
                            .create()
                            .show()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        override fun onCaptionClicked(pageView: CALPageView, oldStyle: CALCaptionModel?): Boolean {
            touchIxriTraActivity()
            return false
        }

        override fun onEditModeChanged(needLoadNewPhoto: Boolean) {}
        override fun onPageDoubleClicked(pageView: CALPageView, fromPhotoSlot: CALImageTouchView?) {
            touchIxriTraActivity()
            // The enlarge/shrink dialog is shown for every page except front or rear covers that
            // have several slots.
            if ((pageView.getPageType() != CALPage.PageType.CoverFront
                            && pageView.getPageType() != CALPage.PageType.CoverRear)
                    || !pageView.isMultiSlot()) {
                showEnlargeShrinkDialog(pageView, enlargeShrinkCallback)
            } else {
                Logger.e("ValreBexArrangePageFragment", "onPageDoubleClicked--->return by multislot cover!")
            }
        }

        override fun onSlotSelected(slot: PhotoSlot?) {}
        override fun onSentimentClicked(fromCaptionModel: CALBookCoverLayers?): Boolean {
            return false
        }

        override fun onPageLongPressed(pageView: CALPageView, fromPhotoSlot: CALImageTouchView?) {
            touchIxriTraActivity()
            // Only the rear cover becomes the selection. selectedPages is emptied, so no action
            // items are added for that menu.
            if (pageView.getPageType() === CALPage.PageType.CoverRear) {
                selectedPageView = pageView
                selectedPages.clear()
            }
        }

        override fun onPageChanged(pageView: CALPageView?) {
            if (pageView == null) {
                Logger.e("ValreBexArrangePageFragment", "onPageChanged--->pageView==null!")
                return
            }
            if (pageRefs != null && adapter != null) {
                val index = pageView.getPageIndex()
                if (index >= 0) {
                    // A page index maps to grid index + 1 because of the duplicated first entry.
                    // For example, page 3 replaces pageRefs[4]. A negative index changes nothing.
                    pageRefs!!.set(index + 1, SoftReference(pageView.getWDPage()))
                    adapter!!.notifyDataSetChanged()
                }
                return
            }
            Logger.e("ValreBexArrangePageFragment", "onPageChanged--->m_dataList==null || mAdapter==null!")
        }

        /**
         * An order change rebuilds the whole list after marking the change for
         * CALArrangePageActivity, then redraws the grid.
         */
        override fun onPageIndexChanged(index: Int) {
            Logger.d("ValreBexArrangePageFragment", "onIxriTraChanged--->index = " + index)
            if (getActivity() != null && getActivity() is CALArrangePageActivity) {
                isOrderChanged = true
                (getActivity() as CALArrangePageActivity).orderChanged = isOrderChanged
            }
            updateDatas()
            onEnterBackground()
        }
    }

    class DragGridListenerImpl : ValreBexDragGridViewNew.GridViewListener

    inner class HeaderGridObserver : ValreBexDragGridViewNew.SizeChangedObserver {
        override fun onSizeChanged() {}
    }

    class ItemClickListener : AdapterView.OnItemClickListener {
        override fun onItemClick(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
        }
    }

    class ArrangeTipsClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, id: Int) {
        }
    }

    class CoverAlertClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, id: Int) {
        }
    }

    inner class SizeChangedListener : CALDeskRootView.SizeChangedObserver {
        override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
            // Size changes are ignored while paused. When the grid is hidden, landscape in mode 0
            // skips the immediate relayout.
            if (paused) {
                return
            }
            if (dragGridView!!.visibility != View.VISIBLE) {
                pendingUpdate = isLandscape()
                if (!pendingUpdate || adapter!!.addDeleteMode != 0) {
                    updateLayout()
                    updateDatas()
                    onEnterBackground()
                }
            } else {
                val menuView = commonMenuView
                if (menuView != null && adapter!!.addDeleteMode == 0) {
                    menuView.getMenuTotalHeightInPixels()
                }
            }
            // A full relayout is queued on messageHandler on every unpaused size change, so it
            // runs after this callback returns and sees the final size.
            messageHandler.post(object : Runnable {
                override fun run() {
                    updateLayout()
                    updateDatas()
                    onEnterBackground()
                    notifyIxriTraUpdated()
                }
            })
        }
    }

    companion object {
        const val DEFAULT_INDEX: Int = 0
    }
}
