/*
 * Runs the single-page editor of the design screen. It sizes and places the edited page and its
 * two neighbours, wires their touch and edit listeners, and sends menu actions either to
 * sub-activities or to an inline caption fragment. Three background containers tagged 0, 1 and 2
 * slide as a carousel: the one tagged 1 holds the live pageView, and the others hold the previous
 * and next pages. updateLayoutValues derives page size and margins from the root view, then
 * updatePageViewDataAndListener rebuilds containers, page views and listeners. Mode flags and
 * actionType drive titles, menus and navigation views, book data goes through BookManager's
 * current book, and results of launched screens come back through onActivityResult by request
 * code.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook.editpage;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Size;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.alnoro.wrenda.commonlibrary.base.BaseActivity;
import com.alnoro.wrenda.commonlibrary.data.BaseApplication;
import com.alnoro.wrenda.commonlibrary.model.SizeF;
import com.zalrolix.calendar.helper.CALPhotoEditHelperBase;
import com.zalrolix.calendar.mode.CALBookCoverLayers;
import com.zalrolix.calendar.mode.CALBookSettings;
import com.zalrolix.calendar.mode.CALCaption;
import com.zalrolix.calendar.mode.CALCaptionModel;
import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.mode.CALPhoto;
import com.zalrolix.calendar.mode.LayoutTemplateManager;
import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.TemplateLayout;
import com.zalrolix.calendar.view.CALPageView;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.CALBackgroundColorAndPatternMenuView;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.CALEditMenuView;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.CALEditPhotoMenuView;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.AlroLio.CALAlroLioManager;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.LayoutMenu.CALLayoutMenuTabView;
import com.zalrolix.calendar.workflow.pages.changelayout.CALChangeLayoutActivity;
import com.zalrolix.calendar.workflow.pages.changelayout.CALSelectCoverActivity;
import com.zalrolix.calendar.workflow.pages.changelayout.PageLayoutChanger;
import com.zalrolix.calendar.workflow.pages.designphotobook.CALDesignIxriTraActivity;
import com.zalrolix.calendar.workflow.pages.designphotobook.CALDeskRootView;
import com.zalrolix.calendar.workflow.pages.designphotobook.CALPageBaseFragment;
import com.zalrolix.calendar.workflow.pages.designphotobook.arrangepage.ArrangePageAdapter;
import com.zalrolix.calendar.workflow.pages.edit.CALImageTouchView;
import com.zalrolix.calendar.workflow.pages.home.CALHomeFragment;
import com.zalrolix.calendar.workflow.pages.replacephoto.CALReplacePhotoActivity;
import com.zalrolix.fplib.workflow.selectphoto.common.Album;
import com.zalrolix.fplib.workflow.selectphoto.common.BaseGalleryProvider;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.fpuk.R;

import app.menu.model.BackgroundStyle;
import app.menu.model.PatternColor;

import app.media.AnalyticsTracker;
import app.media.DimensionsRepository;

import app.core3.AppState;

import cover.CoverColorHolder;

import app.display.FileUtils2;
import app.display.ScreenUtils;

import app.calendar.editlisteners.ScrollDisableRunnable;
import app.calendar.editlisteners.CoverSlideRunnable;
import app.calendar.editlisteners.EditPageImageCallback;
import app.calendar.editlisteners.EditPageImageLoadListener;
import app.calendar.editlisteners.FirstPageHintRunnable;
import app.calendar.editlisteners.PageZoomLayoutListener;

import app.imageloading2.FailReason;
import app.imageloading2.ImageLoadListener;
import app.imageloading2.ImageLoader;

import app.colors.BitmapUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import livechat.LiveChatManager;

import app.log.Logger;

import app.math.DecimalUtils;

import pages.PageHelper;
import app.click2.PageEventListener;

import app.ixritra.CoverPageViewCallback;
import app.calendar2.PhotoSlot;

import app.resources.CurrencyFormatter;

import app.calendar.CalendarConfig;
import app.calendar.ServerUrls;

import app.toggle.EventTracker;

import app.common.AppLog;
import app.config.PreferencesManager;
import app.config.ViewUtils;

import app.viewmodel.CalendarViewModel;

/**
 * Implements the colour, layout, photo-edit and image-change callbacks of the menu views, so those
 * menus call straight into this fragment. Most callbacks act on pageView and log or do nothing
 * when it is null.
 */
