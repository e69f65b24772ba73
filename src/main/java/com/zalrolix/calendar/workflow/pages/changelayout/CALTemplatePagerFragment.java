/*
 * Shows a horizontal, one-row list of page-layout template previews for the calendar page being
 * edited, and lets the user pick one or add and remove photos that decide which layouts are
 * offered. Most state is shared through the PageLayoutChanger singleton (layouts, templatePhotos,
 * pageType, currentPage, previewPage, viewCache) and BookManager's current book. Sizing runs from
 * the list's global-layout listener, setmCurPercent, root size changes and configuration changes.
 * Each of these recomputes item sizes in layoutItems and then rebinds the adapter. Picker
 * callbacks change templatePhotos, call loadLayouts and refresh the preview, while choosing a page
 * writes it into the book with replacePage. After that, the fragment either finishes the activity
 * with a result or opens CALEditTextActivity, whose result returns through onActivityResult.
 */
package com.zalrolix.calendar.workflow.pages.changelayout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnoro.wrenda.commonlibrary.base.BaseActivity;
import com.zalrolix.calendar.mode.CALCaption;
import com.zalrolix.calendar.mode.CALCaptionModel;
import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.mode.CALPhoto;
import com.zalrolix.calendar.mode.LayoutTemplateManager;
import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.TemplateLayout;
import com.zalrolix.calendar.view.CALPageView;
import com.zalrolix.calendar.view.pageview.CALPageViewInnerTextOnly;
import com.zalrolix.calendar.workflow.pages.designphotobook.CALDeskRootView;
import com.zalrolix.calendar.workflow.pages.designphotobook.editpage.CALEditTextActivity;
import com.zalrolix.fplib.facedetection.WDFaceResult;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoMainFragment;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;
import com.zalrolix.fplib.workflow.selectphoto.common.Album;
import com.zalrolix.fplib.workflow.selectphoto.common.CustomParams;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.fplib.workflow.selectphoto.common.UniquePhotoId;
import com.zalrolix.fplib.workflow.selectphoto.v2.BaseSelectPhotoView;
import com.zalrolix.fplib.workflow.selectphoto.v2.SelectPhotoV2;
import com.zalrolix.fpuk.R;

import app.core3.AppState;
import app.calendar2.CartPhotoItem;
import app.context.AppController;
import app.calendar.DialogMessages;
import app.media.DimensionsRepository;
import app.display.ScreenUtils;
import app.facedata.FaceDataSaver;
import app.log.Logger;
import app.ui.LogStringHelpers;
import app.resources.CurrencyFormatter;
import app.upload.ImageUploadManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements the picker's internal updater interface so selection events reach this fragment.
 * onCreate also registers a TemplatePhotoSource for this fragment as AppController's
 * pickerCallback, and onDestroy clears it.
 */
public class CALTemplatePagerFragment extends CALCLBaseFragment implements SelectPhotoMainFragment.InternalSelectPhotoUpdater {
    /**
     * Change layout Callback
     */
    public LayoutChangeCallback changeLayoutListener;

    /**
     * Indicator
     */
    public CALFakeCircleIndicator pageIndicator;
    /**
     * Bar that setIndicatorVisible shows while the list is not in single-page mode; in single-page
     * mode it becomes INVISIBLE, so it keeps its space while the circle indicator is shown.
     */
    public View indicatorBar = null;

    /**
     * RECYCLERVIEW adapter
     */
    public TemplatePageAdapter pagerAdapter;
    /**
     * gridview
     */
    public CALCustomRecyclerView pageRecyclerView = null;
    /**
     * Span count 1 in HORIZONTAL orientation gives a single sideways-scrolling row;
     * findFirstVisibleItemPosition on it drives the circle indicator once scrolling stops.
     */
    public GridLayoutManager gridLayoutManager = null;

    /**
     * Set to true after any photo is added to or removed from the template set. From then on,
     * onPageChosen starts with needRefresh false and uses the page rendered in the view instead of
     * the page stored in its tag.
     */
    public boolean pagesChanged = false;

    // Decalre text View
    public TextView titleView;
    /**
     * Container shown in place of the list when showTemplatePreview decides there is nothing to
     * preview; like indicatorContainer, it gets a PageTouchListener so the user can drag the split
     * from it.
     */
    public RelativeLayout declareContainer;
    public LinearLayout indicatorContainer;

    /**
     * Root View
     */
    public CALDeskRootView deskRootView;

    /**
     * Item width
     */
    public float itemWidth = -1;
    /**
     * Item height
     */
    public float itemHeight = -1;
    /**
     * PageView Width
     */
    public float pageViewWidth = -1;
    /**
     * PageView Height
     */
    public float pageViewHeight = -1;

    /**
     * Global canvas scale for widget
     */
    public static final float baseScale = 1f / DimensionsRepository.getInstance().getCoverAspectRatio();
    /**
     * min tops
     */
    public float minTopPercent;
    /**
     * setmCurPercent compares curPercent with this value by exact float equality; only an exact
     * match in portrait turns on single-page mode.
     */
    public float maxTopPercent;

    /**
     * Pixel height that curPercent is a percentage of; layoutItems multiplies it by curPercent /
     * 100 before subtracting title, margin and indicator space.
     */
    public float parentHeight = 0;
    /**
     * Percentage of parentHeight given to the list area; while it is 0, the root size-change
     * observer skips recalculation.
     */
    public float curPercent = 0;

    /**
     * Measured title height in pixels, 0 until a measurement arrives; layoutItems reserves it only
     * while the title is VISIBLE.
     */
    public int titleHeight = 0;

    /**
     * True only when the arguments carry "changlayout", PageLayoutChanger has a current page and
     * that page is not an extended template. In this mode the title is hidden and the preview
     * needs more than one photo.
     */
    public boolean isChangeLayoutMode = false;
    /**
     * Copied from the launching intent in onCreateView; when it is set, the 1007 editor result is
     * forwarded with "jumptoeditpage" added.
     */
    public boolean jumpToEditPage = false;

    /**
     * True in portrait when curPercent equals maxTopPercent; it swaps the indicator bar for the
     * circle indicator and is passed on to the recycler view.
     */
    public boolean singlePageMode = false;
    /**
     * Layout mode used for the template previews
     */
    public CALPage.PageLayoutMode layoutMode = null;

    public CALTemplatePagerFragment() {
        new ArrayList<>();
    }

