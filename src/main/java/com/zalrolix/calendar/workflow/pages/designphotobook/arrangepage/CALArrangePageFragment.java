/*
 * Shows the pages of the current calendar book as a grid of page thumbnails and turns taps, drags,
 * deletes and menu choices into edits of the shared book held by BookManager. pageRefs is the
 * grid's data: updateDatas rebuilds it from the book with the first and last pages entered twice,
 * the adapter reads that same list, and onEnterBackground redraws the grid after each change. The
 * adapter reports inserts, deletes, reorders and new page views through messageHandler, while
 * PageViewListener routes taps on single pages to the layout picker, the edit page or photo
 * picking. Those screens report back by request code to onActivityResult, which updates the book
 * page and the remembered page view. Before the first destructive edit a copy of the book is kept
 * in ixriTraBackup, and orientation changes switch the grid between two and four columns.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook.arrangepage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import apiclient.ApiClient;

import app.core3.AppState;

import com.alnoro.wrenda.commonlibrary.base.BaseActivity;
import com.zalrolix.calendar.helper.CALPhotoEditHelperBase;
import com.zalrolix.calendar.mode.CALBookCoverLayers;
import com.zalrolix.calendar.mode.CALCaptionModel;
import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.mode.CALPhoto;
import com.zalrolix.calendar.mode.CALStartDate;
import com.zalrolix.calendar.mode.LayoutTemplateManager;
import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.TemplateLayout;
import com.zalrolix.calendar.view.CALPageView;
import com.zalrolix.calendar.workflow.pages.MenuBar.CALMenuViewBase;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuViewHolder;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.CALBackgroundThemesView;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.LayoutMenu.CALLayoutMenuTabView;
import com.zalrolix.calendar.workflow.pages.calendarsize.CALMyCalendarActivity;
import com.zalrolix.calendar.workflow.pages.changelayout.CALChangeLayoutActivity;
import com.zalrolix.calendar.workflow.pages.changelayout.CALSelectCoverActivity;
import com.zalrolix.calendar.workflow.pages.changelayout.CALSelectThemeActivity;
import com.zalrolix.calendar.workflow.pages.changelayout.PageLayoutChanger;
import com.zalrolix.calendar.workflow.pages.designphotobook.CALDesignIxriTraActivity;
import com.zalrolix.calendar.workflow.pages.designphotobook.CALDeskRootView;
import com.zalrolix.calendar.workflow.pages.designphotobook.CALPageBaseFragment;
import com.zalrolix.calendar.workflow.pages.designphotobook.UndoRedoManager;
import com.zalrolix.calendar.workflow.pages.designphotobook.addremovepage.CALAddRemovePageActivity;
import com.zalrolix.calendar.workflow.pages.designphotobook.editpage.CALEditPageFragment;
import com.zalrolix.calendar.workflow.pages.edit.CALImageTouchView;
import com.zalrolix.fplib.facedetection.WDFaceResult;
import com.zalrolix.fplib.workflow.selectphoto.common.Album;
import com.zalrolix.fplib.workflow.selectphoto.common.BaseGalleryProvider;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.fpuk.R;

import app.log.AnalyticsEvents;
import app.log.HashUtils;
import app.log.Logger;

import app.calendar.CalendarConfig;
import app.calendar.ServerUrls;

import app.ui3.LoadingDialogs;

import app.display.FileUtils2;
import app.display.ScreenUtils;

import app.colors.BitmapUtils;
import app.colors.ColorUtils;

import app.common.PreferenceStore;
import app.config.ViewUtils;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;

import app.calendar.drag.DismissListener;
import app.calendar.drag.ReorderResultCallback;

import livechat.LiveChatManager;

import app.calendar2.CartPhotoItem;
import app.calendar2.PhotoSlot;


import org.json.JSONObject;

import app.ui.LogStringHelpers;
import app.ui.UploadCompletionCallback;

import app.click2.PageMenuBuilder;
import app.click2.PageEventListener;
import app.click2.IxriTraPageUtils;

import app.upload.SelectedPhoto;

import app.product.ProductType;

import app.resources.CurrencyFormatter;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.schedulers.Schedulers;

import app.context.StringResources;

import app.menu.model.BackgroundStyle;
import app.menu.model.HexColor;

import app.media.AnalyticsTracker;
import app.media.DimensionsRepository;

import app.viewmodel.StateViewModel;

public class CALArrangePageFragment extends CALPageBaseFragment
        implements CALBackgroundThemesView.ColorSelectedListener, CALLayoutMenuTabView.LayoutChangedListener,
        ArrangePageAdapter.ArrangePageListener {
    public static final int DEFAULT_INDEX = 0;
    /**
     * Root view inflated in onCreateView. Its size changes drive relayout through
     * DeskSizeListener, and it is the view registered for the context menu until onDestroy.
     */
    public CALDeskRootView deskRootView;
    /**
     * Grid of page thumbnails fed by adapter. It is null until onCreateView runs, which is why
     * several methods check it before use.
     */
    public CALDragGridViewNew gridView;
    public ImageView animationView;
    /**
     * Full-size view of one page, hidden at start. Message 1001 with arg1 of 1 brings it in front
     * of the grid, and onLayoutChanged applies templates to it as well as to currentPageView.
     */
    public CALSinglePageView singlePageView;
    /**
     * Page view that a pending layout, cover or photo screen acts on. It is set before those
     * screens start and read back in onActivityResult; a finished or cancelled request 1003 sets
     * it to null again.
     */
    public CALPageView currentPageView;
    /**
     * deskWidth, pageWidthPx and pageHeightPx are in pixels and are written only by
     * calculatePageSize.
     */
    public float deskWidth;
    public float pageWidthPx;
    public float pageHeightPx;
    /**
     * True only around the first updateDatas call in onCreateView. While it is set and pageRefs
     * already has entries, updateDatas compares page counts before rebuilding.
     */
    public boolean forceUpdate = false;
    /**
     * Whether a scroll motion is currently pending.
     */
    public boolean needsScroll = true;

    /**
     * Cell width and height in pixels, computed by updateDatas from the display width, the column
     * count and the aspect ratio. Every page view created in this class is sized with them.
     */
    public int screenWidthPx = 0;
    public int screenHeightPx = 0;
    public ArrangePageAdapter adapter;
    /**
     * Grid data, and the very list the adapter was given in onCreateView. It holds two more
     * entries than the book has pages, so grid position p shows book page p-1, except that
     * position 0 is page 0 and the last position is the last page. Soft references let pages be
     * collected; getPageViewByIndex reloads a page whose reference was cleared.
     */
    public ArrayList<SoftReference<CALPage>> pageRefs = new ArrayList<>();
    /**
     * Grid position to return to. restoreScrollPosition and selectPosition set it; updateLayout's
     * posted scroll and onCreateView's selection for the add/remove screen read it.
     */
    public int restorePosition = 0;
    public CALMenuViewBase menuView = null;
    /**
     * Mirrors the last setBottomMenuVisible call. onConfigurationChanged uses it to show the menu
     * again when switching to landscape.
     */
    public boolean isBottomMenuShown = true;
    /**
     * Set once pages are reordered, through message 1002 or onPageIndexChanged. The home button
     * returns it to the caller of CALArrangePageActivity as the isOrderChanged extra.
     */
    public boolean isOrderChanged = false;
    /**
     * Copy of the book taken before the first insert, delete or cover reset. Each site copies only
     * while it is null, so later edits keep the earliest copy.
     */
    public IxriTra ixriTraBackup = null;
    /**
     * Screen mode read from the launching intent's mode extra. Modes 1 and 2 make the grid
     * read-only and not draggable. Mode 0 lets a landscape change in the design screen skip the
     * relayout.
     */
    public int mode = 0;
    /**
     * Stays -1 until the grid first comes to rest or getFirstVisiblePosition reads it.
     * GridScrollListener keeps it current after that.
     */
    public int firstVisiblePosition = -1;
    /**
     * Passed to every smooth scroll so that the resting position is written back into
     * firstVisiblePosition.
     */
    public GridScrollListener scrollListener = null;
    /**
     * When true, updateLayout also runs in editable landscape. onCreateView copies it into
     * adapter.compactMode.
     */
    public boolean skipLayout = false;
    /**
     * View model scoped to the host activity. Its changed flag chooses the title of the checkout
     * menu item.
     */
    public StateViewModel viewModel;
    /**
     * Items shown by onCreateContextMenu. A long press on the rear cover clears the list.
     */
    public ArrayList contextMenuItems = new ArrayList<>();
    /**
     * When true, updateDatas skips its unchanged-count branch. updateDatas resets it to false on
     * every call.
     */
    public boolean isUpdating = false;

    /**
     * Receives events from the adapter, which is given this handler in onCreateView, and runs the
     * refreshes that DeskSizeListener posts. Each what code below maps to one grid action; other
     * codes only reach Handler's own handleMessage.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
            // An arg1 of 1 swaps the grid's animation view for the single page view. Any other
            // value shows and re-enables the grid.
            case 1001: {
                if (msg.arg1 == 1) {
                    gridView.clearAnimation();
                    animationView.setVisibility(View.GONE);
                    singlePageView.setVisibility(View.VISIBLE);
                    singlePageView.bringToFront();
                } else {
                    gridView.setVisibility(View.VISIBLE);
                    gridView.setEnabled(true);
                }
            }
                break;
            // Reorder notice. Only a CALArrangePageActivity host records it, so that its result
            // can report the change.
            case 1002: {
                if (getActivity() != null && getActivity() instanceof CALArrangePageActivity) {
                    isOrderChanged = true;
                    ((CALArrangePageActivity) getActivity()).orderChanged = isOrderChanged;
                }
            }
                break;
            // Inserts a blank content page at the book index before the tapped grid position. The
            // backup is taken first, so it holds the book as it was before this insert.
            case 1003: {
                int position = msg.arg1;
                if (ixriTraBackup == null) {
                    ixriTraBackup = BookManager.getInstance().currentBook.copy();
                }
                int i = getPreviousIndex(position);
                BookManager.getInstance().currentBook.insertPage(i, CALPage.PageType.Page);
                updateDatas();
                onEnterBackground();
            }
                break;
            case 1004: {
                int position = msg.arg1;
                onPageDeleted(position);
            }
                break;
            // Attaches a new PageViewListener to a page view the adapter built, so taps on that
            // page reach this fragment.
            case 2001: {
                CALPageView pageView = (CALPageView) msg.obj;
                if (pageView != null) {
                    pageView.setIxriTraListener(new PageViewListener());
                }
            }
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Calculates the page view size from the desk size.
     */
    public final void calculatePageSize() {
        // The desk's current width is the base for both orientations. Ten percent of it is kept as
        // margin on each side.
        deskWidth = deskRootView.getWidth();
        deskRootView.getHeight();
        float width;

        // pendingUpdate holds the current orientation; true means landscape. It is set in
        // onCreateView, onConfigurationChanged and DeskSizeListener.
        if (pendingUpdate) {
            Logger.i("CALArrangePageFragment",
                     "-------------------------calculatePageSize---Landscape-----------------------------");
            // Landscape shares 80% of the desk width between two pages: a 1000 px desk gives (1000
            // - 100 - 100) / 2 = 400 px per page.
            float marginX = 0.1f * deskWidth;
            width = pageWidthPx = (deskWidth - marginX - marginX) / 2.0f;

            //Find page height.
            pageHeightPx = DimensionsRepository.getInstance().getAspectRatio() * width;
        } else {
            Logger.i("CALArrangePageFragment",
                     "-------------------------calculatePageSize---Portrait-----------------------------");
            // Portrait gives the whole 80% to one page: a 1000 px desk gives 800 px, and with an
            // aspect ratio of 1.4 the height becomes 1120 px.
            float marginX = 0.1f * deskWidth;
            width = pageWidthPx = deskWidth - marginX - marginX;

            //Find page height.
            pageHeightPx = DimensionsRepository.getInstance().getAspectRatio() * width;
        }
    }

    /**
     * Scrolls the grid to the first changed page's book index, empties the adapter's view cache
     * and redraws. A null or empty list is ignored.
     */
    @Override
    public final void onPagesChanged(final ArrayList<CALPage> pages) {
        if (pages != null && pages.size() > 0) {
            int index = BookManager.getInstance().currentBook.getPageNumber(pages.get(0));
            if (gridView != null)
                gridView.smoothScrollToPosition(index);
            // Update page view caching in adapter.
            if (adapter.pageViewCache != null) {
                // Trimming to -1 asks the cache to drop every cached page view, so the redraw
                // below builds new views for the changed pages.
                adapter.pageViewCache.trimToSize(-1);
            }
            onEnterBackground();
        }
    }

    /**
     * Turns a grid position into the book index before it. Inner positions give index - 1, while
     * the first and last positions give -1. Example with adapter count 7: 0 → -1, 1 → 0, 5 → 4, 6
     * → -1. Inserting and deleting both depend on it.
     */
    public final int getPreviousIndex(final int index) {
        int i = -1;
        if (index > 0 && index < adapter.getCount() - 1) {
            i = index - 1;
        }
        return i;
    }

    /**
     * Collapses an expanded design-screen menu and shows the bottom menu again. Each
     * PageViewListener tap, caption tap, double tap and long press calls it first, and so does
     * onColorSelected.
     */
    public final void restoreBookToolbars() {
        if (getActivity() != null && getActivity() instanceof CALDesignIxriTraActivity
                && ((CALDesignIxriTraActivity) getActivity()).isMenuExpanded()) {
            ((CALDesignIxriTraActivity) getActivity()).setMenuExpanded(false);
            ((CALDesignIxriTraActivity) getActivity()).showBottomMenu(true, null);
        }
    }

    /**
     * Find/ create PageView by index in the original PageView array.
     *
     * @param index page index
     * @return PageView we found
     */
    public final CALPageView getPageViewByIndex(final int index) {
        CALPage currentPage = null;
        // An index outside pageRefs throws inside the try and is then handled like a reference
        // whose page was collected.
        if (pageRefs != null && pageRefs.size() > 0) {
            try {
                currentPage = pageRefs.get(index).get();
            } catch (Exception e1) {
                e1.printStackTrace();
                currentPage = null;
            }
        }
        if (activity == null) {
            Logger.e("CALArrangePageFragment", "getPageViewByIndex--->m_context == null");
            return null;
        }
        // The fallback maps the grid position back to a book page: position 0 gives page 0, the
        // last position gives index - 2, and any other position gives index - 1. With 7 entries, 6
        // → 4 and 3 → 2. The reloaded page is stored back so that the next call finds it.
        if (currentPage == null) {
            Logger.e("CALArrangePageFragment", "getPageViewByIndex--->page == null");
            currentPage = IxriTraPageUtils.instance().getPage(
                    index == 0 ? 0 : (index == pageRefs.size() - 1 ? index - 2 : index - 1));
            pageRefs.set(index, new SoftReference<>(currentPage));
        }
        // The page view is sized to the grid cell that updateDatas computed. It then gets the same
        // isPressed and addGestureListener(false) setup as the page views made in onPageDeleted
        // and mergeItems.
        CALPageView pageView = currentPage.createLegacyPageView(activity, screenWidthPx, screenHeightPx,
                new PageViewCallbackAdapter(), false);
        pageView.isPressed = true;
        pageView.addGestureListener(false);
        return pageView;
    }

    /**
     * Reads the grid only while the cached value is negative. After that it returns what
     * GridScrollListener last stored, even if the grid has moved since without coming to rest.
     */
    public final int getFirstVisiblePosition() {
        if (firstVisiblePosition < 0) {
            firstVisiblePosition = this.gridView.getFirstVisiblePosition();
        }
        return this.firstVisiblePosition;
    }

    /**
     * Opens the layout selection for the given page view.
     *
     * @param pageView page view we found
     */
    public final void gotoChangeLayout(final CALPageView pageView) {
        if (getActivity() == null) {
            Logger.e("CALArrangePageFragment", "gotoChangeLayout: activity = null");
            return;
        }
        // The latest album and its source are passed on to the layout screen.
        Album latest = BaseGalleryProvider.getLatestAlbum();
        album = latest;
        if (latest != null) {
            source = latest.from;
            // An album without id is not passed on.
            if (latest.id == null) {
                album = null;
            }
        }
        // Kept so that onActivityResult can apply the chosen layout to this same view.
        currentPageView = pageView;
        Intent layoutIntent = new Intent(getActivity(), CALChangeLayoutActivity.class);
        if (pageView.getM_gesture_imageView() != null) {
            layoutIntent.putExtra("slot", pageView.getM_gesture_imageView().getPhotoSlot());
        }
        layoutIntent.putExtra("halfscreenmode", true);
        layoutIntent.putExtra("page_index", pageView.getPageIndex());
        layoutIntent.putExtra("latestAlbum", album);
        layoutIntent.putExtra("latestSource", source);
        // Front and rear covers get the caption-only layout list in single mode and come back as
        // request 1006 with a jump to the edit page. Content pages get the full list and come back
        // as request 1003.
        if (pageView.getPageType() == CALPage.PageType.CoverFront
                || pageView.getPageType() == CALPage.PageType.CoverRear) {
            PageLayoutChanger.instance().applyLayoutWithFilter(pageView.getWDPage(), pageView.getPageIndex(), false,
                                                               PageLayoutChanger.LayoutFilter.CaptionOnly);
            layoutIntent.putExtra("singlemode", true);
            layoutIntent.putExtra("jumptoeditpage", true);
            layoutIntent.putExtra("title", CurrencyFormatter.getString(R.string.cal_TXT_SELECT_LAYOUT));
            layoutIntent.putExtra("coverTemplateListMode", PageLayoutChanger.LayoutFilter.CaptionOnly);
            getActivity().startActivityForResult(layoutIntent, 1006);
        } else {
            PageLayoutChanger.instance().applyLayout(pageView.getWDPage(), pageView.getPageIndex());
            layoutIntent.putExtra("singlemode", false);
            getActivity().startActivityForResult(layoutIntent, 1003);
        }
        getActivity().overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
    }

    /**
     * Stores the target and scrolls the grid there with scrollListener attached, so
     * firstVisiblePosition is updated once the grid settles. Without a grid, only the target is
     * stored.
     */
    public final void restoreScrollPosition(final int index) {
        LogStringHelpers.appendAndLog(new StringBuilder("index = ").append(index).append(", mRestorePosition = "),
                this.firstVisiblePosition, "rotate_restore");
        this.restorePosition = index;
        if (this.gridView != null) {
            ViewUtils.smoothScrollToPositionFromTop(this.gridView, index, this.scrollListener);
        }
    }

    /**
     * Builds a page view for grid position 0, or position 1 if that gives null, then attaches a
     * PageViewListener and refreshes its page indicator. Deletes, merges, orientation changes and
     * several results call it. An empty pageRefs is only logged.
     */
    public final void notifyIxriTraUpdated() {
        if (this.pageRefs != null && this.pageRefs.size() > 0) {
            CALPageView pageView = this.getPageViewByIndex(0);
            if (pageView == null) {
                pageView = this.getPageViewByIndex(1);
            }
            if (pageView != null) {
                pageView.setIxriTraListener(new PageViewListener());
                pageView.updatePageIndicator();
            }
        } else {
            Logger.e("CALArrangePageFragment", "notifyIxriTraUpdated---m_dataList==null");
        }
    }

    /**
     * Deletes the page at a grid position. Position 1 (front cover) and count - 2 (back cover) are
     * reset instead of removed. Positions 0 and count - 1 fail the getPreviousIndex check and
     * nothing happens. Any other position removes the book page and then adjusts pageRefs.
     */
    public final void onPageDeleted(int index) {
        //Cannot delete cover pages.
        if ((index != 1) && (index != this.adapter.getCount() - 2)) {
            boolean minimal = false;
            boolean isMinSize = false;
            // With 20 or fewer content pages, a page that has no photos is kept: the warning
            // dialog is shown and the method returns before anything changes.
            if (BookManager.getInstance().currentBook.getContentPageCount() <= 20
                    && this.getPreviousIndex(index) != -1) {
                CALPageView pageView = this.getPageViewByIndex(index);
                if (pageView != null && !pageView.page.hasPhotos()) {
                    AlertDialog dlg = new AlertDialog.Builder(this.getActivity()).create();
                    dlg.setMessage(CurrencyFormatter.getString(R.string.cal_TXT_DELETEPAGE_WARNING));
                    dlg.setButton(-1, CurrencyFormatter.getString(R.string.cal_TXT_OK),
                                      new DismissListener());
                    dlg.show();
                    minimal = true;
                }
            }
            if (minimal) {
                return;
            }
            // The change flag and the backup come before any removal, so the backup holds the book
            // as it was before the delete.
            this.markPageChanged(true);
            if (ixriTraBackup == null)
                ixriTraBackup = BookManager.getInstance().currentBook.copy();

            // If there are the minimum number of pages, do not remove this page.
            if (BookManager.getInstance().currentBook.getContentPageCount() == 20) {
                Logger.e("CALArrangePageFragment", "onPageDeleted--->count is minimum!");
                isMinSize = true;
            }

            if (this.getPreviousIndex(index) != -1) {
                CALPageView pageView = this.getPageViewByIndex(index);
                if (pageView != null) {
                    pageView.setIxriTraListener(null);
                    CALPage wdPage = pageView.page;
                    // The page is removed from its own book, cart items are synced and book
                    // listeners are told of the edit before pageRefs is touched.
                    wdPage.ixriTra.removePage(wdPage);
                    pageView.page.ixriTra.syncCartItems();
                    BookManager.getInstance().broadcastBookEdited();
                    // If the book had exactly 20 content pages before this removal, pageRefs is
                    // rebuilt by updateDatas instead of being adjusted entry by entry.
                    if (isMinSize) {
                        this.pageRefs.remove(index);

                        BookManager.getInstance().currentBook.resetNavigatorPages();
                        this.updateDatas();

                        BookManager.getInstance().currentBook.refreshPageColors();
                        //back to the normal rendering mode!
                        this.onEnterBackground();

                        this.notifyIxriTraUpdated();
                    } else {
                        // Otherwise pageRefs is adjusted to the new count. For an even count, the
                        // entry four from the end goes first and then index; removing the later
                        // entry first keeps index on the same entry whenever index lies before it.
                        // For an odd count, index goes, and the page of a new page view for
                        // display page count - 3 is inserted three entries from the end.
                        if (BookManager.getInstance().currentBook.getContentPageCount() % 2 == 0) {
                            this.pageRefs.remove(this.pageRefs.size() - 4);
                            this.pageRefs.remove(index);
                        } else {
                            this.pageRefs.remove(index);

                            CALPageView newPageView = IxriTraPageUtils.instance().createPageViewWithSize(this.activity,
                                    BookManager.getInstance().currentBook.getDisplayPageCount() - 3,
                                    this.screenWidthPx, this.screenHeightPx, false);
                            newPageView.isPressed = true;
                            newPageView.addGestureListener(false);
                            this.pageRefs.add(this.pageRefs.size() - 3, new SoftReference<CALPage>(newPageView.getWDPage()));
                        }
                        BookManager.getInstance().currentBook.refreshPageColors();
                        //back to the normal rendering mode!
                        this.onEnterBackground();

                        this.notifyIxriTraUpdated();
                    }
                }
            }
        } else {
            // Cover path: the cover stays in the book but is emptied, loses its photos and gets
            // the default cover template for the book type.
            CALPage page = null;
            if (index == 1) {
                page = BookManager.getInstance().currentBook.getFrontCover();
            } else {
                page = BookManager.getInstance().currentBook.getBackCover();
            }

            // The change flag and the backup are set only when the cover had photos or caption
            // text. An already empty cover is reset without them.
            if (page.hasPhotos() || page.hasCaptionText()) {
                markPageChanged(true);

                if (ixriTraBackup == null)
                    ixriTraBackup = BookManager.getInstance().currentBook.copy();
            }
            //reset current cover.
            page.resetContent();
            if (page.photos != null) {
                page.photos.clear();
            }
            // The front cover goes back to the enlarge layout mode and the rear cover to the
            // default mode.
            CALPage.PageLayoutMode pageMode = CALPage.PageLayoutMode.ModeEnlarge;

            if (page.pageType == CALPage.PageType.CoverRear) {
                pageMode = CALPage.PageLayoutMode.ModeDefault;
            }
            TemplateLayout originTemplate = page.getTemplate();
            page.setTemplate(LayoutTemplateManager.getInstance()
                                           .getDefaultCoverTemplate(BookManager.getInstance().currentBook.type));
            page.setLayoutModeInternal(pageMode);

            //currently it is the front cover.
            if (page.isFrontCover()) {
                // A front cover whose own background is unset or equals the book's is marked as
                // not manually coloured. One with a different background has the cover background
                // set to white and is marked as manual.
                BackgroundStyle pageSetting = page.backgroundColorSetting;
                BackgroundStyle bookSetting = BookManager.getInstance().currentBook.backgroundColor;
                if (pageSetting == null || pageSetting.equals(bookSetting)) {
                    BookManager.getInstance().currentBook.coverColorManual = false;
                } else {
                    BookManager.getInstance().currentBook.setCoverBackground(new HexColor(ColorUtils.hexStringForColor(Color.WHITE)));
                    BookManager.getInstance().currentBook.coverColorManual = true;
                }
            }
            // If the replaced front template had a rear-cover counterpart, the back cover's
            // caption colours are refreshed as well.
            if (page.isFrontCover() && originTemplate != null && originTemplate.hasRearCoverTemplate()) {
                BookManager.getInstance().currentBook.getBackCover().refreshCaptionColors();
            }
            page.notifyIxriTraChanged();

            //back to the normal rendering mode!
            this.onEnterBackground();

            this.notifyIxriTraUpdated();
        }
    }

    /**
     * Applies a picked theme. It is ignored when there is no host book activity, no current book
     * or no style id. Otherwise it collapses the toolbars, stores the theme id and reloads the
     * book data, with pidx -1 so that no edit page opens.
     */
    @Override
    public final void onColorSelected(final BackgroundStyle style) {
        IxriTra ixriTra = BookManager.getInstance().currentBook;
        if (bookActivity == null || ixriTra == null || TextUtils.isEmpty(style.getId())) {
            return;
        }

        restoreBookToolbars();
        ixriTra.themeId = style.getId();
        reloadBookData(ixriTra, -1);
    }

    /**
     * Brings pageRefs in line with the book the way onPageDeleted does, but removes nothing from
     * the book itself. For a cover it then opens the cover picker. The change flag is set even
     * when there is no current book.
     */
    public final void mergeItems(final int index, final int targetIndex, final CALPage.PageType pageType) {
        markPageChanged(true);
        IxriTra ixriTra = BookManager.getInstance().currentBook;
        if (ixriTra == null) {
            Logger.e("CALArrangePageFragment", "mergeItems--->ixriTra==null!");
            return;
        }
        boolean belowMinimum = false;
        // Below 20 content pages the list is rebuilt from the book. From 20 up it gets the same
        // even/odd adjustment as onPageDeleted.
        if (BookManager.getInstance().currentBook.getContentPageCount() < 20) {
            Logger.e("CALArrangePageFragment", "onPageMerged--->count is less than minimum!");
            belowMinimum = true;
        }
        if (belowMinimum) {
            BookManager.getInstance().currentBook.resetNavigatorPages();
            updateDatas();
            BookManager.getInstance().currentBook.refreshPageColors();
            onEnterBackground();
            notifyIxriTraUpdated();
        } else {
            if (BookManager.getInstance().currentBook.getContentPageCount() % 2 == 0) {
                pageRefs.remove(pageRefs.size() - 4);
                pageRefs.remove(index);
            } else {
                pageRefs.remove(index);

                CALPageView newPageView = IxriTraPageUtils.instance().createPageViewWithSize(activity,
                        BookManager.getInstance().currentBook.getDisplayPageCount() - 3,
                        screenWidthPx, screenHeightPx, false);
                newPageView.isPressed = true;
                newPageView.addGestureListener(false);
                pageRefs.add(pageRefs.size() - 3, new SoftReference<CALPage>(newPageView.getWDPage()));
            }
            BookManager.getInstance().currentBook.refreshPageColors();
            onEnterBackground();
            notifyIxriTraUpdated();
        }
        // For a cover, the view at targetIndex + 1 becomes the target. The rear cover uses
        // targetIndex itself when the list was adjusted rather than rebuilt.
        // CALSelectCoverActivity receives the cover's book page number and layout key, and its
        // result comes back as request 1006.
        if (pageType == CALPage.PageType.CoverFront || pageType == CALPage.PageType.CoverRear) {
            CALPage page;
            if (pageType == CALPage.PageType.CoverFront) {
                currentPageView = getPageViewByIndex(targetIndex + 1);
                page = ixriTra.getFrontCover();
            } else {
                if (belowMinimum) {
                    currentPageView = getPageViewByIndex(targetIndex + 1);
                } else {
                    currentPageView = getPageViewByIndex(targetIndex);
                }
                page = ixriTra.getBackCover();
            }
            Intent intent = new Intent(getActivity(), CALSelectCoverActivity.class);
            intent.addCategory("android.intent.category.DEFAULT");
            intent.putExtra("page_index", ixriTra.getPageNumber(page));
            intent.putExtra("layoutmode", page.layoutMode.layoutKey);
            intent.putExtra("jumptoeditpage", true);
            intent.putExtra("iscovermergemode", true);
            intent.putExtra("NEED_RESTORE_BACKUP", true);
            getActivity().startActivityForResult(intent, 1006);
            getActivity().overridePendingTransition(R.anim.slide_in_down, R.anim.no_animation);
        }
    }

    /**
     * Sets hasChanges on a CALAddRemovePageActivity host. Any other host is left as it is.
     */
    public final void markPageChanged(boolean isChanged) {
        if (getActivity() != null && getActivity() instanceof CALAddRemovePageActivity) {
            ((CALAddRemovePageActivity) getActivity()).hasChanges = true;
        }
    }

    /**
     * Select the item at position startPosition.
     *
     * @param startPosition the position to set the selection
     */
    public final void selectPosition(final int startPosition) {
        Logger.i("UndoRedoManager", "setSelection  index = " + startPosition);
        // Negative positions are ignored and leave restorePosition unchanged.
        if (startPosition < 0) {
            return;
        }
        restorePosition = startPosition;
        if (gridView != null) {
            // setSelection is posted to the grid's queue instead of being called directly, so it
            // runs after work already queued for the grid, such as a pending layout pass.
            gridView.post(new Runnable() {
                @Override
                public final void run() {
                    gridView.setSelection(startPosition);
                }
            });
        }
    }

    /**
     * Shows or hides the bottom menu; when shown, the grid view is padded by the menu height.
     * @param isVisible - true is to show the menu; false is otherwise
     */
    public final void setBottomMenuVisible(boolean isVisible) {
        isBottomMenuShown = isVisible;
        if (isVisible) {
            if (bookActivity != null) {
                ((CALDesignIxriTraActivity) getActivity()).showBottomMenu(true, new MenuViewHolder.MenuAnimationCallback() {
                    @Override
                    public final void onAnimationComplete() {
                        // The grid's bottom padding is set to the menu's total height only once
                        // the show animation completes, so the last row can scroll clear of the
                        // menu.
                        if (commonMenuView != null) {
                            int menuTotalHeight = commonMenuView.getMenuTotalHeightInPixels();
                            gridView.setPadding(0, 0, 0, menuTotalHeight);
                        }
                    }

                    @Override
                    public final void onAnimationStarted() {
                    }
                });
            }
        } else {
            // Hiding uses a callback that does nothing, so the padding from the last show stays in
            // place.
            if (bookActivity != null) {
                ((CALDesignIxriTraActivity) getActivity()).showBottomMenu(false, new EmptyMenuCallback());
            }
        }
    }

    /**
     * Renders a square preview of the front cover and stores its path on the current book.
     */
    public final void createCoverPreview() {
        // Position 1 is the front cover's second grid entry, and its cached view bitmap is the
        // source image.
        Bitmap coverBmp = adapter.getPageView(1, false, false, false).getCachedBmpOfView();
        Bitmap frameBmp = ((BitmapDrawable) androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.cal_page_cover_rear_bg)).getBitmap();

        Rect rect = new Rect(0, 0, coverBmp.getWidth(), coverBmp.getHeight());
        // The cover is stretched into the frame bitmap with a 20 px inset at left, right and
        // bottom and a 40 px inset at the top. The frame is then drawn over it.
        RectF rectF = new RectF(20, 40, frameBmp.getWidth() - 20, frameBmp.getHeight() - 20);

        Bitmap resultBitmap = Bitmap.createBitmap(frameBmp.getWidth(), frameBmp.getHeight(),
                                                  Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(coverBmp, rect, rectF, null);
        canvas.drawBitmap(frameBmp, new Matrix(), null);

        // Example: a 500×700 result scales to 200×280, so the square is 280 px and the cover sits
        // 40 px from the left and 0 px from the top on white.
        float previewScale = 0.4f;

        int width = (int) (resultBitmap.getWidth() * previewScale);
        int height = (int) (resultBitmap.getHeight() * previewScale);
        int halfsize = Math.max(width, height);

        Bitmap preview = Bitmap.createBitmap(halfsize, halfsize, Bitmap.Config.ARGB_8888);

        Canvas previewCanvas = new Canvas(preview);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        previewCanvas.drawRect(0, 0, halfsize, halfsize, paint);
        Matrix matrix = new Matrix();
        matrix.setScale(previewScale, previewScale);

        Bitmap coverPreviewBmp = Bitmap.createBitmap(resultBitmap, 0, 0, resultBitmap.getWidth(),
                                                     resultBitmap.getHeight(), matrix, true);

        previewCanvas.drawBitmap(coverPreviewBmp, (halfsize - width) / 2.0f, (halfsize - height) / 2.0f, null);
        // The JPEG is written under the app's file directory at the book's cover preview path. The
        // path that comes back becomes the book's thumbnailUrl.
        String previewPath = FileUtils2.getFilePath(AppState.getApplication());
        IxriTra ixriTra = BookManager.getInstance().currentBook;
        String previewRelativePath = IxriTra.getCoverPreviewPath(ixriTra.bookUuid);

        previewPath = BitmapUtils.convertBitmapToJpgFile(preview, previewPath + File.separator + previewRelativePath);
        ixriTra.thumbnailUrl = previewPath;

        // Only the three listed products also upload the preview. observeOn(Schedulers.io()) moves
        // the map step and the subscriber off the calling thread.
        if (AppState.getAppName() == ProductType.PhotoBooks || AppState.getAppName() == ProductType.EasyTitle
                || AppState.getAppName() == ProductType.PhotoTitles) {
            final SelectedPhoto uploadPhoto = new SelectedPhoto("calendar", ixriTra.bookUuid,
                                                                HashUtils.getStringHash(previewPath),
                                                                FileUtils2.convertLocalPathToUri(FileUtils2.addFileHeadForPath(previewPath)),
                                                                previewPath, "", "", "", Source.Local,
                                                                System.currentTimeMillis(),
                                                                ApiClient.ServerType.OldAPI_Normal);
            uploadPhoto.preview = true;
            uploadPhoto.remoteId = previewPath;
            Observable.just(uploadPhoto).observeOn(Schedulers.io()).map(new UploadCompletionCallback(8))
                       .subscribe(new ReorderResultCallback(uploadPhoto, ixriTra, 0));
        }
    }

    /**
     * Rebuilds pageRefs from the book and recomputes the cell size, and returns early when there
     * is no activity. It does not notify the adapter, so most callers follow it with
     * onEnterBackground.
     */
    public final void updateDatas() {
        if (activity == null) {
            Logger.e("CALArrangePageFragment", "updateDatas--->m_context == null");
            return;
        }
        // Only on a forced pass with existing entries, the Page-type entries in pageRefs are
        // counted against the book's content pages. When the counts match, or either is zero, and
        // no update is in progress, an analytics event is sent and forceUpdate is cleared. The
        // rebuild below runs in every case.
        if (this.forceUpdate) {
            if (pageRefs != null && pageRefs.size() > 0) {
                int currentCount = 0;
                int preCount = 0;
                if (BookManager.getInstance().currentBook != null) {
                    currentCount = BookManager.getInstance().currentBook.getContentPageCount();
                }
                for (SoftReference<CALPage> page : pageRefs) {
                    CALPage wdPage = page.get();
                    if (wdPage != null && wdPage.pageType == CALPage.PageType.Page) {
                        preCount += 1;
                    }
                }
                boolean ret = false;
                if (currentCount > 0 && preCount > 0 && currentCount != preCount) {
                    ret = true;
                }
                Logger.d("CALArrangePageFragment", "isBookCountChanged--->cur = " + currentCount + ", pre = " + preCount
                        + ", ret = " + ret);
                if (!ret && !isUpdating) {
                    Logger.d("CALArrangePageFragment", "updateDatas--->filter! just recreate");

                    try {
                        String loginfo = BookManager.getInstance().currentBook != null
                                ? BookManager.getInstance().currentBook.bookUuid : "";
                        AnalyticsTracker.sendEvent(AppState.getApplication(), "Cover Losing",
                                                   "WDArragePageFragment-updateDatas!",
                                                   "book=" + loginfo + ", " + ServerUrls.getInstallID(), 1L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    this.forceUpdate = false;
                }
            }
        }
        // A set isUpdating flag is used up by a single call.
        if (isUpdating) {
            isUpdating = false;
        }
        Logger.e("WREN-3644", "updateDatas!");
        // Get the width of the display window.
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        //If it is landscape.
        if (width > wm.getDefaultDisplay().getHeight()) {
            float itemWidth = screenWidthPx = (int) (width / 4 - ArrangePageAdapter.sideInset * 2.0f);
            float rate = DimensionsRepository.getInstance().getAspectRatio();
            screenHeightPx = (int) (rate * itemWidth);
        } else {
            float itemWidth = screenWidthPx = (int) (width / 2 - ArrangePageAdapter.sideInset * 2.0f);
            float rate = DimensionsRepository.getInstance().getAspectRatio();
            screenHeightPx = (int) (rate * itemWidth);
        }
        pageRefs.clear();

        // The first and the last page are added twice.
        int pageCount = IxriTraPageUtils.instance().getBookPageCount();
        // Example: 5 book pages give 7 entries. Positions 0 and 1 are page 0, positions 2 to 4 are
        // pages 1 to 3, and positions 5 and 6 are page 4. This is the source of the one-position
        // offsets used elsewhere.
        for (int i = 0; i < pageCount; ++i) {
            CALPage page = null;
            if (i == 0) {
                page = IxriTraPageUtils.instance().getPage(0);
                this.pageRefs.add(new SoftReference<CALPage>(page));
            } else if (i == pageCount - 1) {
                page = IxriTraPageUtils.instance().getPage(pageCount - 1);
                this.pageRefs.add(new SoftReference<CALPage>(page));
            }
            page = IxriTraPageUtils.instance().getPage(i);
            this.pageRefs.add(new SoftReference<CALPage>(page));
        }
        // Cached views are dropped so that the adapter builds new ones from the rebuilt list.
        if (this.adapter != null) {
            if (this.adapter.pageViewCache != null) {
                this.adapter.pageViewCache.trimToSize(-1);
            }
        }
    }

    /**
     * Applies the chosen template to the page view being edited and to the single page view, then
     * lets each page notify its book. Either view may be absent.
     */
    @Override
    public final void onLayoutChanged(final TemplateLayout layout) {
        if (currentPageView != null) {
            currentPageView.applyTemplate(layout);
            if (currentPageView.getWDPage() != null) {
                currentPageView.getWDPage().notifyIxriTraChanged();
            }
        }
        if (singlePageView != null && singlePageView.getPageView() != null) {
            singlePageView.getPageView().applyTemplate(layout);
            if (singlePageView.getPageView().getWDPage() != null) {
                singlePageView.getPageView().getWDPage().notifyIxriTraChanged();
            }
        }
    }

    /**
     * Sets the grid's column count and width from the display width and schedules the scroll
     * restore. In editable landscape it returns at once unless skipLayout is set.
     */
    public final void updateLayout() {
        if (!skipLayout && pendingUpdate && adapter.editableFlag) {
            Logger.e("CALArrangePageFragment", "updateLayout--->isLandscape!");
            return;
        }
        if (this.gridView == null) {
            Logger.e("CALArrangePageFragment", "updateLayout--->mDragGridView==null!");
            return;
        }
        int heightActionBar = 0;
        Logger.e("CALArrangePageFragment", "updateLayout--->heightActionBar = " + heightActionBar);
        //Get the width of current display.
        int swidth = ((WindowManager) AppState.getApplication().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth();

        if (pendingUpdate) {
            Logger.i("CALArrangePageFragment",
                     "-------------------------updateLayout---Landscape-----------------------------");
            //In landscape mode, set the column m_number to 4.
            this.gridView.setNumColumns(4);
            // Example: a 2400 px wide landscape display gives 4 columns of 600 px, and the adapter
            // is given the same cell width.
            int x = swidth / 4;
            this.gridView.setColumnWidth(x);
            this.adapter.setCellWidth(x);
        } else {
            Logger.i("CALArrangePageFragment",
                     "-------------------------updateLayout---Portrait-----------------------------");
            this.gridView.setNumColumns(2);
            int x = swidth / 2;
            this.gridView.setColumnWidth(x);
            this.adapter.setCellWidth(x);
        }
        // The add/remove page screen sets its selection in onCreateView, so only other hosts get
        // the posted scroll.
        if (getActivity() != null && getActivity() instanceof CALAddRemovePageActivity) {
            Logger.d("CALArrangePageFragment", "updateLayout--->is WDAddRemovePageActivity");
        } else {

            new Handler().post(new Runnable() {

                @Override
                public final void run() {
                    // needsScroll limits the restore to once per orientation change: it starts
                    // true, onConfigurationChanged sets it again when the orientation flips, and
                    // this runnable clears it.
                    if (needsScroll) {
                        ViewUtils.smoothScrollToPositionFromTop(gridView, restorePosition, scrollListener);
                        // Briefly shows the hidden single page view before hiding it again.
                        if (!(singlePageView.getVisibility() == View.VISIBLE)) {
                            singlePageView.setVisibility(View.VISIBLE);
                            singlePageView.setVisibility(View.GONE);
                        }
                        needsScroll = false;
                    }
                }
            });

        }

        // The top margin is reset to 0 on each call. The params are cast to FrameLayout's, so the
        // grid has to sit inside a FrameLayout.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this.gridView.getLayoutParams();
        lp.topMargin = 0;
        this.gridView.setLayoutParams(lp);

        if (this.currentPageView != null) {
            this.currentPageView.refreshLayout();
        }

        singlePageView.setStatusBarHeight(ScreenUtils.getStatusHeight(getContext()));
    }

    /**
     * Requests instruction data for the book's theme, start date, page count and holidays, with a
     * loading dialog shown meanwhile. Both outcomes dismiss the dialog and record an undo entry
     * for the book's current page. Only success stores the data and redraws, and only success with
     * a pidx of 0 or more opens the edit page at pidx.
     */
    public final void reloadBookData(final IxriTra book, final int pidx) {
        if (getActivity() != null) {
            LoadingDialogs.showLoadingDialog("", StringResources.getString(R.string.cal_TXT_GETTING_HISTORY_MSG), false, requireActivity());
        }
        app.network.ApiClient.JsonResponseCallback callback = new app.network.ApiClient.JsonResponseCallback() {
            @Override
            public final void onError(JSONObject response) {
                if (getActivity() != null) {
                    LoadingDialogs.dismissProgress(requireActivity());
                }

                UndoRedoManager.recordChange(book.currentPageIndex);
            }

            @Override
            public final void onSuccess(JSONObject response) {
                if (getActivity() != null) {
                    LoadingDialogs.dismissProgress(requireActivity());
                }
                JSONObject data = response.optJSONObject("data");
                if (data != null) {
                    // spiData and holidaySlot are replaced only when the response carries a data
                    // object.
                    book.spiData = data;
                    book.holidaySlot = response.optJSONObject("holiday_slot");
                    // Drop the cached cover views so they are rebuilt.
                    ArrangePageAdapter pageAdapter = adapter;
                    CALPage frontCover = BookManager.getInstance().currentBook.getFrontCover();
                    CALPage backCover = BookManager.getInstance().currentBook.getBackCover();
                    // Cover views are cached under each cover page's toString() key. Removing them
                    // forces new cover views on the redraw below.
                    if (pageAdapter.pageViewCache != null) {
                        pageAdapter.pageViewCache.remove(frontCover.toString());
                        pageAdapter.pageViewCache.remove(backCover.toString());
                    }
                    onEnterBackground();
                }

                UndoRedoManager.recordChange(book.currentPageIndex);
                if (pidx >= 0) {
                    CALDesignIxriTraActivity hct = bookActivity;
                    if (hct != null) {
                        CALEditPageFragment.SavedPageState state = new CALEditPageFragment.SavedPageState();
                        state.pageIndex = pidx;
                        state.hasCaption = false;
                        hct.openEditPage(state);
                    }
                }
            }
        };
        app.network.ApiClient.requestSpiInstruction(book.themeId, book.startDate.toString(),
                                                           book.pageCount, book.holidays, callback);
    }

    /**
     * Redraws the grid from pageRefs. Most edits in this class end with this call.
     */
    @Override
    public final void onEnterBackground() {
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends an analytics event and shows the arrange-pages tip. Any exception while building or
     * showing the dialog is printed and ignored.
     */
    @Override
    public final void onClickArrangePage() {
        super.onClickArrangePage();
        //Show the arrange pages tips.
        try {
            AnalyticsEvents.sendAmplitudeEvent("Calendars.DesignCalendar.ArrangeIcon.Click");
            new AlertDialog.Builder(activity).setTitle(R.string.cal_TXT_TITLE_ARRANGEPAGES)
                    .setMessage(R.string.CAL_TEXT_ARRANGEPAGES_TIPS_INPORTRAIT)
                    .setPositiveButton(R.string.cal_TXT_OK, new ArrangeHelpDialogListener()).create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After an analytics event, opens the theme picker when a host activity is present.
     */
    @Override
    public final void onClickBackground() {
        super.onClickBackground();
        // Switch to theme selection mode.
        if (getActivity() != null) {
            AnalyticsEvents.sendAmplitudeEvent("Calendars.DesignCalendar.ThemeIcon.Click");
            CALSelectThemeActivity.start(this);
        }
    }

    /**
     * Applies results by request code: 1003 layout pick, 1006 cover or layout pick with an
     * optional jump to the edit page, 1005 photo pick, 1008 add/remove pages, 1012 and 1013 book
     * updates, 1014 theme pick.
     */
    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String slotTag = null;
        Bundle extras = null;
        if (data != null) {
            extras = data.getExtras();
        }
        // Process cancel select layout here.
        if ((extras != null && extras.containsKey("jumptoeditpage") || resultCode == Activity.RESULT_CANCELED)
                && PreferenceStore.instance().getBoolean("isCancelSelectLayout", false)) {
            if (extras != null) {
                extras.remove("jumptoeditpage");
            }
            PreferenceStore.instance().remove("isCancelSelectLayout");
        }
        // Layout chosen for a content page: the page at page_index is rebound to the book, relaid
        // out and put into currentPageView. If the result asks for it, the page opens in the edit
        // page, and currentPageView is then cleared.
        if (requestCode == 1003) {
            //Change the layout on current selected page view.
            if (resultCode == Activity.RESULT_OK) {
                if (extras != null) {
                    int pageIndex = data.getIntExtra("page_index", 0);
                    CALPage wdPage = BookManager.getInstance().currentBook.getPageAt(pageIndex);
                    if (data.getExtras().containsKey("latestAlbum")) {
                        album = (Album) data.getExtras().get("latestAlbum");
                    }
                    if (data.getExtras().containsKey("latestSource")) {
                        source = (Source) data.getExtras().get("latestSource");
                    }
                    if (wdPage != null) {
                        wdPage.setIxriTra(BookManager.getInstance().currentBook);
                        wdPage.refreshLayout();

                        if (currentPageView != null) {
                            currentPageView.getWDPage();
                            currentPageView.page = wdPage;
                            currentPageView.updatePageIndicator();
                            currentPageView.refreshLayout();
                            if (extras.containsKey("jumptoeditpage")) {
                                openEditPage(currentPageView,
                                             extras.getBoolean("auto_show_edit_caption", false));
                            }
                            currentPageView = null;
                            updateLayout();
                        }
                    }
                }
            } else {
                // A cancelled layout pick only forgets the target view.
                currentPageView = null;
            }
        } else if (requestCode == 1006 && resultCode == Activity.RESULT_OK) {
            // loginfo tags the analytics events below, which fire when the result, its extras, the
            // page or the target view is missing.
            String loginfo;
            try {
                loginfo = BookManager.getInstance().currentBook.bookUuid + ", " + ServerUrls.getInstallID();
            } catch (Exception e) {
                e.printStackTrace();
                loginfo = "";
            }

            if (data != null) {
                // A result with undo_from_merge_page set is treated like missing extras: the page
                // update is skipped and the bundle error event is sent.
                if (extras != null && !extras.getBoolean("undo_from_merge_page", false)) {
                    int pageIndex = data.getIntExtra("page_index", 0);
                    CALPage wdPage = BookManager.getInstance().currentBook.getPageAt(pageIndex);
                    if (wdPage != null) {
                        wdPage.setIxriTra(BookManager.getInstance().currentBook);
                        wdPage.refreshLayout();
                        // Foil-related results target grid position 1 when page_index is 0 and
                        // position 0 otherwise. Both positions hold book page 0 in pageRefs.
                        if (extras.containsKey("isJumpFromFoilAlert")
                                && data.getBooleanExtra("isJumpFromFoilAlert", false)) {
                            currentPageView = getPageViewByIndex(pageIndex == 0 ? 1 : 0);
                        }
                        if (extras.containsKey("isOnlyShowFoilCover")
                                && data.getBooleanExtra("isOnlyShowFoilCover", false)) {
                            currentPageView = getPageViewByIndex(pageIndex == 0 ? 1 : 0);
                        }
                        if (currentPageView != null) {
                            currentPageView.page = wdPage;
                        } else {
                            AnalyticsTracker.sendEvent(AppState.getApplication(), "Cover Losing",
                                                       "WDArragePageFragment-menu_PageView error!", "bookID=" + loginfo, 1L);
                        }
                    } else {
                        AnalyticsTracker.sendEvent(AppState.getApplication(), "Cover Losing", "WDArragePageFragment-newPage error!", "bookID=" + loginfo, 1L);
                    }

                    if (wdPage != null) {
                        // The page's own template is applied again, except when a rear-cover view
                        // now holds a content page: that case gets the book type's default page
                        // template, and if the lookup throws the page's template is kept.
                        TemplateLayout layout = LayoutTemplateManager.getInstance().getTemplate(wdPage.getTemplate().templateId);
                        if (currentPageView != null && currentPageView.getPageType() == CALPage.PageType.CoverRear
                                && wdPage.pageType == CALPage.PageType.Page) {
                            try {
                                layout = LayoutTemplateManager.getInstance()
                                        .getDefaultPageTemplate(BookManager.getInstance().currentBook.type);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        onLayoutChanged(layout);
                    }

                    // Jumping to the edit page also marks the design activity as having unsaved
                    // edits.
                    if (extras.containsKey("jumptoeditpage")) {
                        CALDesignIxriTraActivity hct = bookActivity;
                        if (hct != null) {
                            hct.setHasUnsavedEdits(true);
                        }
                        openEditPage(currentPageView, extras.getBoolean("auto_show_edit_caption"));
                    }
                } else {
                    AnalyticsTracker.sendEvent(AppState.getApplication(), "Cover Losing", "WDArragePageFragment-bundle error!", "bookID=" + loginfo, 1L);
                }
            } else {
                AnalyticsTracker.sendEvent(AppState.getApplication(), "Cover Losing", "WDArragePageFragment-data error!", "bookID=" + loginfo, 1L);
            }
            // Whatever happened above, the target view gets a listener if it has none and is
            // refreshed.
            if (currentPageView != null) {
                if (currentPageView.getIxriTraListener() == null) {
                    currentPageView.setIxriTraListener(new PageViewListener());
                }
                currentPageView.updatePageIndicator();
                currentPageView.refreshLayout();
            }
        } else if (requestCode == 1005 && resultCode == Activity.RESULT_OK) {
            // The picked photo goes into the tapped slot, taken from the touch view's tag, or with
            // no tag into the first slot not yet filled. Example: a three-slot template that
            // already holds one photo uses slot index 1.
            Photo photo = (Photo) data.getSerializableExtra("photo");
            String albumName = data.getStringExtra("albumName");
            if (currentPageView != null) {
                //We add the photo to the page.
                CALPhoto m = new CALPhoto();
                m.useFaceInfo = true;

                CALImageTouchView imageView = currentPageView.getM_gesture_imageView();
                if (imageView != null) {
                    slotTag = (String) imageView.getTag();
                    //Clear the mask helper when picking a change in the photo.
                    imageView.maskHelper = null;
                }
                CALPage wdPage = currentPageView.getWDPage();
                if (slotTag != null && slotTag.length() != 0) {
                    m.slot = slotTag;
                } else if (currentPageView.getWDPage().getTemplate().photoCount > wdPage.photos.size()) {
                    //Use the next free slot if no slot is given.
                    m.slot = wdPage.getTemplate()
                                    .getPhotoSlots(wdPage.layoutMode)
                                    .get(wdPage.photos.size()).caption;
                }
                // The photo is registered on the book first so that its cart item id can be given
                // to the page photo.
                CartPhotoItem item = wdPage.ixriTra.addPhotoWithSource(m, albumName, photo);

                m.setPhotoId(item.itemId);

                //Add face info.
                WDFaceResult faceResult = data.getParcelableExtra("faceResult");
                // Face data from the picker is copied only where the cart item or the page photo
                // has none yet.
                if (item.face == null && faceResult != null) {
                    item.face = faceResult.face;
                    PointF facePoint = faceResult.facePoint;
                    item.faceCenterX = facePoint.x;
                    item.faceCenterY = facePoint.y;
                }
                if (m.face == null && faceResult != null) {
                    m.face = faceResult.face;
                    m.position = faceResult.facePoint;
                }

                // Remove previous photo and add the new photo.
                wdPage.removePhotoAndReport(wdPage.findPhotoBySlot(slotTag));
                wdPage.addPhoto(m);
                wdPage.profilePhoto = m;

                //Initialize the mask image right away.
                wdPage.initPhotoEditInfo(m.slot, m,
                        new CALPhotoEditHelperBase.SizeSpec(m.photoId, photo.width, photo.height));
                wdPage.notifyIxriTraChanged();
                currentPageView.clearSlotTouchView(slotTag);
                currentPageView.refreshLayout();
            }
        } else if (requestCode == 1008) {
            // suppressNextResume is cleared for every 1008 result, cancelled or not. Only
            // RESULT_OK saves an undo state and attaches the listener again.
            CALDesignIxriTraActivity.suppressNextResume = false;

            if (resultCode == Activity.RESULT_OK) {
                UndoRedoManager.saveCurrentState();
                notifyIxriTraUpdated();
            }
        } else if (requestCode == 1010 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getExtras() != null) {
                IxriTra book = BookManager.getInstance().currentBook;
            }
        } else if (requestCode == 1012 && resultCode == Activity.RESULT_OK) {
            notifyIxriTraUpdated();
        } else if (requestCode == 1013 && resultCode == Activity.RESULT_OK) {
            IxriTra ixriTra = BookManager.getInstance().currentBook;
            if (getActivity() == null) {
                Logger.e("CALArrangePageFragment", "onClickMyCalendar--->getActivity()==null!");
            } else if (ixriTra == null) {
                Logger.e("CALArrangePageFragment", "onClickMyCalendar--->currentBook==null!");
            } else {
                // The new start date is stored first. A size change also rebuilds pageRefs, and
                // reloadBookData then opens the edit page at custom_holiday_page_index when that
                // extra is 0 or more.
                ixriTra.setStartDate((CALStartDate) data.getParcelableExtra("startDate"));
                if (data.getBooleanExtra("calendarSizeChanged", false)) {
                    updateDatas();
                }
                reloadBookData(ixriTra, data.getIntExtra("custom_holiday_page_index", -1));
            }
        } else if (requestCode == 1014 && resultCode == Activity.RESULT_OK) {
            // themeClickPosition indexes the rectangle-calendar theme list. Picking the current
            // theme does nothing; any other theme updates the theme id, the background and the
            // page colours and reloads the data.
            int position = data.getIntExtra("themeClickPosition", 0);
            BackgroundStyle[] styles = CalendarConfig.getMenuList(IxriTra.IxriTraType.RectangleCalendar);

            if (styles != null) {
                BackgroundStyle style = styles[position];
                IxriTra ixriTra = BookManager.getInstance().currentBook;
                if (ixriTra != null) {
                    String themeId = ixriTra.themeId;
                    if (!TextUtils.equals(style.getId(), themeId)) {
                        ixriTra.themeId = style.getId();
                        // The theme's colours go onto the pages, as the book view applies a picked background.
                        ixriTra.setBackgroundColor(style);
                        ixriTra.refreshPageColors();
                        reloadBookData(ixriTra, -1);
                    }
                }
            }
        }
    }

    /**
     * Keeps the activity for the methods that return early when it is null. onDetach and release
     * clear it again.
     */
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public final void onConfigurationChanged(final Configuration newConfig) {
        boolean landscape;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscape = true;
            Logger.d("CALArrangePageFragment", "onConfigurationChanged--->Landscape!");
        } else {
            landscape = false;
            Logger.d("CALArrangePageFragment", "onConfigurationChanged--->portrait!");
        }
        // A real orientation flip re-arms the one-time scroll restore in updateLayout.
        if (landscape != pendingUpdate) {
            needsScroll = true;
        }
        pendingUpdate = landscape;
        if (adapter != null) {
            // The adapter's compact mode follows the orientation, true in landscape.
            adapter.compactMode = landscape;
        }
        // The mode-0 design screen in landscape only shows the bottom menu again and skips
        // relayout and rebuild.
        if (mode == 0 && getActivity() instanceof CALDesignIxriTraActivity && pendingUpdate) {
            Logger.d("CALArrangePageFragment", "onConfigurationChanged--->Landscape! return-----------------------");
            if (!isBottomMenuShown) {
                setBottomMenuVisible(true);
            }
            super.onConfigurationChanged(newConfig);
            return;
        }

        if (pendingUpdate) {
            this.gridView.setNumColumns(4);
            if (!isBottomMenuShown) {
                setBottomMenuVisible(true);
            }
        } else {
            gridView.setNumColumns(2);
        }
        // Layout, data, redraw and listener are refreshed in this order, so that the adapter
        // redraws with the rebuilt pageRefs and the new cell size.
        updateLayout();
        updateDatas();
        onEnterBackground();
        notifyIxriTraUpdated();

        super.onConfigurationChanged(newConfig);
    }

    /**
     * Items 9 and 10 of group 1 pass true and false to setPageFlag on currentPageView, which
     * onPageLongPressed sets for the rear cover. Anything else returns false and is left to other
     * handlers.
     */
    @Override
    public final boolean onContextItemSelected(final MenuItem item) {
        // Handles the click event according on the item that was clicked.
        if (item.getGroupId() == 1) {
            if (9 == item.getItemId()) {
                Logger.d("CALArrangePageFragment", "onContextItemSelected--->MENU_REAR_LOGO_SHOW");
                currentPageView.setPageFlag(true);
                return true;
            } else if (10 == item.getItemId()) {
                Logger.d("CALArrangePageFragment", "onContextItemSelected--->MENU_REAR_LOGO_HIDE");
                currentPageView.setPageFlag(false);
                return true;
            }
        }
        return false;
    }

    /**
     * Enables the options menu and takes the StateViewModel scoped to the host activity, so it is
     * shared with other users of that activity's provider.
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        viewModel = new ViewModelProvider(requireActivity()).get(StateViewModel.class);
    }

    /**
     * Fills the menu from contextMenuItems, which a rear-cover long press clears.
     */
    @Override
    public final void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        PageMenuBuilder.instance().addMenuItems(menu, contextMenuItems, true);
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * Rebuilds the menu on each call: live chat always, and a submit or checkout item only for an
     * editable grid whose host is not CALArrangePageActivity and has no design sub menu showing.
     */
    @Override
    public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {

        if (!isAdded()) {
            Logger.e("CALArrangePageFragment", "onCreateOptionsMenu: not attached to activity");
            return;
        }
        menu.clear();
        LiveChatManager.addLiveChatToOptionMenu(menu);

        if (!adapter.editableFlag) {

            if (getActivity() != null && getActivity() instanceof CALArrangePageActivity) {
                return;
            }
        } else {
            if (getActivity() != null && getActivity() instanceof CALArrangePageActivity) {
                return;
            }
            CALDesignIxriTraActivity hct = bookActivity;
            if (hct != null && hct.isSubMenuShowing()) {
                return;
            }
            if (BookManager.getInstance().currentBook != null && BookManager.getInstance().currentBook.selfService) {
                menu.add(0, R.string.cal_SS_SELF_SERVICE_SUBMIT, 0, getResources().getString(R.string.cal_SS_SELF_SERVICE_SUBMIT)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            } else {
                // The title is Save only when the view model reports changes and the current book
                // is a different object from the cart's book. Otherwise it is the add-to-cart or
                // checkout text, depending on the app.
                IxriTra currentBook = BookManager.getInstance().currentBook;
                IxriTra originalBook = BookManager.getInstance().findCartBook();

                //Add the option for check out in main screens.
                MenuItem item = menu.add(0, R.string.cal_TXT_CHECKOUT, 0,
                                         viewModel.changed ? ((currentBook != originalBook)
                                                 ? getResources().getString(R.string.cal_strSave)
                                                 : (AppState.isSAApp() ? getResources().getString(R.string.cal_ADD_TO_CART_SAVED_ITEM)
                                                         : getResources().getString(R.string.cal_TXT_CHECKOUT)))
                                                                 : (AppState.isSAApp() ? getResources().getString(R.string.cal_ADD_TO_CART_SAVED_ITEM)
                                                                         : getResources().getString(R.string.cal_TXT_CHECKOUT)));
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        activity = getActivity();
        // Orientation is read before anything else because updateDatas and updateLayout depend on
        // it.
        pendingUpdate = isLandscape();

        deskRootView = (CALDeskRootView) inflater.inflate(R.layout.cal_wd_arrangepage, container, false);
        deskRootView.setSizeChangedObserver(new DeskSizeListener());
        registerForContextMenu(this.deskRootView);

        isOrderChanged = false;
        gridView = this.deskRootView.findViewById(R.id.dragGridViewNew);
        gridView.setVisibility(View.VISIBLE);
        gridView.setSizeChangedObserver(new GridSizeListener());
        gridView.setGridViewListener(new EmptyGridListener());

        singlePageView = this.deskRootView.findViewById(R.id.singlepageview);
        singlePageView.setVisibility(View.GONE);
        singlePageView.setFragment(this);

        animationView = this.deskRootView.findViewById(R.id.animationview);
        animationView.setVisibility(View.GONE);

        // forceUpdate brackets this first rebuild. On a first creation pageRefs is still empty, so
        // the count check is skipped.
        this.forceUpdate = true;
        updateDatas();
        this.forceUpdate = false;

        Intent intent = getActivity().getIntent();
        mode = intent.getIntExtra("mode", 0);

        // The adapter receives pageRefs itself and messageHandler, so later changes to the list
        // show on the next notifyDataSetChanged and its events arrive in handleMessage.
        adapter = new ArrangePageAdapter(activity, pageRefs, messageHandler, this);
        adapter.editMode = mode;
        if (adapter.pageViewCache != null) {
            adapter.pageViewCache.trimToSize(-1);
        }
        // Modes 1 and 2 are view-only; every other mode is editable and interactive.
        if (adapter.editMode == 1 || adapter.editMode == 2) {
            adapter.editableFlag = false;
            adapter.interactiveFlag = false;
        } else if (adapter.editMode == 3) {
            adapter.editableFlag = true;
            adapter.interactiveFlag = true;
        } else {
            adapter.editableFlag = true;
            adapter.interactiveFlag = true;
        }
        adapter.compactMode = skipLayout;
        gridView.setAdapter(adapter);
        //Disable dragging in modes 1 and 2.
        if (mode == 1 || mode == 2) {
            gridView.isDragable = false;
        }
        gridView.setOnItemClickListener(new GridItemClickListener());
        gridView.setDragListener(new CALDragGridViewNew.DragListener() {
            @Override
            public void onDragStarted() {
            }

            @Override
            public void onDragFinished() {
            }

            @Override
            public void onPageDelete(int pos) {
                onPageDeleted(pos);
            }
        });
        scrollListener = new GridScrollListener(this);

        //Show a tick as home button in the add/remove page screen.
        if (!(adapter.editableFlag)) {
            if (getActivity() instanceof CALAddRemovePageActivity) {
                ActionBar actionBar = ((CALAddRemovePageActivity) getActivity()).getSupportActionBar();
                if (actionBar != null) {
                    // On the add/remove screen the home button shows a tick and the drawer layout
                    // is hidden.
                    RelativeLayout drawerLayout = getActivity().findViewById(
                            R.id.welcome_drawer_layout);
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
                    ((BaseActivity) getActivity()).setHomeAsUp(R.drawable.cal_ic_action_tick, true);
                    drawerLayout.setVisibility(View.GONE);
                }
            }
        }
        if (getActivity() instanceof CALDesignIxriTraActivity) {
            ((CALDesignIxriTraActivity) getActivity()).resetToHome();
        }
        // set selection
        if (getActivity() != null && getActivity() instanceof CALAddRemovePageActivity) {
            // The add/remove screen jumps straight to restorePosition; other hosts scroll there
            // from updateLayout.
            gridView.setSelection(restorePosition);
        }

        return deskRootView;
    }

    @Override
    public final void onDestroy() {
        // Undoes the registerForContextMenu call from onCreateView.
        if (deskRootView != null) {
            unregisterForContextMenu(deskRootView);
        }
        super.onDestroy();
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        activity = null;
    }

    /**
     * Handles home, checkout, submit, done and the live chat item 10001. Home in the design screen
     * is refused while the edit page shows. The arrange screen returns isOrderChanged with
     * RESULT_OK, and the add/remove screen returns RESULT_OK.
     */
    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (getActivity() != null && getActivity() instanceof CALDesignIxriTraActivity) {
                if (((CALDesignIxriTraActivity) getActivity()).isEditPageShowing()) {
                    return false;
                }
                ((CALDesignIxriTraActivity) getActivity()).goBack();
            } else if (getActivity() != null && getActivity() instanceof CALArrangePageActivity) {
                Intent intent = new Intent();
                intent.putExtra("isOrderChanged", isOrderChanged);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
                return true;
            } else if (getActivity() != null && getActivity() instanceof CALAddRemovePageActivity) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
                return true;
            }
        } else if (item.getItemId() == R.string.cal_TXT_CHECKOUT) {
            if (getActivity() != null && getActivity() instanceof CALDesignIxriTraActivity) {
                // Generate cover image
                try {
                    createCoverPreview();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ((CALDesignIxriTraActivity) getActivity()).onCheckoutClick();
            }
        } else if (item.getItemId() == R.string.cal_SS_SELF_SERVICE_SUBMIT) {
            if (getActivity() != null && getActivity() instanceof CALDesignIxriTraActivity) {
                ((CALDesignIxriTraActivity) getActivity()).onCheckoutClick();
            }
        } else if (item.getItemId() == R.string.cal_orderconfirm_done) {
            if (getActivity() != null && getActivity() instanceof CALDesignIxriTraActivity) {
                if (((CALDesignIxriTraActivity) getActivity()).isEditPageShowing()) {
                    return false;
                }
            }
            // Done finishes the host with RESULT_OK unless the design screen's edit page is open.
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
            return true;
        } else if (item.getItemId() == 10001) {
            if (getActivity() != null && getActivity() instanceof CALDesignIxriTraActivity) {
                if (((CALDesignIxriTraActivity) getActivity()).isEditPageShowing()) {
                    // Live chat opened from the edit page records that page as the tracking
                    // parameter; the item still returns false.
                    PreferenceStore.instance().putString("livechat_track_param", "CALEditPageFragment");
                }
            }
        }
        return false;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Refreshes the options menu on each resume, so the checkout title follows the view
        // model's changed flag.
        invalidateOptionsMenu();
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    /**
     * Opens the add/remove pages screen in mode 2 at firstVisiblePosition, which stays -1 until
     * the grid has settled once or getFirstVisiblePosition has run. Its result comes back as
     * request 1008.
     */
    @Override
    public final void onClickDeletePage() {
        if (getActivity() == null) {
            Logger.e("CALArrangePageFragment", "onClickDeletePage--->getActivity()==null!");
            return;
        }
        super.onClickDeletePage();
        Intent i = new Intent(getActivity(), CALAddRemovePageActivity.class);
        i.putExtra("mode", 2);
        i.putExtra("startindex", this.firstVisiblePosition);
        startActivityForResult(i, 1008);
    }

    /**
     * Drops both activity references; methods that check activity or bookActivity then return
     * early.
     */
    @Override
    public final void release() {
        bookActivity = null;
        activity = null;
    }

    /**
     * Passes on to the base handler only when there is a host and a current book.
     */
    @Override
    public final void onClickMetadata() {
        if (getActivity() == null || BookManager.getInstance().currentBook == null) {
            Logger.e("CALArrangePageFragment", "onClickMetadata--->getActivity()==null || CurrentIxriTra==null!");
            return;
        }
        super.onClickMetadata();
    }

    /**
     * After an analytics event, opens the calendar options screen with the book's current start
     * date. It needs a host and a current book.
     */
    @Override
    public final void onClickMyCalendar() {
        IxriTra ixriTra = BookManager.getInstance().currentBook;
        if (getActivity() == null) {
            Logger.e("CALArrangePageFragment", "onClickMyCalendar--->getActivity()==null!");
            return;
        }
        if (ixriTra == null) {
            Logger.e("CALArrangePageFragment", "onClickMyCalendar--->currentBook==null!");
            return;
        }
        AnalyticsEvents.sendAmplitudeEvent("Calendars.DesignCalendar.OptionsIcon.Click");
        CALMyCalendarActivity.start(this, ixriTra.startDate);
    }

    /**
     * Routes taps and edits on a page view back to this fragment. It is attached through message
     * 2001, notifyIxriTraUpdated and request 1006.
     */
    public final class PageViewListener implements PageEventListener {

        /**
         * Routes a tap by page type. A content page opens the edit page only when it has photos
         * and neither layout case applies: a hasPhoto tap on an empty slot, or a hasPhoto tap on
         * an editable page that is not ready, in a layout with photo slots. Every other
         * content-page tap opens the layout picker. Inside covers only show an alert, and a
         * rear-cover tap does nothing beyond the toolbar and index updates.
         */
        @Override
        public final void onPageClicked(final CALPageView pageView, final View view, final boolean notSelected,
                final boolean hasPhoto) {
            restoreBookToolbars();
            CALImageTouchView touchView = view instanceof CALImageTouchView ? (CALImageTouchView) view : null;
            String slotTag = null;
            if (touchView != null) {
                slotTag = (String) touchView.getTag();
            }
            // The design activity's current page index follows every tap, whatever the page type.
            if (getActivity() != null && getActivity() instanceof CALDesignIxriTraActivity) {
                ((CALDesignIxriTraActivity) getActivity()).setCurrentPageIndex(pageView.getPageIndex());
            }
            if (pageView.getPageType() == CALPage.PageType.Page) {
                currentPageView = pageView;
                TemplateLayout layout = pageView.getWDPage().getTemplate();
                if (!pageView.hasPhotoNamed(slotTag) && hasPhoto && !layout.hasNoPhotos()) {
                    gotoChangeLayout(pageView);
                } else if (pageView.editable && !pageView.isCurrentPageReady() && hasPhoto && !layout.hasNoPhotos()) {
                    gotoChangeLayout(pageView);
                } else if (pageView.getWDPage().hasPhotos()) {
                    openEditPage(pageView, false);
                } else {
                    gotoChangeLayout(pageView);
                }
            } else if (pageView.getPageType() == CALPage.PageType.CoverFront) {

                AnalyticsEvents.sendAmplitudeEvent("Calendars.DesignCalendar.FrontCover.Click");
                currentPageView = pageView;
                // Only the arrange-page host picks a photo directly into an empty, selected slot
                // of a ready front cover. Otherwise a cover with photos opens the edit page, and
                // an empty one goes to photo picking.
                if (getActivity() != null && getActivity() instanceof CALArrangePageActivity && pageView.isCurrentPageReady()
                        && pageView.getWDPage().findPhotoBySlot(slotTag) == null && !notSelected && hasPhoto) {
                    pageView.pickPhoto(view);
                } else if (pageView.getWDPage().hasPhotos()) {
                    openEditPage(pageView, false);
                } else {
                    //Pick background photo.
                    pickPhotoForPage(view, pageView.getWDPage());
                }
            } else if (pageView.getPageType() != CALPage.PageType.CoverRear
                    && (pageView.getPageType() == CALPage.PageType.CoverFrontBack
                    || pageView.getPageType() == CALPage.PageType.CoverRearBack)) {
                // Inner cover pages only show an alert.
                try {
                    new AlertDialog.Builder(getActivity()).setTitle(R.string.cal_TXT_TITLE_ALERTINSIDECOVER)
                            .setMessage(R.string.cal_DLG_TXT_ALERTINSIDECOVER)
                            .setPositiveButton(R.string.cal_TXT_OK, new NoOpDialogListener()).create().show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public final boolean onCaptionClicked(final CALPageView page, final CALCaptionModel caption) {
            restoreBookToolbars();
            return false;
        }

        /**
         * Covers whose page is ready ignore double taps. All other pages open the enlarge/shrink
         * dialog with the base class callback.
         */
        @Override
        public final void onPageDoubleClicked(final CALPageView pageView, final CALImageTouchView imageView) {
            restoreBookToolbars();
            if ((pageView.getPageType() == CALPage.PageType.CoverFront
                    || pageView.getPageType() == CALPage.PageType.CoverRear) && pageView.isCurrentPageReady()) {
                Logger.e("CALArrangePageFragment", "onPageDoubleClicked--->return by multislot cover!");
            } else {
                showEnlargeShrinkDialog(pageView, enlargeShrinkCallback);
            }
        }

        /**
         * Only the rear cover is remembered, and contextMenuItems is emptied so that a context
         * menu for it starts from an empty item list.
         */
        @Override
        public final void onPageLongPressed(final CALPageView page, final CALImageTouchView touchView) {
            restoreBookToolbars();
            if (page.getPageType() == CALPage.PageType.CoverRear) {
                currentPageView = page;
                contextMenuItems.clear();
            }
        }

        /**
         * Puts the changed page into pageRefs at pageIndex + 1, the grid position of that book
         * page; for example, book page 2 sits at position 3. Negative indexes are ignored.
         */
        @Override
        public final void onPageChanged(final CALPageView pageView) {
            if (pageView == null) {
                Logger.e("CALArrangePageFragment", "onPageChanged--->pageView==null!");
                return;
            }
            if (pageRefs == null || adapter == null) {
                Logger.e("CALArrangePageFragment", "onPageChanged--->m_dataList==null || mAdapter==null!");
            } else {
                int pageIndex = pageView.getPageIndex();
                //If index is valid, replace the origin page in the dataset.
                if (pageIndex >= 0) {
                    pageRefs.set(pageIndex + 1, new SoftReference<>(pageView.getWDPage()));
                    adapter.notifyDataSetChanged();
                }
            }
        }

        /**
         * After a move, the arrange host is told the order changed, and the grid is rebuilt and
         * redrawn from the book.
         */
        @Override
        public final void onPageIndexChanged(final int pageIndex) {
            app.log.Logger.d("CALArrangePageFragment", "onIxriTraChanged--->index = " + pageIndex);
            if (getActivity() != null && getActivity() instanceof CALArrangePageActivity) {
                isOrderChanged = true;
                ((CALArrangePageActivity) getActivity()).orderChanged = isOrderChanged;
            }
            updateDatas();
            onEnterBackground();
        }

        @Override
        public final void onEditStarted() {
        }

        @Override
        public final void onEditFinished() {
        }

        @Override
        public final void onEditModeChanged(final boolean hasCaption) {
        }

        @Override
        public final void onSlotSelected(final PhotoSlot slot) {
        }

        @Override
        public final boolean onSentimentClicked(final CALBookCoverLayers layers) {
            return false;
        }
    }

    /**
     * Reacts to desk size changes, rotation included, and ignores them while the fragment is
     * paused.
     */
    public final class DeskSizeListener implements CALDeskRootView.SizeChangedObserver {

        @Override
        public final void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
            if (paused) {
                return;
            }
            // With the grid hidden, orientation is read again and the grid is relaid at once,
            // except in editable landscape without skipLayout. With the grid visible and editable,
            // only the bottom padding is set to the menu height.
            if (gridView.getVisibility() != View.VISIBLE) {
                pendingUpdate = isLandscape();
                if (!pendingUpdate || skipLayout || !adapter.editableFlag) {
                    updateLayout();
                    updateDatas();
                    onEnterBackground();
                }

            } else if (commonMenuView != null && adapter.editableFlag) {
                int padding = commonMenuView.getMenuTotalHeightInPixels();
                gridView.setPadding(0, 0, 0, padding);
            }
            // A full refresh is always posted to messageHandler so that it runs after this size
            // pass ends. It may repeat the immediate refresh above.
            messageHandler.post(new Runnable() {
                @Override
                public final void run() {
                    updateLayout();
                    updateDatas();
                    onEnterBackground();
                    notifyIxriTraUpdated();
                }
            });
            //In portrait, hide the menu icons on the tutorial overlay and show the tutorial.
            CALDesignIxriTraActivity hct = bookActivity;
            if (hct != null && hct.showTutorial && !isLandscape()) {
                View tutorialOverlay = hct.tutorialOverlay;
                if (tutorialOverlay != null) {
                    View iconView = tutorialOverlay.findViewWithTag(R.drawable.cal_menu_icon_background);
                    if (iconView != null) {
                        iconView.setVisibility(View.INVISIBLE);
                    }
                    iconView = hct.tutorialOverlay.findViewWithTag(R.drawable.cal_menu_icon_my_calendar);
                    if (iconView != null) {
                        iconView.setVisibility(View.INVISIBLE);
                    }
                    iconView = hct.tutorialOverlay.findViewWithTag(R.drawable.cal_menu_icon_deletepage);
                    if (iconView != null) {
                        iconView.setVisibility(View.INVISIBLE);
                    }
                }
                // The tutorial is shown 50 ms later, after the refresh posted above has run.
                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        bookActivity.showTutorialOverlay();
                        bookActivity.showTutorial(gridView, adapter);
                    }
                }, 50L);
            }
        }
    }

    /**
     * Size changes of the grid itself are ignored; relayout is driven by the desk size.
     */
    public final class GridSizeListener implements CALDragGridViewNew.SizeChangedObserver {
        @Override
        public void onSizeChanged() {
        }
    }
}