public class CALEditPageFragment extends CALPageBaseFragment implements CALBackgroundColorAndPatternMenuView.ColorSelectedListener,
        CALLayoutMenuTabView.LayoutChangedListener, CALEditPhotoMenuView.EditPhotoListener, CALImageTouchView.ImageChangeListener {
    /** The page the edit page opens on, and whether it starts with its caption focused. */
    public static final class SavedPageState {
        public int pageIndex;
        public boolean hasCaption;
    }

    /**
     * Gap in pixels, converted from 15 dp when the class loads. It is added below the page when
     * placing the caption container, and again when sizing the caption menu in openTextEditor.
     */
    public static final int CAPTION_TOP_MARGIN = ViewUtils.dipToPixels(15);
    /**
     * Portrait-only factor. updateLayoutValues subtracts contentHeight times this ratio from each
     * side of the root width; with contentHeight 1800 px that is about 82 px per side. The field
     * is a mutable static, so a change reaches every instance.
     */
    public static float PAGE_MARGIN_RATIO = 0.0456621F;
    /**
     * Page view in the container tagged 1, which is the page being edited. Swipes, resets and
     * template changes set it to null before rebuilding, and many methods check it for null and
     * log instead of acting.
     */
    public CALPageView pageView;
    /**
     * Extra view created only for a ValreBex front cover. It sits in the spine container to the
     * left of the page, is linked to pageView with setSyncPageView, and is nulled together with
     * pageView.
     */
    public CALPageView spineView;
    /**
     * Deep copy of the page made by prepareOriginalDataForReset. resetPhotoEdit writes it back
     * into the book, and resetCoverColor and resetBackground only act when it is set.
     */
    public CALPage originalPage;
    /**
     * Background style captured when cover colour mode is entered; resetCoverColor and
     * resetBackground replay it through onBackgroundColorSelected.
     */
    public BackgroundStyle originalBackground;
    /**
     * Container that updateNavigationViews sizes around the page in landscape and hides in
     * portrait and in several modes.
     */
    public RelativeLayout arrowContainer;
    /**
     * Copy of the page made on entering delete mode, written back by resetDeletedPage.
     */
    public CALPage pageBeforeDelete;
    /**
     * leftArrow and rightArrow serve portrait; previousButton and nextButton serve landscape
     * (showSideArrows). All four call swipePage, previous with true and next with false.
     */
    public ImageView leftArrow;
    public ImageView rightArrow;
    public ImageView previousButton;
    public ImageView nextButton;
    /**
     * Direction text under the page in portrait; updateDirectionTextVisibility hides it in
     * landscape and in delete mode.
     */
    public LinearLayout directionTextLayout;
    /**
     * Delete bar under the page; enterDeleteMode sets its title and click action, and
     * updateLayoutValues sets its top margin.
     */
    public LinearLayout deleteLayout;
    /**
     * Created once per fragment instance in onCreateView and reused if the view is recreated;
     * release removes it from the delete bar's view tree observer.
     */
    public ViewTreeObserver.OnGlobalLayoutListener deleteLayoutListener;
    public GestureDetector gestureDetector;
    /**
     * Listener that feeds the content view's touches to gestureDetector. It is kept so that
     * exitEditModes and leaving cover colour mode can reinstall it after a temporary listener
     * replaced it.
     */
    public View.OnTouchListener rootTouchListener;
    /**
     * Background images and containers for the three carousel slots. Each bg container carries an
     * Integer tag 0, 1 or 2 that indexes positionOffsets; page and spine containers with the same
     * left, centre or right name are paired with it in updatePageViewDataAndListener.
     */
    public ImageView leftBackgroundView;
    public FrameLayout bgLeftContainer;
    public FrameLayout pageLeftContainer;
    public FrameLayout bgCenterContainer;
    public ImageView centerBackgroundView;
    public ImageView rightBackgroundView;
    public FrameLayout bgRightContainer;
    public FrameLayout pageRightContainer;
    public FrameLayout spineLeftContainer;
    public FrameLayout spineCenterContainer;
    public FrameLayout spineRightContainer;
    /**
     * Activity-scoped view model, set in onCreate only when the host is CALDesignIxriTraActivity.
     * It carries the edited page, the focused slot, the edit area height, and the caption, spine,
     * keyboard and scroll events observed in onCreate.
     */
    public CalendarViewModel viewModel;
    /**
     * Inline caption editor, added to container_edit_caption by openTextEditor and popped from the
     * child back stack when captionEditClosed fires; isCaptionEditing checks whether it is added.
     */
    public CALEditCaptionFragment captionFragment;
    /**
     * Shown while the inline caption editor is open. On keyboard changes its bottom margin follows
     * the caption fragment's extraOffset.
     */
    public FrameLayout editPageMenuContainer;
    /**
     * Sizes in pixels that updateLayoutValues recomputes from the root view. They stay at zero
     * until the root has been laid out with a non-zero size and a book is loaded.
     */
    public float rootWidth;
    public float rootHeight;
    public float pageWidth;
    public float pageHeight;
    /**
     * Top offset of the page inside its container: 0.057077624 of the available height in
     * landscape, and 0.054421768 of contentHeight in portrait.
     */
    public float marginTop;
    public PageHelper pageHelper;
    /**
     * Top margin of the cover background image: marginTop minus an offset scaled by the page
     * width. With the left container's height it also marks the bottom of the background when
     * placing the caption area.
     */
    public float bgTopMargin;
    public CALDeskRootView contentView;
    /**
     * Height of the page area. In landscape it is the root height minus the bottom menu and any
     * delete bar; in portrait it is the root height minus the menu.
     */
    public float contentHeight;
    public CALDeskRootView rootView;
    /**
     * Height reserved for the delete bar in the landscape calculation: 80 dp while the bar is
     * shown in delete mode, otherwise 0.
     */
    public float removePageHeight;
    public CALEditPageScrollView scrollView;
    /**
     * Measured height of the delete bar in portrait, stored by the delete bar's layout listener.
     * updateLayoutValues positions the bar only once this is above zero.
     */
    public float verticalRemovePageHeight;
    public FrameLayout captionContainer;
    public FrameLayout pageCenterContainer;
    /**
     * True in landscape. Navigation then uses the previous and next buttons beside the page
     * instead of the direction text below it; it is re-read on every root size change.
     */
    public boolean showSideArrows = false;
    /**
     * Read lazily once by updateLayoutValues; onFling adds it when finding the page bottom in
     * screen coordinates.
     */
    public int statusBarHeight = 0;
    /**
     * Centre background container as found in the inflated layout, used when bgCenterContainer has
     * not been set yet.
     */
    public FrameLayout defaultBgCenterContainer = null;
    /**
     * Set by enterDeleteMode. While true, the gesture detector refuses downs and flings, a single
     * tap leaves the mode, and updateMenu disables every edit menu entry.
     */
    public boolean deleteMode = false;
    /**
     * While true, updateNavigationViews hides the arrows and updatePageViewDataAndListener leaves
     * the page view flags as they are; exitEditModes clears it.
     */
    public boolean changeLayoutMode = false;
    /**
     * Set by enterCoverColorMode. exitEditModes leaves the mode when it is on, and
     * updateNavigationViews hides the side buttons while it is on.
     */
    public boolean coverColorMode = false;
    /**
     * Index the fragment opened on. commitPageEdit reports -1 to the activity when the edited page
     * is still this one.
     */
    public int initialPageIndex = -1;
    /**
     * Index of the page shown, or the swipe target while a swipe animates. It is -1 until onCreate
     * reads it from the arguments or the saved state.
     */
    public int currentPageIndex = -1;
    /**
     * When true, updateLayoutValues zooms the centre page container on its default caption through
     * PageZoomLayoutListener; otherwise it applies the identity zoom.
     */
    public boolean zoomOnCaption = false;
    /**
     * Current mode code: 0 idle, 2 delete, 5 cover colour on a cover, 6 background colour on a
     * content page. Values 1 and 4 choose the caption and crop titles in setTitleByActionType. Any
     * non-zero value shows the tick as home-as-up.
     */
    public int actionType = 0;
    /**
     * One-shot request to open the caption editor for autoShowSlotName after the page views are
     * built; updatePageViewDataAndListener clears it once used.
     */
    public boolean autoShowEditCaption = false;
    public String autoShowSlotName = null;
    /**
     * Set while the inline caption fragment is being committed, so isCaptionEditing already
     * reports true before the fragment is attached and a second tap is rejected.
     */
    public boolean openingCaptionEditor = false;
    /**
     * Maps a container's tag to its slot: tag 0 is one root width to the left (-1), tag 1 is on
     * screen (0) and tag 2 is one width to the right (+1). The same offset decides whether the
     * container shows the previous, current or next page.
     */
    public int[] positionOffsets = {-1, 0, 1};
    /**
     * Makes the first-page hint appear at most once per fragment instance.
     */
    public boolean firstPageHintShown = false;
    /**
     * Created with the fragment on the thread that builds it; release clears all its pending
     * callbacks.
     */
    public Handler handler = new Handler();
    /**
     * Zoom transform for the centre page container. updateLayoutValues resets it to pivot 0, scale
     * 1 and translation 0 on every call before any caption zoom is measured.
     */
    public float zoomPivotX = 0.0F;
    public float zoomPivotY = 0.0F;
    public float zoomScale = 1.0F;
    public float zoomTranslationY = 0.0F;
    /**
     * Makes updatePageView recreate the centre view instead of reusing its existing child.
     * updatePageViewDataAndListener clears it after all three containers have been rebuilt.
     */
    public boolean forceReload = false;
    /**
     * Page index that originalPage was copied from; a different bound index triggers a fresh
     * snapshot.
     */
    public int originalPageIndex = -1;
    /**
     * Click handler for the spine container. It opens the caption editor on slot spine_slot unless
     * a caption edit is already under way, so repeated taps do not stack editors.
     */
    public View.OnClickListener spineClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            Logger.d("CALEditPageFragment", "onSpineClicked!");
            if (!CALEditPageFragment.this.isCaptionEditing()) {
                CALEditPageFragment.this.openTextEditor("spine_slot");
            }
        }
    };

    /**
     * downEvent and upEvent are the fling's down and up events. A fling counts only if vertical travel
     * stays within 250 px, horizontal travel exceeds 120 px and horizontal speed exceeds 200 px/s.
     * A finger moving leftwards (down x minus up x > 120) goes to the next page; moving rightwards
     * goes to the previous page.
     */
    public static void handleFling(CALEditPageFragment fragment, MotionEvent downEvent, MotionEvent upEvent, float velocityX) {
        Logger.i("CALEditPageFragment", "onFling has been called!");
        try {
            if (!(Math.abs(downEvent.getY() - upEvent.getY()) > 250.0F)) {
                if (downEvent.getX() - upEvent.getX() > 120.0F && Math.abs(velocityX) > 200.0F) {
                    Logger.i("CALEditPageFragment", "Right to Left");
                    // Example: down at x 600, up at x 400 and velocity -900 give a difference of
                    // 200 > 120 and a speed of 900 > 200, so the next page is requested.
                    fragment.swipePage(false);
                } else if (upEvent.getX() - downEvent.getX() > 120.0F && Math.abs(velocityX) > 200.0F) {
                    Logger.i("CALEditPageFragment", "Left to Right");
                    fragment.swipePage(true);
                }
            }
        } catch (Exception e) {
            // Any exception is only printed, so a failed fling never reaches swipePage.
            e.printStackTrace();
        }
    }

    /**
     * Places a background container during a swipe: leftMargin is the slot offset from its tag
     * times rootWidth, plus the animated offset. Example with rootWidth 1080 halfway through a
     * forward swipe (offset -540): tag 1 gets -540 and tag 2 gets 540. Failures are printed and
     * reported through AppLog.sendExceptionToGA.
     */
    public static void updateBgContainerLocation(CALEditPageFragment fragment, FrameLayout layout, int offset) {
        try {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) layout.getLayoutParams();
            layoutParams.leftMargin = (int) (fragment.positionOffsets[(Integer) layout.getTag()] * fragment.rootWidth + offset);
            Logger.d("CALEditPageFragment",
                    "updateBgContainerLocation: bgContainer updated location " + layout.getTag() + "  == "
                    + layoutParams.leftMargin);
            layout.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.sendExceptionToGA(e);
        }
    }

    /**
     * Shows the first-page hint at most once: only for index 0, only after a successful load, and
     * 500 ms later on a new Handler. The flag is set right away, so loads that finish before the
     * delay ends do not post it again.
     */
    public static void onPageViewLoaded(CALEditPageFragment fragment, int index, boolean loaded, CALPageView view) {
        if (index == 0 && loaded && !fragment.firstPageHintShown) {
            new Handler().postDelayed(new FirstPageHintRunnable(view), 500L);
            fragment.firstPageHintShown = true;
        }
    }

    /**
     * True only for the front cover of a ValreBex book, and false for a null page. Such covers get
     * a spine container, a wider background image and a page shifted right inside the cover
     * spread.
     */
    public static boolean isValreBexFrontCover(CALPage page) {
        return page != null && page.bookType == IxriTra.IxriTraType.ValreBex
                && page.pageType == CALPage.PageType.CoverFront;
    }

    /**
     * Routes a tap that asks for a new layout. Content pages open CALChangeLayoutActivity with
     * request code 1003. Covers that are not placeholders and have no fixed background colour open
     * CALSelectCoverActivity with 1006. Remaining covers go to the activity's photo picker for the
     * tapped view. changeLayout goes out as the changlayout extra; navigation views are hidden
     * afterwards, and any exception is only printed.
     */
    public final void handleClickLayout(View view, boolean changeLayout) {
        CALPageView currentPageView = pageView;
        if (currentPageView == null) {
            Logger.e("CALEditPageFragment", "_onClickLayout: m_pageview == null");
            return;
        }
        try {
            if (currentPageView.getPageType() != CALPage.PageType.CoverFront && pageView.getPageType() != CALPage.PageType.CoverRear) {
                // Album and source are refreshed first so the layout screen opens on the latest
                // gallery album.
                updateLatestAlbum();
                // The current page and its index go to PageLayoutChanger before the new screen
                // starts, the same step onReplace takes.
                PageLayoutChanger.instance().applyLayout(pageView.getWDPage(), pageView.getPageIndex());
                Intent intent = new Intent(getActivity(), CALChangeLayoutActivity.class);
                intent.putExtra("halfscreenmode", true);
                intent.putExtra("singlemode", false);
                intent.putExtra("page_index", pageView.getPageIndex());
                intent.putExtra("latestAlbum", album);
                intent.putExtra("latestSource", source);
                intent.putExtra("changlayout", changeLayout);
                // Started through the host activity with request code 1003; onActivityResult
                // handles this code both on OK and on cancel.
                getActivity().startActivityForResult(intent, 1003);
                getActivity().overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
            } else if (!pageView.getWDPage().isPlaceholder() && !pageView.getWDPage().getTemplate().hasFixedBgColor()) {
                Intent intent = new Intent(getActivity(), CALSelectCoverActivity.class);
                intent.addCategory("android.intent.category.DEFAULT");
                intent.putExtra("page_index", pageView.getPageIndex());
                intent.putExtra("FROM_CHANGE_LAYOUT", true);
                getActivity().startActivityForResult(intent, 1006);
                getActivity().overridePendingTransition(R.anim.slide_in_down, R.anim.no_animation);
            } else {
                CALDesignIxriTraActivity designActivity = bookActivity;
                if (designActivity != null) {
                    designActivity.pickPhotoForSlot(view, pageView.getWDPage());
                }
            }
            hideNavigationViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final boolean commitPageEdit(boolean silent) {
        if (bookActivity != null && pageView != null) {
            if (!silent) {
                BookManager.getInstance().broadcastBookEdited();
            }
            // A fresh snapshot is taken so that a later reset returns to the state as committed,
            // not the state as first opened.
            prepareOriginalDataForReset();
            // -1 tells the activity the edit ended on the page it started from; otherwise the page
            // view's index is passed.
            if (pageView.getPageIndex() == initialPageIndex) {
                bookActivity.setEditingPageIndex(-1);
            } else {
                bookActivity.setEditingPageIndex(pageView.getPageIndex());
            }
            IxriTra book = BookManager.getInstance().currentBook;
            if (book != null) {
                CALDesignIxriTraActivity designActivity = bookActivity;
                // Runs for any committed page, not only the front cover: a front cover page view
                // is requested and handed to a CoverPageViewCallback for this book and activity.
                ViewUtils.getPageViewByWDPageForPCU(designActivity, book.getFrontCover(),
                        new CoverPageViewCallback(book, designActivity));
            }
            return true;
        }
        return false;
    }

    /**
     * Page index a container should show. The on-screen slot gets the current index; the side
     * slots get the previous or next index from getSwipeTargetIndex, which is -1 past either end.
     * Example: at index 0 the left slot gets -1, the centre 0 and the right 1.
     */
    public final int getIndexForContainer(int index, FrameLayout layout) {
        if (positionOffsets[(Integer) layout.getTag()] == 0) {
            return index;
        }
        return getSwipeTargetIndex(index, positionOffsets[(Integer) layout.getTag()] == -1);
    }

    /**
     * Applies a replace-photo result to the page the book holds at currentPageIndex. The slot_name
     * extra names the replaced slot; a null intent is ignored.
     */
    public final void handleReplacePhotoResult(Intent intent) {
        if (intent == null) {
            return;
        }
        String slotName = intent.getStringExtra("slot_name");
        updateLatestAlbum();
        if (pageView != null) {
            CALPage page = BookManager.getInstance().currentBook.getPageAt(currentPageIndex);
            CALPhoto photo = page.findPhotoBySlot(slotName);
            // The noCaption extra makes the page refresh its captions.
            if (intent.getBooleanExtra("noCaption", false)) {
                page.refreshCaptionsIfNeeded();
            }
            TemplateLayout template = page.getTemplate();
            // Front covers whose template overlaps, or whose slot is the cover photo slot, take
            // colours from the new image. The image is preloaded, and caption and raster colours
            // are recomputed and the page relaid out once loading completes.
            if (page.pageType == CALPage.PageType.CoverFront && template != null
                    && (template.isOverlap || page.isCoverPhotoSlot(slotName))) {
                boolean localPath = FileUtils2.isLocalPath(photo.findItem().uri);
                ImageLoader.getInstance().preloadImage(photo.findItem().uri, null,
                        BitmapUtils.getThumbnailDisplayOptions(localPath), new ImageLoadListener() {
                    @Override
                    public final void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        CALPageView.getProperCaptionColorForCover(CALEditPageFragment.this.pageView, page);
                        CALPageView.getProperRasterColorForCoverPage(CALEditPageFragment.this.pageView, page);
                        CALEditPageFragment.this.pageView.refreshLayout();
                    }

                    @Override
                    public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // A failed load leaves the cover colours as they were.
                        super.onLoadingFailed(imageUri, view, null);
                    }

                    @Override
                    public final void onLoadingStarted(String imageUri, View view) {}
                });
            } else if (intent.getBooleanExtra("has_changed_template", false)) {
                pageView = null;
                spineView = null;
                forceReload = true;
                updateLayoutValues();
                // This runs on the pageView that updateLayoutValues has just rebound.
                pageView.updatePageIndicator();
            }
        }
    }

    /**
     * Enters or leaves colour selection for the page background or cover. Entering snapshots a
     * multi-slot front cover, keeps the current background for a reset, sets action type 6 for a
     * content page or 5 otherwise, and opens the activity's colour menu. From then on, any
     * finger-down on the content view leaves the mode. Leaving restores the root touch listener,
     * the edit menu and the activity's editing flag. Without a page view the menu gets
     * originalPage, and without a book it gets RectangleCalendar.
     */
    @SuppressLint("ClickableViewAccessibility")
    public final void enterCoverColorMode(boolean enter) {
        IxriTra.IxriTraType defaultType = IxriTra.IxriTraType.RectangleCalendar;
        coverColorMode = enter;
        IxriTra book = BookManager.getInstance().currentBook;
        if (enter) {
            CALPageView view = pageView;
            if (view != null && view.getPageType() == CALPage.PageType.CoverFront && pageView.isMultiSlot()) {
                prepareOriginalDataForReset();
            }
            CALPageView currentPageView = pageView;
            if (currentPageView != null) {
                originalBackground = currentPageView.getWDPage().backgroundColorSetting;
            }
            if (originalBackground != null) {
                Logger.i("ThemePatternColor", "WDEditPageFragment enterCoverColorMode : " + originalBackground.getName());
            }
            CALPageView view2 = pageView;
            if (view2 != null && view2.getPageType() == CALPage.PageType.Page) {
                setActionType(6);
            } else {
                setActionType(5);
            }
            CALDesignIxriTraActivity designActivity = bookActivity;
            if (designActivity != null) {
                CALPageView view3 = pageView;
                designActivity.showCoverColorMenu(true, view3 == null ? originalPage : view3.getWDPage(),
                        book != null ? book.type : defaultType);
            }
            contentView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                @SuppressLint("ClickableViewAccessibility")
                public final boolean onTouch(View view, MotionEvent event) {
                    // Returns false so the touch is not consumed and the content view still
                    // handles it.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        CALEditPageFragment.this.enterCoverColorMode(false);
                    }
                    return false;
                }
            });
        } else {
            setActionType(0);
            CALDesignIxriTraActivity designActivity = bookActivity;
            if (designActivity != null) {
                CALPageView view = pageView;
                designActivity.showCoverColorMenu(false, view == null ? originalPage : view.getWDPage(),
                        book != null ? book.type : defaultType);
                CALPageView currentPageView = pageView;
                if (currentPageView != null) {
                    bookActivity.showEditMenu(currentPageView.getWDPage(), true);
                }
                bookActivity.setEditing(false);
            }
            View content = contentView;
            if (content != null) {
                content.setOnTouchListener(rootTouchListener);
            }
            View view = pageView;
            if (view != null) {
                view.invalidate();
            }
        }
        // Flags are set for editing when leaving and for viewing when entering. isLoaded is then
        // forced to match, overriding the true that updatePageViewFlags writes.
        boolean editable = !enter;
        updatePageViewFlags(editable);
        CALPageView view = pageView;
        if (view != null) {
            view.isLoaded = editable;
        }
    }

    /**
     * Shows or hides the delete bar and switches the page view in and out of delete mode; the
     * activity is told first, with the inverse flag. Entering copies the page for
     * resetDeletedPage, sets action type 2, turns off photo and caption editing and relays out.
     * Leaving clears the reserved height and restores editing, the direction text, the menu and
     * the action bar.
     */
    public final void enterDeleteMode(boolean enter) {
        CALPage.PageType frontType = CALPage.PageType.CoverFront;
        CALPage.PageType rearType = CALPage.PageType.CoverRear;
        CALPageView view = pageView;
        if (view == null) {
            Logger.e("CALEditPageFragment", "enterDeleteMode: m_pageview == null");
            return;
        }
        deleteMode = enter;
        CALDesignIxriTraActivity designActivity = bookActivity;
        if (designActivity != null) {
            designActivity.onDeleteModeChanged(view.getWDPage(), !enter);
        }
        if (enter) {
            CALPageView currentPageView = pageView;
            if (currentPageView == null) {
                Logger.e("CALEditPageFragment", "prepareOriginalDataForRestWhenDeleting: pageview == null");
            } else {
                pageBeforeDelete = currentPageView.getWDPage().copyPage();
            }
            setActionType(2);
            IxriTra book = BookManager.getInstance().currentBook;
            // The bar is set up only when the book has more content pages than
            // CalendarConfig.pageMinNum, or when the page is a cover.
            if (deleteLayout != null && (book.getContentPageCount() > CalendarConfig.pageMinNum()
                    || pageView.getPageType() == frontType || pageView.getPageType() == rearType)) {
                // 80 dp is reserved for the bar; the landscape branch of updateLayoutValues
                // subtracts it from the available height.
                removePageHeight = ScreenUtils.dipToPixels(AppState.getApplication(), 80.0F);
                deleteLayout.setVisibility(View.VISIBLE);
                CALPageView view2 = pageView;
                if (view2 != null && (view2.getPageType() == frontType || pageView.getPageType() == rearType)) {
                    TextView title = deleteLayout.findViewById(R.id.editpage_delete_title);
                    if (title != null) {
                        title.setText(R.string.cal_TXT_REMOVE_IMAGE);
                    }
                    // On covers the bar removes a photo, so it is hidden when the cover has
                    // several slots or its photo list is incomplete.
                    if (pageView.isMultiSlot() || !pageView.isPhotoListComplete()) {
                        removePageHeight = 0.0F;
                        deleteLayout.setVisibility(View.GONE);
                    }
                } else {
                    CALPageView view3 = pageView;
                    if (view3 != null && view3.getPageType() == CALPage.PageType.Page) {
                        TextView title = deleteLayout.findViewById(R.id.editpage_delete_title);
                        if (title != null) {
                            title.setText(R.string.cal_TXT_PAGE_REMOVE);
                        }
                        // When the minimum and maximum page counts are equal, the title and icon
                        // become invisible while the bar keeps its space and its click handler.
                        if (CalendarConfig.pageMinNum() == CalendarConfig.pageMaxNum(false)) {
                            if (title != null) {
                                title.setVisibility(View.INVISIBLE);
                            }
                            ImageView icon = deleteLayout.findViewById(R.id.editpage_delete_imageview);
                            if (icon != null) {
                                icon.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
                // One tap acts. A content page is removed from the book, the mode is left, pages
                // are refreshed, the book is saved to JSON and the activity finishes editing. On a
                // cover only the photo in the current slot is removed, and delete mode stays on.
                deleteLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        CALPageView currentPageView = CALEditPageFragment.this.pageView;
                        if (currentPageView != null && currentPageView.getPageType() == CALPage.PageType.Page) {
                            CALEditPageFragment fragment = CALEditPageFragment.this;
                            fragment.removePageHeight = 0.0F;
                            fragment.deleteLayout.setVisibility(View.GONE);
                            BookManager.getInstance().currentBook.removePage(CALEditPageFragment.this.pageView.getWDPage());
                            CALEditPageFragment fragment1 = CALEditPageFragment.this;
                            fragment1.deleteMode = false;
                            fragment1.enterDeleteMode(false);
                            // A failed page refresh is only printed and does not stop the save and
                            // finish steps that follow.
                            try {
                                CALEditPageFragment.this.bookActivity.refreshPages();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            BookManager.getInstance().currentBook.toJson();
                            BookManager.getInstance().broadcastBookEdited();
                            CALEditPageFragment.this.bookActivity.finishEditing();
                            CALEditPageFragment.this.bookActivity.refreshBookView(false);
                        } else {
                            CALPageView view2 = CALEditPageFragment.this.pageView;
                            if (view2 != null && (view2.getPageType() == CALPage.PageType.CoverFront
                                    || CALEditPageFragment.this.pageView.getPageType() == CALPage.PageType.CoverRear)) {
                                PhotoSlot currentPhotoSlot = CALEditPageFragment.this.pageView.getCurrentPhotoSlot();
                                CALEditPageFragment.this.pageView.removePhotoInSlot(currentPhotoSlot, null, true);
                                BookManager.getInstance().broadcastBookEdited();
                            }
                        }
                    }
                });
            }
            CALPageView view2 = pageView;
            if (view2 != null) {
                view2.setDeletePageMode(true);
                CALPageView view3 = pageView;
                view3.photoEditable = false;
                view3.setCaptionEditable(false);
            }
            // Relayout applies the reserved delete bar height to the page geometry.
            updateLayoutValues();
            CALPageView view3 = pageView;
            if (view3 != null) {
                // The rear cover of a social book keeps its edit menu; every other page passes
                // false for all seven flags.
                if (book.isSocial() && view3.getPageType() == rearType) {
                    bookActivity.updateEditMenu(pageView.getWDPage(), true, true);
                } else {
                    bookActivity.updateEditMenu(pageView.getWDPage(), false, false, false, false, false, false, false);
                }
            }
        } else {
            setActionType(0);
            removePageHeight = 0.0F;
            CALPageView currentPageView = pageView;
            if (currentPageView != null) {
                currentPageView.setDeletePageMode(false);
                CALPageView view2 = pageView;
                view2.photoEditable = true;
                view2.setCaptionEditable(true);
            }
            updateDirectionTextVisibility();
            deleteLayout.setVisibility(View.GONE);
            updateLayoutValues();
            updateMenu();
            bookActivity.setupActionBar();
        }
    }

    /**
     * Applies a colour or pattern to the current page or cover. On a content page a PatternColor
     * is not applied here but opens the activity's theme menu. Content pages store the style on
     * the page and mark it as set by hand. Covers store it on the book as the cover background,
     * which also recolours a spine view. Captions are then redrawn slot by slot and the page view
     * refreshed; nothing happens without an activity and a book.
     */
    @Override
    public final void onBackgroundColorSelected(BackgroundStyle backgroundStyle) {
        CALPage.PageType rearType = CALPage.PageType.CoverRear;
        CALPage.PageType pageType = CALPage.PageType.Page;
        if (bookActivity != null && BookManager.getInstance().currentBook != null) {
            Logger.i("ThemePatternColor", "WDEditPageFragment onBackgroundColorSelected : " + backgroundStyle.getName());
            CALPage page = null;
            CALPageView view = pageView;
            if (view != null) {
                page = view.getWDPage();
            }
            IxriTra book = BookManager.getInstance().currentBook;
            if (page != null && page.pageType == pageType && backgroundStyle instanceof PatternColor) {
                bookActivity.showPageThemeMenu(page, book != null ? book.type : IxriTra.IxriTraType.RectangleCalendar,
                        (PatternColor) backgroundStyle);
                return;
            }
            bookActivity.setEditing(true);
            BookManager.getInstance().broadcastBookEdited();
            // The chosen style is also kept in the base fragment's menuHolder.
            menuHolder = backgroundStyle;
            if (book != null) {
                CALPageView currentPageView = pageView;
                if (currentPageView != null && currentPageView.getWDPage() != null) {
                    CALPage.PageType type = page.pageType;
                    if (type != CALPage.PageType.CoverFront && type != rearType) {
                        if (type == pageType) {
                            page.setBackgroundColor(backgroundStyle);
                            page.bgManuallySet = true;
                            page.refreshCaptionColors();
                        }
                    } else {
                        // Covers share one background on the book, so the manual flag and the
                        // style go to the book rather than the page.
                        BookManager.getInstance().currentBook.coverColorManual = true;
                        BookManager.getInstance().currentBook.setCoverBackground(backgroundStyle);
                    }
                    for (CALCaption caption : page.getSortedCaptions()) {
                        pageView.refreshSlotPartially(caption.getSlot());
                    }
                    if (page.pageType == rearType && page.getPhotoSlots() != null && !page.getPhotoSlots().isEmpty()) {
                        for (PhotoSlot slot : page.getPhotoSlots()) {
                            // Here each photo slot's caption field serves as the slot name for the
                            // partial refresh.
                            pageView.refreshSlotPartially(slot.caption);
                        }
                    }
                    CALPageView view2 = pageView;
                    view2.refreshPage(view2.page, false);
                }
                // Only cover pages recolour the spine; a spine whose page is null is still relaid
                // out.
                if (page != null && page.isCoverPage()) {
                    CALPageView currentSpineView = spineView;
                    if (currentSpineView != null) {
                        if (currentSpineView.getWDPage() != null) {
                            spineView.getWDPage().setBackgroundColor(backgroundStyle);
                        }
                        spineView.refreshLayout();
                    }
                }
            }
        }
    }

    /**
     * Returns the screen to plain editing. It first leaves cover colour mode if that is on; then,
     * unless delete mode is on, it clears change-layout mode, resets the action type and menus,
     * reinstalls the root touch listener, restores the page view's flags with zoom off,
     * re-registers this fragment as image change listener and lays out the navigation views.
     * Delete mode has to be left separately with enterDeleteMode(false).
     */
    @SuppressLint("ClickableViewAccessibility")
    public final void exitEditModes() {
        if (coverColorMode) {
            enterCoverColorMode(false);
        }
        if (deleteMode) {
            return;
        }
        changeLayoutMode = false;
        setActionType(0);
        CALDesignIxriTraActivity designActivity = bookActivity;
        if (designActivity != null) {
            designActivity.showChangeLayoutMode(false);
            CALPageView view = pageView;
            if (view != null) {
                bookActivity.showEditMenu(view.getWDPage(), true);
            }
        }
        contentView.setOnTouchListener(rootTouchListener);
        CALPageView view = pageView;
        if (view != null) {
            view.setIsChangeLayoutEditMode(false);
            view.setIsDrawFocusBorder(false);
            view.invalidate();
            CALPageView currentPageView = pageView;
            currentPageView.isLoaded = true;
            currentPageView.allowRotate = true;
            currentPageView.allowDrag = true;
            currentPageView.allowZoom = false;
            currentPageView.changed = false;
            currentPageView.invalidate();
        }
        if (getCurrentEditImageView() != null) {
            getCurrentEditImageView().setImageChangeListener(this);
        }
        updateNavigationViews();
    }

    /**
     * Clears the caption focus border when it no longer applies: on a front cover only when
     * leaving, on a dedication page in both directions. Other pages are left alone. Entering on a
     * front cover sets no focus here; setSpineAndTextFocusBorder does that.
     */
    public final void enterSpineAndTextEditMode(boolean entering) {
        CALPageView view = pageView;
        if (view == null) {
            Logger.e("CALEditPageFragment", "enterSpineAndTextEditMode---> m_pageview == null!");
            return;
        }
        if (view.getWDPage().isFrontCover()) {
            if (!entering) {
                pageView.setFocusSlot(null);
            }
        } else if (pageView.getWDPage().isDedicationPage()) {
            pageView.setFocusSlot(null);
        }
    }

    /**
     * Neighbour index for a swipe, or -1 at either end. Previous needs an index above 0; next
     * needs an index below PageHelper.getPageCount() - 2. Example with a count of 14: index 11
     * gives 12, index 12 gives -1 for next, and index 0 gives -1 for previous.
     */
    public final int getSwipeTargetIndex(int index, boolean previous) {
        int target;
        if (previous) {
            if (index <= 0) {
                Logger.e("CALEditPageFragment", "swipePreviousPage--->index<=0");
                return -1;
            }
            target = index - 1;
        } else {
            if (index >= PageHelper.getPageCount() - 2) {
                Logger.e("CALEditPageFragment", "swipeNextPage--->index>maxcount");
                return -1;
            }
            target = index + 1;
        }
        return target;
    }

    /**
     * Uses the live page view's index when there is one, and falls back to currentPageIndex while
     * pageView is null, as during a swipe.
     */
    public final int getCurrentPageIndex() {
        CALPageView view = pageView;
        if (view != null) {
            return view.getPageIndex();
        }
        return currentPageIndex;
    }

    /**
     * Image view the page view tracks for gesture editing; null when no page view is bound.
     */
    public final CALImageTouchView getCurrentEditImageView() {
        CALPageView view = pageView;
        if (view != null) {
            return view.getM_gesture_imageView();
        }
        return null;
    }

    /**
     * Size of the edited page view, or the book's cover size when there is no page view, or null
     * when there is neither.
     */
    public final SizeF getPageSize(IxriTra book) {
        CALPageView view = pageView;
        if (view != null) {
            return new SizeF(view.getPageWidth(), pageView.getPageHeight());
        }
        if (book != null) {
            return book.getCoverSize();
        }
        return null;
    }

    /**
     * Applies a template chosen in the layout menu to the live page view, marks the book edited
     * and notifies the page's listeners. Without a page view nothing happens.
     */
    @Override
    public final void onLayoutChanged(TemplateLayout template) {
        if (pageView != null) {
            BookManager.getInstance().broadcastBookEdited();
            pageView.applyTemplate(template);
            if (pageView.getWDPage() != null) {
                pageView.getWDPage().notifyIxriTraChanged();
            }
        }
    }

    /**
     * Puts a background container back at its rest position: tag 0 at -rootWidth, 1 at 0 and 2 at
     * +rootWidth. An existing Integer tag wins over index, so containers keep the roles swipes
     * gave them; an untagged container takes index as its tag. Example with rootWidth 1080: a
     * container tagged 2 goes to leftMargin 1080 even when called with index 0.
     */
    public final void initBgContainerParam(int index, FrameLayout layout) {
        int[] is = new int[3];
        float rootWidth = this.rootWidth;
        is[0] = -(int) rootWidth;
        is[1] = 0;
        is[2] = (int) rootWidth;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) layout.getLayoutParams();
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.leftMargin = is[layout.getTag() != null && layout.getTag() instanceof Integer
                ? (Integer) layout.getTag() : index];
        layout.setLayoutParams(layoutParams);
        if (layout.getTag() == null || !(layout.getTag() instanceof Integer)) {
            layout.setTag(Integer.valueOf(index));
        }
    }

    /**
     * True while the caption fragment is added, or while it is being opened, which covers the gap
     * before the transaction attaches it.
     */
    public final boolean isCaptionEditing() {
        Fragment fragment = this.captionFragment;
        return fragment != null && fragment.isAdded() || openingCaptionEditor;
    }

    /**
     * Opens caption editing for slotName. Pages with no captions and at most one sentiment variant
     * are skipped. Front covers, and the dedication slot of a dedication page, edit inline in
     * CALEditCaptionFragment unless an edit is already under way. Every other case starts
     * CALEditTextActivity with request code 1007 from a posted runnable.
     */
    public final void openTextEditor(String slotName) {
        if (BookManager.getInstance().currentBook != null) {
            CALPageView view = pageView;
            if (view != null && view.getWDPage() != null) {
                CALPage wdPage = pageView.getWDPage();
                ArrayList<LayoutTemplateManager.Sentiment> list;
                // Sentiment variants of the template count as editable text even when the page has
                // no captions.
                boolean hasVariants = wdPage != null
                        && (list = LayoutTemplateManager.getInstance().getSentiments(wdPage.templateName)) != null
                        && list.size() > 1;
                if (!hasVariants) {
                    ArrayList<CALCaption> captions = wdPage.getSortedCaptions();
                    if (!(captions != null && captions.size() > 0)) {
                        return;
                    }
                }
                if (!wdPage.isFrontCover() && (!wdPage.isDedicationPage() || !TextUtils.equals(slotName, "dedication"))) {
                    // Posted so the activity starts after the current event. The runnable checks
                    // the activity and the page again, because either may be gone by then.
                    new Handler().post(new Runnable() {
                        @Override
                        public final void run() {
                            if (CALEditPageFragment.this.getActivity() == null) {
                                Logger.e("CALEditPageFragment", "run: getActivity() == null");
                                return;
                            }
                            CALPageView view = CALEditPageFragment.this.pageView;
                            if (view != null && view.getWDPage() != null) {
                                // A dedication page without captions has nothing to edit in the
                                // text screen.
                                if (CALEditPageFragment.this.pageView.getWDPage().isDedicationPage()
                                        && (CALEditPageFragment.this.pageView.getWDPage().getSortedCaptions() == null
                                        || CALEditPageFragment.this.pageView.getWDPage().getSortedCaptions().isEmpty())) {
                                    Logger.e("CALEditPageFragment", "no caption");
                                    return;
                                }
                                Intent intent = new Intent(CALEditPageFragment.this.getActivity(),
                                        CALEditTextActivity.class);
                                if (CALEditPageFragment.this.pageView.getWDPage().pageType == CALPage.PageType.Page) {
                                    CALPage wdPage = CALEditPageFragment.this.pageView.getWDPage();
                                    CALPage.PageLayoutMode mode = wdPage.layoutMode;
                                    // Content pages that are not already in a caption layout mode
                                    // are switched to one before editing.
                                    if (mode != CALPage.PageLayoutMode.ModeDefaultCP && mode != CALPage.PageLayoutMode.ModeEnlargeCP) {
                                        wdPage.switchToCaptionMode();
                                    }
                                }
                                intent.putExtra("page_index", CALEditPageFragment.this.pageView.getPageIndex());
                                intent.putExtra("page_width", CALEditPageFragment.this.pageView.getPageWidth());
                                intent.putExtra("page_Height", CALEditPageFragment.this.pageView.getPageHeight());
                                intent.putExtra("socialcaption_comments_maxline",
                                        CALEditPageFragment.this.pageView.getSocialCaptionCommentsMaxLineCount());
                                intent.putExtra("socialcaption_comments_fontsize",
                                        CALEditPageFragment.this.pageView.getSocialCaptionCommentsFontSize());
                                CALEditPageFragment fragment = CALEditPageFragment.this;
                                // The first measured page view width is cached in preferences and
                                // reused on every later launch. The cached value is put last under
                                // page_width, replacing the page width put above; the height goes
                                // to page_height the same way.
                                if (PreferencesManager.instance().getInt("pageview_width_for_texteditor", 0) <= 0) {
                                    intent.putExtra("page_width", fragment.pageView.getWidth());
                                    PreferencesManager.instance().putInt(fragment.pageView.getWidth(), "pageview_width_for_texteditor");
                                } else {
                                    intent.putExtra("page_width",
                                            PreferencesManager.instance().getInt("pageview_width_for_texteditor", 0));
                                }
                                if (PreferencesManager.instance().getInt("pageview_height_for_texteditor", 0) <= 0) {
                                    intent.putExtra("page_height", fragment.pageView.getHeight());
                                    PreferencesManager.instance().putInt(fragment.pageView.getHeight(), "pageview_height_for_texteditor");
                                } else {
                                    intent.putExtra("page_height",
                                            PreferencesManager.instance().getInt("pageview_height_for_texteditor", 0));
                                }
                                CALEditPageFragment.this.getActivity().startActivityForResult(intent, 1007);
                                CALEditPageFragment.this.getActivity()
                                        .overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
                                CALEditPageFragment.this.hideNavigationViews();
                                return;
                            }
                            Logger.e("CALEditPageFragment", "page is null");
                        }
                    });
                } else if (!isCaptionEditing()) {
                    // Set before the fragment transaction, so a second tap in the meantime is
                    // rejected by isCaptionEditing.
                    openingCaptionEditor = true;
                    enterSpineAndTextEditMode(true);
                    pageView.setIsEditingCaption(true);
                    setSpineAndTextFocusBorder(slotName);
                    if (getActivity() != null && viewModel != null) {
                        int bgBottom = (int) (bgTopMargin + bgLeftContainer.getLayoutParams().height);
                        float contentHeight = this.contentHeight;
                        BaseApplication application = AppState.getApplication();
                        // Space for the caption menu: contentHeight plus 120 dp minus the caption
                        // area's top, which is the same sum updateCaptionContainerMargin uses.
                        // Example: content 1800, 120 dp = 360, page 1200 (×1.0425 = 1251),
                        // bgBottom 100, margin 45 gives 1800 + 360 - 1396 = 764 px.
                        int menuHeight = (int) (contentHeight + ScreenUtils.dipToPixels(application, 120)
                                - (pageHeight * 1.0425F + bgBottom + CAPTION_TOP_MARGIN));
                        CALPageView currentPageView = pageView;
                        if (currentPageView != null && currentPageView.getWDPage() != null) {
                            // The page goes into the shared view model before the fragment is
                            // created; the captionEditClosed observer later reads it back.
                            viewModel.page.setValue(pageView.getWDPage());
                        }
                        captionFragment = CALEditCaptionFragment.newInstance(menuHeight, slotName,
                                new Size(pageView.getPageWidth(), pageView.getPageHeight()));
                        try {
                            FragmentManager childFragmentManager = getChildFragmentManager();
                            // Added to the child back stack, so popBackStack in the
                            // captionEditClosed observer removes it.
                            childFragmentManager.beginTransaction()
                                    .replace(R.id.container_edit_caption, captionFragment, null)
                                    .addToBackStack(null)
                                    .commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // While editing inline, the activity's edit menu is hidden and this
                        // fragment's menu container is shown.
                        bookActivity.showEditMenu(null, false);
                        View menuContainer = this.editPageMenuContainer;
                        if (menuContainer != null) {
                            menuContainer.setVisibility(View.VISIBLE);
                        }
                        // runOnUiThread runs the block at once when called on the main thread and
                        // posts it otherwise. It hides navigation, relays out the root, enables
                        // scrolling and clears openingCaptionEditor.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                CALEditPageFragment fragment = CALEditPageFragment.this;
                                fragment.hideNavigationViews();
                                CALEditPageFragment.this.rootView.requestLayout();
                                CALEditPageFragment.this.rootView.invalidate();
                                CALEditPageScrollView scroll = CALEditPageFragment.this.scrollView;
                                if (scroll != null) {
                                    scroll.setShouldScroll(true);
                                }
                                CALEditPageFragment fragment1 = CALEditPageFragment.this;
                                if (fragment1.handler != null) {
                                    fragment1.openingCaptionEditor = false;
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Snapshots the current page as a copy together with its index. updatePageViewDataAndListener
     * takes the snapshot again whenever the bound index differs from the saved one.
     */
    public final void prepareOriginalDataForReset() {
        CALPageView view = pageView;
        if (view == null) {
            Logger.e("CALEditPageFragment", "prepareOriginalDataForReset: m_pageview == null");
            return;
        }
        originalPage = view.getWDPage().copyPage();
        originalPageIndex = pageView.getPageIndex();
    }

    /**
     * Undo for cover colour mode. It replays the saved background when a snapshot exists, restores
     * the page snapshot, then tells the activity editing is over.
     */
    public final void resetCoverColor() {
        if (originalPage != null) {
            Logger.i("ThemePatternColor", "resetCoverColor enterCoverColorMode : " + originalBackground.getName());
            onBackgroundColorSelected(originalBackground);
        }
        resetPhotoEdit();
        notifyActivityEditing(false);
    }

    /**
     * Undo for delete mode. It writes the copy made on entry back at the current index, makes it
     * the active page, saves the book and rebuilds the views. The activity's deleted-photo flag is
     * cleared even without a page view.
     */
    public final void resetDeletedPage() {
        if (pageView != null) {
            BookManager.getInstance().currentBook.replacePage(pageBeforeDelete, pageView.getPageIndex());
            BookManager.getInstance().currentBook.activePage = pageBeforeDelete;
            BookManager.getInstance().currentBook.toJson();
            // forceReload stays off here, so the reused centre view keeps this restored page
            // assignment.
            pageView.page = pageBeforeDelete;
            pageView = null;
            spineView = null;
            updateLayoutValues();
        }
        CALDesignIxriTraActivity designActivity = bookActivity;
        if (designActivity != null) {
            designActivity.setHasDeletedPhoto(false);
        }
    }

    /**
     * Replays the background saved on entering cover colour mode when a snapshot exists, then
     * clears the activity's editing flag; photos are left as they are.
     */
    public final void resetBackground() {
        if (originalPage != null) {
            onBackgroundColorSelected(originalBackground);
        }
        notifyActivityEditing(false);
    }

    /**
     * Puts the snapshot page back into the book at the current index, makes it active, saves to
     * JSON and recreates all three views through forceReload. Without a snapshot it only logs.
     */
    public final void resetPhotoEdit() {
        if (originalPage == null) {
            Logger.e("CALEditPageFragment", "resetPhotoEdit--->m_page_original==null!");
            return;
        }
        Logger.d("CALEditPageFragment", "resetPhotoEdit--->save!");
        if (pageView != null) {
            BookManager.getInstance().currentBook.replacePage(originalPage, pageView.getPageIndex());
            BookManager.getInstance().currentBook.activePage = originalPage;
            BookManager.getInstance().currentBook.toJson();
            pageView.page = originalPage;
            forceReload = true;
            pageView = null;
            spineView = null;
            updateLayoutValues();
            Logger.d("CALEditPageFragment", "resetPhotoEdit--->save!");
        }
    }

    /**
     * Clears the page view's edit flags and touch listeners, relays it out and takes a new
     * snapshot, so later resets return to this state.
     */
    public final void indexPageCheck() {
        CALPageView view = pageView;
        if (view != null) {
            view.clearEditFlagsOrLayout();
            pageView.clearTouchListeners();
            pageView.refreshLayout();
            prepareOriginalDataForReset();
        }
    }

    /**
     * Opens CALReplacePhotoActivity with request code 1005 for the selected photo, named by the
     * current image view's tag. The page index, layout mode key and latest album go along, and
     * handleReplacePhotoResult applies the result.
     */
    @Override
    public final void onReplace() {
        if (pageView == null) {
            Logger.e("CALEditPageFragment", "onReplacePhoto: m_pageview == null");
            return;
        }
        updateLatestAlbum();
        PageLayoutChanger.instance().applyLayout(pageView.getWDPage(), pageView.getPageIndex());
        Intent intent = new Intent(getActivity(), CALReplacePhotoActivity.class);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("singlemode", true);
        intent.putExtra("halfscreenmode", true);
        View view = getCurrentEditImageView();
        intent.putExtra("selectedphotoname", view != null ? (String) view.getTag() : null);
        intent.putExtra("page_index", pageView.getPageIndex());
        intent.putExtra("layoutmode", pageView.getWDPage().layoutMode.layoutKey);
        intent.putExtra("latestAlbum", album);
        intent.putExtra("latestSource", source);
        getActivity().startActivityForResult(intent, 1005);
        getActivity().overridePendingTransition(R.anim.slide_in_down, R.anim.no_animation);
    }

    /**
     * Stores the mode and updates the action bar and options menu: the tick as home-as-up shows
     * for any non-zero type and hides for 0, then the options menu is rebuilt and the title set.
     * The icon step needs actionBar and a host activity that is a BaseActivity.
     */
    @SuppressLint("NewApi")
    public final void setActionType(int type) {
        actionType = type;
        if (actionBar != null) {
            if (type != 0) {
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).setHomeAsUp(R.drawable.cal_ic_action_tick, true);
                }
            } else if (getActivity() != null) {
                ((BaseActivity) getActivity()).setHomeAsUp(R.drawable.cal_ic_action_tick, false);
            }
        }
        invalidateOptionsMenu();
        setTitleByActionType(type);
    }

    /**
     * Rotates a container's tag after a swipe and moves it to the rest position for the new tag.
     * Moving to the previous page adds one (2 wraps to 0); moving to the next subtracts one (0
     * wraps to 2). Example, next page with rootWidth 1080: tags 0, 1, 2 become 2, 0, 1, so the old
     * right container is on screen at 0 and the old left one jumps to 1080.
     */
    public final void setBgContainerParam(FrameLayout layout, boolean previous) {
        int[] is = new int[3];
        float rootWidth = this.rootWidth;
        is[0] = -(int) rootWidth;
        is[1] = 0;
        is[2] = (int) rootWidth;
        int intValue = (Integer) layout.getTag();
        int index;
        if (previous) {
            int next;
            // tag + 1 is never negative here, so this loop never runs and only the modulo wraps.
            for (next = intValue + 1; next < 0; next += 3) {}
            index = next % 3;
        } else {
            intValue--;
            // 3 is added until the value is non-negative, so -1 becomes 2 before the modulo.
            for (; intValue < 0; intValue += 3) {}
            index = intValue % 3;
        }
        Logger.d("CALEditPageFragment",
                "setBgContainerParam: bgContainer.getTag() == " + layout.getTag() + " updated Index == " + index);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) layout.getLayoutParams();
        layoutParams.leftMargin = is[index];
        layout.setLayoutParams(layoutParams);
        layout.setTag(Integer.valueOf(index));
    }

    /**
     * Passes the editing state to the activity when one is attached.
     */
    public final void notifyActivityEditing(boolean editing) {
        CALDesignIxriTraActivity designActivity = bookActivity;
        if (designActivity != null) {
            designActivity.setEditing(editing);
        }
    }

    /**
     * Photo-menu image edits act on the current image view, clear the page view's edit flags and
     * mark the activity as editing. Without an image view they do nothing.
     */
    @Override
    public final void onFlipHorizontal() {
        if (getCurrentEditImageView() != null) {
            getCurrentEditImageView().flipBitmapH();
            pageView.clearEditFlagsOrLayout();
            notifyActivityEditing(true);
        }
    }

    /**
     * Hides the direction text and arrow container; updateNavigationViews shows them again.
     */
    public final void hideNavigationViews() {
        View view = directionTextLayout;
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        View arrows = arrowContainer;
        if (arrows != null) {
            arrows.setVisibility(View.GONE);
        }
    }

    /**
     * Rotates the current image through rotateRCCW90, then clears edit flags and marks editing, as
     * onFlipHorizontal does.
     */
    @Override
    public final void onRotate() {
        if (getCurrentEditImageView() != null) {
            getCurrentEditImageView().rotateRCCW90();
            pageView.clearEditFlagsOrLayout();
            notifyActivityEditing(true);
        }
    }

    /**
     * The side-arrow container is visible only in landscape, and only while no caption is being
     * edited.
     */
    public final void updateArrowContainerVisibility() {
        View view = arrowContainer;
        if (view != null) {
            if (showSideArrows) {
                view.setVisibility(!isCaptionEditing() ? View.VISIBLE : View.GONE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Places the three anchors that onClickLogo and onClickProfile use for popups. The logo anchor
     * centres a 196 dp span in the second quarter of the width, the profile anchor in the third
     * quarter and the centre anchor in the full width. Each is moved 10 dp left and raised 60 + 48
     * + 4 dp. Example at 3× density and width 1080: the logo left is (270 − 588)/2 + 270 − 30 =
     * 81. A null view is ignored.
     */
    public final void layoutMenuAnchors(View view) {
        if (view == null) {
            return;
        }
        View logoAnchor = view.findViewById(R.id.logo_anchor_view);
        View profileAnchor = view.findViewById(R.id.profile_anchor_view);
        View logoCenterAnchor = view.findViewById(R.id.logo_anchor_center_view);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) logoAnchor.getLayoutParams();
        float width = view.getWidth();
        double widthD = width;
        double quarter = 0.25 * widthD;
        int left = (int) ((quarter - ScreenUtils.dipToPixels(getActivity(), 196.0F)) * 0.5 + quarter);
        int dip4 = ScreenUtils.dipToPixels(getActivity(), 4.0F);
        int dip10 = ScreenUtils.dipToPixels(getActivity(), 10.0F);
        layoutParams.leftMargin = left - dip10;
        int dip48 = ScreenUtils.dipToPixels(getActivity(), 48.0F);
        BaseApplication application = AppState.getApplication();
        layoutParams.bottomMargin = ScreenUtils.dipToPixels(application, 60) + dip48 + dip4;
        logoAnchor.setLayoutParams(layoutParams);
        FrameLayout.LayoutParams profileParams = (FrameLayout.LayoutParams) profileAnchor.getLayoutParams();
        profileParams.leftMargin = (int) ((quarter - ScreenUtils.dipToPixels(getActivity(), 196.0F)) * 0.5 + widthD * 0.5)
                - dip10;
        profileParams.bottomMargin = layoutParams.bottomMargin;
        profileAnchor.setLayoutParams(profileParams);
        FrameLayout.LayoutParams logoCenterParams = (FrameLayout.LayoutParams) logoCenterAnchor.getLayoutParams();
        logoCenterParams.leftMargin = (int) ((width - ScreenUtils.dipToPixels(getActivity(), 196.0F)) * 0.5) - dip10;
        logoCenterParams.bottomMargin = layoutParams.bottomMargin;
        logoCenterAnchor.setLayoutParams(logoCenterParams);
    }

    /**
     * Applies the filter effect to the current image, then clears edit flags and marks editing, as
     * the other image edits do.
     */
    @Override
    public final void onFilter() {
        if (getCurrentEditImageView() != null) {
            getCurrentEditImageView().filterEffectBitmap();
            pageView.clearEditFlagsOrLayout();
            notifyActivityEditing(true);
        }
    }

    /**
     * Positions a page container at the rounded marginTop. Ordinary pages are centred
     * horizontally. A ValreBex front cover sits at L + photoWidth·unit + photoHeight·unit, where L
     * = (rootWidth − (photoHeight·unit + photoWidth·unit + pageWidth))/2, so the page ends at the
     * right edge of the whole cover spread. Nothing is applied when no book is loaded.
     */
    public final void updatePageContainerParam(int index, FrameLayout layout) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        IxriTra book = BookManager.getInstance().currentBook;
        if (book == null) {
            return;
        }
        if (isValreBexFrontCover(book.getPageAt(index))) {
            if (book.isSquareCalendar()) {
                float pageWidth = this.pageWidth;
                float unit = pageWidth / (float) ArrangePageAdapter.frontHeightA;
                float rootWidth = this.rootWidth;
                float spreadWidth = (float) ArrangePageAdapter.photoWidthA * unit + pageWidth;
                float left = (rootWidth - ((float) ArrangePageAdapter.photoHeightA * unit + spreadWidth)) / 2.0F;
                float spineLeft = (float) ArrangePageAdapter.photoWidthA * unit + left;
                params.leftMargin = (int) ((float) ArrangePageAdapter.photoHeightA * unit + spineLeft);
            } else {
                float pageWidth = this.pageWidth;
                float unit = pageWidth / (float) ArrangePageAdapter.frontWidthC;
                float rootWidth = this.rootWidth;
                float spreadWidth = (float) ArrangePageAdapter.photoWidthB * unit + pageWidth;
                float left = (rootWidth - ((float) ArrangePageAdapter.photoHeightB * unit + spreadWidth)) / 2.0F;
                float spineLeft = (float) ArrangePageAdapter.photoWidthB * unit + left;
                params.leftMargin = (int) ((float) ArrangePageAdapter.photoHeightB * unit + spineLeft);
            }
        } else {
            params.leftMargin = (int) ((this.rootWidth - this.pageWidth) / 2.0F);
        }
        params.topMargin = DecimalUtils.mathRound2Int(marginTop);
        layout.setLayoutParams(params);
    }

    /**
     * Draws the focus border on the slot being edited. On a front cover the slot must be a caption
     * slot or a raster layer of that name; on a dedication page only the dedication slot counts;
     * other pages are skipped. Empty names and a missing page view are logged and ignored.
     */
    public final void setSpineAndTextFocusBorder(String slotName) {
        if (TextUtils.isEmpty(slotName)) {
            Logger.e("CALEditPageFragment", "setSpineAndTextFocusBorder--->slotName is Empty");
            return;
        }
        CALPageView view = pageView;
        if (view == null) {
            Logger.e("CALEditPageFragment", "setSpineAndTextFocusBorder---> m_pageview == null!");
            return;
        }
        if (view.getWDPage().isFrontCover()) {
            if (pageView.findCaptionSlot(slotName) == null) {
                Logger.e("CALEditPageFragment", "setSpineAndTextFocusBorder--->captionSlot == null!");
                CALBookCoverLayers sentimentSlot = pageView.getWDPage().findRasterBySlot(slotName);
                Logger.e("CALEditPageFragment", "setSpineAndTextFocusBorder--->sentimentSlot == null!");
                if (sentimentSlot == null) {
                    return;
                }
            }
            pageView.setFocusSlot(slotName);
        } else if (pageView.getWDPage().isDedicationPage() && TextUtils.equals("dedication", slotName)) {
            pageView.setFocusSlot(slotName);
        }
    }

    /**
     * Flips the current image vertically, then clears edit flags and marks editing, as
     * onFlipHorizontal does.
     */
    @Override
    public final void onFlipVertical() {
        if (getCurrentEditImageView() != null) {
            getCurrentEditImageView().flipBitmapV();
            pageView.clearEditFlagsOrLayout();
            notifyActivityEditing(true);
        }
    }

    /**
     * Shows the spine container only when the page for this container is a ValreBex front cover.
     * It is placed at the left edge L of the cover spread, the same L that
     * updatePageContainerParam computes, and its taps go to spineClickListener; otherwise the
     * container is hidden.
     */
    public final void updateSpineContainer(int index, FrameLayout layout) {
        IxriTra book = BookManager.getInstance().currentBook;
        if (isValreBexFrontCover(book != null ? book.getPageAt(index) : null)) {
            layout.setVisibility(View.VISIBLE);
            layout.setOnClickListener(spineClickListener);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.TOP | Gravity.LEFT;
            if (book.isSquareCalendar()) {
                float pageWidth = this.pageWidth;
                float unit = pageWidth / (float) ArrangePageAdapter.frontHeightA;
                float rootWidth = this.rootWidth;
                float spreadWidth = (float) ArrangePageAdapter.photoWidthA * unit + pageWidth;
                params.leftMargin = (int) ((rootWidth
                        - ((float) ArrangePageAdapter.photoHeightA * unit + spreadWidth)) / 2.0F);
                params.topMargin = DecimalUtils.mathRound2Int(marginTop);
            } else {
                float pageWidth = this.pageWidth;
                float unit = pageWidth / (float) ArrangePageAdapter.frontWidthC;
                float rootWidth = this.rootWidth;
                float spreadWidth = (float) ArrangePageAdapter.photoWidthB * unit + pageWidth;
                params.leftMargin = (int) ((rootWidth
                        - ((float) ArrangePageAdapter.photoHeightB * unit + spreadWidth)) / 2.0F);
                params.topMargin = DecimalUtils.mathRound2Int(marginTop);
            }
            layout.setLayoutParams(params);
            return;
        }
        layout.setVisibility(View.GONE);
    }

    /**
     * The direction text shows only in portrait and outside delete mode.
     */
    public final void updateDirectionTextVisibility() {
        View view = directionTextLayout;
        if (view != null) {
            if (showSideArrows) {
                view.setVisibility(View.GONE);
            } else if (deleteMode) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sets the title for the mode: 1 is caption add on a front cover or caption edit elsewhere, 4
     * crop orientation, 5 cover colour, 6 background colour, and anything else the page title for
     * currentPageIndex. Type 1 reads pageView's type, so it needs a page view.
     */
    public final void setTitleByActionType(int type) {
        Activity host = activity;
        if (host == null) {
            Logger.e("CALEditPageFragment", "setTitleByActionType--->m_context==null!");
            return;
        }
        if (type == 1) {
            host.setTitle(CurrencyFormatter.getString(pageView.getPageType() == CALPage.PageType.CoverFront
                    ? R.string.cal_TXT_CAPTION_COVER_ADD
                    : R.string.cal_TXT_CAPTION_EDIT));
        } else if (type == 4) {
            host.setTitle(CurrencyFormatter.getString(R.string.cal_TITLE_CORP_ORIENTATION));
        } else if (type == 5) {
            host.setTitle(R.string.cal_TXT_COVER_COLOR);
        } else if (type == 6) {
            host.setTitle(R.string.cal_TXT_BACKGROUND_COLOR);
        } else {
            if (pageHelper == null) {
                pageHelper = PageHelper.instance();
            }
            activity.setTitle(PageHelper.getPageTitle(currentPageIndex));
        }
    }

    /**
     * Animates to the neighbouring page. The call is ignored without a page view or while the view
     * is swiping, and the index stays put at either end. Otherwise it sets the title and arrows
     * for the target, drops pageView and spineView, and slides all three background containers by
     * one root width over 350 ms. When the animation ends it rotates the container tags and binds
     * the new centre view.
     */
    public final void swipePage(boolean previous) {
        CALPageView view = pageView;
        if (view == null) {
            Logger.e("CALEditPageFragment", "swipePage: pageview == null");
            return;
        }
        if (view.isSwiping) {
            return;
        }
        int pageIndex = view.getPageIndex();
        // currentPageIndex takes the target at once and is restored only when the target is -1, so
        // during the animation it already names the new page.
        currentPageIndex = pageIndex;
        int target = getSwipeTargetIndex(pageIndex, previous);
        currentPageIndex = target;
        if (target < 0) {
            currentPageIndex = pageIndex;
            return;
        }
        activity.setTitle(PageHelper.getPageTitle(target));
        int current = currentPageIndex;
        // Arrow state for the target: no left arrow at index 0, and no right arrow beyond
        // pages.size() − 3. Example with 15 pages: index 12 shows both arrows and index 13 hides
        // the right one.
        if (current <= 0) {
            if (!showSideArrows) {
                leftArrow.setVisibility(View.INVISIBLE);
                rightArrow.setVisibility(View.VISIBLE);
            } else {
                previousButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.VISIBLE);
            }
        } else {
            int size;
            if (BookManager.getInstance().currentBook != null) {
                size = BookManager.getInstance().currentBook.pages.size();
            } else {
                size = 0;
            }
            size -= 3;
            if (current <= size) {
                if (!showSideArrows) {
                    leftArrow.setVisibility(View.VISIBLE);
                    rightArrow.setVisibility(View.VISIBLE);
                } else {
                    previousButton.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.VISIBLE);
                }
            } else if (!showSideArrows) {
                leftArrow.setVisibility(View.VISIBLE);
                rightArrow.setVisibility(View.INVISIBLE);
            } else {
                previousButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.GONE);
            }
        }
        // Page views are released so no edit reaches a view while it is moving.
        pageView = null;
        spineView = null;
        ValueAnimator animator;
        if (previous) {
            // For the previous page the containers move right by rootWidth; for the next page they
            // move left.
            animator = ValueAnimator.ofInt(0, (int) rootWidth);
        } else {
            animator = ValueAnimator.ofInt(0, -(int) rootWidth);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animator) {
                CALEditPageFragment fragment = CALEditPageFragment.this;
                CALEditPageFragment.updateBgContainerLocation(fragment, fragment.bgLeftContainer, (Integer) animator.getAnimatedValue());
                CALEditPageFragment fragment1 = CALEditPageFragment.this;
                CALEditPageFragment.updateBgContainerLocation(fragment1, fragment1.bgCenterContainer, (Integer) animator.getAnimatedValue());
                CALEditPageFragment fragment2 = CALEditPageFragment.this;
                CALEditPageFragment.updateBgContainerLocation(fragment2, fragment2.bgRightContainer, (Integer) animator.getAnimatedValue());
            }
        });
        animator.setDuration(350L);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public final void onAnimationEnd(Animator animation) {
                Logger.d("CALEditPageFragment",
                        "onAnimationEnd: alphaTag = " + CALEditPageFragment.this.bgLeftContainer.getTag()
                        + "  betaTag = " + CALEditPageFragment.this.bgCenterContainer.getTag() + " gammaTag = "
                        + CALEditPageFragment.this.bgRightContainer.getTag());
                CALEditPageFragment fragment = CALEditPageFragment.this;
                // Rebinding with reset false rotates the tags instead of re-tagging, and the
                // container that slid into the middle reuses its existing view.
                fragment.updatePageViewDataAndListener(fragment.currentPageIndex, false, previous);
                CALPageView currentPageView = CALEditPageFragment.this.pageView;
                if (currentPageView != null) {
                    currentPageView.updateEditState();
                    CALEditPageFragment.this.updatePageViewFlags(true);
                }
                CALEditPageFragment fragment1 = CALEditPageFragment.this;
                CALDesignIxriTraActivity designActivity = fragment1.bookActivity;
                if (designActivity != null) {
                    // The activity hears about the swipe only after the new centre view is bound.
                    designActivity.onPageSwiped(fragment1.currentPageIndex);
                }
            }

            @Override
            public final void onAnimationStart(Animator animator) {
                Logger.d("CALEditPageFragment",
                        "onAnimationStart: alphaTag = " + CALEditPageFragment.this.bgLeftContainer.getTag()
                        + "  betaTag = " + CALEditPageFragment.this.bgCenterContainer.getTag() + " gammaTag = "
                        + CALEditPageFragment.this.bgRightContainer.getTag());
            }

            @Override
            public final void onAnimationCancel(Animator animator) {}

            @Override
            public final void onAnimationRepeat(Animator animator) {}
        });
        animator.start();
    }

    /**
     * Creates the frame image behind a page when it is null, then sizes it. Front covers get a
     * cover frame, or a frame with spine for ValreBex books (square or not); rear covers get a
     * rear frame; content pages get the calendar overlay. Covers are sized from ArrangePageAdapter
     * reference dimensions scaled by the page width. Returns null only without a context, and the
     * unsized view when no book is loaded.
     */
    public final ImageView updateBackgroundView(ImageView view, FrameLayout layout, int index) {
        CALPage.PageType rearType = CALPage.PageType.CoverRear;
        CALPage.PageType frontType = CALPage.PageType.CoverFront;
        if (getContext() == null) {
            Logger.e("CALEditPageFragment", "context is null");
            return null;
        }
        if (view == null) {
            view = new ImageView(getContext());
        }
        IxriTra book = BookManager.getInstance().currentBook;
        if (book == null) {
            return view;
        }
        CALPage page = book.getPageAt(index);
        boolean instantCover = isValreBexFrontCover(page);
        float aspectRatio = DimensionsRepository.getInstance().getPageAspectRatio();
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        if (page != null && page.pageType == frontType) {
            if (instantCover) {
                if (book.isSquareCalendar()) {
                    view.setImageResource(R.drawable.cal_page_cover_front_bg_withspine_square);
                } else {
                    view.setImageResource(R.drawable.cal_page_cover_front_bg_withspine);
                }
            } else {
                view.setImageResource(R.drawable.cal_page_cover_front_bg);
            }
        } else if (page != null && page.pageType == rearType) {
            view.setImageResource(R.drawable.cal_page_cover_rear_bg);
        } else {
            view.setImageResource(R.drawable.cal_calendar_page_overlay);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DecimalUtils.mathRound2Int(this.pageWidth), -2);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        // A page at index 0 that is not a cover skips this branch and takes the rear-cover sizing
        // at the end.
        if (index != 0 && (page == null || page.pageType != frontType && page.pageType != rearType)) {
            // calendar page: the overlay is larger than the page on every side
            float pageWidth = this.pageWidth;
            params.width = DecimalUtils.mathRound2Int(pageWidth * 1.0353982F);
            params.height = DecimalUtils.mathRound2Int(this.pageWidth * aspectRatio * 2.0490868F);
            float marginTop = this.marginTop;
            // Example with pageWidth 1130: width 1170 and border 19, so the overlay starts 19 px
            // above and to the left of the page. The height, pageWidth × aspectRatio × 2.0490868,
            // matches the view height updatePageView gives content pages.
            float border = pageWidth / 1130.0F * 19.0F;
            params.topMargin = DecimalUtils.mathRound2Int(marginTop - border);
            params.leftMargin = DecimalUtils.mathRound2Int((this.rootWidth - this.pageWidth) / 2.0F - border);
        } else if (instantCover) {
            if (book.isSquareCalendar()) {
                float unit = (this.pageWidth - 1.0F) / (float) ArrangePageAdapter.frontHeightA;
                params.width = (int) ((float) ArrangePageAdapter.frontWidthA * unit);
                params.height = (int) ((float) ArrangePageAdapter.frontWidthD * unit)
                        - ScreenUtils.dipToPixels(AppState.getApplication(), 1.0F);
                // PAD_3x4 devices take another 3 dp off the height.
                if (ScreenUtils.checkDeviceType(AppState.getApplication()) == ScreenUtils.ScreenType.PAD_3x4) {
                    params.height -= ScreenUtils.dipToPixels(AppState.getApplication(), 3.0F);
                }
                params.topMargin = (int) bgTopMargin;
                float rootWidth = this.rootWidth;
                float pageWidth = this.pageWidth;
                float spreadWidth = (float) ArrangePageAdapter.photoWidthA * unit + pageWidth;
                params.leftMargin = (int) ((rootWidth
                        - ((float) ArrangePageAdapter.photoHeightA * unit + spreadWidth))
                        / 2.0F - (float) ArrangePageAdapter.rearMarginA * unit);
            } else {
                float unit = (float) DecimalUtils.mathRound2Int(this.pageWidth - 2.0F)
                        / (float) ArrangePageAdapter.frontWidthC;
                params.width = (int) ((float) ArrangePageAdapter.frontWidthB * unit);
                params.height = (int) ((float) ArrangePageAdapter.frontHeightB * unit
                        - ScreenUtils.dipToPixels(AppState.getApplication(), 1.0F));
                params.topMargin = (int) bgTopMargin;
                float rootWidth = this.rootWidth;
                float pageWidth = this.pageWidth;
                float spreadWidth = (float) ArrangePageAdapter.photoWidthB * unit + pageWidth;
                params.leftMargin = DecimalUtils.mathRound2Int((rootWidth
                        - ((float) ArrangePageAdapter.photoHeightB * unit + spreadWidth))
                        / 2.0F - (float) ArrangePageAdapter.captionMarginA * unit);
            }
        } else if (page.isFrontCover()) {
            float pageWidth = this.pageWidth;
            float unit = pageWidth / (float) ArrangePageAdapter.frontWidthBase;
            params.width = (int) ((float) (float) ArrangePageAdapter.frontWidthRef
                    / (float) ArrangePageAdapter.frontWidthBase * pageWidth);
            params.height = (int) ((float) (float) ArrangePageAdapter.frontHeightRef
                    / (float) ArrangePageAdapter.frontHeightBase * (pageWidth * aspectRatio));
            params.topMargin = DecimalUtils.mathRound2Int(this.marginTop
                    - (float) ArrangePageAdapter.frontTopOffset * unit);
            params.leftMargin = (int) ((this.rootWidth - this.pageWidth) / 2.0F
                    - (float) ArrangePageAdapter.frontLeftOffset * unit);
        } else {
            float pageWidth = this.pageWidth;
            float unit = pageWidth / (float) ArrangePageAdapter.rearWidthBase;
            params.width = (int) ((float) (float) ArrangePageAdapter.rearWidthRef
                    / (float) ArrangePageAdapter.rearWidthBase * pageWidth);
            params.height = (int) ((float) (float) ArrangePageAdapter.rearHeightRef
                    / (float) ArrangePageAdapter.rearHeightBase * (pageWidth * aspectRatio));
            params.topMargin = DecimalUtils.mathRound2Int(this.marginTop
                    - (float) ArrangePageAdapter.frontTopAdjust * unit);
            params.leftMargin = (int) ((this.rootWidth - this.pageWidth) / 2.0F
                    - (float) ArrangePageAdapter.frontRightOffset * unit);
        }
        // A new view is added; a view that already has a parent gets the new params, and failures
        // are printed.
        if (view.getParent() == null) {
            layout.addView(view, params);
        } else {
            try {
                layout.updateViewLayout(view, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Logger.d("CALEditPageFragment", "updateBackgroundView: rootview_width = " + this.rootWidth + "  page_width = "
                + this.pageWidth + "  leftMargin = " + params.leftMargin + " layoutParam.width = " + params.width);
        return view;
    }

    /**
     * In portrait the caption container goes below the page: page height × 1.0425, plus the
     * background bottom (bgTopMargin + left background container height), plus 15 dp. In landscape
     * it goes at the top. Example: pageHeight 1000, bgTopMargin 40, container height 60 and margin
     * 45 give 1042.5 + 100 + 45, which truncates to 1187 px.
     */
    public final void updateCaptionContainerMargin() {
        ViewGroup.LayoutParams layoutParams = bgLeftContainer.getLayoutParams();
        int bgBottom = (int) (bgTopMargin + layoutParams.height);
        View view = (ViewGroup) rootView.findViewById(R.id.container_edit_caption);
        ViewGroup.MarginLayoutParams captionParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (isLandscape()) {
            captionParams.topMargin = 0;
        } else {
            captionParams.topMargin = (int) (pageHeight * 1.0425F + bgBottom + CAPTION_TOP_MARGIN);
        }
        view.setLayoutParams(captionParams);
    }

    /**
     * Enters cover colour mode and hides the navigation views while the colour menu is open.
     */
    public final void onClickCoverColor() {
        enterCoverColorMode(true);
        hideNavigationViews();
    }

    /**
     * Sets the page view's capability flags. Loaded, rotate and drag are turned on; zoom is on for
     * content pages and both covers when editable; changed is on only for content pages when
     * editable. enterCoverColorMode overrides isLoaded afterwards.
     */
    public final void updatePageViewFlags(boolean editable) {
        CALPageView view = pageView;
        if (view != null) {
            CALPage.PageType pageType = view.getPageType();
            CALPage.PageType calendarPage = CALPage.PageType.Page;
            boolean zoomable = (pageType == calendarPage || pageView.getPageType() == CALPage.PageType.CoverFront
                    || pageView.getPageType() == CALPage.PageType.CoverRear) && editable;
            boolean changeable = pageView.getPageType() == calendarPage && editable;
            CALPageView currentPageView = pageView;
            currentPageView.isLoaded = true;
            currentPageView.allowRotate = true;
            currentPageView.allowDrag = true;
            currentPageView.allowZoom = zoomable;
            currentPageView.changed = changeable;
        }
    }

    /**
     * Handles results by request code: 1009 crop, 1003 change layout, 1002, 1005 replace photo,
     * 1006 select cover and 1007 text editor. resultCode 0 is RESULT_CANCELED and -1 is RESULT_OK.
     * The navigation views are laid out again after every result.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // On cancel from crop or layout, the view is pointed at the page the book now holds at
        // currentPageIndex and rebuilt.
        if (resultCode == 0 && (requestCode == 1009 || requestCode == 1003) && pageView != null) {
            CALPage page = BookManager.getInstance().currentBook.getPageAt(currentPageIndex);
            if (page != null) {
                pageView.page = page;
            }
            pageView.refreshLayout();
            updateLayoutValues();
        }
        if (requestCode == 1002 && resultCode == -1) {
            CALPageView view = pageView;
            if (view != null) {
                view.updatePageIndicator();
            }
        }
        if (requestCode == 1005 && resultCode == -1) {
            notifyActivityEditing(true);
            handleReplacePhotoResult(intent);
        }
        if (resultCode == -1 && (requestCode == 1003 || requestCode == 1006 || requestCode == 1007)) {
            if (intent != null) {
                updateLatestAlbum();
                if (pageView != null) {
                    CALPage page = BookManager.getInstance().currentBook.getPageAt(currentPageIndex);
                    if (intent.getBooleanExtra("noCaption", false)) {
                        page.refreshCaptionsIfNeeded();
                    }
                    CALPageView view = pageView;
                    view.page = page;
                    // The focus border state is read before updateLayoutValues can replace the
                    // page view, and is restored on the new view.
                    boolean drawFocusBorder = view.drawFocusBorder;
                    if (page.getTemplate() != null && page.getTemplate().hidePhotoBorder) {
                        pageView.invalidate();
                    }
                    // Only the text editor result (1007) skips the rebuild and refreshes line
                    // breaks instead: only caption index 2 for an enlarged caption, otherwise
                    // every caption whose slot the page still has.
                    if (requestCode != 1007) {
                        updateLayoutValues();
                        // The rebuild has already run, so the caption editor opens at the next
                        // updatePageViewDataAndListener.
                        if (intent.getBooleanExtra("auto_show_edit_caption", false)) {
                            autoShowEditCaption = true;
                        }
                        CALPageView currentPageView = pageView;
                        if (currentPageView != null) {
                            currentPageView.setIsDrawFocusBorder(drawFocusBorder);
                        }
                    } else if (page.usesEnlargedCaption()) {
                        updateLayoutValues();
                        CALCaption caption = page.getCaptionAt(2);
                        if (caption != null) {
                            // Captions without a back-reference get one before their line breaks
                            // are recomputed.
                            if (caption.page == null) {
                                caption.page = page;
                            }
                            caption.refreshLinebreaks(true, null, false);
                        }
                    } else {
                        for (CALCaption caption : page.getSortedCaptions()) {
                            if (page.hasCaptionSlot(caption.getSlot())) {
                                if (caption.page == null) {
                                    caption.page = page;
                                }
                                caption.refreshLinebreaks(true, null, true);
                            }
                        }
                    }
                    BaseBundle extras = intent.getExtras();
                    if (extras != null) {
                        // A non-empty templateID extra applies that template through
                        // onLayoutChanged.
                        String string = extras.getString("templateID", null);
                        if (string != null && !string.isEmpty()) {
                            TemplateLayout template = LayoutTemplateManager.getInstance().getTemplate(string);
                            // If the view shows a rear cover but the book holds a content page at
                            // this index, the book type's default square template replaces the
                            // chosen one and an analytics event records the case.
                            if (pageView.getPageType() == CALPage.PageType.CoverRear && page.pageType == CALPage.PageType.Page) {
                                try {
                                    template = LayoutTemplateManager.getInstance()
                                            .getDefaultSquareTemplate(BookManager.getInstance().currentBook.type);
                                    AnalyticsTracker.sendEvent(AppState.getApplication(), "Rear Cover Losing",
                                            "newPage type is not CoverRear!",
                                            "template=" + page.getTemplate().getIdentifier() + "." + page.getTemplate().getVersion()
                                            + ", book=" + BookManager.getInstance().currentBook.bookUuid + ", "
                                            + ServerUrls.getInstallID(), Long.valueOf(1L));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            onLayoutChanged(template);
                        }
                    }
                }
            }
            CALPageView view = pageView;
            if (view != null && intent != null) {
                // The selectedPhotoSlotName extra picks the image view that becomes the gesture
                // target.
                CALImageTouchView imageView = view.findImageViewBySlot(intent.getStringExtra("selectedPhotoSlotName"));
                pageView.setM_gesture_imageView(imageView);
                pageView.updatePageIndicator();
                pageView.refreshLayout();
            }
            notifyActivityEditing(true);
            // A pending cover colour in CoverColorHolder is registered with the activity, applied
            // once, then cleared, and the book's cover colour is reset.
            if (CoverColorHolder.pendingColor != null) {
                if (getActivity() instanceof CALDesignIxriTraActivity) {
                    ((CALDesignIxriTraActivity) getActivity()).setFragmentEditCallback(CoverColorHolder.pendingColor);
                }
                onBackgroundColorSelected(CoverColorHolder.pendingColor);
                CoverColorHolder.pendingColor = null;
                BookManager.getInstance().currentBook.resetCoverColor();
            }
        } else if (resultCode == -1 && requestCode == 1009) {
            if (intent != null) {
                Bundle extras = intent.getExtras();
                if (extras != null && pageView != null) {
                    // has_replacephoto sends the result through the replace handling; otherwise
                    // the view re-reads the page from the book.
                    if (extras.getBoolean("has_replacephoto")) {
                        handleReplacePhotoResult(intent);
                    } else {
                        CALPage page = BookManager.getInstance().currentBook.getPageAt(currentPageIndex);
                        pageView.page = page;
                    }
                    // A crop result arrives as ImageMeta for slot_name; it is stored on that
                    // photo, which is marked as edited.
                    CALPhotoEditHelperBase.ImageMeta imageMeta = extras.getParcelable("photoeditinfo");
                    String slotName = extras.getString("slot_name");
                    if (imageMeta != null && !TextUtils.isEmpty(slotName)) {
                        CALPhoto photo = pageView.getWDPage().findPhotoBySlot(slotName);
                        if (photo != null) {
                            photo.imageEdited = true;
                            photo.setImageMeta(imageMeta);
                        }
                    }
                    pageView.refreshLayout();
                }
            }
            notifyActivityEditing(true);
        }
        updateNavigationViews();
    }

    /**
     * Reads the auto-open caption request and its slot name from the arguments; onCreate reads the
     * flag again.
     */
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        if (getArguments() != null) {
            autoShowEditCaption = getArguments().getBoolean("auto_show_edit_caption");
            autoShowSlotName = getArguments().getString("auto_show_slot_name", null);
        }
    }

    /**
     * After a rotation or other configuration change, the popup anchors are placed again and the
     * edit menu recomputed.
     */
    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        layoutMenuAnchors(getView());
        updateMenu();
    }

    /**
     * Handles items of group 2, which onCreateContextMenu adds with the MenuAction ordinal as the
     * item id. Ids 9 and 10 set the page flag on and off; 11 and 12 show or hide the profile on
     * the book's back cover and refresh the view. Group 2 without a page view goes to super, and
     * everything else returns false.
     */
    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() == 2) {
            if (pageView == null) {
                return super.onContextItemSelected(item);
            }
            if (9 == item.getItemId()) {
                Logger.d("CALEditPageFragment", "onContextItemSelected--->==========MENU_REAR_LOGO_SHOW");
                pageView.setPageFlag(true);
                return true;
            }
            if (10 == item.getItemId()) {
                Logger.d("CALEditPageFragment", "onContextItemSelected--->========MENU_REAR_LOGO_HIDE");
                pageView.setPageFlag(false);
                return true;
            }
            if (11 == item.getItemId()) {
                Logger.d("CALEditPageFragment", "onContextItemSelected--->=========MENU_REAR_PROFILE_SHOW");
                CALPageView view = pageView;
                CALPage page = view.page.ixriTra.getBackCover();
                page.showProfile = true;
                page.notifyIxriTraChanged();
                view.refresh();
                return true;
            }
            if (12 == item.getItemId()) {
                Logger.d("CALEditPageFragment", "onContextItemSelected--->=============MENU_REAR_PROFILE_HIDE");
                CALPageView view = pageView;
                CALPage page = view.page.ixriTra.getBackCover();
                page.showProfile = false;
                page.notifyIxriTraChanged();
                view.refresh();
                return true;
            }
        }
        return false;
    }

    /**
     * Binds to the activity's CalendarViewModel and registers its observers, reads the starting
     * page index and album, publishes the starting page and applies any pending cover colour.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
        if (getActivity() instanceof CALDesignIxriTraActivity) {
            CalendarViewModel model = new ViewModelProvider(getActivity()).get(CalendarViewModel.class);
            viewModel = model;
            FragmentActivity owner = getActivity();
            // Observers are registered against the activity, so they outlive this fragment.
            // Removing every observer of the activity first keeps a recreated fragment from
            // stacking duplicate handlers.
            model.page.removeObservers(owner);
            model.captionEdited.removeObservers(owner);
            model.keyboardHeight.removeObservers(owner);
            model.editAreaHeight.removeObservers(owner);
            model.captionsChanged.removeObservers(owner);
            model.spineChanged.removeObservers(owner);
            model.pageRefresh.removeObservers(owner);
            model.captionEditClosed.removeObservers(owner);
            model.scrollToTop.removeObservers(owner);
            model.focusedSlot.removeObservers(owner);
            // On keyboard height changes, the view scrolls so that the focused field plus the
            // caption menu and extraOffset end at the bottom of the root view. The edit menu
            // container is then lifted by extraOffset and the caption area placed again.
            viewModel.keyboardHeight.observe(getActivity(), new Observer<Integer>() {
                @Override
                public final void onChanged(Integer height) {
                    CALEditPageFragment fragment = CALEditPageFragment.this;
                    if (fragment.captionContainer != null && fragment.captionFragment != null && fragment.getActivity() != null) {
                        View currentFocus = CALEditPageFragment.this.getActivity().getCurrentFocus();
                        if (currentFocus instanceof EditText) {
                            // For the spine editor, the description view found through the root
                            // view drives the scroll instead of the text field.
                            if (currentFocus instanceof CALSpineEditText) {
                                View view = currentFocus.getRootView().findViewById(R.id.tv_spine_desc);
                                if (view != null) {
                                    currentFocus = view;
                                }
                            }
                            Rect rect = new Rect();
                            try {
                                CALEditPageFragment.this.contentView.offsetDescendantRectToMyCoords(currentFocus, rect);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            int scrollY = currentFocus instanceof EditText ? currentFocus.getScrollY() : 0;
                            if (CALEditPageFragment.this.scrollView != null) {
                                int top = rect.top;
                                int focusBottom = currentFocus.getHeight() + top + scrollY;
                                int menuBottom = CALEditPageFragment.this.captionFragment.menuContainer.getHeight() + focusBottom;
                                CALEditPageFragment fragment1 = CALEditPageFragment.this;
                                // Example: field top 900, height 120, scrollY 0, menu 300,
                                // extraOffset 600 and root height 1600 give 900 + 120 + 300 + 600
                                // − 1600 = 320, so the view scrolls to 320.
                                int scrollTo = menuBottom + fragment1.captionFragment.extraOffset - fragment1.rootView.getHeight();
                                CALEditPageFragment.this.scrollView.scrollTo(0, scrollTo);
                            }
                        }
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) CALEditPageFragment.this.editPageMenuContainer.getLayoutParams();
                        CALEditPageFragment fragment1 = CALEditPageFragment.this;
                        layoutParams.bottomMargin = fragment1.captionFragment.extraOffset;
                        fragment1.editPageMenuContainer.setLayoutParams(layoutParams);
                        CALEditPageFragment.this.updateCaptionContainerMargin();
                    }
                }
            });
            // Repaints every caption slot, plus the dedication slot when the page has one, then
            // refreshes the captions.
            viewModel.captionsChanged.observe(getActivity(), new Observer<Void>() {
                @Override
                public final void onChanged(Void unused) {
                    CALPageView view = CALEditPageFragment.this.pageView;
                    if (view != null && view.getWDPage() != null) {
                        for (CALCaption caption : CALEditPageFragment.this.pageView.getWDPage().getSortedCaptions()) {
                            CALEditPageFragment.this.pageView.refreshSlotPartially(caption.getSlot());
                        }
                        if (CALEditPageFragment.this.pageView.getWDPage().getDedicationCaption() != null) {
                            CALEditPageFragment.this.pageView.refreshSlotPartially("dedication");
                        }
                        CALEditPageFragment.this.pageView.refreshCaptions();
                    }
                }
            });
            // Spine text changes only need the spine view relaid out.
            viewModel.spineChanged.observe(getActivity(), new Observer<Void>() {
                @Override
                public final void onChanged(Void unused) {
                    CALPageView view = CALEditPageFragment.this.spineView;
                    if (view != null) {
                        view.refreshLayout();
                    }
                }
            });
            // Refreshes the captions of the live page view on request.
            viewModel.pageRefresh.observe(getActivity(), new Observer<Void>() {
                @Override
                public final void onChanged(Void unused) {
                    CALPageView view = CALEditPageFragment.this.pageView;
                    if (view != null) {
                        view.refreshCaptions();
                    }
                }
            });
            // Ends inline caption editing. It hides the caption menu, pops the caption fragment,
            // drops an empty dedication, points the page view at the edited page, clears focus
            // borders, reinstalls listeners, hides the keyboard, restores the edit menu and posts
            // ScrollDisableRunnable.
            viewModel.captionEditClosed.observe(getActivity(), new Observer<Void>() {
                @Override
                public final void onChanged(Void unused) {
                    CALEditPageFragment fragment = CALEditPageFragment.this;
                    if (fragment.getActivity() != null) {
                        CALPageView view = fragment.pageView;
                        if (view != null) {
                            view.setIsEditingCaption(false);
                        }
                        CALEditCaptionFragment editCaptionFragment = fragment.captionFragment;
                        if (editCaptionFragment != null) {
                            CALAlroLioManager menuManager = editCaptionFragment.alroLioManager;
                            if (menuManager != null) {
                                menuManager.hide(false, null);
                            }
                        }
                        FragmentManager childFragmentManager = fragment.getChildFragmentManager();
                        childFragmentManager.popBackStack();
                        View menuContainer = fragment.editPageMenuContainer;
                        if (menuContainer != null) {
                            menuContainer.setVisibility(View.GONE);
                        }
                        // An empty dedication is removed entirely and hasDedication cleared.
                        if (fragment.pageView.getWDPage().isDedicationPage()) {
                            CALPage page = fragment.viewModel.page.getValue();
                            if (page != null) {
                                CALCaption caption = page.getDedicationCaption();
                                if (caption != null && TextUtils.isEmpty(caption.getText())) {
                                    page.dedicationCaption = null;
                                    page.notifyIxriTraChanged();
                                    page.hasDedication = false;
                                    page.notifyIxriTraChanged();
                                    page.notifyIxriTraChanged();
                                }
                            }
                        }
                        // Front covers are re-read from the book; other pages take the view
                        // model's page.
                        if (fragment.pageView.getWDPage().isFrontCover()) {
                            fragment.pageView.page = BookManager.getInstance().currentBook.getFrontCover();
                        } else {
                            fragment.pageView.page = fragment.viewModel.page.getValue();
                        }
                        fragment.enterSpineAndTextEditMode(false);
                        CALPageView currentPageView = fragment.pageView;
                        if (currentPageView != null) {
                            currentPageView.clearFocusBorder();
                            fragment.pageView.setIxriTraListener(fragment.new PageListener());
                        }
                        // The spine view gets its listener back only when the snapshot page is a
                        // ValreBex front cover.
                        if (CALEditPageFragment.isValreBexFrontCover(fragment.originalPage)) {
                            CALPageView currentSpineView = fragment.spineView;
                            if (currentSpineView != null) {
                                currentSpineView.clearFocusBorder();
                                fragment.spineView.setIxriTraListener(fragment.new SpineListener());
                                fragment.spineView.refreshLayout();
                            }
                        }
                        CALPageView view2 = fragment.pageView;
                        if (view2 != null) {
                            view2.refreshLayout();
                        }
                        ScreenUtils.hideSoftKeyboard(fragment.getContext(), fragment.getActivity().getCurrentFocus());
                        fragment.bookActivity.showEditMenu(fragment.pageView.getWDPage(), true);
                        AppState.getApplication().postMain(new ScrollDisableRunnable(fragment));
                    }
                }
            });
            // Requests from the caption editor to scroll back to the top.
            viewModel.scrollToTop.observe(getActivity(), new Observer<Void>() {
                @Override
                public final void onChanged(Void unused) {
                    NestedScrollView scroll = CALEditPageFragment.this.scrollView;
                    if (scroll != null) {
                        scroll.scrollTo(0, 0);
                    }
                }
            });
            // The focused slot in the view model drives the focus border.
            viewModel.focusedSlot.observe(getActivity(), new Observer<String>() {
                @Override
                public final void onChanged(String slotName) {
                    CALEditPageFragment.this.setSpineAndTextFocusBorder(slotName);
                }
            });
        }
        Bundle arguments = getArguments();
        int pageIndex = 0;
        // The start index is the page_index argument, overridden by saved state, and 0 by default.
        if (arguments != null && arguments.getInt("page_index", -1) > -1) {
            pageIndex = arguments.getInt("page_index");
        }
        if (bundle != null && bundle.getInt("page_index", -1) > -1) {
            pageIndex = bundle.getInt("page_index");
        }
        currentPageIndex = pageIndex;
        initialPageIndex = pageIndex;
        if (arguments != null) {
            album = (Album) arguments.getSerializable("latest_album");
            source = (Source) arguments.getSerializable("latest_source");
            autoShowEditCaption = arguments.getBoolean("auto_show_edit_caption");
        }
        // The starting page is published before any view exists; updateLayoutValues publishes it
        // again once a page view is bound.
        if (viewModel != null && BookManager.getInstance().currentBook != null) {
            viewModel.page.setValue(BookManager.getInstance().currentBook.getPageAt(initialPageIndex));
        }
        BackgroundStyle pendingColor = CoverColorHolder.pendingColor;
        if (pendingColor != null) {
            if (getActivity() instanceof CALDesignIxriTraActivity) {
                ((CALDesignIxriTraActivity) getActivity()).setFragmentEditCallback(CoverColorHolder.pendingColor);
            }
            onBackgroundColorSelected(CoverColorHolder.pendingColor);
            CoverColorHolder.pendingColor = null;
            BookManager.getInstance().currentBook.resetCoverColor();
        }
    }

    /**
     * Builds a one-item context menu for rear-cover logo and profile actions. The view's tag, set
     * on the root view by onClickLogo or onClickProfile, picks the label, and its ordinal becomes
     * the item id that onContextItemSelected reads. Nothing is added without a page view, on pages
     * that are not rear covers, or without a tag.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
        CALPageView currentPageView = pageView;
        if (currentPageView == null) {
            Logger.e("CALEditPageFragment", "onClickLogo--->m_pageview==null!");
            return;
        }
        CALPage wdPage = currentPageView.getWDPage();
        if (wdPage == null) {
            Logger.e("CALEditPageFragment", "onClickLogo--->page==null!");
            return;
        }
        if (wdPage.pageType != CALPage.PageType.CoverRear) {
            return;
        }
        CALBookSettings.MenuAction tag = (CALBookSettings.MenuAction) view.getTag();
        if (tag == null) {
            return;
        }
        String string = CurrencyFormatter.getString(R.string.cal_TXT_MENU_SHOWLOGO);
        if (CALBookSettings.MenuAction.MENU_REAR_LOGO_SHOW == tag) {
            string = CurrencyFormatter.getString(R.string.cal_TXT_MENU_SHOWLOGO);
        } else if (CALBookSettings.MenuAction.MENU_REAR_LOGO_HIDE == tag) {
            string = CurrencyFormatter.getString(R.string.cal_TXT_MENU_HIDELOGO);
        } else if (CALBookSettings.MenuAction.MENU_REAR_PROFILE_SHOW == tag) {
            string = CurrencyFormatter.getString(R.string.cal_EDIT_PAGE_MENU_TEXT_ADDPROFILEPHOTO);
        } else if (CALBookSettings.MenuAction.MENU_REAR_PROFILE_HIDE == tag) {
            string = CurrencyFormatter.getString(R.string.cal_EDIT_PAGE_MENU_TEXT_REMOVEPROFILEPHOTO);
        }
        menu.add(2, tag.ordinal(), 0, string);
        super.onCreateContextMenu(menu, view, info);
    }

    /**
     * Action types 0 to 6 get only the help item 10001, shown as an action when there is room; any
     * other type gets an empty menu.
     */
    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        int type = actionType;
        if (type != 1 && type != 2 && type != 3 && type != 4 && type != 5 && type != 6 && type != 0) {
            menu.clear();
        } else {
            menu.clear();
            menu.add(0, 10001, 0, null).setIcon(R.drawable.cal_ic_help_livechat).setShowAsAction(1);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Inflates the layout and stores its views, wires arrow and button taps to swipePage, installs
     * the gesture detector on the content view and adds the delete bar's layout listener. Page
     * views are cleared here and built later by updateLayoutValues, which DeskSizeChangedListener
     * posts when the root view reports its size.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        activity = getActivity();
        pageView = null;
        spineView = null;
        pageHelper = PageHelper.instance();
        Activity host = activity;
        if (host != null) {
            host.setTitle(PageHelper.getPageTitle(currentPageIndex));
        }
        rootView = (CALDeskRootView) inflater.inflate(R.layout.cal_wd_editpage_fragment, group, false);
        scrollView = rootView.findViewById(R.id.scroll_view);
        contentView = rootView.findViewById(com.facebook.R.id.content);
        editPageMenuContainer = rootView.findViewById(R.id.container_edit_page_menu);
        rootView.setSizeChangedObserver(new DeskSizeChangedListener());
        directionTextLayout = rootView.findViewById(R.id.direction_txt);
        leftArrow = rootView.findViewById(R.id.left_arrow);
        rightArrow = rootView.findViewById(R.id.right_arrow);
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                CALEditPageFragment.this.swipePage(true);
            }
        });
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                CALEditPageFragment.this.swipePage(false);
            }
        });
        previousButton = rootView.findViewById(R.id.imageview_previous);
        nextButton = rootView.findViewById(R.id.imageview_next);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                CALEditPageFragment.this.swipePage(true);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                CALEditPageFragment.this.swipePage(false);
            }
        });
        arrowContainer = rootView.findViewById(R.id.imageview_container);
        captionContainer = rootView.findViewById(R.id.container_edit_caption);
        // Orientation is decided here and again on every root size change.
        showSideArrows = isLandscape();
        defaultBgCenterContainer = rootView.findViewById(R.id.bg_center_container);
        pageCenterContainer = rootView.findViewById(R.id.pageview_center_container);
        ((ImageView) rootView.findViewById(R.id.animationview)).setVisibility(View.GONE);
        gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            // Returning true for the down event keeps the rest of the gesture coming through the
            // touch listener; in delete mode downs are refused.
            @Override
            public final boolean onDown(MotionEvent event) {
                return !CALEditPageFragment.this.deleteMode;
            }

            // Flings are ignored in delete mode. Landscape accepts them anywhere; portrait only
            // below the page, computed from page height, action bar, marginTop and status bar.
            @Override
            public final boolean onFling(MotionEvent downEvent, MotionEvent upEvent, float velocityX, float velocityY) {
                CALEditPageFragment fragment = CALEditPageFragment.this;
                int actionBarHeight = 0;
                if (fragment.deleteMode) {
                    return false;
                }
                if (fragment.isLandscape()) {
                    CALEditPageFragment.handleFling(CALEditPageFragment.this, downEvent, upEvent, velocityX);
                } else {
                    ActionBar bar = CALEditPageFragment.this.actionBar;
                    if (bar != null) {
                        actionBarHeight = bar.getHeight();
                    }
                    if (downEvent != null) {
                        float rawY = downEvent.getRawY();
                        CALEditPageFragment fragment1 = CALEditPageFragment.this;
                        // only swipe when the gesture starts below the page
                        if (rawY > fragment1.pageHeight + actionBarHeight + fragment1.marginTop + fragment1.statusBarHeight) {
                            CALEditPageFragment.handleFling(fragment1, downEvent, upEvent, velocityX);
                        }
                    }
                }
                return super.onFling(downEvent, upEvent, velocityX, velocityY);
            }

            // A single tap matters only in delete mode, where it returns the activity home and
            // leaves delete mode.
            @Override
            public final boolean onSingleTapConfirmed(MotionEvent event) {
                CALEditPageFragment fragment = CALEditPageFragment.this;
                if (!fragment.deleteMode) {
                    return false;
                }
                fragment.bookActivity.resetToHome();
                CALEditPageFragment.this.enterDeleteMode(false);
                return true;
            }
        });
        // Stored in rootTouchListener, so modes that replace the content view's listener can put
        // this one back.
        View.OnTouchListener touchListener = rootTouchListener = new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public final boolean onTouch(View view, MotionEvent event) {
                Logger.d("test touch rootView onTouch", " onTouch = " + event);
                return CALEditPageFragment.this.gestureDetector.onTouchEvent(event);
            }
        };
        contentView.setOnTouchListener(touchListener);
        LinearLayout layout = deleteLayout = rootView.findViewById(R.id.editpage_delete);
        if (deleteLayoutListener == null) {
            // Set only once per fragment instance, so a recreated view registers the same listener
            // again.
            deleteLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public final void onGlobalLayout() {
                    CALEditPageFragment fragment = CALEditPageFragment.this;
                    if (!fragment.deleteMode) {
                        return;
                    }
                    // The listener removes itself the first time it runs in delete mode, so it
                    // acts once per registration.
                    fragment.deleteLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int pageCount = BookManager.getInstance().currentBook.getContentPageCount();
                    int pageMinNum = CalendarConfig.pageMinNum();
                    boolean showRemove = true;
                    // The bar is shown again with 80 dp reserved. Covers with several slots or an
                    // incomplete photo list hide it, and so do content pages at the minimum count,
                    // which also stop here.
                    boolean canRemovePage = pageCount > pageMinNum;
                    CALEditPageFragment.this.removePageHeight = ScreenUtils.dipToPixels(AppState.getApplication(), 80.0F);
                    CALEditPageFragment.this.deleteLayout.setVisibility(View.VISIBLE);
                    CALPageView view = CALEditPageFragment.this.pageView;
                    if (view != null && (view.getPageType() == CALPage.PageType.CoverFront
                            || CALEditPageFragment.this.pageView.getPageType() == CALPage.PageType.CoverRear)) {
                        if (!CALEditPageFragment.this.pageView.isMultiSlot() && CALEditPageFragment.this.pageView.isPhotoListComplete()) {
                            if (CALEditPageFragment.this.pageView.isMultiSlot() || !CALEditPageFragment.this.pageView.isPhotoListComplete()) {
                                showRemove = canRemovePage;
                            }
                        } else {
                            CALEditPageFragment fragment1 = CALEditPageFragment.this;
                            fragment1.removePageHeight = 0.0F;
                            fragment1.deleteLayout.setVisibility(View.GONE);
                            showRemove = canRemovePage;
                        }
                    } else {
                        CALPageView currentPageView = CALEditPageFragment.this.pageView;
                        if (currentPageView != null && currentPageView.getPageType() == CALPage.PageType.Page && !canRemovePage) {
                            CALEditPageFragment fragment1 = CALEditPageFragment.this;
                            fragment1.removePageHeight = 0.0F;
                            fragment1.deleteLayout.setVisibility(View.GONE);
                        }
                        showRemove = canRemovePage;
                    }
                    if (!showRemove) {
                        return;
                    }
                    boolean landscape = CALEditPageFragment.this.isLandscape();
                    View deleteView = CALEditPageFragment.this.deleteLayout;
                    if (deleteView != null) {
                        int height = deleteView.getHeight();
                        // The condition reduces to portrait with a measured height above zero. The
                        // height is stored, and layout recomputed, only when it changed.
                        if ((!landscape || height <= 0) && !landscape && height > 0) {
                            CALEditPageFragment fragment1 = CALEditPageFragment.this;
                            float verticalHeight = fragment1.verticalRemovePageHeight;
                            float newHeight = height;
                            if (verticalHeight != newHeight) {
                                fragment1.verticalRemovePageHeight = newHeight;
                                Logger.d("CALEditPageFragment",
                                        "getViewTreeObserver--->vertical height of page = ("
                                        + CALEditPageFragment.this.verticalRemovePageHeight + ")");
                                CALEditPageFragment.this.updateLayoutValues();
                            }
                        }
                    }
                }
            };
        }
        layout.getViewTreeObserver().addOnGlobalLayoutListener(deleteLayoutListener);
        bookActivity.setupActionBar();
        // Containers found earlier are kept here; updateLayoutValues looks all of them up again
        // from all_page_container.
        if (bgLeftContainer == null) {
            bgLeftContainer = rootView.findViewById(R.id.bg_left_container);
        }
        if (bgCenterContainer == null) {
            bgCenterContainer = defaultBgCenterContainer;
        }
        if (bgRightContainer == null) {
            bgRightContainer = rootView.findViewById(R.id.bg_right_container);
        }
        pageLeftContainer = rootView.findViewById(R.id.pageview_left_container);
        pageCenterContainer = rootView.findViewById(R.id.pageview_center_container);
        pageRightContainer = rootView.findViewById(R.id.pageview_right_container);
        spineLeftContainer = rootView.findViewById(R.id.spineview_left_container);
        spineCenterContainer = rootView.findViewById(R.id.spineview_center_container);
        spineRightContainer = rootView.findViewById(R.id.spineview_right_container);
        layoutMenuAnchors(rootView);
        return rootView;
    }

    /**
     * The root view's context menu registration is removed together with the view.
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        unregisterForContextMenu(rootView);
    }

    /**
     * While the inline caption fragment is attached, items go straight to super. Otherwise done or
     * home finishes editing. Outside type 1 it first saves the book to JSON and clears the editing
     * flag, and it resets the action bar only when a mode is active. Item 10001 opens the help
     * bottom sheet.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        Fragment fragment = this.captionFragment;
        if (fragment != null && fragment.isAdded()) {
            return super.onOptionsItemSelected(item);
        }
        int type = actionType;
        if (type == 1) {
            if (item.getItemId() == R.string.cal_orderconfirm_done
                    || item.getItemId() == android.R.id.home) {
                bookActivity.finishEditing();
                bookActivity.setupActionBar();
                return true;
            }
        } else if (type == 2 || type == 3 || type == 4 || type == 5 || type == 6 || type == 0) {
            if (item.getItemId() == R.string.cal_orderconfirm_done
                    || item.getItemId() == android.R.id.home) {
                if (BookManager.getInstance().currentBook != null) {
                    BookManager.getInstance().currentBook.toJson();
                }
                bookActivity.setEditing(false);
                bookActivity.finishEditing();
                if (actionType != 0) {
                    bookActivity.setupActionBar();
                }
                return true;
            }
            if (item.getItemId() == 10001) {
                CALDesignIxriTraActivity designActivity = bookActivity;
                if (designActivity != null) {
                    LiveChatManager.showHelpBottomSheet(designActivity);
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The cart is marked hidden, and the options menu is rebuilt for the current action type.
     */
    @Override
    public final void onResume() {
        super.onResume();
        CALHomeFragment.cartVisible = false;
        invalidateOptionsMenu();
    }

    /**
     * Saved only when a page view exists; onCreate prefers this value over the argument index.
     */
    @Override
    public final void onSaveInstanceState(@NonNull Bundle bundle) {
        super.onSaveInstanceState(bundle);
        CALPageView view = pageView;
        if (view != null) {
            bundle.putInt("page_index", view.getPageIndex());
        }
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
     * Opens CALEditEasierActivity with request code 1009 for the selected photo slot. It passes
     * the sizes of the image view and the page view, the photo and the slot rectangle. Unlike the
     * double-tap path, it sends currentPageIndex as page_index. A missing slot, image view or
     * photo is logged.
     */
    public final void onClickCrop() {
        CALPageView view = pageView;
        if (view == null) {
            Logger.e("CALEditPageFragment", "onClickCrop--->m_pageview==null!");
            return;
        }
        PhotoSlot selectedPhotoSlot = view.getSelectedPhotoSlot();
        View gestureImageView = pageView.getM_gesture_imageView();
        if (selectedPhotoSlot == null) {
            Logger.e("CALEditPageFragment", "onClickCrop: selected image view == null");
            return;
        }
        CALPhoto photo = pageView.getWDPage().findPhotoBySlot(selectedPhotoSlot.caption);
        if (gestureImageView != null && photo != null) {
            Intent intent = new Intent(getActivity(), CALEditEasierActivity.class);
            intent.putExtra("page_index", currentPageIndex);
            intent.putExtra("slot_name", selectedPhotoSlot.caption);
            intent.putExtra("imageview_width", gestureImageView.getWidth());
            intent.putExtra("imageview_height", gestureImageView.getHeight());
            intent.putExtra("pageview_width", pageView.getPageWidth());
            intent.putExtra("pageview_height", pageView.getPageHeight());
            intent.putExtra("photo", photo);
            intent.putExtra("bleeding", pageView.getSlotRect(selectedPhotoSlot.caption));
            getActivity().startActivityForResult(intent, 1009);
            getActivity().overridePendingTransition(R.anim.no_animation, R.anim.no_animation);
            return;
        }
        Logger.e("CALEditPageFragment", "onClickCrop: selected image view == null");
    }

    /**
     * Recomputes page geometry from the root view and rebuilds the carousel. Geometry runs only
     * when an activity is set and the root has a non-zero size. The rebuild, the caption area, the
     * view-model updates, the zoom and the edit menu refresh run on every call. When the root is
     * wider than tall the page fits the height; otherwise it fits the width.
     */
    public final void updateLayoutValues() {
        BaseApplication application = AppState.getApplication();
        float menuHeightDp = 60;
        int menuHeight = ScreenUtils.dipToPixels(application, menuHeightDp);
        CALDesignIxriTraActivity designActivity = bookActivity;
        if (designActivity != null) {
            menuHeight = designActivity.getEditMenuHeight();
        }
        if (activity != null) {
            View root = rootView;
            if (root == null) {
                Logger.e("CALEditPageFragment", "updateLayoutValues: root view is null");
            } else if (root.getWidth() > 0 && rootView.getHeight() > 0) {
                this.rootWidth = rootView.getWidth();
                this.rootHeight = rootView.getHeight();
                contentHeight = 0.0F;
                pageWidth = 0.0F;
                pageHeight = 0.0F;
                this.marginTop = 0.0F;
                if (statusBarHeight <= 0) {
                    statusBarHeight = ScreenUtils.getStatusHeight(getActivity());
                }
                IxriTra book = BookManager.getInstance().currentBook;
                int pageIndex = getCurrentPageIndex();
                if (book != null) {
                    boolean hasRemoveArea;
                    // The delete area counts unless the book is at or below the minimum page count
                    // and the page is neither a front cover, a rear cover nor index 0.
                    if (book.getDisplayPageCount() <= CalendarConfig.pageMinNum()) {
                        CALPageView view = pageView;
                        if (view == null || view.getPageType() != CALPage.PageType.CoverFront) {
                            CALPageView currentPageView = pageView;
                            if ((currentPageView == null || currentPageView.getPageType() != CALPage.PageType.CoverRear) && pageIndex != 0) {
                                hasRemoveArea = false;
                            } else {
                                hasRemoveArea = true;
                            }
                        } else {
                            hasRemoveArea = true;
                        }
                    } else {
                        hasRemoveArea = true;
                    }
                    float aspectRatio = DimensionsRepository.getInstance().getPageAspectRatio();
                    float rootWidth = this.rootWidth;
                    float rootHeight = this.rootHeight;
                    if (rootWidth > rootHeight) {
                        // Unless the activity's cache is in display mode 1, the bottom space is a
                        // fixed 60 dp rather than the activity's menu height.
                        int bottomHeight = getActivity() instanceof CALDesignIxriTraActivity
                                && ((CALDesignIxriTraActivity) getActivity()).getBookCache().getDisplayMode() != 1
                                ? ScreenUtils.dipToPixels(AppState.getApplication(), menuHeightDp) : menuHeight;
                        float removeHeight = this.removePageHeight;
                        float removeArea = !hasRemoveArea ? 0.0F : removeHeight;
                        // Example: root height 1000, bottom 180 and no delete area give available
                        // 820, marginTop 46.8 and page height 726.4; with aspect ratio 1.4 the
                        // width is 518.9.
                        float available = this.rootHeight - bottomHeight - removeArea;
                        contentHeight = available;
                        this.marginTop = 0.057077624F * available;
                        pageHeight = available - this.marginTop * 2.0F;
                        pageWidth = pageHeight / aspectRatio;
                        if (book.isSquareCalendar()) {
                            float marginTop = this.marginTop;
                            float scale = (float) ArrangePageAdapter.rearMarginB;
                            bgTopMargin = marginTop - (pageWidth - 1.0F) / (float) ArrangePageAdapter.frontHeightA * scale;
                        } else {
                            float marginTop = this.marginTop;
                            float scale = (float) ArrangePageAdapter.frontTopOffset;
                            bgTopMargin = marginTop - pageWidth / (float) ArrangePageAdapter.frontWidthBase * scale;
                        }
                        if (hasRemoveArea) {
                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) deleteLayout.getLayoutParams();
                            Logger.d("CALEditPageFragment",
                                    "updateLayoutValues--->height of content_height = (" + contentHeight + ")");
                            Logger.d("CALEditPageFragment", "updateLayoutValues--->height of page_height = (" + pageHeight + ")");
                            Logger.d("CALEditPageFragment",
                                    "updateLayoutValues--->height of margin_top = (" + this.marginTop + ")");
                            Logger.d("CALEditPageFragment", "updateLayoutValues--->top margin = (" + (int) contentHeight + ")");
                            // The delete bar goes 3 px below the content area.
                            layoutParams.setMargins(0, (int) (contentHeight + 3.0F), 0, 0);
                            layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                            deleteLayout.setLayoutParams(layoutParams);
                        }
                    } else {
                        float menu = menuHeight;
                        // Portrait: contentHeight is assigned inside this expression, and the page
                        // width is the root width minus PAGE_MARGIN_RATIO of contentHeight on each
                        // side. Example: width 1080, height 2000 and menu 200 give contentHeight
                        // 1800 and pageWidth about 915.6 before device adjustments.
                        pageWidth = rootWidth - (contentHeight = rootHeight - menu) * PAGE_MARGIN_RATIO * 2.0F;
                        ScreenUtils.ScreenType deviceType = ScreenUtils.checkDeviceType(AppState.getApplication());
                        ScreenUtils.ScreenType pad = ScreenUtils.ScreenType.PAD_3x4;
                        // PAD_3x4 devices lose 130 dp per side and DEFAULT devices 50 dp. Square
                        // calendars then shrink by 7%, and by a further 150 dp on PAD_3x4.
                        if (deviceType == pad) {
                            pageWidth -= (float) (ScreenUtils.dp2px(130.0F) * 2);
                        } else if (ScreenUtils.checkDeviceType(AppState.getApplication()) == ScreenUtils.ScreenType.DEFAULT) {
                            pageWidth -= (float) ScreenUtils.dp2px(50.0F);
                        }
                        if (book.isSquareCalendar()) {
                            pageWidth *= 0.93F;
                            if (ScreenUtils.checkDeviceType(AppState.getApplication()) == pad) {
                                pageWidth -= (float) ScreenUtils.dipToPixels(AppState.getApplication(), 150.0F);
                            }
                        }
                        pageHeight = pageWidth * aspectRatio;
                        this.marginTop = contentHeight * 0.054421768F;
                        float unit = pageWidth / (float) ArrangePageAdapter.frontWidthBase;
                        if (book.isSquareCalendar()) {
                            float marginTop = this.marginTop;
                            float scale = (float) ArrangePageAdapter.rearMarginB;
                            bgTopMargin = marginTop - (pageWidth - 1.0F) / (float) ArrangePageAdapter.frontHeightA * scale;
                        } else {
                            float marginTop = this.marginTop;
                            float scale = (float) ArrangePageAdapter.spareB;
                            bgTopMargin = marginTop - (pageWidth - 1.0F) / (float) ArrangePageAdapter.frontWidthC * scale;
                        }
                        float verticalHeight = this.verticalRemovePageHeight;
                        float removeArea;
                        if (!hasRemoveArea) {
                            removeArea = 0.0F;
                        } else {
                            removeArea = verticalHeight;
                        }
                        // The portrait delete bar is placed only after its height has been
                        // measured: below the page background, and centred in the space left above
                        // the menu.
                        if (hasRemoveArea && verticalHeight > 0.0F) {
                            float bgHeight;
                            float top;
                            if (pageIndex == 0) {
                                bgHeight = (int) ((float) ArrangePageAdapter.frontHeightRef * unit);
                                top = DecimalUtils.mathRound2Int(this.marginTop
                                        - (float) ArrangePageAdapter.frontTopOffset * unit);
                            } else {
                                top = (int) (pageHeight * 1.0425F);
                                bgHeight = DecimalUtils.mathRound2Int(bgTopMargin);
                            }
                            float removeTop = bgHeight + top;
                            double centerAdd = (this.rootHeight - removeTop - menu - removeArea) / 2.0;
                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) deleteLayout.getLayoutParams();
                            Logger.d("CALEditPageFragment",
                                    "updateLayoutValues--->top margin of delete page = (" + (int) removeTop + ")");
                            Logger.d("CALEditPageFragment",
                                    "updateLayoutValues--->center_add of delete page = (" + (int) centerAdd + ")");
                            Logger.d("CALEditPageFragment",
                                    "updateLayoutValues--->nheight_remove_page = (" + (int) removeArea + ")");
                            layoutParams.setMargins(0, (int) (removeTop + (removeArea == 0.0F ? 0.0 : centerAdd)), 0, 0);
                            layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                            deleteLayout.setLayoutParams(layoutParams);
                        }
                    }
                }
            }
        }
        int pageIndex = getCurrentPageIndex();
        int current = currentPageIndex;
        // If the index moved since the page view was built, the views are dropped and the stored
        // index wins.
        if (current != pageIndex) {
            pageView = null;
            spineView = null;
            pageIndex = current;
        }
        View allPageContainer = (FrameLayout) rootView.findViewById(R.id.all_page_container);
        bgLeftContainer = allPageContainer.findViewById(R.id.bg_left_container);
        bgCenterContainer = allPageContainer.findViewById(R.id.bg_center_container);
        bgRightContainer = allPageContainer.findViewById(R.id.bg_right_container);
        pageLeftContainer = rootView.findViewById(R.id.pageview_left_container);
        pageCenterContainer = rootView.findViewById(R.id.pageview_center_container);
        pageRightContainer = rootView.findViewById(R.id.pageview_right_container);
        spineLeftContainer = rootView.findViewById(R.id.spineview_left_container);
        spineCenterContainer = rootView.findViewById(R.id.spineview_center_container);
        spineRightContainer = rootView.findViewById(R.id.spineview_right_container);
        // Reset true keeps existing tags and binds pageView to the container tagged 1.
        updatePageViewDataAndListener(pageIndex, true, false);
        CALPageView currentPageView = pageView;
        if (currentPageView != null) {
            viewModel.page.setValue(currentPageView.getWDPage());
        }
        // Posted with no delay, so CoverSlideRunnable runs after the current layout work.
        pageCenterContainer.postDelayed(new CoverSlideRunnable(this), 0L);
        updateCaptionContainerMargin();
        View captionView = (ViewGroup) rootView.findViewById(R.id.container_edit_caption);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) captionView.getLayoutParams();
        if (isLandscape()) {
            // The edit area is the whole root in landscape, and in portrait the part below the
            // caption container's top.
            viewModel.editAreaHeight.setValue((int) this.rootHeight);
        } else {
            viewModel.editAreaHeight.setValue((int) (this.rootHeight - layoutParams.topMargin));
        }
        captionView.setLayoutParams(layoutParams);
        boolean zoom = zoomOnCaption;
        zoomPivotX = 0.0F;
        zoomPivotY = 0.0F;
        zoomScale = 1.0F;
        zoomTranslationY = 0.0F;
        // Caption zoom is measured after the caption view's layout, using the display width;
        // otherwise the identity values set just above are applied.
        if (zoom) {
            TextView defaultOneCaptionEditView = pageView.getDefaultOneCaptionEditView();
            if (defaultOneCaptionEditView == null) {
                Logger.e("CALEditPageFragment", "zoomPageView--->editView==null");
            } else if (getActivity() == null) {
                Logger.e("CALEditPageFragment", "zoomPageView:  activity == null");
            } else {
                float screenWidth = ((WindowManager) getActivity().getSystemService("window")).getDefaultDisplay().getWidth();
                defaultOneCaptionEditView.getViewTreeObserver()
                        .addOnGlobalLayoutListener(new PageZoomLayoutListener(this, defaultOneCaptionEditView, screenWidth));
            }
        } else {
            pageCenterContainer.setPivotX(0.0F);
            pageCenterContainer.setPivotY(zoomPivotY);
            pageCenterContainer.setScaleX(zoomScale);
            pageCenterContainer.setScaleY(zoomScale);
            pageCenterContainer.setTranslationY(zoomTranslationY);
        }
        CALPageView view3 = pageView;
        if (view3 != null) {
            CALDesignIxriTraActivity designActivity1 = bookActivity;
            if (designActivity1 != null) {
                designActivity1.refreshEditMenu(view3.getWDPage());
            }
        }
    }

    /**
     * Needs a page view. It enters delete mode and hides the navigation views.
     */
    public final void onClickDelete() {
        if (pageView == null) {
            Logger.e("CALEditPageFragment", "onClickDelete--->m_pageview==null!");
            return;
        }
        enterDeleteMode(true);
        hideNavigationViews();
    }

    /**
     * Builds the seven enabled flags for the activity's edit menu. Front covers lose background
     * and entry 0 for placeholders or fixed colours, and never get social. Rear covers may also
     * lose layout, get logo unless the template locks it, and get profile. Content pages lose
     * layout, text and background by template modes and fixed colour, lose text in social books
     * with comments off, and get social only for one-photo templates. Placeholder content pages
     * lose most entries, and delete mode disables all of them.
     */
    public final void updateMenu() {
        CALPage.PageLayoutMode defaultCaptionMode = CALPage.PageLayoutMode.ModeDefaultCP;
        CALPageView view = pageView;
        if (view != null && view.getWDPage() != null) {
            TemplateLayout template = pageView.getWDPage().getTemplate();
            boolean[] states = {true, true, true, true, true, true, true};
            CALPage.PageType pageType = pageView.getPageType();
            CALPage.PageType frontType = CALPage.PageType.CoverFront;
            if (pageType == frontType) {
                if (pageView.getWDPage().isPlaceholder() || template == null || template.hasFixedBgColor()) {
                    states[CALEditMenuView.backgroundMenuIndex] = false;
                }
                if (pageView.getWDPage().isPlaceholder() || template != null && template.hasFixedBgColor()) {
                    states[0] = false;
                }
                states[CALEditMenuView.socialMenuIndex] = false;
            } else if (pageView.getPageType() == CALPage.PageType.CoverRear) {
                if (pageView.getWDPage().isPlaceholder() || template == null || template.hasFixedBgColor()) {
                    states[CALEditMenuView.backgroundMenuIndex] = false;
                }
                if (!pageView.getWDPage().isLayoutUnlocked() || template != null && template.hideLayoutMenu) {
                    states[CALEditMenuView.layoutMenuIndex] = false;
                }
                if (pageView.getWDPage().isPlaceholder() || template != null && template.hasFixedBgColor()) {
                    states[0] = false;
                }
                states[CALEditMenuView.coverRearLogoIndex] = template == null || !template.logoLocked;
                states[CALEditMenuView.socialMenuIndex] = false;
                states[CALEditMenuView.coverRearProfileIndex] = true;
            } else if (!pageView.getWDPage().isPlaceholder()) {
                if (template != null) {
                    if (!template.supportedModes.isEmpty()) {
                        ArrayList<CALPage.PageLayoutMode> modes;
                        // Layout stays only when the template has no fixed colour and supports the
                        // default or default-caption mode.
                        boolean hasDefaultMode = !template.hasFixedBgColor() && (modes = template.supportedModes) != null
                                && modes.size() > 0
                                && (template.supportedModes.contains(CALPage.PageLayoutMode.ModeDefault)
                                || template.supportedModes.contains(defaultCaptionMode));
                        if (!hasDefaultMode) {
                            states[CALEditMenuView.layoutMenuIndex] = false;
                        }
                    } else {
                        states[CALEditMenuView.layoutMenuIndex] = false;
                    }
                }
                if (template != null) {
                    ArrayList<CALPage.PageLayoutMode> modes = template.supportedModes;
                    if (!(modes != null && modes.size() > 0 && (template.supportedModes.contains(defaultCaptionMode)
                            || template.supportedModes.contains(CALPage.PageLayoutMode.ModeEnlargeCP)))) {
                        states[CALEditMenuView.textMenuIndex] = false;
                    }
                }
                if (template != null && template.hasFixedBgColor()) {
                    states[CALEditMenuView.backgroundMenuIndex] = false;
                    states[0] = false;
                }
                IxriTra book = BookManager.getInstance().currentBook;
                if (book != null && book.isSocial() && !book.commentsEnabled && template != null
                        && template.hasCaptionText(pageView.getWDPage().layoutMode)) {
                    states[CALEditMenuView.textMenuIndex] = false;
                }
                states[CALEditMenuView.socialMenuIndex] = template != null && template.photoCount == 1;
            } else {
                states[0] = false;
                states[CALEditMenuView.layoutMenuIndex] = false;
                states[CALEditMenuView.textMenuIndex] = false;
                states[CALEditMenuView.backgroundMenuIndex] = false;
                states[CALEditMenuView.socialMenuIndex] = false;
                states[CALEditMenuView.coverMenuIndex] = false;
            }
            if (deleteMode) {
                states = new boolean[]{false, false, false, false, false, false, false};
            }
            CALDesignIxriTraActivity designActivity = bookActivity;
            if (designActivity != null) {
                designActivity.updateEditMenu(pageView.getWDPage(), states);
            }
            return;
        }
        Logger.e("CALEditPageFragment", "updateMenu--->m_pageview==null || m_pageview.getWDPage()==null");
    }

    /**
     * Lays out and shows navigation for the orientation and mode. Landscape centres an arrow bar
     * on the middle of the page, wide enough for the page, two 50 dp arrows and an edge on each
     * side. Portrait places the direction text midway between the page bottom and the menu after a
     * post. Then the action type, the page position, cover colour mode and change-layout mode
     * decide which arrows and hints show.
     */
    public final void updateNavigationViews() {
        BaseApplication application = AppState.getApplication();
        int menuHeight = ScreenUtils.dipToPixels(application, 60);
        CALDesignIxriTraActivity designActivity = bookActivity;
        if (designActivity != null) {
            menuHeight = designActivity.getEditMenuHeight();
        }
        if (showSideArrows) {
            int arrowWidth = ScreenUtils.dipToPixels(AppState.getApplication(), 50.0F);
            int arrowHeight = ScreenUtils.dipToPixels(AppState.getApplication(), 30.0F);
            float edgeRatio = ((float) (float) ArrangePageAdapter.captionMarginB
                    - (float) ArrangePageAdapter.captionMarginA)
                    / (float) ArrangePageAdapter.frontWidthC;
            float pageWidth = this.pageWidth;
            // Example: page width 800, an edge ratio giving 16 px and arrows of 150 px: 16 × 2 +
            // 300 + 800 = 1132 px.
            int width = (int) ((int) (edgeRatio * pageWidth) * 2.0F + (arrowWidth * 2.0F + pageWidth));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, -2);
            params.gravity = Gravity.TOP | Gravity.LEFT;
            float marginTop = this.marginTop;
            int top = (int) (pageHeight / 2.0F + marginTop - arrowHeight / 2.0F);
            params.setMargins((int) ((rootWidth - width) / 2.0F), top, 0, 0);
            arrowContainer.setLayoutParams(params);
            directionTextLayout.setVisibility(View.GONE);
            arrowContainer.setVisibility(View.VISIBLE);
        } else {
            int bottomMenuHeight = menuHeight;
            // Posted so the direction text has been measured before its height is used.
            arrowContainer.post(new Runnable() {
                @Override
                public final void run() {
                    FrameLayout.LayoutParams directionParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    directionParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    int measuredHeight = CALEditPageFragment.this.directionTextLayout.getMeasuredHeight();
                    CALEditPageFragment fragment = CALEditPageFragment.this;
                    float marginTop = fragment.marginTop;
                    int pageBottom = (int) (fragment.pageHeight * 1.0299625F * 2.0F + marginTop);
                    // Example: page height 500, marginTop 100, root 2000, menu 180, text 60: the
                    // page bottom is 1129, and the top is (2000 − 1129 − 180)/2 + 1129 − 30 =
                    // 1444.
                    int top = (int) (fragment.rootHeight - pageBottom - bottomMenuHeight) / 2 + pageBottom - measuredHeight / 2;
                    fragment.updateDirectionTextVisibility();
                    directionParams.setMargins(0, top, 0, 0);
                    CALEditPageFragment.this.directionTextLayout.setLayoutParams(directionParams);
                    CALEditPageFragment.this.arrowContainer.setVisibility(View.GONE);
                }
            });
        }
        updateArrowContainerVisibility();
        updateDirectionTextVisibility();
        View swipeText = (TextView) rootView.findViewById(R.id.swipe_txt);
        View easyEditText1 = (TextView) rootView.findViewById(R.id.easy_edit_txt1);
        View easyEditText2 = (TextView) rootView.findViewById(R.id.easy_edit_txt2);
        int type = actionType;
        // Modes 1 and 2 hide all navigation. Mode 4 shows the easy-edit hints instead of arrows
        // and swipe text: both hints for multi-slot pages, otherwise only the second. Other modes
        // show arrows and swipe text.
        if (type != 1 && type != 2) {
            if (type == 4) {
                View container = arrowContainer;
                if (container != null && directionTextLayout != null) {
                    container.setVisibility(View.GONE);
                    directionTextLayout.setVisibility(showSideArrows ? View.GONE : View.VISIBLE);
                    leftArrow.setVisibility(View.GONE);
                    rightArrow.setVisibility(View.GONE);
                    swipeText.setVisibility(View.GONE);
                    CALPageView currentPageView = pageView;
                    if (currentPageView != null && currentPageView.isMultiSlot()) {
                        easyEditText1.setVisibility(View.VISIBLE);
                        easyEditText2.setVisibility(View.VISIBLE);
                    } else {
                        CALPageView view5 = pageView;
                        if (view5 != null && !view5.isMultiSlot()) {
                            easyEditText1.setVisibility(View.GONE);
                            easyEditText2.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } else {
                leftArrow.setVisibility(View.VISIBLE);
                rightArrow.setVisibility(View.VISIBLE);
                swipeText.setVisibility(View.VISIBLE);
                easyEditText1.setVisibility(View.GONE);
                easyEditText2.setVisibility(View.GONE);
            }
        } else {
            View container = arrowContainer;
            if (container != null && directionTextLayout != null) {
                container.setVisibility(View.GONE);
                directionTextLayout.setVisibility(View.GONE);
            }
        }
        arrowContainer.bringToFront();
        arrowContainer.requestLayout();
        arrowContainer.invalidate();
        if (coverColorMode) {
            nextButton.setVisibility(View.GONE);
            previousButton.setVisibility(View.GONE);
        } else {
            // Arrow ends match swipePage: no left arrow at index 0, and no right arrow beyond
            // pages.size() − 3.
            int current = currentPageIndex;
            if (current <= 0) {
                leftArrow.setVisibility(View.INVISIBLE);
                rightArrow.setVisibility(View.VISIBLE);
                if (showSideArrows) {
                    nextButton.setVisibility(View.VISIBLE);
                    previousButton.setVisibility(View.GONE);
                }
            } else {
                int size;
                if (BookManager.getInstance().currentBook != null) {
                    size = BookManager.getInstance().currentBook.pages.size();
                } else {
                    size = 0;
                }
                size -= 3;
                if (current > size) {
                    leftArrow.setVisibility(View.VISIBLE);
                    rightArrow.setVisibility(View.INVISIBLE);
                    if (showSideArrows) {
                        nextButton.setVisibility(View.GONE);
                        previousButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    leftArrow.setVisibility(View.VISIBLE);
                    rightArrow.setVisibility(View.VISIBLE);
                    if (showSideArrows) {
                        nextButton.setVisibility(View.VISIBLE);
                        previousButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        if (changeLayoutMode) {
            arrowContainer.setVisibility(View.GONE);
            leftArrow.setVisibility(View.GONE);
            rightArrow.setVisibility(View.GONE);
        }
    }

    /**
     * Cancels everything posted to handler and detaches the delete bar's layout listener.
     */
    @Override
    public final void release() {
        Handler handler = this.handler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        View view = deleteLayout;
        if (view != null && deleteLayoutListener != null) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(deleteLayoutListener);
        }
    }

    /**
     * The edit state is refreshed on a post, so it reads the page view after the toggle has been
     * applied; the edit menu is refreshed right away.
     */
    public final void onClickEnlargeShrink() {
        if (pageView == null) {
            Logger.e("CALEditPageFragment", "onClickEnlargeShrink: m_pageview == null");
            return;
        }
        notifyActivityEditing(true);
        pageView.toggleEnlargeShrink();
        pageView.post(new Runnable() {
            @Override
            public final void run() {
                CALPageView view = CALEditPageFragment.this.pageView;
                if (view != null) {
                    view.updateEditState();
                    CALEditPageFragment.this.updatePageViewFlags(true);
                }
            }
        });
        bookActivity.refreshEditMenu(pageView.getWDPage());
    }

    /**
     * Builds or reuses the page view in one container for the given page index and returns it; -1
     * returns null and changes nothing. A ValreBex front cover also gets a new locked, bordered
     * spine view that takes over the old spine's animating state as its touch block. The container
     * tagged 1 reuses its child unless forceReload is set, resizing it with an
     * EditPageImageCallback; otherwise a new view is created by page type with an
     * EditPageImageLoadListener.
     */
    public final CALPageView updatePageView(FrameLayout pageContainer, FrameLayout spineContainer, int index, ImageView bgView,
            FrameLayout bgContainer, boolean reset) {
        CALPageView newPageView = null;
        if (index == -1) {
            return null;
        }
        IxriTra book = BookManager.getInstance().currentBook;
        CALPage page;
        if (book != null) {
            page = book.getPageAt(index);
        } else {
            page = null;
        }
        if (isValreBexFrontCover(page)) {
            CALPageView.PageFlags flags = new CALPageView.PageFlags();
            flags.showBorder = true;
            flags.isLocked = true;
            flags.isReady = true;
            CALPageView oldSpine = spineView;
            boolean animating = oldSpine == null ? false : oldSpine.isAnimating;
            Activity host = activity;
            int width = (int) pageWidth;
            int height = (int) this.pageHeight;
            CALPageView spine = PageHelper.createPageView(host, page, width, height, null, flags);
            spineView = spine;
            if (spine != null) {
                spine.setForbidAllTouch(animating);
            }
            if (isCaptionEditing()) {
                setSpineAndTextFocusBorder(viewModel.focusedSlot.getValue());
            }
            if (spineContainer.getChildCount() > 0) {
                spineContainer.removeAllViews();
            }
            CALPageView currentSpineView = spineView;
            if (currentSpineView != null) {
                spineContainer.addView(currentSpineView);
            }
        }
        float viewHeight = this.pageHeight;
        if (page != null && !page.isCoverPage()) {
            // Views of pages that are not covers are 2.0490868 × page height tall, the same factor
            // as their overlay in updateBackgroundView.
            viewHeight = this.pageHeight * 2.0490868F;
        }
        boolean isCover;
        if (page != null) {
            CALPage.PageType type = page.pageType;
            if (type == CALPage.PageType.CoverFront || type == CALPage.PageType.CoverRear) {
                isCover = true;
            } else {
                isCover = false;
            }
        } else {
            isCover = false;
        }
        if ((Integer) bgContainer.getTag() == 1 && pageContainer.getChildAt(0) != null && !forceReload) {
            newPageView = (CALPageView) pageContainer.getChildAt(0);
            int width = DecimalUtils.mathRound2Int(pageWidth);
            int height = DecimalUtils.mathRound2Int(this.pageHeight);
            EditPageImageCallback callback = new EditPageImageCallback(this, index, reset);
            newPageView.setPageSize(width, height);
            newPageView.listener = callback;
            newPageView.refreshLayout();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DecimalUtils.mathRound2Int(pageWidth),
                    DecimalUtils.mathRound2Int(viewHeight));
            params.gravity = Gravity.TOP | Gravity.LEFT;
            params.topMargin = 0;
            pageContainer.updateViewLayout(newPageView, params);
            newPageView.bringToFront();
            newPageView.hideAddIcon = isCover;
        } else {
            Activity host = activity;
            int width = DecimalUtils.mathRound2Int(pageWidth);
            int height = DecimalUtils.mathRound2Int(this.pageHeight);
            EditPageImageLoadListener listener = new EditPageImageLoadListener(this, index, reset);
            CALPage newPage = PageHelper.getPage(index);
            if (newPage != null && host != null) {
                newPageView = CALPageView.allocPageViewByPageType(host, newPage.pageType);
                newPageView.setPage(newPage, width, height, listener, true, isCover);
                // The page holds only a weak reference to its view, so the page does not keep the
                // view alive.
                newPage.pageViewRef = new WeakReference<>(newPageView);
            } else {
                Logger.e("k", "getViewByIndex--->page==null!");
            }
            if (newPageView == null) {
                Logger.e("CALEditPageFragment", "updatePageView--->pageView==null");
                return newPageView;
            }
            if (pageContainer.getChildCount() > 0) {
                pageContainer.removeAllViews();
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DecimalUtils.mathRound2Int(pageWidth),
                    DecimalUtils.mathRound2Int(viewHeight));
            params.gravity = Gravity.TOP | Gravity.LEFT;
            newPageView.hideOverlay();
            pageContainer.addView(newPageView, params);
            newPageView.bringToFront();
        }
        if (isValreBexFrontCover(page)) {
            CALPageView currentSpineView = spineView;
            if (currentSpineView != null) {
                // Page view and spine view are linked in both directions with setSyncPageView.
                currentSpineView.setSyncPageView(newPageView);
                newPageView.setSyncPageView(spineView);
            }
        }
        // Raised in this order, so when both are children of bgContainer the background view ends
        // on top.
        bgContainer.bringChildToFront(pageContainer);
        bgContainer.bringChildToFront(bgView);
        return newPageView;
    }

    /**
     * With a null slot, a front cover opens the inline editor without a focus border, and a
     * dedication page goes to the text activity.
     */
    public final void onClickEditText() {
        openTextEditor(null);
    }

    /**
     * Takes the gallery's latest album and its source. An album without an id is dropped while its
     * source is kept.
     */
    public final void updateLatestAlbum() {
        Album latestAlbum = BaseGalleryProvider.getLatestAlbum();
        album = latestAlbum;
        if (latestAlbum != null) {
            source = latestAlbum.from;
            if (latestAlbum.id == null) {
                album = null;
            }
        }
    }

    /**
     * Edits reported while the page view is swiping do not set the activity's editing flag.
     */
    @Override
    public final void onEditFinished() {
        CALPageView view = pageView;
        if (view != null && !view.isSwiping) {
            notifyActivityEditing(true);
        }
    }

    /**
     * Placeholder pages pass false for changeLayout, all others true.
     */
    public final void onClickLayout() {
        CALPageView view = pageView;
        if (view != null && view.getWDPage() != null && pageView.getWDPage().isPlaceholder()) {
            handleClickLayout(null, false);
        } else {
            handleClickLayout(null, true);
        }
    }

    /**
     * Central rebuild for an index. It positions the three background containers (new tags on
     * reset, rotated tags after a swipe), then the page, spine and background of each container
     * for its slot's page, and makes pageView the view of the container tagged 1. It then takes a
     * snapshot if the index changed, reinstalls page and spine listeners, sets flags, tells the
     * activity, updates the menu and opens a pending caption edit once.
     */
    public final void updatePageViewDataAndListener(int index, boolean reset, boolean previous) {
        if (reset) {
            initBgContainerParam(0, bgLeftContainer);
            initBgContainerParam(1, bgCenterContainer);
            initBgContainerParam(2, bgRightContainer);
        } else {
            setBgContainerParam(bgLeftContainer, previous);
            setBgContainerParam(bgCenterContainer, previous);
            setBgContainerParam(bgRightContainer, previous);
        }
        FrameLayout layout = pageLeftContainer;
        updatePageContainerParam(getIndexForContainer(index, bgLeftContainer), layout);
        FrameLayout centerLayout = pageCenterContainer;
        updatePageContainerParam(getIndexForContainer(index, bgCenterContainer), centerLayout);
        FrameLayout rightLayout = pageRightContainer;
        updatePageContainerParam(getIndexForContainer(index, bgRightContainer), rightLayout);
        FrameLayout spineLeft = this.spineLeftContainer;
        updateSpineContainer(getIndexForContainer(index, bgLeftContainer), spineLeft);
        FrameLayout spineCenter = this.spineCenterContainer;
        updateSpineContainer(getIndexForContainer(index, bgCenterContainer), spineCenter);
        FrameLayout spineRight = this.spineRightContainer;
        updateSpineContainer(getIndexForContainer(index, bgRightContainer), spineRight);
        // Backgrounds are built before the page views because updatePageView receives them.
        ImageView view = leftBackgroundView;
        FrameLayout leftContainer = bgLeftContainer;
        leftBackgroundView = updateBackgroundView(view, leftContainer, getIndexForContainer(index, leftContainer));
        ImageView rightView = rightBackgroundView;
        FrameLayout rightContainer = bgRightContainer;
        rightBackgroundView = updateBackgroundView(rightView, rightContainer, getIndexForContainer(index, rightContainer));
        ImageView centerView = this.centerBackgroundView;
        FrameLayout centerContainer = bgCenterContainer;
        this.centerBackgroundView = updateBackgroundView(centerView, centerContainer, getIndexForContainer(index, centerContainer));
        if ((Integer) bgLeftContainer.getTag() == 1) {
            pageView = updatePageView(pageLeftContainer, this.spineLeftContainer, getIndexForContainer(index, bgLeftContainer), leftBackgroundView, bgLeftContainer, reset);
            updatePageView(pageCenterContainer, this.spineCenterContainer, getIndexForContainer(index, bgCenterContainer), this.centerBackgroundView, bgCenterContainer, reset);
            updatePageView(pageRightContainer, this.spineRightContainer, getIndexForContainer(index, bgRightContainer), rightBackgroundView, bgRightContainer, reset);
        } else if ((Integer) bgCenterContainer.getTag() == 1) {
            updatePageView(pageLeftContainer, this.spineLeftContainer, getIndexForContainer(index, bgLeftContainer), leftBackgroundView, bgLeftContainer, reset);
            pageView = updatePageView(pageCenterContainer, this.spineCenterContainer, getIndexForContainer(index, bgCenterContainer), this.centerBackgroundView, bgCenterContainer, reset);
            updatePageView(pageRightContainer, this.spineRightContainer, getIndexForContainer(index, bgRightContainer), rightBackgroundView, bgRightContainer, reset);
        } else if ((Integer) bgRightContainer.getTag() == 1) {
            updatePageView(pageLeftContainer, this.spineLeftContainer, getIndexForContainer(index, bgLeftContainer), leftBackgroundView, bgLeftContainer, reset);
            updatePageView(pageCenterContainer, this.spineCenterContainer, getIndexForContainer(index, bgCenterContainer), this.centerBackgroundView, bgCenterContainer, reset);
            pageView = updatePageView(pageRightContainer, this.spineRightContainer, getIndexForContainer(index, bgRightContainer), rightBackgroundView, bgRightContainer, reset);
        }
        if (reset) {
            CALPageView currentPageView = pageView;
            if (currentPageView != null) {
                currentPageView.updateEditState();
                updatePageViewFlags(true);
            }
        }
        // Cleared only now, after all three containers have been rebuilt with it on.
        if (forceReload) {
            forceReload = false;
        }
        CALPageView currentPageView = pageView;
        if (currentPageView == null) {
            Logger.e("CALEditPageFragment", "updatePageViewDataAndListener: m_pageview == null");
        } else {
            // A snapshot is taken on the first bind and again whenever the bound index differs
            // from the snapshot's index.
            if (originalPage == null) {
                prepareOriginalDataForReset();
            } else if (currentPageView.getPageIndex() != originalPageIndex) {
                prepareOriginalDataForReset();
            }
            pageView.setActive(true);
            // Spine activation and the spine listener depend on the snapshot page, which now
            // matches the bound page.
            if (isValreBexFrontCover(originalPage)) {
                CALPageView currentSpineView = spineView;
                if (currentSpineView != null) {
                    currentSpineView.setActive(true);
                }
            }
            pageView.setIxriTraListener(new PageListener());
            if (isValreBexFrontCover(originalPage)) {
                CALPageView currentSpineView = spineView;
                if (currentSpineView != null) {
                    currentSpineView.setIxriTraListener(new SpineListener());
                }
            }
        }
        if (!changeLayoutMode) {
            updatePageViewFlags(true);
        }
        CALDesignIxriTraActivity designActivity = bookActivity;
        if (designActivity != null) {
            CALPageView view2 = pageView;
            if (view2 != null) {
                designActivity.onPageChanged(view2.getWDPage());
            }
        }
        updateMenu();
        if (autoShowEditCaption) {
            openTextEditor(autoShowSlotName);
            autoShowEditCaption = false;
        }
    }

    /**
     * Shows a one-item popup to show or hide the rear cover logo. The action is stored as the root
     * view's tag for onCreateContextMenu. Social books anchor on the logo anchor and others on the
     * centre anchor. Choosing the item reloads the back cover preference and flips the page flag.
     */
    public final void onClickLogo() {
        CALBookSettings.MenuAction hideAction = CALBookSettings.MenuAction.MENU_REAR_LOGO_HIDE;
        CALBookSettings.MenuAction showAction = CALBookSettings.MenuAction.MENU_REAR_LOGO_SHOW;
        CALPageView view = pageView;
        if (view == null) {
            Logger.e("CALEditPageFragment", "onClickLogo--->m_pageview==null!");
            return;
        }
        CALPage page = view.getWDPage();
        if (page == null) {
            Logger.e("CALEditPageFragment", "onClickLogo--->page==null!");
            return;
        }
        CALBookSettings.MenuAction action;
        if (page.showLogo) {
            action = hideAction;
        } else {
            action = showAction;
        }
        rootView.setTag(action);
        View anchor;
        if (BookManager.getInstance().currentBook.isSocial()) {
            anchor = getView().findViewById(R.id.logo_anchor_view);
        } else {
            anchor = getView().findViewById(R.id.logo_anchor_center_view);
        }
        if (anchor != null) {
            PopupMenu popupMenu = new PopupMenu(getActivity(), anchor, 0);
            popupMenu.setGravity(Gravity.TOP | Gravity.START);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public final boolean onMenuItemClick(MenuItem item) {
                    page.backCoverConfig = CalendarConfig.getBackCoverPreference();
                    CALEditPageFragment.this.pageView.setPageFlag(!page.showLogo);
                    return true;
                }
            });
            String title = showAction == action ? CurrencyFormatter.getString(R.string.cal_TXT_MENU_SHOWLOGO)
                    : hideAction == action ? CurrencyFormatter.getString(R.string.cal_TXT_MENU_HIDELOGO)
                    : CALBookSettings.MenuAction.MENU_REAR_PROFILE_SHOW == action
                    ? CurrencyFormatter.getString(R.string.cal_EDIT_PAGE_MENU_TEXT_ADDPROFILEPHOTO)
                    : CALBookSettings.MenuAction.MENU_REAR_PROFILE_HIDE == action
                    ? CurrencyFormatter.getString(R.string.cal_EDIT_PAGE_MENU_TEXT_REMOVEPROFILEPHOTO) : "";
            popupMenu.getMenu().add(title);
            popupMenu.show();
        }
    }

    /**
     * Same pattern for the profile photo: one popup item on the profile anchor that flips
     * showProfile on the book's back cover and refreshes the page view.
     */
    public final void onClickProfile() {
        CALBookSettings.MenuAction hideAction = CALBookSettings.MenuAction.MENU_REAR_PROFILE_HIDE;
        CALBookSettings.MenuAction showAction = CALBookSettings.MenuAction.MENU_REAR_PROFILE_SHOW;
        CALPageView view = pageView;
        if (view == null) {
            Logger.e("CALEditPageFragment", "onClickProfile--->m_pageview==null!");
            return;
        }
        CALPage page = view.getWDPage();
        if (page == null) {
            Logger.e("CALEditPageFragment", "onClickProfile--->page==null!");
            return;
        }
        CALBookSettings.MenuAction action;
        if (page.showProfile) {
            action = hideAction;
        } else {
            action = showAction;
        }
        rootView.setTag(action);
        View anchor = getView().findViewById(R.id.profile_anchor_view);
        if (anchor != null) {
            PopupMenu popupMenu = new PopupMenu(getActivity(), anchor, 49);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public final boolean onMenuItemClick(MenuItem item) {
                    CALPageView currentPageView = CALEditPageFragment.this.pageView;
                    boolean show = !page.showProfile;
                    CALPage backCover = currentPageView.page.ixriTra.getBackCover();
                    backCover.showProfile = show;
                    backCover.notifyIxriTraChanged();
                    currentPageView.refresh();
                    return true;
                }
            });
            String title = CALBookSettings.MenuAction.MENU_REAR_LOGO_SHOW == action
                    ? CurrencyFormatter.getString(R.string.cal_TXT_MENU_SHOWLOGO)
                    : CALBookSettings.MenuAction.MENU_REAR_LOGO_HIDE == action
                    ? CurrencyFormatter.getString(R.string.cal_TXT_MENU_HIDELOGO)
                    : showAction == action ? CurrencyFormatter.getString(R.string.cal_EDIT_PAGE_MENU_TEXT_ADDPROFILEPHOTO)
                    : hideAction == action ? CurrencyFormatter.getString(R.string.cal_EDIT_PAGE_MENU_TEXT_REMOVEPROFILEPHOTO)
                    : "";
            popupMenu.getMenu().add(title);
            popupMenu.show();
        }
    }

    /**
     * Changes to the page list are not handled by this fragment.
     */
    @Override
    public final void onPagesChanged(ArrayList<CALPage> pages) {}

    /**
     * Reacts to root view resizes. Unless paused, it places the menu anchors again and re-reads
     * orientation, then posts a full relayout and, after that, a refresh of the last page.
     */
    public final class DeskSizeChangedListener implements CALDeskRootView.SizeChangedObserver {
        @Override
        public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
            CALEditPageFragment fragment = CALEditPageFragment.this;
            if (fragment.paused) {
                return;
            }
            fragment.layoutMenuAnchors(fragment.rootView);
            CALEditPageFragment fragment1 = CALEditPageFragment.this;
            fragment1.showSideArrows = fragment1.isLandscape();
            new Handler().post(new Runnable() {
                @Override
                public final void run() {
                    CALEditPageFragment.this.updateLayoutValues();
                }
            });
            // Both runnables go to the current thread's looper in order, so the refresh sees the
            // rebuilt page view.
            new Handler().post(new Runnable() {
                @Override
                public final void run() {
                    CALPageView view = CALEditPageFragment.this.pageView;
                    if (view != null) {
                        int pageIndex = view.getPageIndex();
                        if (pageIndex == PageHelper.getPageCount() - 1) {
                            CALEditPageFragment.this.pageView.refreshLayout();
                        }
                    }
                }
            });
        }
    }

    /**
     * Receives events from the live page view and turns them into editors, selections, state
     * changes and analytics.
     */
    public final class PageListener implements PageEventListener {
        /**
         * Acts only on unlocked pages whose template has no fixed colour, and only when the page
         * can be replaced (single slot) or the tapped slot is empty (multi-slot). On front covers
         * and non-social rear covers, an empty multi-slot photo tap selects the slot, while
         * placeholders, caption taps and photo taps open the layout or cover chooser. On content
         * pages a tapped slot with a photo is selected and an empty one opens the layout chooser.
         */
        @Override
        public final void onPageClicked(CALPageView view, View clickedView, boolean captionClicked, boolean photoSlotClicked) {
            View imageView = (CALImageTouchView) clickedView;
            String tag;
            if (imageView != null) {
                tag = (String) imageView.getTag();
            } else {
                tag = null;
            }
            if (view.getWDPage().getTemplate() != null && !view.getWDPage().getTemplate().hasFixedBgColor()) {
                if (!view.isMultiSlot() && view.canReplace || view.isMultiSlot() && view.getWDPage().findPhotoBySlot(tag) == null) {
                    if (!view.isLocked) {
                        CALPageView currentPageView = CALEditPageFragment.this.pageView;
                        if (currentPageView != null) {
                            if (currentPageView.getPageType() == CALPage.PageType.CoverFront) {
                                if (view.isMultiSlot() && view.getWDPage().findPhotoBySlot(tag) == null && !captionClicked && photoSlotClicked) {
                                    view.selectPhotoView(clickedView);
                                } else if (view.getWDPage().getTemplate().hasFixedBgColor()) {
                                    CALEditPageFragment.this.pickPhotoForPage(clickedView, view.getWDPage());
                                } else if (view.getWDPage().isPlaceholder() || captionClicked || photoSlotClicked) {
                                    CALEditPageFragment.this.handleClickLayout(clickedView, false);
                                }
                            } else if (CALEditPageFragment.this.pageView.getPageType() == CALPage.PageType.CoverRear) {
                                if (!BookManager.getInstance().currentBook.isSocial()) {
                                    if (view.isMultiSlot() && view.getWDPage().findPhotoBySlot(tag) == null && !captionClicked && photoSlotClicked) {
                                        view.selectPhotoView(clickedView);
                                    } else if (view.getWDPage().getTemplate().hasFixedBgColor()) {
                                        CALEditPageFragment.this.pickPhotoForPage(clickedView, view.getWDPage());
                                    } else if (view.getWDPage().isPlaceholder() || captionClicked || photoSlotClicked) {
                                        CALEditPageFragment.this.handleClickLayout(clickedView, false);
                                    }
                                }
                            } else if (CALEditPageFragment.this.pageView.getPageType() == CALPage.PageType.Page && photoSlotClicked) {
                                if (CALEditPageFragment.this.pageView.hasPhotoNamed(tag)) {
                                    view.selectPhotoView(clickedView);
                                } else {
                                    CALEditPageFragment.this.handleClickLayout(clickedView, false);
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Adopts the clicked view as pageView when none is bound, then opens the editor for the
         * caption's slot; the click always counts as handled.
         */
        @Override
        public final boolean onCaptionClicked(CALPageView view, CALCaptionModel slot) {
            CALEditPageFragment fragment = CALEditPageFragment.this;
            if (fragment.pageView == null) {
                fragment.pageView = view;
            }
            if (fragment.getActivity() == null) {
                return true;
            }
            CALEditPageFragment.this.openTextEditor(slot.caption);
            return true;
        }

        @Override
        public final void onEditModeChanged(boolean editing) {
            CALEditPageFragment.this.notifyActivityEditing(editing);
        }

        /**
         * In crop mode (action type 4), a double tap on a slot with a photo opens the crop screen
         * with request code 1009, using the page view's index. Otherwise it toggles enlarge or
         * shrink and reports editing, except on multi-slot front covers and on pages in mask mode.
         */
        @Override
        public final void onPageDoubleClicked(CALPageView view, CALImageTouchView imageView) {
            if (CALEditPageFragment.this.actionType == 4) {
                if (imageView == null) {
                    Logger.e("CALEditPageFragment", "onPageDoubleClicked--->imageView==null!");
                    return;
                }
                String tag = (String) imageView.getTag();
                CALEditPageFragment fragment = CALEditPageFragment.this;
                if (fragment.pageView == null) {
                    fragment.pageView = view;
                }
                if (!fragment.pageView.hasPhotoNamed(tag)) {
                    Logger.e("CALEditPageFragment", "onPageDoubleClicked--->isSelectedPhotoSlotAdded==false!");
                    return;
                }
                Intent intent = new Intent(CALEditPageFragment.this.getActivity(), CALEditEasierActivity.class);
                intent.putExtra("page_index", CALEditPageFragment.this.pageView.getPageIndex());
                intent.putExtra("slot_name", tag);
                intent.putExtra("imageview_width", imageView.getWidth());
                intent.putExtra("imageview_height", imageView.getHeight());
                intent.putExtra("pageview_width", CALEditPageFragment.this.pageView.getPageWidth());
                intent.putExtra("pageview_height", CALEditPageFragment.this.pageView.getPageHeight());
                intent.putExtra("photo", view.getWDPage().findPhotoBySlot(tag));
                intent.putExtra("bleeding", CALEditPageFragment.this.pageView.getSlotRect(tag));
                CALEditPageFragment.this.getActivity().startActivityForResult(intent, 1009);
                CALEditPageFragment.this.getActivity().overridePendingTransition(R.anim.no_animation, R.anim.no_animation);
            } else {
                if (view.getPageType() == CALPage.PageType.CoverFront && view.isMultiSlot()) {
                    Logger.e("CALEditPageFragment", "onPageDoubleClicked--->return by multislot cover!");
                    return;
                }
                CALPageView currentPageView = CALEditPageFragment.this.pageView;
                if (currentPageView != null && currentPageView.getWDPage() != null && CALEditPageFragment.this.pageView.getWDPage().isMaskMode()) {
                    Logger.e("CALEditPageFragment", "onPageDoubleClicked: page is mask mode, need not shrink or enlarge");
                    return;
                }
                view.toggleEnlargeShrink();
                onEditModeChanged(true);
            }
        }

        /**
         * Marks that a photo was deleted and logs photo_on_page_deleted. Book type, page index,
         * book id and slot name are taken from the snapshot page and added only when present.
         */
        @Override
        public final void onSlotSelected(PhotoSlot slot) {
            CALPageBaseFragment fragment = CALEditPageFragment.this;
            CALDesignIxriTraActivity designActivity = fragment.bookActivity;
            if (designActivity != null) {
                designActivity.setHasDeletedPhoto(true);
            }
            HashMap map = new HashMap<>();
            CALPage page = CALEditPageFragment.this.originalPage;
            if (page != null) {
                IxriTra.IxriTraType bookType = page.bookType;
                if (bookType != null) {
                    map.put("book_type", bookType.typeName);
                }
                CALPage page1 = CALEditPageFragment.this.originalPage;
                IxriTra book = page1.ixriTra;
                if (book != null) {
                    map.put("page_index", book.pages.indexOf(page1));
                    map.put("book_id", book.bookUuid);
                }
                if (slot != null) {
                    map.put("delete_slot_name", slot.caption);
                }
            }
            EventTracker.trackEventWithMap("photo_on_page_deleted", map, null);
        }

        /**
         * Sentiment layers open the editor by layer name unless caption editing is under way;
         * always handled.
         */
        @Override
        public final boolean onSentimentClicked(CALBookCoverLayers slot) {
            if (!CALEditPageFragment.this.isCaptionEditing()) {
                CALEditPageFragment.this.openTextEditor(slot.layerName);
            }
            return true;
        }

        /**
         * A long press selects the pressed image view, if any.
         */
        @Override
        public final void onPageLongPressed(CALPageView view, CALImageTouchView imageView) {
            if (imageView != null) {
                view.selectPhotoView(imageView);
            }
        }

        /**
         * Any page change refreshes the activity's edit menu for that page.
         */
        @Override
        public final void onPageChanged(CALPageView view) {
            CALPageBaseFragment fragment = CALEditPageFragment.this;
            CALDesignIxriTraActivity designActivity = fragment.bookActivity;
            if (designActivity != null) {
                designActivity.refreshEditMenu(view.getWDPage());
            }
        }

        /**
         * Follows an index change from the page view: it relays out and refreshes pages. In delete
         * mode it finishes editing when the page is a cover, or when the book is at the minimum
         * page count and the page is a placeholder.
         */
        @Override
        public final void onPageIndexChanged(int index) {
            CALEditPageFragment fragment = CALEditPageFragment.this;
            fragment.currentPageIndex = index;
            fragment.updateLayoutValues();
            CALDesignIxriTraActivity designActivity = CALEditPageFragment.this.bookActivity;
            if (designActivity != null) {
                designActivity.refreshPages();
            }
            if (CALEditPageFragment.this.deleteMode) {
                int pageCount = BookManager.getInstance().currentBook.getContentPageCount();
                CALPageView view = CALEditPageFragment.this.pageView;
                if (view == null || view.getPageType() != CALPage.PageType.CoverFront
                        && CALEditPageFragment.this.pageView.getPageType() != CALPage.PageType.CoverRear) {
                    if (pageCount > CalendarConfig.pageMinNum()) {
                        return;
                    }
                    CALPageView currentPageView = CALEditPageFragment.this.pageView;
                    if (currentPageView == null || !currentPageView.getWDPage().isPlaceholder()) {
                        return;
                    }
                }
                BookManager.getInstance().currentBook.toJson();
                CALEditPageFragment.this.bookActivity.finishEditing();
                CALEditPageFragment.this.bookActivity.setupActionBar();
            }
        }

        @Override
        public final void onEditStarted() {}

        @Override
        public final void onEditFinished() {}
    }

    /**
     * Listener for the spine view. A click opens the spine_slot editor unless caption editing is
     * under way; other events are ignored or reported as unhandled.
     */
    public final class SpineListener implements PageEventListener {
        @Override
        public final void onPageClicked(CALPageView view, View clickedView, boolean captionClicked, boolean photoSlotClicked) {
            Logger.d("CALEditPageFragment", "WDSpineListener--->onPageClicked--->onSpineClicked!");
            if (!CALEditPageFragment.this.isCaptionEditing()) {
                CALEditPageFragment.this.openTextEditor("spine_slot");
            }
        }

        @Override
        public final void onEditStarted() {}

        @Override
        public final void onEditFinished() {}

        @Override
        public final boolean onCaptionClicked(CALPageView view, CALCaptionModel slot) {
            return false;
        }

        @Override
        public final void onEditModeChanged(boolean editing) {}

        @Override
        public final void onPageDoubleClicked(CALPageView view, CALImageTouchView imageView) {}

        @Override
        public final void onSlotSelected(PhotoSlot slot) {}

        @Override
        public final boolean onSentimentClicked(CALBookCoverLayers slot) {
            return false;
        }

        @Override
        public final void onPageLongPressed(CALPageView view, CALImageTouchView imageView) {}

        @Override
        public final void onPageChanged(CALPageView view) {}

        @Override
        public final void onPageIndexChanged(int index) {}
    }

    /**
     * Holder of a page index, an editing flag that starts false and a slot name that starts null.
     */
    public static final class PageInfo {
        public int pageIndex;
        public boolean editing = false;
        public String slotName = null;
    }
}