    /**
     * In portrait with isChange set, the circle indicator and the bar trade places according to
     * singlePageMode. In every other case, including any landscape call, both are set to GONE.
     */
    public final void setIndicatorVisible(boolean isChange) {
        if (!isLandscape() && isChange) {
            pageIndicator.setVisibility(singlePageMode ? View.VISIBLE : View.GONE);
            if (null != indicatorBar) {
                indicatorBar.setVisibility(singlePageMode ? View.INVISIBLE : View.VISIBLE);
            }
        } else {
            pageIndicator.setVisibility(View.GONE);
            indicatorBar.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the percentage and decides single-page mode. For example, with maxTopPercent 60 and a
     * value of 60, single-page mode is on in portrait and off in landscape. Any other value resets
     * the list's left margin and turns the mode off. The method then resizes the items and rebinds
     * them so each holder picks up the new width and height, and finally updates the indicators
     * and the recycler view's mode.
     */
    public final void setmCurPercent(float mCurPercent) {
        this.curPercent = mCurPercent;
        if (mCurPercent == maxTopPercent) {
            singlePageMode = !isLandscape();
        } else {
            if (null != pageRecyclerView) {
                RelativeLayout.LayoutParams pageLayoutParams = (RelativeLayout.LayoutParams) pageRecyclerView.getLayoutParams();
                if (null != pageLayoutParams) {
                    pageLayoutParams.leftMargin = 0;
                }
            }
            singlePageMode = false;
        }
        layoutItems();
        if (null != pagerAdapter) {
            pagerAdapter.notifyDataSetChanged();
            setIndicatorVisible(true);
        }
        if (null != pageRecyclerView) {
            pageRecyclerView.setIsSinglePageMode(singlePageMode);
        }
    }

    /**
     * Derives the cell size (itemWidth and itemHeight), the inner page size (pageViewWidth and
     * pageViewHeight) and the title and list margins from parentHeight and curPercent. It does
     * nothing until the recycler view exists.
     */
    public final void layoutItems() {
        if (null == pageRecyclerView) {
            return;
        }

        // The same dimension serves as both the top margin and the bottom margin.
        float matPageViewMargin = AppState.getApplication().getResources().getDimensionPixelSize(R.dimen.cal_change_layout_declare_top_bottom_margin);
        float matPageViewMarginBottom = AppState.getApplication().getResources().getDimensionPixelSize(R.dimen.cal_change_layout_declare_top_bottom_margin);
        // The indicator is hidden in landscape, so it reserves no height there.
        int indicatorHeight = isLandscape() ? 0 : AppState.getApplication().getResources().getDimensionPixelSize(R.dimen.cal_change_layout_indicator_height);
        // Title space counts only while the title is VISIBLE and includes one margin; a title
        // hidden by setDeclareVisible gives its height back to the cells.
        int declareHeight = titleView.getVisibility() == View.VISIBLE ? titleHeight + (int) matPageViewMargin : 0;

        // Width is height times the scale, and baseScale is the inverse of the cover aspect ratio;
        // square calendars use a 1:1 scale instead.
        float localCoverScale = baseScale;
        IxriTra currentBook = BookManager.getInstance().currentBook;
        if (null != currentBook && currentBook.isSquareCalendar()) {
            localCoverScale = 1.0f;
        }

        // Example: parentHeight 2000 and curPercent 50 give 1000. With a visible 60 px title and a
        // 20 px margin, declareHeight is 80, so itemHeight = 1000 - 80 - 20 - 40 (indicator) =
        // 860, and a square calendar gives itemWidth 860.
        itemHeight = (parentHeight * curPercent / 100.0f - declareHeight - matPageViewMarginBottom - indicatorHeight);
        itemWidth = itemHeight * localCoverScale;

        // The page view is 10 dp narrower than its cell, and its height is derived from that width
        // so it keeps the aspect ratio. Continuing the example at 30 px per 10 dp, the width is
        // 830, the height is 830, and 30 px of vertical slack remains.
        pageViewWidth = itemWidth - ScreenUtils.dipToPixels(AppState.getApplication(), 10.0f);
        pageViewHeight = pageViewWidth / localCoverScale;

        // TitleView margin
        float titleViewMargin = (itemHeight - pageViewHeight) / 2 / 2 + matPageViewMargin;
        // The title's top margin is a quarter of the vertical slack plus the margin; in the
        // example, 30 / 4 + 20 = 27.5, which truncates to 27.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        params.topMargin = (int) (titleViewMargin);
        params.bottomMargin = 0;
        titleView.setLayoutParams(params);
        RelativeLayout.LayoutParams pageLayoutParams = (RelativeLayout.LayoutParams) pageRecyclerView.getLayoutParams();
        // Subtracting the same quarter of slack again leaves the list's top margin equal to the
        // plain margin (20 in the example), whatever the slack is.
        pageLayoutParams.topMargin = (int) (titleViewMargin - (itemHeight - pageViewHeight) / 2 / 2);
        // Only portrait reserves indicator height under the list, which matches the 0 used for
        // indicatorHeight in landscape.
        if (!isLandscape()) {
            pageLayoutParams.bottomMargin = (int) (indicatorHeight);
        } else {
            pageLayoutParams.bottomMargin = 0;
        }
        pageRecyclerView.setLayoutParams(pageLayoutParams);

        Logger.d("CALTemplatePagerFragment", " screen width:" + displayMetrics.widthPixels + "   screen height: " + displayMetrics.heightPixels + " mCurPercent:" + curPercent + "  minTopPercent:" + minTopPercent + "   maxTopPercent:" + maxTopPercent
                + " itemHeight " + itemHeight + "  itemWidth:" + itemWidth + "    pageViewHeight" + pageViewHeight + " pageViewWidth:" + pageViewWidth);

    }

    @SuppressLint("ClickableViewAccessibility")
    @SuppressWarnings({"deprecation", "rawtypes", "unchecked"})
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Expects the launching intent to carry extras; jumpToEditPage keeps its false default
        // unless the "jumptoeditpage" key is present.
        Intent intent = getActivity().getIntent();
        if (intent.getExtras().containsKey("jumptoeditpage")) {
            jumpToEditPage = intent.getBooleanExtra("jumptoeditpage", false);
        }

        if (getArguments() != null) {
            isChangeLayoutMode = getArguments().getBoolean("changlayout", false) && PageLayoutChanger.instance().currentPage != null && !PageLayoutChanger.instance().currentPage.isExtendedTemplate();
        }
        deskRootView = (CALDeskRootView) inflater.inflate(R.layout.cal_fragment_template_pager, container, false);

        if (deskRootView == null) {
            return deskRootView;
        }
        pageIndicator = deskRootView.findViewById(R.id.indicator);
        indicatorBar = deskRootView.findViewById(R.id.indicator_bar);
        titleView = deskRootView.findViewById(R.id.tv_change_layout_declare);
        // The title is hidden straight away in change-layout mode, and setDeclareVisible keeps it
        // hidden on later calls.
        if (isChangeLayoutMode) {
            titleView.setVisibility(View.GONE);
        }
        pageRecyclerView = deskRootView.findViewById(R.id.recycler_view);
        declareContainer = deskRootView.findViewById(R.id.declare);
        indicatorContainer = deskRootView.findViewById(R.id.indicator_container);
        gridLayoutManager = new GridLayoutManager(getContext(), 1, GridLayoutManager.HORIZONTAL, false);
        pageRecyclerView.setLayoutManager(gridLayoutManager);

        // Runs on each layout pass: it refreshes the host's percent bounds, resizes the items and
        // creates the adapter on the first pass, so the first binding already sees computed sizes.
        // The listener removes itself only once itemHeight is neither 0 nor -1, so it keeps firing
        // until a real size has been derived.
        pageRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Logger.e("gridview", "global layout observer");
                refreshActivityLayout();
                layoutItems();
                if (null == pagerAdapter) {
                    pagerAdapter = new TemplatePageAdapter(CALTemplatePagerFragment.this);
                    pageRecyclerView.setAdapter(pagerAdapter);
                    pagerAdapter.notifyDataSetChanged();
                }
                if (itemHeight != 0 && itemHeight != -1) {
                    pageRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        // Waits for a positive measured height, stores it and reports it, together with the
        // title's visibility, to the host. changeLayoutListener is cast to CALChangeLayoutActivity
        // and called without a null check, so it must already be set by then.
        titleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (titleView.getMeasuredHeight() > 0) {
                    titleHeight = titleView.getMeasuredHeight();
                    ((CALChangeLayoutActivity) changeLayoutListener).onLayoutSizeChanged(titleHeight, (titleView.getVisibility() == View.VISIBLE));
                    titleView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        // Once a split percentage exists, a root resize rebinds the items, refreshes the host's
        // bounds and reapplies the same percentage, which recomputes every size for the new
        // dimensions.
        deskRootView.setSizeChangedObserver(new CALDeskRootView.SizeChangedObserver() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                Logger.d("CALTemplatePagerFragment", "DeskRootView RootSizeChangedObserver onSizeChanged width:" + w + " height:" + h + "  oldw:" + oldw + " oldh:" + oldh);
                if (curPercent != 0) {
                    if (null != pagerAdapter) {
                        pagerAdapter.notifyDataSetChanged();
                    }
                    refreshActivityLayout();
                    setmCurPercent(curPercent);
                }
            }
        });

        // After a fling or drag settles, the circle indicator jumps to the first visible item,
        // even if that item is only partly shown.
        pageRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int pos = gridLayoutManager.findFirstVisibleItemPosition();
                    if (pageIndicator != null) {
                        pageIndicator.setCurrentItem(pos);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        });

        pageRecyclerView.setOnItemClickListener(new PageItemClickListener());

        pageRecyclerView.setAdapter(pagerAdapter);

        // Each view gets its own PageTouchListener, so drag state such as startY and dragging is
        // kept per view.
        indicatorContainer.setOnTouchListener(new PageTouchListener());
        declareContainer.setOnTouchListener(new PageTouchListener());
        deskRootView.findViewById(R.id.indicator_container).setOnTouchListener(new PageTouchListener());

        ArrayList<TemplateLayout> layouts = PageLayoutChanger.instance().layouts;
        refreshActivityLayout();
        BookManager.getInstance();
        if (PageLayoutChanger.instance().pageType != CALPage.PageType.CoverFront && PageLayoutChanger.instance().pageType != CALPage.PageType.CoverRear
                && PageLayoutChanger.instance().templatePhotos.size() <= 1) {
            PageLayoutChanger.instance().layouts.size();
        }

        // Sets the first title text, visibility and indicator state before the view is returned.
        showTemplatePreview();
        return deskRootView;
    }

