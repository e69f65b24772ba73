/*
 * Shows one calendar page on its own inside an inflated root view and keeps it placed as the root
 * view or the menu below it changes size. setPageView makes a fresh copy of a given page view
 * through the page factory, mutes its events and centres it on screen. Later resizes of the root
 * view reach RootSizeChangedObserver, which fills the shared ScreenState and calls updateLayout.
 * updateLayout pins the page to the bottom, using the menu height, the action bar and the
 * fragment's page size. setFragment, setStatusBarHeight and the menu height setters must run
 * before the layouts that read them.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook.arrangepage;

import app.ui.MathUtils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.math.DecimalUtils;
import app.log.Logger;
import app.click2.PageEventListener;
import app.click2.IxriTraPageUtils;
import app.calendar2.PhotoSlot;

import com.zalrolix.calendar.mode.CALBookCoverLayers;
import com.zalrolix.calendar.mode.CALCaptionModel;
import com.zalrolix.calendar.view.CALPageView;
import com.zalrolix.calendar.workflow.pages.designphotobook.CALDeskRootView;
import com.zalrolix.calendar.workflow.pages.edit.CALImageTouchView;
import com.zalrolix.fpuk.R;

public class CALSinglePageView extends LinearLayout {

    private Context context;

    private IxriTraPageUtils pageViewFactory;

    private CALDeskRootView rootView;
    private CALPageView pageView;

    /**
     * Bottom margin base in pixels used when the page does not fit above the menu; the menu height
     * is added to it.
     */
    private static final int DEFAULT_OFFSET = 90;

    /**
     * Page and container geometry in pixels; setPageView and updateLayout overwrite these each
     * time, so they hold only the last computed layout.
     */
    private float pageLeft;
    private float pageBottom;
    private float pageWidth;
    private float pageHeight;
    private float containerWidth;
    private float containerHeight;

    /**
     * Orientation used by updateLayout; set by onConfigurationChanged and, while oldRect is all
     * zero, from the container's aspect ratio.
     */
    private boolean landscape = false;
    /**
     * Theme action bar height read once in the constructor; 0 when the theme does not define it.
     */
    private int actionBarSize;
    private RectF oldRect = new RectF();

    /**
     * 是否过滤下一次界面resize的回调
     */
    private boolean filterSizeChange = false;

    /**
     * Subtracted from the screen height in setPageView; stays 0 unless setStatusBarHeight is
     * called first.
     */
    private int statusBarHeight;

    /** 菜单高度 */
    private int previousMenuHeight = 0;
    /**
     * Height of the menu under the page; the size observer passes it to isBeyondScreen and
     * ScreenState, so set it before the resize it should affect.
     */
    private int currentMenuHeight = 0;

    /**
     * Only message code updateUIHandler acts on; any other code just reaches the base handler.
     */
    private static final int REQ_UPDATE_PAGE = 1001;

    /**
     * Must be a CALArrangePageFragment hosted in an AppCompatActivity, because updateLayout and
     * isBeyondScreen cast to both and read its support action bar.
     */
    private Fragment fragment;

    public CALSinglePageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // inflate layout
        if (null == rootView) {
            // The root is inflated without a parent and added afterwards, so its layout params are
            // forced to match parent once it has some.
            LayoutInflater inflater = LayoutInflater.from(context);
            rootView = (CALDeskRootView) inflater.inflate(R.layout.cal_wd_arrangepage_singlepage, null);
            rootView.setSizeChangedObserver(new RootSizeChangedObserver());
            addView(rootView);
            ViewGroup.LayoutParams layout = rootView.getLayoutParams();
            layout.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layout.height = ViewGroup.LayoutParams.MATCH_PARENT;
            rootView.setLayoutParams(layout);
        }

        // Resolving android.R.attr.actionBarSize from the theme gives the action bar height in
        // pixels; the TypedArray is recycled straight away.
        int[] attrsArray = new int[] {android.R.attr.actionBarSize};
        TypedArray ta = context.obtainStyledAttributes(attrsArray);
        actionBarSize = (int) ta.getDimension(0, 0);
        ta.recycle();

        pageViewFactory = IxriTraPageUtils.instance();
    }

    /**
     * Replaces any shown page with a new one made by the factory at the given view's current width
     * and height, then places it. A null argument leaves everything unchanged; an unmeasured view
     * yields a 0 by 0 copy.
     */
    public void setPageView(CALPageView pageView) {
        if (null != pageView) {
            int pageIndex = pageView.getPageIndex();
            app.log.Logger.d("CALSinglePageView", "setPageView--->index = " + pageIndex);

            // remove previous CALPageView if exist
            if (null != this.pageView) {
                this.pageView.clearAnimation();
                rootView.removeView(this.pageView);
                this.pageView = null;
            }

            float tmpWidth = (float) pageView.getWidth();
            pageWidth = tmpWidth;
            pageHeight = (float) pageView.getHeight();

            this.pageView = pageViewFactory.createPageViewWithSize(context, pageIndex, (int) pageWidth, (int) pageHeight, true);

            rootView.addView(this.pageView);

            // The copy gets callbacks that do nothing and loses its touch listeners, so it raises
            // no page events here.
            this.pageView.setIxriTraListener(new NoOpIxriTraListener());
            this.pageView.clearTouchListeners();

            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int screenW = display.getWidth();
            int screenH = display.getHeight();

            // Used only for centring here; updateLayout later replaces these with the root view's
            // measured size.
            containerWidth = screenW;
            containerHeight = screenH - statusBarHeight;

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.pageView.getLayoutParams();
            params.gravity = Gravity.LEFT | Gravity.TOP;
            // A 1080 by 1920 screen with an 800 by 1200 page and a 168 px action bar gives a left
            // margin of 140 and a top margin of 360 + 168 = 528.
            params.leftMargin = (int) ((containerWidth - pageWidth) / 2);
            params.topMargin = (int) ((screenH - pageHeight) / 2 + actionBarSize);
            params.width = (int) pageWidth;
            params.height = (int) pageHeight;
            this.pageView.setLayoutParams(params);
        }
    }

    /**
     * Every page callback is empty; the two boolean ones return false.
     */
    class NoOpIxriTraListener implements PageEventListener {

        @Override
        public void onPageIndexChanged(int newIndex) {}

        @Override
        public void onSlotSelected(PhotoSlot slot) {}

        @Override
        public void onEditStarted() {}

        @Override
        public void onPageDoubleClicked(CALPageView selectedPage, CALImageTouchView touchView) {}

        @Override
        public void onPageLongPressed(CALPageView selectedPage, CALImageTouchView touchView) {}

        @Override
        public void onPageChanged(CALPageView selectedPage) {}

        @Override
        public boolean onSentimentClicked(CALBookCoverLayers margins) {
            return false;
        }

        @Override
        public void onEditModeChanged(boolean isEditMode) {}

        @Override
        public void onPageClicked(CALPageView page, View container, boolean isInEditMode, boolean isEditable) {}

        @Override
        public void onEditFinished() {}

        @Override
        public boolean onCaptionClicked(CALPageView page, CALCaptionModel caption) {
            return false;
        }

    }

    /**
     * Bound to the looper of the thread that builds the view; a REQ_UPDATE_PAGE message must carry
     * a ScreenState in obj, and pageView must already exist.
     */
    private Handler updateUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == REQ_UPDATE_PAGE) {
                pageView.clearAnimation();
                ScreenState state = (ScreenState) msg.obj;
                updateLayout(state);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * A single ScreenState reused for every resize; the size observer resets and refills it before
     * each updateLayout call.
     */
    private ScreenState screenState = new ScreenState();

    /**
     * Computes the page's size and bottom-anchored position inside the root view, then applies
     * them with updateViewLayout; fragment and pageView must be set.
     */
    private void updateLayout(ScreenState state) {

        this.pageWidth = 0;
        this.pageHeight = 0;

        this.containerWidth = rootView.getWidth();
        this.containerHeight = rootView.getHeight();

        // Skips only when both dimensions are 0, as before the root view is first laid out; a
        // single zero dimension still proceeds.
        if ((Float.compare(containerWidth, 0) == 0) && Float.compare(containerHeight, 0) == 0) {
            Logger.e("CALSinglePageView", "-------------------------updateLayout---return-----------------------------");
            return;
        }

        // True when every edge of oldRect is zero; orientation is then taken from the container,
        // so 1920 by 1080 counts as landscape.
        boolean isRectChanged = (Float.compare(0, oldRect.left) == 0) && Float.compare(0, oldRect.bottom) == 0
                && Float.compare(0, oldRect.right) == 0 && Float.compare(0, oldRect.top) == 0;

        if (isRectChanged) {
            landscape = containerWidth > containerHeight;
        }

        if (landscape) {
            Logger.i("CALSinglePageView", "-------------------------updateLayout---Landscape-----------------------------");

            CALArrangePageFragment fm = ((CALArrangePageFragment) fragment);

            // The fragment's page size is computed lazily: calculatePageSize runs only while the
            // stored value is still 0.
            if (Float.compare(fm.pageWidthPx, 0) == 0) {
                fm.calculatePageSize();
            }
            pageWidth = fm.pageWidthPx;

            fm = ((CALArrangePageFragment) fragment);
            if (Float.compare(fm.pageHeightPx, 0) == 0) {
                fm.calculatePageSize();
            }
            pageHeight = fm.pageHeightPx;

            // Horizontal centring: a 1080 wide container and an 800 wide page give a left margin
            // of 140.
            pageLeft = (containerWidth - pageWidth) / 2;

            ActionBar bar = ((AppCompatActivity) fragment.getActivity()).getSupportActionBar();
            if (bar.isShowing()) {
                // actionbar显示
                if (state.isBeyondScreen()) {
                    // When the page does not fit, the margin is the fixed 90 plus the menu height,
                    // so a 500 px menu gives 590.
                    pageBottom = DEFAULT_OFFSET + (int) state.getMenuHeight();
                } else {
                    // Otherwise the margin comes from MathUtils.mapRange on the space left above
                    // menu and page, the action bar height, 2.0 and the menu height.
                    int menuHeight = (int) state.getMenuHeight();
                    float tmpOffset = containerHeight - menuHeight - pageHeight;
                    pageBottom = MathUtils.mapRange(tmpOffset, actionBarSize, 2.0F, menuHeight);
                }
            } else {
                if (state.isBeyondScreen()) {
                    pageBottom = DEFAULT_OFFSET + (int) state.getMenuHeight();
                } else {
                    int menuHeight = (int) state.getMenuHeight();
                    float tmpOffset = containerHeight - menuHeight;
                    pageBottom = MathUtils.mapRange(tmpOffset, pageHeight, 2.0F, menuHeight);
                }
            }

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    (int) pageWidth,
                    (int) pageHeight);
            // Bottom gravity makes bottomMargin the distance from the root view's bottom edge.
            params.gravity = Gravity.LEFT | Gravity.BOTTOM;
            params.leftMargin = (int) pageLeft;
            params.bottomMargin = DecimalUtils.mathRound2Int(pageBottom);
            rootView.updateViewLayout(pageView, params);

        } else {
            Logger.i("CALSinglePageView", "-------------------------updateLayout---Portrait-----------------------------");

            CALArrangePageFragment fm = ((CALArrangePageFragment) fragment);
            if (Float.compare(fm.pageWidthPx, 0) == 0) {
                fm.calculatePageSize();
            }
            pageWidth = fm.pageWidthPx;

            fm = ((CALArrangePageFragment) fragment);
            if (Float.compare(fm.pageHeightPx, 0) == 0) {
                fm.calculatePageSize();
            }
            pageHeight = fm.pageHeightPx;
            pageLeft = (containerWidth - pageWidth) / 2;
            ActionBar bar = ((AppCompatActivity) fragment.getActivity()).getSupportActionBar();
            if (bar.isShowing()) {
                // actionbar显示
                if (state.isBeyondScreen()) {
                    pageBottom = DEFAULT_OFFSET + (int) state.getMenuHeight();
                } else {
                    int menuHeight = (int) state.getMenuHeight();
                    float tmpOffset = containerHeight - menuHeight - pageHeight;
                    pageBottom = MathUtils.mapRange(tmpOffset, actionBarSize, 2.0F, menuHeight);
                }
            } else {
                if (state.isBeyondScreen()) {
                    pageBottom = DEFAULT_OFFSET + (int) state.getMenuHeight();
                } else {
                    int menuHeight = (int) state.getMenuHeight();
                    float tmpOffset = containerHeight - menuHeight;
                    pageBottom = MathUtils.mapRange(tmpOffset, pageHeight, 2.0F, menuHeight);
                }
            }

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) pageWidth, (int) pageHeight);
            params.gravity = Gravity.LEFT | Gravity.BOTTOM;
            params.leftMargin = (int) pageLeft;
            params.bottomMargin = DecimalUtils.mathRound2Int(pageBottom);
            rootView.updateViewLayout(pageView, params);
        }
    }

    /**
     * Records the new orientation; when it differs from the stored one, a pending skip of the next
     * resize is cancelled so the resize caused by rotation gets laid out.
     */
    @Override
    public final void onConfigurationChanged(android.content.res.Configuration newConfig) {

        boolean isLandscape;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Logger.d("CALSinglePageView", "onConfigurationChanged--->Landscape!");
            isLandscape = true;
        } else {
            Logger.d("CALSinglePageView", "onConfigurationChanged--->portrait!");
            isLandscape = false;
        }

        if (isLandscape != landscape) {
            filterSizeChange = false;
        }
        landscape = isLandscape;
        super.onConfigurationChanged(newConfig);
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public CALPageView getPageView() {
        return pageView;
    }

    /**
     * 前一次资源选择菜单显示高度
     */
    public void setPreviousMenuHeight(int height) {
        previousMenuHeight = height;
    }

    /**
     * 此次资源选择菜单显示高度
     */
    public void setCurrentMenuHeight(int height) {
        currentMenuHeight = height;
    }

    /**
     * 获取菜单显示高度的变化值
     */
    private int getMenuDelta() {
        return previousMenuHeight - currentMenuHeight;
    }

    /**
     * set view layout params
     */
    public void setPageViewLayoutParams(FrameLayout.LayoutParams params) {
        // With a page present, marks the next root resize to be ignored so updateLayout does not
        // overwrite the caller's params; with no page nothing is set or marked.
        if (pageView != null) {
            filterSizeChange = true;
            pageView.setLayoutParams(params);
        }
    }

    /**
     * 自定义View大小改变观察者
     */
    class RootSizeChangedObserver implements CALDeskRootView.SizeChangedObserver {

        @Override
        public void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Consumes the one-shot skip from setPageViewLayoutParams; the resize after it is
            // handled normally.
            if (filterSizeChange) {
                Logger.e("CALSinglePageView", "RootSizeChangedObserver--->onSizeChanged, m_bFilterSizeChangeEvent = true");
                filterSizeChange = false;
                return;
            }

            // Relies on setPageView having run, since pageView's height is read here.
            screenState.setBeyondScreen(false);
            screenState.setMenuHeight(0);
            // 页面是否超出屏幕
            screenState.setBeyondScreen(isBeyondScreen(rootView.getHeight(), pageView.getHeight(), currentMenuHeight));
            // 菜单高度的变化值
            getMenuDelta();

            screenState.setMenuHeight(currentMenuHeight);
            updateLayout(screenState);
        }

    }

    /**
     * 界面布局是否显示在屏幕之外
     */
    private boolean isBeyondScreen(int screenH, int pageH, int footerH) {
        // Returns true when the root height cannot hold page and menu, plus the action bar when
        // shown. Non-positive heights count as fitting. Example: 1800 root, 1200 page, 500 menu,
        // 168 bar leaves -68, so beyond; without the bar 100 is left, so it fits. Zero space
        // counts as beyond.
        if (screenH <= 0 || pageH <= 0) {
            Logger.e("CALSinglePageView", "isBeyondScreen--->screenH<=0 || pageH<=0");
            return false;
        }

        ActionBar bar = ((AppCompatActivity) fragment.getActivity()).getSupportActionBar();
        if (bar.isShowing()) {
            // actionbar显示
            return (screenH - pageH - footerH - actionBarSize > 0) ? false : true;
        } else {
            // actionbar隐藏
            return (screenH - pageH - footerH > 0) ? false : true;
        }
    }

    /**
     * 保存计算当前页面布局所需的菜单高度及是否超出屏幕
     */
    class ScreenState {
        /**
         * Menu height in pixels under the page; the size observer sets it to currentMenuHeight.
         */
        private int menuHeight = 0;
        private boolean beyondScreen = false; // 界面是否显示在屏幕之外

        public int getMenuHeight() {
            return menuHeight;
        }

        public void setMenuHeight(int menuHeight) {
            this.menuHeight = menuHeight;
        }

        public boolean isBeyondScreen() {
            return beyondScreen;
        }

        public void setBeyondScreen(boolean beyondScreen) {
            this.beyondScreen = beyondScreen;
        }
    }

    /**
     * Call before setPageView, which reads this value.
     */
    public void setStatusBarHeight(int height) {
        statusBarHeight = height;
    }

    public void setLeftRightGap(float leftRightGap) {

    }
}