    /**
     * Calls the host's calMaxAndMinTopPercent so later sizing uses current bounds; it does nothing
     * when the fragment is detached or hosted by another activity.
     */
    public final void refreshActivityLayout() {
        if (null != getActivity() && getActivity() instanceof CALChangeLayoutActivity) {
            ((CALChangeLayoutActivity) this.getActivity()).calMaxAndMinTopPercent();
        }
    }

    /**
     * A screen counts as narrow when fewer than 1.2 cells fit across it. For example, width 1080
     * with itemWidth 950 gives about 1.14, which is narrow, while itemWidth 800 gives 1.35. Before
     * the first sizing itemWidth is -1, so the ratio is negative and the screen counts as narrow.
     */
    public final boolean isNarrowScreen() {
        if (itemWidth != 0 && displayMetrics.widthPixels / itemWidth < 1.2f) {
            return true;
        }
        return false;
    }

    /**
     * The requested visibility is overridden to hidden when there are no layouts or when in
     * change-layout mode; a null title view is skipped.
     */
    public final void setDeclareVisible(boolean isChange) {
        if (PageLayoutChanger.instance().layouts == null || PageLayoutChanger.instance().layouts.size() <= 0 || isChangeLayoutMode) {
            isChange = false;
        }
        if (null != titleView)
            titleView.setVisibility(isChange ? View.VISIBLE : View.GONE);
    }

    /**
     * The preview shows when at least one template exists and either the fragment is not in
     * change-layout mode or more than one photo is selected. For example, change-layout mode with
     * 1 photo and 3 layouts hides the list and shows the declare container instead.
     */
    public final void showTemplatePreview() {
        int photoCount = PageLayoutChanger.instance().templatePhotos.size();
        int templateCount = PageLayoutChanger.instance().layouts == null ? 0 : PageLayoutChanger.instance().layouts.size();
        Logger.d("CALTemplatePagerFragment", "showTemplatePreview: photoCount = " + photoCount + " templateCount = " + templateCount);
        boolean shouldShowTemplatePreview = (templateCount > 0) && (!isChangeLayoutMode || (photoCount > 1));

        String localDeclareStr = CurrencyFormatter.getString(R.string.cal_TXT_CHANGE_LAYOUT_DECLARE_FOR_TITLE);
        // With no photos, a cover page gets the cover message and other pages keep the default
        // change-layout text; with photos, the mode chooses between the change-layout text and the
        // select-photo text.
        if (photoCount == 0) {
            if (PageLayoutChanger.instance().pageType == CALPage.PageType.CoverFront || PageLayoutChanger.instance().pageType == CALPage.PageType.CoverRear) {
                localDeclareStr = CurrencyFormatter.getString(R.string.cal_TXT_FAKE_TEXT_TEMPLATE_MSG_COVER);
            }
        } else {
            if (isChangeLayoutMode) {
                localDeclareStr = CurrencyFormatter.getString(R.string.cal_TXT_CHANGE_LAYOUT_DECLARE_FOR_TITLE);
            } else {
                localDeclareStr = CurrencyFormatter.getString(R.string.cal_TXT_SELECT_PHOTO_DECLARE_FOR_TITLE);
            }
        }

        titleView.setText(localDeclareStr);
        // The title is shown only on wide-enough screens in portrait, so landscape and narrow
        // cells give the list the title's space.
        setDeclareVisible(!isNarrowScreen() && !isLandscape());
        // The measurement is posted so it runs after the new text has been laid out; the
        // titleHeight logged and sent to the host below may still be the previous value.
        titleView.post(new MeasureHeightRunnable(CALTemplatePagerFragment.this));
        LogStringHelpers.appendAndLog(new StringBuilder().append("showTemplatePreview: titleHeight "), titleHeight, "CALTemplatePagerFragment");
        if (shouldShowTemplatePreview) {
            // Show layout
            if (pageRecyclerView != null)
                pageRecyclerView.setVisibility(View.VISIBLE);
            if (indicatorContainer != null)
                indicatorContainer.setVisibility(View.VISIBLE);

            setIndicatorVisible(true);

            if (declareContainer != null)
                declareContainer.setVisibility(View.GONE);

            deskRootView.requestLayout();
        } else {
            // INVISIBLE rather than GONE keeps the list's space in the layout while the declare
            // container is shown.
            if (pageRecyclerView != null)
                pageRecyclerView.setVisibility(View.INVISIBLE);
            if (indicatorContainer != null)
                indicatorContainer.setVisibility(View.GONE);

            setIndicatorVisible(false);

            if (declareContainer != null)
                declareContainer.setVisibility(View.VISIBLE);
            deskRootView.requestLayout();
        }

        // Passes the title height and visibility to the host each time the preview state changes,
        // so the host can size its split.
        if (null != changeLayoutListener) {
            ((CALChangeLayoutActivity) changeLayoutListener).onLayoutSizeChanged(titleHeight, titleView.getVisibility() == View.VISIBLE);
        }

        deskRootView.requestLayout();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean isLandscape = isLandscape();
        refreshActivityLayout();
        layoutItems();
        if (null != pagerAdapter) {
            pagerAdapter.notifyDataSetChanged();
        }
        setDeclareVisible(!isNarrowScreen() && !isLandscape());
    }

    @Override
    public final String getSelectPhotoTitle(SelectPhotoPicker.PickerMode mode, int count) {
        return null;
    }

    @Override
    public final HashMap<String, String> getDialogMessages() {
        return DialogMessages.getDialogMessages();
    }

    @Override
    public final ArrayList<UniquePhotoId> getPreviewPhotoIdList() {
        ArrayList<UniquePhotoId> list = new ArrayList<>();

        for (CartPhotoItem item : (ArrayList<CartPhotoItem>) PageLayoutChanger.instance().templatePhotos) {
            UniquePhotoId uniquePhotoId = item.getUniquePhotoId();
            if (!uniquePhotoId.isEmpty()) {
                if (!list.contains(uniquePhotoId)) {
                    list.add(uniquePhotoId);
                }
            }
        }

        return list;
    }

    @Override
    public final ArrayList<String> getPreviewList() {
        ArrayList<String> list = new ArrayList<String>();

        String id = null;
        for (CartPhotoItem item : (ArrayList<CartPhotoItem>) PageLayoutChanger.instance().templatePhotos) {
            id = item.photoId;
            if (TextUtils.isEmpty(id)) {
                if (!list.contains(item.uri)) {
                    list.add(item.uri);
                }
            } else {
                if (!list.contains(id)) {
                    list.add(id);
                }
            }
        }

        return list;
    }

    @Override
    public final void release() {
        /**
         * do nothing
         */
    }

    @Override
    public final void dismissed(Activity activity) {
        /**
         * do nothing
         */
    }

    @Override
    public final void cancelled() {
        /**
         * do nothing
         */
    }

    @Override
    public final boolean enterMultiTilesWorkflow() {
        /**
         * do nothing
         */
        return false;
    }

    @Override
    public final void showSaveOrderDialog(Activity activity) {
        // no implementation
    }

    @Override
    public final SelectPhotoPicker.PhotoWillSelectReturnType willDismissed() {
        return null;
    }

    @Override
    public final void LaunchLoginViewWithinFlowEvent(Activity activity, Source source) {

    }

    @Override
    public final void ProcessingNextOperation(Fragment fragment) {

    }

    /**
     * Builds a preview of one cover template from the current front cover, or from the back cover
     * when the page type is CoverRear. The page built for the template is rendered at the given
     * size, with a callback that sets caption and raster colours once the view attaches.
     */
    public static CALPageView createCoverView(final Context context, final String templateID, final int width, final int height) {
        CALPage page = BookManager.getInstance().currentBook.getFrontCover();
        if (PageLayoutChanger.instance().pageType == CALPage.PageType.CoverRear) {
            page = BookManager.getInstance().currentBook.getBackCover();
        }

        final CALPage coverPage = PageLayoutChanger.instance().createLayoutPage(templateID, page, null);
        //compare template
        TemplateLayout destinationTemplate = LayoutTemplateManager.getInstance().getTemplate(templateID);
        TemplateLayout originalTemplate = page.getTemplate();
        // printedFlag is set only for a cover page whose target template has a default background
        // colour that is not fixed, on a book whose cover colour was not set manually.
        if (page.isCoverPage() && destinationTemplate.defaultBgColor != null && !destinationTemplate.hasFixedBgColor() && !page.ixriTra.coverColorManual) {
            coverPage.printedFlag = true;
        }
        // The layout is unlocked when the cover had no template or when the target template's
        // identifier differs from it (a case-sensitive comparison).
        if (originalTemplate == null || !TextUtils.equals(originalTemplate.getIdentifier(), destinationTemplate.getIdentifier())) {
            coverPage.setLayoutUnlocked(true);
        }

        CALPageView pageView = CALPageView.allocPageViewByPageType(context, coverPage.pageType);

        boolean needFixCoverCaptionColor = false;

        // Any exception here, such as a template with no supported modes, is printed and leaves
        // the caption-colour flag false.
        try {
            TemplateLayout template = LayoutTemplateManager.getInstance().getTemplate(templateID);
            ArrayList<CALCaptionModel> captionModels = template.getTextSlots(template.supportedModes.get(0));
            // With no captions, the flag depends on the template overlapping or having caption
            // text for the page's layout mode. With captions, the same test applies unless
            // textColorChanged is set, in which case the flag stays false.
            if (page.getSortedCaptions().size() == 0 && captionModels != null) {
                needFixCoverCaptionColor = template.isOverlap || template.hasCaptionText(page.layoutMode);
            } else {
                for (int i = 0; i < page.getSortedCaptions().size(); i++) {
                    TemplateLayout oldLayout = page.getTemplate();
                    if (!page.textColorChanged) {
                        needFixCoverCaptionColor = template.isOverlap || template.hasCaptionText(page.layoutMode);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        CALPageView.ViewCallback callback = null;
        // A callback is built only when captions or raster need recolouring; the flag is copied
        // into a final local so the anonymous class can read it.
        if (needFixCoverCaptionColor || coverPage.canRefreshRaster() || coverPage.hasAnyRasterEnabled()) {
            final boolean finalFixedCoverCaptionColor = needFixCoverCaptionColor;
            callback = new CALPageView.ViewCallback() {
                @Override
                public void onPageAttached(CALPageView pageView) {
                    // Colours are worked out from the attached view, because both helpers receive
                    // the rendered CALPageView together with the page.
                    if (finalFixedCoverCaptionColor || coverPage.hasAnyRasterEnabled()) {
                        CALPageView.getProperCaptionColorForCover(pageView, coverPage);
                    }
                    if (coverPage.canRefreshRaster() || coverPage.hasAnyRasterEnabled()) {
                        CALPageView.getProperRasterColorForCoverPage(pageView, coverPage);
                    }
                }

                @Override
                public void onAttach2() {

                }

                @Override
                public void onPageDetached(CALPageView pageView) {

                }

                @Override
                public void onDetach2() {

                }
            };
        }
        pageView.hideReferContent = true;
        pageView.setPage(coverPage, width, height, callback, false, true);

        return pageView;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setting picker callback
        AppController.getInstance().pickerCallback = new TemplatePhotoSource(this);
    }

    @Override
    public final void onResume() {
        ArrayList<TemplateLayout> layouts = PageLayoutChanger.instance().layouts;
        if (null != pageIndicator && null != layouts) {
            pageIndicator.setmPageCount(layouts.size());
        }
        showTemplatePreview();
        super.onResume();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Setting picker callback
        AppController.getInstance().pickerCallback = null;
    }

    /** Click listener of the page list; the list reports the chosen page to this fragment. */
    public final class PageItemClickListener implements CALCustomRecyclerView.OnItemClickListener {
        public final CALTemplatePagerFragment fragment = CALTemplatePagerFragment.this;
    }

    /**
     * Commits the template shown in the clicked cell. It first saves the picker's state, then
     * picks either the tag page or the rendered page and checks it against the photo count. It
     * writes the page into the book and then either opens the text editor or finishes the activity
     * with a result. If the check fails, a dialog is shown instead.
     */
    public static void onPageChosen(CALTemplatePagerFragment fragment, View view) {
        // Save the photo picker state before leaving this page
        if (fragment.getActivity() != null && fragment.getActivity() instanceof CALChangeLayoutActivity) {
            CALChangeLayoutActivity curActivity = (CALChangeLayoutActivity) fragment.getActivity();
            if (SelectPhotoV2.INSTANCE.isEnableSelectPhotoV2()) { // V2 流程
                BaseSelectPhotoView v2Fragment = curActivity.selectPhotoView;
                if (v2Fragment != null) {
                    v2Fragment.savePageState();
                }
            } else {
                SelectPhotoMainFragment mainFragment = curActivity.selectPhotoFragment;
                if (mainFragment != null) {
                    mainFragment.saveLatestAlbum();
                }
            }
        }
        // Expects the cell to be a FrameLayout whose first child holds the item_pageview
        // container, with the CALPageView as that container's first child.
        FrameLayout containerView = (FrameLayout) view;
        View itemView = containerView.getChildAt(0);
        LinearLayout pageviewContainer = itemView.findViewById(R.id.item_pageview);
        CALPageView pageView = (CALPageView) pageviewContainer.getChildAt(0);
        if (pageView == null) {
            Logger.e("CALTemplatePagerFragment", "pageview is null");
            return;
        }
        CALPage paramWDPage = pageView.getWDPage();
        CALPage tagPage = (CALPage) pageView.getTag();
        // The tag page is reused only while no photo has changed, and only when it has as many
        // photos as the rendered page and the same template identifier, ignoring case.
        boolean needRefresh = !fragment.pagesChanged;
        if (tagPage != null) {
            if (paramWDPage.photos.size() != tagPage.photos.size() || (paramWDPage.getTemplate().getIdentifier().compareToIgnoreCase(tagPage.getTemplate().getIdentifier()) != 0)) {
                needRefresh = false;
            }
        } else {
            needRefresh = false;
        }

        Intent data = new Intent();
        boolean isResultPage = needRefresh;
        CALPage resultPage = isResultPage ? tagPage : paramWDPage;
        ArrayList<CartPhotoItem> templatePhotos = PageLayoutChanger.instance().templatePhotos;
        // Proceeds with two or more selected photos, or when the template's photo count equals the
        // 0 or 1 selected. For example, 1 photo with a 2-slot template shows the dialog, while 1
        // photo with a 1-slot template proceeds.
        if ((templatePhotos.size() != 0 && templatePhotos.size() != 1) || resultPage.getTemplate().photoCount == templatePhotos.size()) {
            // Extended layouts are switched to their caption-mode equivalent before the page is
            // stored.
            if (resultPage.isLayoutExtended()) {
                resultPage.setLayoutModeInternal(CALPage.PageLayoutMode.convertToCaptionMode(resultPage.layoutMode));
            }

            // When the template changes, an extended template's captions lose their line breaks.
            if (!resultPage.getTemplate().getIdentifier().equals(PageLayoutChanger.instance().currentPage.getTemplate().getIdentifier())) {
                if (resultPage.isExtendedTemplate()) {
                    for (CALCaption caption : resultPage.getSortedCaptions()) {
                        caption.clearLinebreaks();
                    }
                }
            }

            // The editor opens for an extended layout with a new template when editing is enabled
            // or handleEditClick returns true. handleEditClick runs only when editing is not
            // already enabled.
            boolean jumpToCustomzieText = resultPage.isLayoutExtended() && (resultPage.isEditingEnabled() || resultPage.handleEditClick(fragment.getActivity()))
                    && !resultPage.getTemplate().getIdentifier().equals(PageLayoutChanger.instance().currentPage.getTemplate().getIdentifier());

            // Covers whose template has no photos always go to the text editor.
            if ((resultPage.pageType == CALPage.PageType.CoverFront || resultPage.pageType == CALPage.PageType.CoverRear) && resultPage.getTemplate().hasNoPhotos()) {
                jumpToCustomzieText = true;
            }

            // PageLayoutChanger.layoutMode is used as a page index here and in replacePage and
            // getPageAt, not as a PageLayoutMode.
            data.putExtra("page_index", PageLayoutChanger.instance().layoutMode);

            // The page is bound to the current book and gets its photos attached before it
            // replaces the page at the stored index and becomes the active page.
            resultPage.setIxriTra(BookManager.getInstance().currentBook);
            resultPage.attachPhotos();
            BookManager.getInstance().currentBook.replacePage(resultPage, PageLayoutChanger.instance().layoutMode);
            BookManager.getInstance().currentBook.activePage = resultPage;
            if (resultPage.canShowDedication()) {
                resultPage.onModeSwitched(false);
            }
            BookManager.getInstance().currentBook.toJson();
            if (jumpToCustomzieText) {
                Intent intentCustomText = new Intent(fragment.getActivity(), CALEditTextActivity.class);
                intentCustomText.putExtra("page_index", PageLayoutChanger.instance().layoutMode);
                // Covers with photos open the editor with request code 1007 and the
                // "jumptoeditpage" flag; other pages use 1011. onActivityResult handles both
                // codes.
                if (resultPage.isCoverPage() && !resultPage.getTemplate().hasNoPhotos()) {
                    int tfrom = CALSelectCoverActivity.DEFAULT_PAGE_INDEX;
                    intentCustomText.putExtra("from", "CALSelectCoverActivity");
                    intentCustomText.putExtra("jumptoeditpage", true);
                    fragment.startActivityForResult(intentCustomText, 1007);
                    fragment.getActivity().overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
                } else {
                    boolean zero = CALChangeLayoutActivity.started;
                    intentCustomText.putExtra("from", "CALChangeLayoutActivity");
                    fragment.startActivityForResult(intentCustomText, 1011);
                    fragment.getActivity().overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
                }
            } else {
                // The direct path returns the template id, the selected slot's caption if any,
                // "jumptoeditpage" and, for pages without captions, "noCaption", matching the
                // extras sent after a successful 1011 edit.
                data.putExtra("templateID", resultPage.getTemplate().getIdentifier());
                if (pageView.getSelectedPhotoSlot() != null) {
                    data.putExtra("selectedPhotoSlotName", pageView.getSelectedPhotoSlot().caption);
                }
                data.putExtra("jumptoeditpage", true);
                if (!resultPage.hasCaptions()) {
                    data.putExtra("noCaption", true);
                }
                fragment.getActivity().setResult(Activity.RESULT_OK, data);

                // The picker's internal updater is cleared before the activity finishes, so no
                // more selection events reach this fragment.
                SelectPhotoMainFragment.setInternalSelectPhotoUpdater(null);
                fragment.getActivity().finish();
            }
        } else {
            // Shown when the selected photo count does not fit the chosen template; it reuses the
            // declare title string as its message.
            new AlertDialog.Builder(fragment.getActivity()).setMessage(R.string.cal_TXT_CHANGE_LAYOUT_DECLARE_FOR_TITLE).setPositiveButton(R.string.cal_TXT_OK, new DismissClickListener()).create().show();
        }
    }

    /**
     * Static adapter holding the fragment through a WeakReference, so it does not keep the
     * fragment alive; binding stops once the fragment has been collected.
     */
    public static final class TemplatePageAdapter extends RecyclerView.Adapter {
        public WeakReference<CALTemplatePagerFragment> fragmentRef = null;

        public TemplatePageAdapter(CALTemplatePagerFragment fragment) {
            super();
            fragmentRef = new WeakReference<CALTemplatePagerFragment>(fragment);
        }

        @Override
        public int getItemCount() {
            // The item count follows the shared layouts list and is 0 while that list is null, so
            // it changes whenever loadLayouts runs.
            return PageLayoutChanger.instance().layouts == null ? 0 : PageLayoutChanger.instance().layouts.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Logger.d("onCreateViewHolder", "  parent:" + parent);
            /**
             * grid view's item layout
             */

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cal_wd_pageview_grid_item, parent, false);
            PageViewHolder holder = new PageViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            PageViewHolder holder = (PageViewHolder) viewHolder;
            app.log.Logger.d("onBindViewHolder", "  position:" + position);
            if (null == fragmentRef.get()) {
                return;
            }

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.pageContainer.getLayoutParams();
            params.width = (int) fragmentRef.get().itemWidth;
            params.height = (int) fragmentRef.get().itemHeight;
            holder.pageContainer.setLayoutParams(params);
            TemplateLayout template = PageLayoutChanger.instance().layouts.get(position);
            // A missing layout mode falls back to ModeDefault and is stored back on the fragment,
            // so later bindings reuse it.
            if (fragmentRef.get().layoutMode == null) {
                Logger.e("WDTemplatePagerFragment", "TemplatePageAdapter--->getView--->m_layoutMode==null!");
                fragmentRef.get().layoutMode = CALPage.PageLayoutMode.ModeDefault;
            }
            CALPage.PageLayoutMode layoutMode = fragmentRef.get().layoutMode;
            // When a social-book template is previewed for a page whose template is not a social
            // book, modes other than the two enlarge modes are mapped through
            // findRelevantLayoutModeByEnlargeShrink.
            if (template.isSocialBook() && PageLayoutChanger.instance().currentPage != null) {
                TemplateLayout origTemplate = PageLayoutChanger.instance().currentPage.getTemplate();
                if (origTemplate == null || !origTemplate.isSocialBook()) {
                    if (layoutMode != CALPage.PageLayoutMode.ModeEnlarge && layoutMode != CALPage.PageLayoutMode.ModeEnlargeCP) {
                        layoutMode = TemplateLayout.findRelevantLayoutModeByEnlargeShrink(layoutMode);
                    }
                }
            }
            // If the template has no slots for the chosen mode, the mode is replaced with the one
            // the template resolves.
            if (!template.hasSlotsFor(layoutMode)) {
                layoutMode = template.resolveLayoutMode(layoutMode);
            }
            CALPageView pageView;
            // Covers without thumbnails are rendered from the current cover page
            if (((PageLayoutChanger.instance().pageType == CALPage.PageType.CoverFront) || (PageLayoutChanger.instance().pageType == CALPage.PageType.CoverRear)) && TextUtils.isEmpty(template.thumbnailDark) && TextUtils.isEmpty(template.thumbnailLight)) {
                pageView = createCoverView(fragmentRef.get().getActivity(), template.getIdentifier(), (int) fragmentRef.get().pageViewWidth, (int) fragmentRef.get().pageViewHeight);
            } else {
                // Other pages get their view from the changer, sized to the inner page dimensions
                // and given a VisibilityPageListener.
                pageView = PageLayoutChanger.instance().getPageView(fragmentRef.get().getActivity(), template, layoutMode, (int) fragmentRef.get().pageViewWidth, (int) fragmentRef.get().pageViewHeight, new VisibilityPageListener(), true, true);
            }
            pageView.hideOverlay();
            // Square calendars use the square cover border, and all other books use the regular
            // cover border.
            if (null != pageView.borderImage) {
                boolean isSquareCalendar = pageView.page != null && pageView.page.bookType == IxriTra.IxriTraType.SquareCalendar;
                final int pageBorderDrawableRes =
                        isSquareCalendar ? R.drawable.cal_page_border_cover_square
                                : R.drawable.cal_page_border_cover;
                pageView.borderImage.setBackgroundResource(pageBorderDrawableRes);
                pageView.borderImage.setVisibility(View.VISIBLE);
            }
            // For cover text-only views that can show a dedication, the thumbnail and border are
            // brought above the other children so they stay visible.
            if (((PageLayoutChanger.instance().pageType == CALPage.PageType.CoverFront) || (PageLayoutChanger.instance().pageType == CALPage.PageType.CoverRear)) && (pageView instanceof CALPageViewInnerTextOnly)) {
                CALPageViewInnerTextOnly view = (CALPageViewInnerTextOnly) pageView;
                boolean canShowDedication = (view.page != null && view.page.canShowDedication()) ? true : false;
                if (canShowDedication) {
                    if (null != view.thumbnailView) {
                        view.thumbnailView.bringToFront();
                    }
                    if (null != view.borderView) {
                        view.borderView.setVisibility(View.VISIBLE);
                        view.borderView.bringToFront();
                    }
                }
            }

            // The template is stored on the item view so it can be read back from the cell.
            holder.itemView.setTag(template);

            pageView.isLoaded = false;
            pageView.clearTouchListeners();
            // A view can have only one parent, so any previous parent gives up the page view
            // before it is added to this cell.
            if (pageView.getParent() != null) {
                ((ViewGroup) pageView.getParent()).removeView(pageView);
            }
            FrameLayout.LayoutParams pageViewParam = new FrameLayout.LayoutParams((int) fragmentRef.get().pageViewWidth, (int) fragmentRef.get().pageViewHeight);
            pageViewParam.gravity = Gravity.CENTER;
            // The cell is emptied first so it holds exactly one page view, sized to pageViewWidth
            // by pageViewHeight and centred.
            holder.pageContainer.removeAllViews();
            holder.pageContainer.addView(pageView, pageViewParam);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public final class PageViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout pageContainer = null;

            public PageViewHolder(View itemView) {
                super(itemView);
                pageContainer = itemView.findViewById(R.id.item_pageview);
            }
        }
    }

    /**
     * Turns vertical drags on the title and indicator areas into split-pane resizes of the host
     * activity; it does nothing in landscape.
     */
    public final class PageTouchListener implements View.OnTouchListener {
        public float startY;
        public boolean dragging = false;

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            if (isLandscape()) {
                return false;
            }

            switch (event.getAction()) {
                case android.view.MotionEvent.ACTION_DOWN:
                    startY = event.getRawY();
                    break;
                case android.view.MotionEvent.ACTION_MOVE:
                    // A drag starts once the finger moves more than 20 px from where it went down;
                    // after that, every move counts, even within 20 px.
                    if (Math.abs(startY - event.getRawY()) > 20 || dragging) {
                        if (changeLayoutListener != null) {
                            // The top pane's percentage follows the finger: with a 2000 px split
                            // pane and rawY 1200, the value is 100 - 800 * 100 / 2000 = 60.
                            float rawY = event.getRawY();
                            CALChangeLayoutActivity activity = (CALChangeLayoutActivity) changeLayoutListener;
                            float splitPaneHeight = activity.totalHeight;
                            // Percentage of the split pane height above the finger
                            activity.setWeights(activity.currentPercent = 100.0f - (splitPaneHeight - rawY) * 100.0f / splitPaneHeight);
                            ((ViewGroup) activity.findViewById(R.id.activity_split_pane)).requestLayout();
                        }
                        dragging = true;
                    }
                    break;
                case android.view.MotionEvent.ACTION_UP:
                    // On release, the signed distance (positive when the finger moved down) goes
                    // to animateWeights, and dragging resets for the next gesture.
                    if (Math.abs(startY - event.getRawY()) > 20 || dragging) {
                        if (changeLayoutListener != null) {
                            float curY = event.getRawY();
                            float distance = curY - startY;
                            ((CALChangeLayoutActivity) changeLayoutListener).animateWeights(distance);
                        }
                        dragging = false;
                    }
                    break;
                // A cancelled gesture ends the drag without animating the split.
                case android.view.MotionEvent.ACTION_CANCEL:
                    dragging = false;
                default:
                    break;
            }
            return true;
        }
    }

    @Override
    public final void internalPhotoSelected(final View itemTag, String photoId, Photo photo, Album sourceAlbum, WDFaceResult result, boolean cached) {
        if (PageLayoutChanger.instance().pageType == CALPage.PageType.CoverFront || PageLayoutChanger.instance().pageType == CALPage.PageType.CoverRear) {
            CALPage coverPage = BookManager.getInstance().currentBook.getFrontCover();

            if (PageLayoutChanger.instance().pageType == CALPage.PageType.CoverRear) {
                coverPage = BookManager.getInstance().currentBook.getBackCover();
            }

            CALPhoto photoEntity = new CALPhoto();
            photoEntity.page = coverPage;
            photoEntity.useFaceInfo = true;
            // The photo is added to the book with its source, and its cart item is queued for
            // upload before the item id is stored on the photo entity.
            CartPhotoItem item = coverPage.ixriTra.addPhotoWithSource(photoEntity, photoId, photo);
            ImageUploadManager.addTask(this.getActivity(), item.toCalendarItem());
            photoEntity.setPhotoId(item.itemId);
            FaceDataSaver.getInstance().saveFacesToCache(result, photo);

            // Falls back to the last known activity when the fragment is detached, so the cover
            // selector can still start.
            Activity activity = getActivity();
            if (activity == null) {
                activity = BaseActivity.getLastPossibleActivity();
            }

            // Open the cover selection page
            Intent intent = new Intent(activity, CALSelectCoverActivity.class);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            int pageIndex = BookManager.getInstance().currentBook.getPageNumber(coverPage);
            intent.putExtra("page_index", pageIndex);
            intent.putExtra("layoutmode", coverPage.layoutMode.layoutKey);
            intent.putExtra("photo", photoEntity);
            intent.putExtra("jumptoeditpage", true);

            intent.putExtra("coverTemplateListMode", PageLayoutChanger.LayoutFilter.All);
            // The request is started from the activity rather than the fragment, so its result
            // goes to the activity.
            activity.startActivityForResult(intent, 1006);
            activity.overridePendingTransition(R.anim.slide_in_down, R.anim.no_animation);
        } else {
            // 这里是选中了正文页中的一页，然后addphoto
            PageLayoutChanger changer = PageLayoutChanger.instance();
            FragmentActivity activity = getActivity();
            CALPage previewPage = changer.previewPage;
            boolean alreadyAdded = false;
            if (previewPage != null) {
                // A preview page without a book is bound to the current book before photos are
                // added through it.
                if (previewPage.ixriTra == null) {
                    previewPage.setIxriTra(BookManager.getInstance().currentBook);
                }
                if (changer.previewPage.ixriTra != null) {
                    CALPhoto photoEntity = new CALPhoto();
                    CALPage page = photoEntity.page = changer.previewPage;
                    photoEntity.useFaceInfo = true;
                    CartPhotoItem item = page.ixriTra.addPhotoWithSource(photoEntity, photoId, photo);
                    ImageUploadManager.addTask(activity, item.toCalendarItem());
                    // Duplicates are matched by item id, ignoring case; a photo already in the set
                    // does not change templatePhotos or the layouts.
                    for (int i = 0; i < changer.templatePhotos.size(); i++) {
                        CartPhotoItem existing = (CartPhotoItem) changer.templatePhotos.get(i);
                        if (existing != null && existing.itemId.compareToIgnoreCase(item.itemId) == 0) {
                            alreadyAdded = true;
                            break;
                        }
                    }
                    if (!alreadyAdded) {
                        photoEntity.setPhotoId(item.itemId);
                        changer.templatePhotos.add(item);
                        // Reloading the layouts after adding a photo changes which templates fit.
                        // Clearing viewCache makes the previews rebuild with the new photo.
                        changer.loadLayouts();
                        changer.viewCache.clear();
                    }
                }
            }
            FaceDataSaver.getInstance().saveFacesToCache(result, photo);
            ArrayList<TemplateLayout> layouts = PageLayoutChanger.instance().layouts;
            // The count is read after loadLayouts, so the indicator reflects the updated layouts.
            final int templateCount = PageLayoutChanger.instance().layouts == null ? 0 : PageLayoutChanger.instance().layouts.size();
            if ((null != layouts) && (layouts.size() <= 1)) {
                ArrayList<CartPhotoItem> badImageList = PageLayoutChanger.instance().photoBackup;
                IxriTra currentBook = BookManager.getInstance().currentBook;
                if (null != badImageList && 0 == badImageList.size() && layouts.size() == 1) {
                    showTemplatePreview();
                } else if (null != badImageList && 1 == badImageList.size() && layouts.size() == 1) {
                    if ((null != currentBook) && currentBook.social) {
                        showTemplatePreview();
                    } else {
                        showTemplatePreview();
                    }
                } else {
                    showTemplatePreview();
                }
            } else if (layouts == null) {

            } else {
                showTemplatePreview();
            }

            showTemplatePreview();
            // 更新adapter中的数据
            if (pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
            }
            pageIndicator.setmPageCount(templateCount);
            Source from = photo.from;
            // Marks the template set as changed, so onPageChosen stops reusing tag pages.
            pagesChanged = true;
        }
    }

    @Override
    public final void internalPhotoUnselected(final View itemTag, String photoId, Photo photo) {
        PageLayoutChanger changer = PageLayoutChanger.instance();
        CALPage previewPage = changer.previewPage;
        if (previewPage != null) {
            CartPhotoItem item = previewPage.ixriTra.findItemByPhotoId(photo.id);
            if (item == null) {
                item = changer.previewPage.ixriTra.findItemByPhotoId(photo.id);
            }
            for (int i = 0; i < changer.templatePhotos.size(); i++) {
                CartPhotoItem existing = (CartPhotoItem) changer.templatePhotos.get(i);
                // Matches by item id, ignoring case, and only when the photo's item was found.
                if (existing != null && item != null && existing.itemId.compareToIgnoreCase(item.itemId) == 0) {
                    changer.templatePhotos.remove(i);
                }
            }
            if (item != null) {
                changer.previewPage.removePhotoById(item.itemId);
            }
            changer.loadLayouts();
            changer.viewCache.clear();
        }
        ArrayList<TemplateLayout> layouts = PageLayoutChanger.instance().layouts;
        if ((null != layouts) && (layouts.size() <= 1)) {
            ArrayList<CartPhotoItem> badImageList = PageLayoutChanger.instance().photoBackup;
            IxriTra currentBook = BookManager.getInstance().currentBook;
            if (null != badImageList && 0 == badImageList.size() && layouts.size() == 1) {
                showTemplatePreview();
            } else if (null != badImageList && 1 == badImageList.size() && layouts.size() == 1) {
                if ((null != currentBook) && currentBook.social) {
                    showTemplatePreview();
                } else {
                    showTemplatePreview();
                }
            } else {
                showTemplatePreview();
            }
        }

        showTemplatePreview();
        // 更新adapter中的数据
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
        // The indicator count falls back to 0 when there are no layouts.
        pageIndicator.setmPageCount(null == layouts ? 0 : layouts.size());
        pagesChanged = true;
    }

    @Override
    public final SelectPhotoPicker.PhotoWillSelectReturnType internalPhotoWillSelect(String photoId, Photo photo, CustomParams params) {
        ArrayList<CartPhotoItem> badImageList = PageLayoutChanger.instance().templatePhotos;
        if (PageLayoutChanger.instance().pageType == CALPage.PageType.CoverFront || PageLayoutChanger.instance().pageType == CALPage.PageType.CoverRear) {
            return SelectPhotoPicker.PhotoWillSelectReturnType.COVER_CAN_SELECT;
        } else {
            if (null == badImageList || (badImageList.size() < 6))
                return SelectPhotoPicker.PhotoWillSelectReturnType.CAN_SELECT;
            else {
                SelectPhotoPicker.PhotoWillSelectReturnType type = SelectPhotoPicker.PhotoWillSelectReturnType.CANNOT_SELECT_DIALOG;
                type.setDialog(String.format(CurrencyFormatter.getString(R.string.cal_TXT_SELECT_COUNT_TITLE), 6), String.format(CurrencyFormatter.getString(R.string.cal_TXT_DLG_MESSAGE_MAX_PHOTO_SELECTED), 6));
                type.interceptByApp = false;
                return type;
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == 1003) {
            if (data.getExtras().containsKey("latestAlbum")) {
                Album album = (Album) data.getExtras().get("latestAlbum");
            }
            if (data.getExtras().containsKey("latestSource")) {
                Source source = (Source) data.getExtras().get("latestSource");
            }
        }
        if (requestCode == 1011) {
            int pageIndex = PageLayoutChanger.instance().layoutMode;
            // After a successful edit, the page at the stored index is committed again and the
            // activity finishes with the same extras as the direct path in onPageChosen.
            if (resultCode == Activity.RESULT_OK) {
                Intent intent = new Intent();

                CALPage page = BookManager.getInstance().currentBook.getPageAt(pageIndex);
                // If no page exists at the index, the method returns without calling the base
                // class handler.
                if (page == null) {
                    return;
                }
                if (page.canShowDedication()) {
                    page.onModeSwitched(false);
                }

                page.setIxriTra(BookManager.getInstance().currentBook);
                page.attachPhotos();
                BookManager.getInstance().currentBook.replacePage(page, PageLayoutChanger.instance().layoutMode);
                BookManager.getInstance().currentBook.activePage = page;
                BookManager.getInstance().currentBook.toJson();

                intent.putExtra("page_index", pageIndex);
                intent.putExtra("templateID", page.getTemplate().getIdentifier());
                intent.putExtra("jumptoeditpage", true);

                if (!page.hasCaptions()) {
                    intent.putExtra("noCaption", true);
                }
                getActivity().setResult(Activity.RESULT_OK, intent);
                SelectPhotoMainFragment.setInternalSelectPhotoUpdater(null);
                getActivity().finish();
            } else {
                // If the edit is cancelled, the page that was being changed is put back at its
                // index and the list is rebound, so the user stays on the template list.
                CALPage page = PageLayoutChanger.instance().currentPage;
                page.setIxriTra(BookManager.getInstance().currentBook);
                page.attachPhotos();
                BookManager.getInstance().currentBook.replacePage(page, PageLayoutChanger.instance().layoutMode);
                BookManager.getInstance().currentBook.activePage = page;
                BookManager.getInstance().currentBook.toJson();
                if (pagerAdapter != null) {
                    pagerAdapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == 1007) {
            // A successful cover edit forwards the editor's data, adding "jumptoeditpage" when
            // this activity was launched with it; a cancelled edit leaves the screen open.
            if (resultCode == Activity.RESULT_OK) {
                if (jumpToEditPage) {
                    data.putExtra("jumptoeditpage", true);
                }
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
