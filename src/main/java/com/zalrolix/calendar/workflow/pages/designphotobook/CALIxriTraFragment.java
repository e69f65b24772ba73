/*
 * Shows the open book as spreads of two pages and turns between them, with live page views for
 * editing and bitmap snapshots for a page-curl animation. m_PB_index picks the spread, from 0
 * (front cover) to m_PB_count (rear). initRealView puts live CALPageView objects into the left and
 * right layers, while initCurlViews snapshots up to six neighbouring pages into pageBitmaps, which
 * CurlPageProvider hands to the curl view. updateLayout sizes everything from the root view in
 * portrait or landscape and then rebuilds both. Touches on a page layer are forwarded to the curl
 * view or drag the spread, and taps open layout or edit screens whose results return through
 * onActivityResult.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import app.elrebex.ViewAnimations;
import app.menu.model.BackgroundStyle;
import app.valrebex.banner.BannerDefaults;
import app.colors.BitmapUtils;
import app.media.AnalyticsTracker;
import app.media.DimensionsRepository;
import app.click2.FadeAnimationRunnable;
import app.click2.ItemClickListener;
import app.click2.NoThanksClickListener;
import app.click2.PageMenuBuilder;
import app.click2.PageEventListener;
import app.click2.PanelShowAltRunnable;
import app.click2.PanelShowQRunnable;
import app.click2.PanelShowRunnable;
import app.click2.IxriTraPageUtils;
import app.click2.PreviewCallback;
import app.click2.RectAnimationRunnable;
import androidx.core.content.ContextCompat;
import app.config.LogUtil;
import app.config.PreferencesManager;
import app.core3.AppState;
import app.core3.LocaleHelper;
import curl.CurlListener;
import curl.CurlPage;
import app.display.ScreenUtils;
import app.resources.CurrencyFormatter;
import livechat.LiveChatManager;
import app.log.Logger;
import app.math.DecimalUtils;
import app.calendar.ServerUrls;
import text.MessageBuilder;
import app.text.StackTraceUtils;

import com.zalrolix.calendar.mode.CALBookSettings;
import com.zalrolix.calendar.mode.CALCaptionModel;
import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.mode.CALBookCoverLayers;
import app.calendar2.PhotoSlot;
import com.zalrolix.calendar.mode.LayoutTemplateManager;
import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.TemplateLayout;
import com.zalrolix.calendar.view.CALPageView;
import com.zalrolix.calendar.workflow.pages.MenuBar.CALMenuViewBase;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.CALBackgroundColorMenuView;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.CALBackgroundThemesView;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.CALCommonMenuView;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.LayoutMenu.CALLayoutMenuTabView;
import com.zalrolix.calendar.workflow.pages.changelayout.CALChangeLayoutActivity;
import com.zalrolix.calendar.workflow.pages.changelayout.PageLayoutChanger;
import com.zalrolix.calendar.workflow.pages.designphotobook.addremovepage.CALAddRemovePageActivity;
import com.zalrolix.calendar.workflow.pages.designphotobook.animation.CALCurlView;
import com.zalrolix.calendar.workflow.pages.designphotobook.arrangepage.ArrangePageAdapter;
import com.zalrolix.calendar.workflow.pages.designphotobook.arrangepage.CALArrangePageActivity;
import com.zalrolix.calendar.workflow.pages.edit.CALImageTouchView;
import com.zalrolix.calendar.workflow.pages.home.CALHomeFragment;
import com.zalrolix.fplib.workflow.selectphoto.common.Album;
import com.zalrolix.fplib.workflow.selectphoto.common.BaseGalleryProvider;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.fpuk.R;
import com.zalrolix.valrebex.InstantIxriTraActivity;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Receives template choices from the layout menu and background styles from the themes view.
 * Several helper runnables (PanelShowRunnable, FadeAnimationRunnable, RectAnimationRunnable,
 * TutorialCheckRunnable) are handed this fragment, so its fields are public.
 */
public class CALIxriTraFragment extends CALPageBaseFragment implements
		CALLayoutMenuTabView.LayoutChangedListener, CALBackgroundThemesView.ColorSelectedListener {

	// which page of the spread the real view layer shows in portrait mode
	private static final int CURL_NONE = 0;
	/**
	 * CURL_LEFT puts the layer's left edge at the side margin, so its left half is on screen.
	 * CURL_RIGHT shifts the layer one page width further left, so its right half sits between the
	 * margins. CURL_NONE is set in landscape, where both halves show.
	 */
	private static final int CURL_LEFT = 1;
	private static final int CURL_RIGHT = 2;

	/**
	 * m_iTouchMode starts in this mode, in which PageTouchHandler rebases touches onto the curl
	 * view and can drag the spread.
	 */
	private static final int MODE_DRAG = 1;

	/**
	 * The what value that FragmentHandler answers by calling onFlipFinished.
	 */
	private static final int SWITCH_PAGE_COMPLETE = 1001;

	/**
	 * Codes for PageTouchHandler's delayed messages: a pending single tap queued on a short up,
	 * and a long-press timer started on each down.
	 */
	private static final int MotionEvent_PAGE_SINGLE_TAP_UP = 0;
	private static final int MotionEvent_POPUP_CONTEXTMENU = 1;

	/**
	 * Fraction of the root width kept as a side margin: 0.1 on PAD_3x4 devices, otherwise 0.09. On
	 * a portrait root 1000 px wide that is 90 px on each side, which leaves an 820 px page.
	 */
	public static final float PAGE_WIDTH_RATIO = ScreenUtils.checkDeviceType(AppState.getApplication()) == ScreenUtils.ScreenType.PAD_3x4 ? 0.1f : 0.09f;
	/**
	 * Extra pixels added to the portrait bottom offset: 30 dp on PHONE_1x2 devices, otherwise 0.
	 * It is not final because onCreateView sets it to -20 dp on PAD_3x4 devices, and being static,
	 * that value holds for every instance.
	 */
	public static int curlSideOffset = ScreenUtils.dipToPixels(ScreenUtils.checkDeviceType(AppState.getApplication()) == ScreenUtils.ScreenType.PHONE_1x2 ? 30.0F : 0.0F);
	/**
	 * System long-press and double-tap timeouts in milliseconds, read once when the class loads.
	 * PageTouchHandler uses them as the delays of its messages and as the double-tap window.
	 */
	public static final int LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
	public static final int DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();

	/**
	 * One soft reference per book page, indexed by page number and allocated by initBookCache or
	 * refreshBook. getViewByIndex builds a view when a slot is empty or its referent was
	 * collected, so page views can be rebuilt under memory pressure.
	 */
	public SoftReference<View>[] pageViewCache;

	/**
	 * Holds the two page layers side by side. It is two page widths wide, and in portrait its left
	 * margin decides which half is on screen.
	 */
	public LinearLayout m_realViewLayer;
	public LinearLayout m_pageLeftLayer;
	public LinearLayout m_pageRightLayer;

	/**
	 * Live views of the spread's left and right pages, set by initRealView. The left one is null
	 * on the front cover spread and the right one on the rear spread.
	 */
	public CALPageView m_pageLeftView;
	public CALPageView m_pageRightView;

	public LinearLayout m_layoutSpine;

	public ImageView m_coverBackground;
	public ImageView m_pageLeftBackground;
	public ImageView m_pageRightBackground;

	/**
	 * Page labels under the spread, written by updatePaginator. Their measured height is added to
	 * the real view layer's height, and the layer's bottom margin is lowered by it so the page
	 * itself stays at m_fBottomOffset.
	 */
	public TextView m_textPageLeft;
	public TextView m_textPageRight;

	/**
	 * Low-resolution markers. onPageChanged shows the one on the side of a page that has a
	 * low-resolution photo slot, and tapping either marker opens an explanatory alert.
	 */
	public ImageView m_leftWarning;
	public ImageView m_rightWarning;

	public ImageView m_leftArrow;
	public ImageView m_rightArrow;

	/**
	 * In portrait, updateLayout stretches this layer across the band between iOffset and the
	 * bottom of the pages.
	 */
	public LinearLayout m_magniferLayer;
	public LinearLayout m_blankLayer;

	/**
	 * The page last tapped or being changed. openChangeLayout stores it, onLayoutChanged applies
	 * templates to it, and result 1003 refreshes it and then sets it back to null.
	 */
	public CALPageView m_currentPageView;

	/**
	 * Left and right gaps of the spread in pixels. Portrait keeps them equal; in landscape they
	 * shift by half a page to centre a lone cover.
	 */
	public float m_fSideMargin;
	public float m_fRightMargin;
	public float m_fBottomOffset;
	/**
	 * Size of one page in pixels, recomputed by every updateLayout that finds the root measured.
	 * Width times DimensionsRepository.getPageRatio() gives the height.
	 */
	public float m_fPageWidth;
	public float m_fPageHeight;
	/**
	 * Last portrait (no suffix) and landscape (_L) page sizes. While all four are zero,
	 * updateLayout takes the orientation from the root's own shape.
	 */
	public float m_fSavedPageWidth;
	public float m_fSavedPageHeight;
	public float m_fSavedPageWidth_L;
	public float m_fSavedPageHeight_L;
	public float m_fRootViewWidth;
	public View m_rootView;
	public float m_fRootViewHeight;
	public int magniferHeight;
	public CALCurlView m_curlView;

	/**
	 * Starts at CURL_RIGHT so the first portrait layout shows the right half, where the front
	 * cover sits.
	 */
	public int m_curlViewSide = CURL_RIGHT;
	public int m_iTouchMode = MODE_DRAG;
	/**
	 * Set by startPageScrollAnimation when it scrolls right, and cleared by flipToFront. When
	 * updateLayout or SizeChangedObserver has to pick a portrait side, true picks CURL_LEFT.
	 */
	public boolean m_bIsLeftPage = false;
	public RectF m_rectCurlImageMargins = new RectF();
	/**
	 * Supplies pageBitmaps to the curl view. Its count is 2 on the cover spreads and 4 otherwise.
	 */
	public CurlPageProvider m_provider = new CurlPageProvider();
	/**
	 * Slots 0 to 5 of the curl window hold the views and bitmaps of up to six pages around the
	 * current spread, filled by initCurlViews. A null view gives a null bitmap, which
	 * CurlPageProvider paints as a plain colour.
	 */
	public View[] m_curlPageViews = new View[6];
	public Bitmap[] pageBitmaps = new Bitmap[6];
	/**
	 * True from the start of a curl until the curl settles. While it is set, PageTouchHandler does
	 * not start a spread drag.
	 */
	public boolean m_bCurl = false;
	public int m_screenWidth = 0;
	public int m_screenHeight = 0;
	/**
	 * m_PB_count is half the book's page count and also the index of the last spread. For example,
	 * 24 pages give spreads 0 to 12. m_PB_lastIndex is the spread that was settled before the
	 * latest change, and onCurlPageChanged compares it with m_PB_index to see whether anything
	 * moved.
	 */
	public int m_PB_count = 0;
	public int m_PB_index = 0;
	public int m_PB_lastIndex = 0;
	public CALMenuViewBase activeMenuView = null;
	/**
	 * When true, the next updateLayout also rebuilds the live page views and then clears the flag.
	 * It starts true and is set again when onConfigurationChanged sees the orientation flip.
	 */
	public boolean m_bNeedUpdateLayout = true;
	/**
	 * Cleared during startPageScrollAnimation's translate. While it is false, PageTouchHandler
	 * returns false and lets the layer's touches go unconsumed.
	 */
	public boolean m_bEnablePageTouch = true;
	public boolean m_bEnableSingleTap = true;
	/**
	 * Makes the first successful updateLayout post one refresh runnable, then is cleared there or
	 * by notifyFlipToPageByIndex's delayed task.
	 */
	public boolean m_bRefreshPB = true;
	/**
	 * Starts true, which keeps showPageBackgrounds from ever making the page background images
	 * visible.
	 */
	public boolean m_bBgOverlayHide = true;
	public boolean m_bwillResume = false;
	/**
	 * Read from the host intent in onCreateView. When it is set, the starting spread is left as it
	 * was, and the first updateLayout posts SetPhotoModeRunnable.
	 */
	public boolean m_bJumpFromSameCover = false;
	/**
	 * Actions for the next context menu on the root view. showCoverMenu fills it, tap handlers
	 * clear it, and onCreateContextMenu passes it to PageMenuBuilder.
	 */
	public ArrayList contextMenuItems = new ArrayList<>();
	/**
	 * One-shot flag. flipToCover sets it before scrolling away from the rear spread, so the next
	 * landscape updateLayout skips centring the lone rear cover. That updateLayout clears it
	 * again.
	 */
	public boolean keepLayoutFlag = false;
	/**
	 * Spread last loaded by initCurlViews. A different spread makes initCurlViews detach the
	 * loading listeners of the old six views.
	 */
	public int mCurlIndex = 0;
	/**
	 * Held by refreshBook and onPageIndexChanged while they rebuild. During that time
	 * getViewByIndex reloads cached views instead of resizing them.
	 */
	public boolean bIsRefreshing = false;
	/**
	 * True while animatePageSwipe's animator runs. It makes startPageScrollAnimation refuse to
	 * start and makes PageTouchHandler send the curl view cancels instead of moves.
	 */
	public boolean isSwipeInProgressFlag = false;
	/**
	 * Marks a pending jump. notifyFlipToPageByIndex sets it and its delayed task clears it. While
	 * it is set, updateLayout does not post RefreshIxriTraRunnable.
	 */
	public boolean m_bCallOnCurlPageChanged = false;
	/**
	 * Created on first need and reused. updateLayout posts it 50 ms after closing an open menu in
	 * landscape.
	 */
	public TutorialCheckRunnable updateLayoutRunnable = null;
	/**
	 * Callback handed to startPageScrollAnimation. When onFlipFinished finds it non-null, it runs
	 * flipToFront and then clears it.
	 */
	public PreviewCallback m_previewCallback = null;
	/**
	 * Holds the fragment only weakly, so messages still in the queue do not keep a destroyed
	 * fragment alive.
	 */
	public final FragmentHandler fragmentHandler = new FragmentHandler(this);
	/**
	 * True during startPageScrollAnimation's translate, and a second call is refused until the
	 * translate ends.
	 */
	public boolean bIsAnimation = false;
	// Swipe or Flip direction; 1 if next 0 if prev
	public int m_swipeOrFlipDirection = 1;
	/**
	 * iOffset is the bottom space reserved below the pages. Each updateLayout copies it from
	 * m_menuOffset.
	 */
	public LayoutState layoutState = new LayoutState();
	/**
	 * Filled from commonMenuView's total height by the first updateLayout that finds it still zero
	 * or below.
	 */
	public int m_menuHeight = 0;
	public int m_menuOffset = 0;
	/**
	 * Toggled in landscape around the quarter-width slide that accompanies a move onto or off a
	 * cover spread. Jumps set it to whether the target is past the front cover.
	 */
	public boolean awaitingFlip = true;

	/**
	 * Follows a horizontal drag of delta pixels in portrait by moving the real view layer from the
	 * resting position of the side now showing. The layer stops at the other resting position, and
	 * reaching it flips m_curlViewSide. The layer keeps its portrait size and is bottom-aligned on
	 * every call.
	 */
	public static void dragPages(CALIxriTraFragment fragment, float delta) {
		// The same side margin that the portrait branch of updateLayout uses.
		float baseMargin = fragment.m_fRootViewWidth * PAGE_WIDTH_RATIO;
		// The curl view is hidden, so the moving live layer is what the user sees.
		fragment.showCurlView(false);
		int side = fragment.m_curlViewSide;
		if (side == CURL_RIGHT) {
			// From CURL_RIGHT the layer rests at baseMargin - pageWidth, and a rightward
			// (positive) delta moves it right. Example: margin 90, page 820 and delta 300 give a
			// left margin of -430.
			float pageWidth = fragment.m_fPageWidth;
			float newMargin = baseMargin - pageWidth + delta;
			// Reaching baseMargin means the whole left page is on screen. At that point the side
			// flips to CURL_LEFT and the layer is pinned at baseMargin instead of moving further
			// right, which happens with a delta of 820 or more in the example.
			if ((int) baseMargin - pageWidth + delta >= baseMargin) {
				fragment.m_curlViewSide = CURL_LEFT;
			} else {
				baseMargin = newMargin;
			}
			fragment.m_curlView.getMargins();
			// Two pages wide and one page plus a label high, matching the layer size that
			// updateLayout gives in portrait.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (fragment.m_fPageWidth * 2.0F),
					(int) (fragment.m_fPageHeight + fragment.m_textPageLeft.getMeasuredHeight()));
			params.gravity = Gravity.BOTTOM;
			params.leftMargin = (int) baseMargin;
			params.bottomMargin = (int) fragment.m_fBottomOffset - fragment.m_textPageLeft.getMeasuredHeight();
			((ViewGroup) fragment.m_rootView).updateViewLayout(fragment.m_realViewLayer, params);
		} else if (side == CURL_LEFT) {
			// From CURL_LEFT the layer rests at baseMargin, and a leftward (negative) delta moves
			// it left. Example: margin 90, page 820 and delta -300 give a left margin of -210. At
			// -820 or less the side flips to CURL_RIGHT and the layer stays at -730.
			float minMargin = baseMargin - fragment.m_fPageWidth;
			float newMargin = delta + baseMargin;
			if (newMargin <= minMargin) {
				fragment.m_curlViewSide = CURL_RIGHT;
			} else {
				minMargin = newMargin;
			}
			fragment.m_curlView.getMargins();
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (fragment.m_fPageWidth * 2.0F),
					(int) (fragment.m_fPageHeight + fragment.m_textPageLeft.getMeasuredHeight()));
			params.gravity = Gravity.BOTTOM;
			params.leftMargin = (int) minMargin;
			params.bottomMargin = DecimalUtils.mathRound2Int(fragment.m_fBottomOffset - fragment.m_textPageLeft.getMeasuredHeight());
			((ViewGroup) fragment.m_rootView).updateViewLayout(fragment.m_realViewLayer, params);
		}
	}

	/**
	 * Finishes a page change. It reloads the six curl snapshots for the new spread, points the
	 * curl view at its local index, makes the new spread the settled one and relabels. It then
	 * swaps the curl view back out for the live layer and re-enables curl touches.
	 * CurlPageListener calls this after deciding on any scroll animation.
	 */
	public static void onCurlPageChanged(CALIxriTraFragment fragment) {
		Logger.d("CALIxriTraFragment", "onCurlPageChanged--->" + fragment.m_rectCurlImageMargins);
		fragment.initCurlViews(fragment.m_PB_index);
		// The local index is 0 on the front cover spread and 2 otherwise, matching the slot layout
		// that initCurlViews and CurlPageProvider share.
		fragment.m_curlView.setCurrentIndex(fragment.m_PB_index == 0 ? 0 : 2);
		// Until this point m_PB_lastIndex still names the spread left behind, which lets the
		// animation choices in CurlPageListener tell forward from backward.
		fragment.m_PB_lastIndex = fragment.m_PB_index;
		Logger.d("CALIxriTraFragment", MessageBuilder.create("onCurlPageChanged--->2 m_PB_lastIndex = ").append(fragment.m_PB_lastIndex).append(", m_PB_curIndex = ").append(fragment.m_PB_index).toString());
		fragment.updatePaginator(fragment.m_PB_index);
		fragment.hideCurlView(true);
		fragment.hideRealView(false);
		fragment.m_curlView.setEnableTouch(true);
	}

	/**
	 * Runs when the translate from startPageScrollAnimation ends. Direction 1 (next, negative
	 * offset) selects the right half and direction 0 the left. updateLayout then re-places the
	 * layer at that side, and page and curl touches are re-enabled.
	 */
	public static void onFlipFinished(CALIxriTraFragment fragment) {
		int direction = fragment.m_swipeOrFlipDirection;
		if (direction == 1) {
			fragment.m_curlViewSide = CURL_RIGHT;
		} else if (direction == 0) {
			fragment.m_curlViewSide = CURL_LEFT;
		}
		fragment.updateLayout();
		// Clearing the finished translate makes the layer draw at the position updateLayout just
		// gave it.
		fragment.m_realViewLayer.clearAnimation();
		fragment.m_bEnablePageTouch = true;
		fragment.m_curlView.setEnableTouch(true);
		// Only flipToCover queues a callback here, for a landscape move from the rear spread. The
		// slide has now ended, so the book flips to the front cover.
		if (fragment.m_previewCallback != null) {
			fragment.flipToFront();
			fragment.m_previewCallback = null;
		}
	}

	/**
	 * A tap on any page while the design activity shows its menu turns the background themes off
	 * and calls setMenuVisible(true, null). Under another host activity, or with no menu showing,
	 * nothing happens.
	 */
	public static void notifyPageTapped(CALIxriTraFragment fragment) {
		if (fragment.getActivity() != null && fragment.getActivity() instanceof CALDesignIxriTraActivity
				&& ((CALDesignIxriTraActivity) fragment.getActivity()).isMenuShowing()) {
			((CALDesignIxriTraActivity) fragment.getActivity()).showBackgroundThemes(false);
			((CALDesignIxriTraActivity) fragment.getActivity()).setMenuVisible(true, null);
		}
	}

	@Override
	public final void onPagesChanged(ArrayList<CALPage> pagesChanged) {
		if (pagesChanged != null && pagesChanged.size() > 0) {
			doUIRefresh(true);
			notifyFlipToPageByIndex(BookManager.getInstance().currentBook.pages.indexOf(pagesChanged.get(0)));
		}
	}

	/**
	 * Finishes a released portrait drag. Over 500 ms the layer's left margin moves linearly to one
	 * of the two resting positions. next=true ends at baseMargin with the left page showing, and
	 * false ends at baseMargin - pageWidth with the right page showing. The end listener posts a
	 * helper runnable with the start, end and curl margins and records the new side.
	 */
	public final void animatePageSwipe(boolean next) {
		final float baseMargin = m_fRootViewWidth * PAGE_WIDTH_RATIO;

		ValueAnimator realViewAnimator;

		if (next) {
			// The animation starts from the layer's current left margin, so it continues from
			// wherever the drag let go.
			realViewAnimator = ValueAnimator.ofFloat(((FrameLayout.LayoutParams) m_realViewLayer.getLayoutParams()).leftMargin,
					baseMargin).setDuration(500L);
			realViewAnimator.setInterpolator(new LinearInterpolator());
			realViewAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public final void onAnimationEnd(Animator animator) {
					super.onAnimationEnd(animator);
					// The flag drops before the helper runnable is posted, so touches and scrolls
					// are accepted again once the layer is at rest.
					isSwipeInProgressFlag = false;
					RectF margin = m_curlView.getMargins();
					float startX = baseMargin;
					float endX = startX - m_fPageWidth;
					View layer = m_realViewLayer;
					if (layer != null) {
						layer.post(new FadeAnimationRunnable(CALIxriTraFragment.this, startX, margin, endX));
					}
					// m_curlViewSide is set after the post, but the runnable only runs later, so
					// it sees the new side.
					m_curlViewSide = CURL_LEFT;
				}

				@Override
				public final void onAnimationStart(Animator animator) {
					super.onAnimationStart(animator);
					// Raised for the animator's whole run. It blocks startPageScrollAnimation, and
					// PageTouchHandler turns moves into curl cancels.
					isSwipeInProgressFlag = true;
					showCurlView(false);
				}
			});
		} else {
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) m_realViewLayer.getLayoutParams();
			// The right page's resting position: one page width left of the margin, so the layer's
			// right half lies between the margins.
			float endX = baseMargin - m_fPageWidth;
			realViewAnimator = ValueAnimator.ofFloat(layoutParams.leftMargin, endX).setDuration(500L);
			realViewAnimator.setInterpolator(new LinearInterpolator());
			realViewAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public final void onAnimationEnd(Animator animator) {
					super.onAnimationEnd(animator);
					isSwipeInProgressFlag = false;
					float startX = baseMargin;
					float endX = startX - m_fPageWidth;
					RectF margin = m_curlView.getMargins();
					View layer = m_realViewLayer;
					if (layer != null) {
						layer.post(new RectAnimationRunnable(CALIxriTraFragment.this, endX, margin, startX));
					}
					m_curlViewSide = CURL_RIGHT;
				}

				@Override
				public final void onAnimationStart(Animator animator) {
					super.onAnimationStart(animator);
					isSwipeInProgressFlag = true;
					showCurlView(false);
				}
			});
		}
		// The update listener is shared by both directions and rebuilds the layout params on every
		// frame. The label share of the height is a fixed 30 dp here, while dragPages and
		// updateLayout use the label's measured height.
		realViewAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public final void onAnimationUpdate(@NonNull ValueAnimator valueAnimator) {
				// The animated value is a Float and is truncated to whole pixels.
				int leftMargin = (int) ((Float) valueAnimator.getAnimatedValue()).floatValue();
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (m_fPageWidth * 2.0F),
						(int) (m_fPageHeight + ScreenUtils.dipToPixels(30.0F)));
				layoutParams.gravity = Gravity.BOTTOM;
				layoutParams.leftMargin = leftMargin;
				layoutParams.bottomMargin = (int) m_fBottomOffset - ScreenUtils.dipToPixels(30.0F);
				((ViewGroup) m_rootView).updateViewLayout(m_realViewLayer, layoutParams);
			}
		});
		realViewAnimator.start();
	}

	/**
	 * Flips back to the front cover from any later spread, and does nothing on spread 0. It shows
	 * the curl view in place of the live pages, puts page 0's snapshot in curl slot 1 with slot 0
	 * empty, and discards the page cache with the spread reset to 0. 500 ms later the curl is
	 * reset and left at the cover's two pages, local index 0.
	 */
	public final void flipToFront() {
		if (m_PB_index <= 0) {
			Logger.e("CALIxriTraFragment", "flipToFront--->index<=0");
			return;
		}
		Logger.e("CALIxriTraFragment", "flipToFront");
		m_bIsLeftPage = false;

		hideCurlView(false);
		hideRealView(true);

		// The provider offers four curl pages when leaving an inner spread and two when leaving
		// the rear spread, which, like the front, holds only covers.
		m_provider.count = m_PB_index == m_PB_count ? 2 : 4;
		// Slot 0 is emptied, so CurlPageProvider paints it as a plain colour.
		m_curlPageViews[0] = null;
		m_curlPageViews[1] = getCurlPageView(0);

		pageBitmaps[0] = getCachedBmpOfView(m_curlPageViews[0]);
		pageBitmaps[1] = getCachedBmpOfView(m_curlPageViews[1]);

		m_curlView.refreshCurl();
		// initBookCache allocates a new pageViewCache, which drops every cached view. It also
		// recomputes the spread count before the index is set to 0.
		initBookCache();
		setIndexOfBook(0);

		// The delayed task resets the curl after refreshCurl has had the refreshed bitmaps for 500
		// ms, then sets the provider to two pages and moves to index 0 without rendering.
		new Handler().postDelayed(new Runnable() {
			@Override
			public final void run() {
				m_curlView.resetCurl();
				m_provider.count = 2;
				m_curlView.setCurrentIndexNotRender(0);
			}
		}, 500L);
	}

	/**
	 * Returns the live view of book page index, sized m_screenWidth by m_screenHeight, the
	 * one-page size set by updateLayout. A page flagged needsReload is invalidated first and the
	 * flag cleared. A cached view is reloaded while bIsRefreshing is set, and otherwise resized
	 * and given the new listener.
	 */
	public final View getViewByIndex(int index, PageRenderListener pageListener) {
		IxriTra pb = BookManager.getInstance().currentBook;
		if (pb != null) {
			CALPage page = pb.getPageAt(index);
			if (page != null && page.needsReload) {
				page.needsReload = false;
				page.invalidate();
			}
		}

		int width = m_screenWidth;
		int height = m_screenHeight;

		SoftReference<View>[] references = pageViewCache;
		if (references.length > 0 && references[index] == null || references[index].get() == null) {
			// activity is the field kept by onAttach. When onDetach or release has cleared it,
			// getActivity() is tried instead.
			if (activity == null) {
				activity = getActivity();
			}

			IxriTraPageUtils pageUtils = IxriTraPageUtils.instance();
			Activity currentActivity = activity;
			CALPage page = pageUtils.getPage(index);
			CALPageView v;
			// A view can be built only when both the page and an activity exist. Otherwise null is
			// cached and returned, and initRealView then adds nothing for that side.
			if (page != null && currentActivity != null) {
				v = page.createPageView(currentActivity, width, height, pageListener, false);
			} else {
				Logger.e("k", "getViewByIndex--->page==null!");
				v = null;
			}

			// A null view is cached too. Its soft reference yields null, so the next call tries to
			// build the view again.
			pageViewCache[index] = new SoftReference<>(v);
			return v;
		}

		if (bIsRefreshing) {
			((CALPageView) pageViewCache[index].get()).reload();
		} else {
			((CALPageView) pageViewCache[index].get()).resize(m_screenWidth, m_screenHeight, pageListener);
		}

		return pageViewCache[index].get();
	}

	@SuppressWarnings("unchecked")
	public final void refreshBook(final int index, boolean setNotifyPageIndex) {
		bIsRefreshing = true;

		if (setNotifyPageIndex) {
			pageViewCache = new SoftReference[IxriTraPageUtils.instance().getBookPageCount()];
			setCountOfBook(IxriTraPageUtils.instance().getBookPageCount() / 2);
		}

		initRealView();
		updatePaginator(index);
		initCurlViews(index);

		// The curl view moves to its local index after the current message, using the index
		// captured now.
		new Handler().post(new Runnable() {
			@Override
			public final void run() {
				m_curlView.setCurrentIndex(index == 0 ? 0 : 2);
			}
		});

		bIsRefreshing = false;
	}

	public final void doUIRefresh(boolean force) {
		// The rebuild happens only in landscape. In portrait only a log line is written, and the
		// spread count and cache stay as they were.
		if (isLandscape()) {
			refreshBook(m_PB_index, force);
		} else {
			Logger.e("CALIxriTraFragment", "doUIRefresh--->Portrait mode!");
		}
	}

	@Override
	public final void onColorSelected(BackgroundStyle colorModel) {
		CALDesignIxriTraActivity designActivity = bookActivity;
		if (designActivity != null) {
			designActivity.setHasUnsavedEdits(true);
		}
		UndoRedoManager.saveCurrentState();
		menuHolder = colorModel;
		if (getActivity() instanceof CALDesignIxriTraActivity) {
			((CALDesignIxriTraActivity) getActivity()).setFragmentEditCallback(menuHolder);
		}
		BookManager.getInstance().currentBook.setBackgroundColor(colorModel);
		BookManager.getInstance().currentBook.refreshPageColors();
		doUIRefresh(false);
	}

	/**
	 * Goes to the front cover. In landscape (pendingUpdate) on the rear spread, the layer first
	 * slides a quarter of its width left with a PreviewFlipCallback, and onFlipFinished then runs
	 * flipToFront. keepLayoutFlag stops that updateLayout from re-centring the rear cover
	 * mid-step. Every other non-zero spread flips directly, and spread 0 is left alone.
	 */
	public final void flipToCover() {
		if (pendingUpdate) {
			int index = m_PB_index;
			if (index == 0) {
				return;
			}
			if (index == m_PB_count) {
				hideCurlView(false);
				hideRealView(true);
				keepLayoutFlag = true;
				startPageScrollAnimation(-0.25F, new PreviewFlipCallback());
			} else {
				flipToFront();
			}
		} else {
			flipToFront();
		}
	}

	public final void getActionBarHeight() {
		Logger.d("CALIxriTraFragment", "getActionBarHeight--->Actionbar h = 0");
	}

	/**
	 * Snapshots a view at the laid-out page size. When the view is a CALPageView with a page and a
	 * book is open, the page's background colour is passed; otherwise -2 is passed. A null view
	 * returns null, which CurlPageProvider paints as a plain colour.
	 */
	public final Bitmap getCachedBmpOfView(View view) {
		if (view == null) {
			Logger.e("CALIxriTraFragment", "getCachedBmpOfView--->v==null!");
			return null;
		}
		int width = m_screenWidth;
		int height = m_screenHeight;
		int backgroundColor = -2;
		if (view instanceof CALPageView && BookManager.getInstance().currentBook != null) {
			CALPageView pageView = (CALPageView) view;
			if (pageView.getWDPage() != null) {
				backgroundColor = pageView.getWDPage().getBackgroundColorValue();
			}
		}
		return BitmapUtils.getCachedBmpOfView(view, width, height, backgroundColor);
	}

	public final View getCurlPageView(int index) {
		// Each call brings a fresh PageRenderListener. Once the view attaches, that listener
		// stores the view's snapshot in the matching curl slot.
		return getViewByIndex(index, new PageRenderListener());
	}

	/**
	 * Opens the layout chooser for a page as request 1003. The most recent gallery album travels
	 * along; an album without an id is sent as null while its source is kept. The page becomes
	 * m_currentPageView, so onActivityResult can apply the result to it.
	 */
	public final void openChangeLayout(CALPageView pageView) {
		Album latestAlbum = BaseGalleryProvider.getLatestAlbum();
		album = latestAlbum;
		if (latestAlbum != null) {
			source = latestAlbum.from;
			if (latestAlbum.id == null) {
				album = null;
			}
		}
		m_currentPageView = pageView;
		// PageLayoutChanger receives the page and its index before the chooser starts.
		PageLayoutChanger.instance().applyLayout(pageView.getWDPage(), pageView.getPageIndex());
		Intent intent = new Intent(getActivity(), CALChangeLayoutActivity.class);
		intent.putExtra("slot", pageView.getM_gesture_imageView().getPhotoSlot());
		intent.putExtra("halfscreenmode", true);
		intent.putExtra("singlemode", false);
		intent.putExtra("page_index", pageView.getPageIndex());
		intent.putExtra("latestAlbum", album);
		intent.putExtra("latestSource", source);
		getActivity().startActivityForResult(intent, 1003);
		getActivity().overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
	}

	/**
	 * Offers a cover's actions in the context menu built by onCreateContextMenu: on the rear cover
	 * showing or hiding the logo (handled in onContextItemSelected). Other covers open the layout
	 * chooser.
	 */
	public final void showCoverMenu(View view, CALPage page) {
		// Cleared first, so items from an earlier menu are not offered again.
		contextMenuItems.clear();
		if (page != null && page.isRearCover()) {
			// A single toggle item: hide when the logo is shown, show when it is hidden.
			contextMenuItems.add(page.showLogo ? CALBookSettings.MenuAction.MENU_REAR_LOGO_HIDE
					: CALBookSettings.MenuAction.MENU_REAR_LOGO_SHOW);
			m_rootView.showContextMenu();
		} else {
			// This branch uses m_currentPageView rather than page. onPageClicked has already set
			// it to the tapped view.
			openChangeLayout(m_currentPageView);
		}
	}

	public final void hideCurlView(boolean hide) {
		Logger.d("bugtest", "hide CurlView--->" + hide);
		if (hide) {
			m_blankLayer.setVisibility(View.GONE);
		} else {
			m_blankLayer.setVisibility(View.GONE);
		}
	}

	@Override
	public final void onLayoutChanged(TemplateLayout templateLayout) {
		CALPageView currentPageView = m_currentPageView;
		if (currentPageView != null) {
			currentPageView.applyTemplate(templateLayout);
			if (m_currentPageView.getWDPage() != null) {
				m_currentPageView.getWDPage().invalidate();
			}
		}
	}

	/**
	 * Hiding removes the layer and every image behind the spread: cover, spine and both page
	 * backgrounds. Showing restores only the layer and leaves the backgrounds to updateLayout and
	 * updatePaginator.
	 */
	public final void hideRealView(boolean hide) {
		Logger.d("bugtest", "hide RealView--->" + hide);
		if (hide) {
			m_realViewLayer.setVisibility(View.GONE);
			m_coverBackground.setVisibility(View.GONE);
			m_layoutSpine.setVisibility(View.GONE);
			m_pageLeftBackground.setVisibility(View.GONE);
			m_pageRightBackground.setVisibility(View.GONE);
		} else {
			m_realViewLayer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Connects the curl view to this fragment: page events go to CurlPageListener, bitmaps come
	 * from m_provider, and size changes go to SizeChangedObserver. The curl index starts at 0 on
	 * the front cover spread and 2 otherwise, and the clear colour is transparent. ValreBex books
	 * get a different page title colour.
	 */
	public final void initCurlView(View view) {
		if (m_curlView == null) {
			m_curlView = view.findViewById(R.id.curl);
		}
		m_curlView.setCurlPageListener(new CurlPageListener());
		m_curlView.setPageProvider(m_provider);
		m_curlView.setSizeChangedObserver(new SizeChangedObserver());
		m_curlView.setCurrentIndex(m_PB_index == 0 ? 0 : 2);
		m_curlView.setClearColor(ContextCompat.getColor(activity, R.color.transparent));
		m_curlView.setDisplayMetrix(displayMetrics);
		IxriTra pb = BookManager.getInstance().currentBook;
		if (pb != null && pb.type == IxriTra.IxriTraType.ValreBex) {
			m_curlView.setPageTitleColor(AppState.getApplication().getColor(R.color.instant_book_preview_text_color));
		}
	}

	/**
	 * Fills the six curl slots for spread index with the pages needed to curl one leaf either way,
	 * then snapshots each slot into pageBitmaps. For an inner spread with base = 2 × index, the
	 * slots hold pages base-3 to base+2: the leaf before, the two pages on screen (base-1 and
	 * base), and the leaf after. Example: spread 3 loads pages 3 to 8, with 5 and 6 on screen.
	 */
	public final void initCurlViews(int index) {
		app.log.Logger.d("CALIxriTraFragment", "initCurlViews--->index = " + index);

		int lastCurlIndex = mCurlIndex;
		// When the spread changed since the last call, the old views stop reporting page loads and
		// their slots are emptied before reuse. A previous index of 0 skips this step.
		if (lastCurlIndex != index && lastCurlIndex != 0) {
			for (int i = 0; i < 6; i++) {
				View pageView = m_curlPageViews[i];
				if (pageView != null) {
					((CALPageView) pageView).setPageLoadingListener(null);
					m_curlPageViews[i] = null;
				}
			}
		}

		mCurlIndex = index;

		int base = index * 2;

		// the first and the last spread show the covers
		if (index == 0) {
			m_provider.count = 2;
			m_curlPageViews[0] = getCurlPageView(0);
			m_curlPageViews[1] = getCurlPageView(1);
			m_curlPageViews[2] = getCurlPageView(2);
			m_curlPageViews[3] = null;
			m_curlPageViews[4] = null;
			m_curlPageViews[5] = null;
		} else if (index == 1) {
			m_provider.count = 4;
			m_curlPageViews[0] = null;
			m_curlPageViews[1] = getCurlPageView(0);
			m_curlPageViews[2] = getCurlPageView(1);
			m_curlPageViews[3] = getCurlPageView(base);
			m_curlPageViews[4] = getCurlPageView(base + 1);
			m_curlPageViews[5] = getCurlPageView(base + 2);
		} else if (index == m_PB_count - 1) {
			m_provider.count = 4;
			m_curlPageViews[0] = getCurlPageView(base - 3);
			m_curlPageViews[1] = getCurlPageView(base - 2);
			m_curlPageViews[2] = getCurlPageView(base - 1);
			m_curlPageViews[3] = getCurlPageView(base);
			m_curlPageViews[4] = getCurlPageView(base + 1);
			m_curlPageViews[5] = null;
		} else if (index == m_PB_count) {
			m_provider.count = 2;
			m_curlPageViews[0] = getCurlPageView(base - 3);
			m_curlPageViews[1] = getCurlPageView(base - 2);
			m_curlPageViews[2] = getCurlPageView(base - 1);
			m_curlPageViews[3] = null;
			m_curlPageViews[4] = null;
			m_curlPageViews[5] = null;
		} else {
			m_provider.count = 4;
			m_curlPageViews[0] = getCurlPageView(base - 3);
			m_curlPageViews[1] = getCurlPageView(base - 2);
			m_curlPageViews[2] = getCurlPageView(base - 1);
			m_curlPageViews[3] = getCurlPageView(base);
			m_curlPageViews[4] = getCurlPageView(base + 1);
			m_curlPageViews[5] = getCurlPageView(base + 2);
		}

		// Each slot is snapshotted even when its view is null, which stores null. An exception in
		// one slot is logged and leaves that slot's old bitmap in place.
		for (int i = 0; i < 6; i++) {
			try {
				if (m_curlPageViews[i] == null) {
					Logger.e("CALIxriTraFragment", "initCurlViews--->index = " + index + ", i = " + i);
				}
				pageBitmaps[i] = getCachedBmpOfView(m_curlPageViews[i]);
			} catch (Exception e) {
				Logger.e("CALIxriTraFragment", "initCurlViews--->Exception");
			}
		}
	}

	/**
	 * Opens the book at spread index without animation. The live views, curl slots and curl index
	 * all follow the new spread, and awaitingFlip starts true for any spread after the front
	 * cover.
	 */
	public final void initPageToIndex(int index) {
		Logger.e("CALIxriTraFragment", "initPageToIndex--->index = " + index);
		awaitingFlip = index > 0;

		setIndexOfBook(index);

		initRealView();

		initCurlViews(m_PB_index);

		m_curlView.setCurrentIndex(m_PB_index != 0 ? 2 : 0);
	}

	@SuppressWarnings("unchecked")
	public final void initBookCache() {
		pageViewCache = new SoftReference[IxriTraPageUtils.instance().getBookPageCount()];
		setCountOfBook(IxriTraPageUtils.instance().getBookPageCount() / 2);

		setIndexOfBook(0);
	}

	/**
	 * Rebuilds the live spread in the two page layers. Spread 0 puts the front cover alone on the
	 * right, spread m_PB_count puts page 2 × count − 1 alone on the left, and spread i puts pages
	 * 2i − 1 and 2i. An out-of-range index, a detached fragment or missing resources stop it
	 * before anything is removed.
	 */
	public final void initRealView() {
		if (m_PB_index < 0 || m_PB_index > m_PB_count) {
			Logger.d("CALIxriTraFragment", MessageBuilder.create("initRealView--->m_PB_curIndex>m_PB_count! m_PB_curIndex = ").append(m_PB_index).toString());
			return;
		}
		if (!isAdded()) {
			Logger.e("CALIxriTraFragment", "initRealView: is not attached to activity");
			return;
		}
		if (getResources() == null) {
			Logger.e("CALIxriTraFragment", "initRealView--->getResources==null");
			return;
		}
		Logger.d("pagination", MessageBuilder.create("initRealView--->m_PB_curIndex = ").append(m_PB_index).toString());

		// Old views are removed first because a view can have only one parent, and the same cached
		// view may be added again here.
		m_pageLeftLayer.removeAllViews();
		m_pageRightLayer.removeAllViews();

		// Both markers are reset; onPageChanged shows them again for pages on the new spread.
		m_leftWarning.setVisibility(View.GONE);
		m_rightWarning.setVisibility(View.GONE);

		View vleft = null;
		View vright = null;

		if (m_PB_index == 0) {
			m_pageLeftLayer.setBackgroundColor(Color.TRANSPARENT);
			vright = getViewByIndex(m_PB_index, null);
			m_pageRightLayer.addView(vright);
			if (vright != null) {
				// The shown cover becomes the current page, so menu actions have a target before
				// any tap.
				m_currentPageView = (CALPageView) vright;
			}
			new Handler().post(new PanelShowRunnable(this, vright));
		} else if (m_PB_index == m_PB_count) {
			vleft = getViewByIndex(m_PB_index * 2 - 1, null);
			m_pageLeftLayer.addView(vleft);
			m_pageRightLayer.setBackgroundColor(Color.TRANSPARENT);
			if (vleft != null) {
				m_currentPageView = (CALPageView) vleft;
			}
		} else {
			vleft = getViewByIndex(m_PB_index * 2 - 1, null);
			m_pageLeftLayer.addView(vleft);
			new Handler().post(new PanelShowQRunnable(this, vleft));
			if (BookManager.getInstance().currentBook != null) {
				// Each layer is painted with its page's background colour, so the layer's area
				// around the page matches the page.
				m_pageLeftLayer.setBackgroundColor(((CALPageView) vleft).getWDPage().getBackgroundColorValue());
			}

			vright = getViewByIndex(m_PB_index * 2, null);
			m_pageRightLayer.addView(vright);
			new Handler().post(new PanelShowAltRunnable(this, vright));
			if (BookManager.getInstance().currentBook != null) {
				m_pageRightLayer.setBackgroundColor(((CALPageView) vright).getWDPage().getBackgroundColorValue());
			}
		}

		Logger.d("pagination", "initRealView--->vleft = " + vleft + ", vright = " + vright);
		String out = "";
		if (vleft != null) {
			out = new StringBuilder().append("").append("l = ").append(((CALPageView) vleft).getPageIndex())
					.append(", ").toString();
		}
		Logger.d("CALIxriTraFragment", "RealViews : " + (vright != null
				? new StringBuilder().append(out).append("r = ").append(((CALPageView) vright).getPageIndex())
				.append(", ").toString() : out));

		try {
			// Both pages share one listener, so taps on either go through IxriTraPageListener.
			IxriTraPageListener listener = new IxriTraPageListener();
			m_pageLeftView = (CALPageView) vleft;
			if (m_pageLeftView != null) {
				m_pageLeftView.setIxriTraListener(listener);
			}

			m_pageRightView = (CALPageView) vright;
			if (m_pageRightView != null) {
				m_pageRightView.setIxriTraListener(listener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on resume and after each scroll animation ends. A missing side is skipped.
	 */
	public final void refreshCurrentTwoPages() {
		if (m_pageLeftView != null) {
			m_pageLeftView.refresh();
		}
		if (m_pageRightView != null) {
			m_pageRightView.refresh();
		}
	}

	/**
	 * Jumps to the spread holding book page index. Odd pages are the left pages of spread (index +
	 * 1) / 2, and even pages are the right pages of spread index / 2. Example: pages 5 and 6 both
	 * map to spread 3, and page 0 maps to spread 0. Labels change at once, while the layout and
	 * rebuild follow 200 ms later.
	 */
	public final void notifyFlipToPageByIndex(int index) {
		app.log.Logger.d("CALIxriTraFragment", "notifyFlipToPageByIndex--->index = " + index);
		awaitingFlip = index > 0;

		m_bCallOnCurlPageChanged = true;
		// The spread count is taken afresh from the page count before the index is checked against
		// it.
		setCountOfBook(IxriTraPageUtils.instance().getBookPageCount() / 2);

		int half = index / 2;
		setIndexOfBook(half);

		// For an odd page the index is set twice, first to half and then to half + 1.
		if (index % 2 == 1) {
			setIndexOfBook(half + 1);
		}

		// An index past the last spread falls back to the front cover rather than being clamped to
		// the rear.
		if (m_PB_index > m_PB_count) {
			Logger.e("CALIxriTraFragment", MessageBuilder.create("notifyFlipToPageByIndex--->m_PB_curIndex > m_PB_count! m_PB_curIndex = ")
					.append(m_PB_index).append(", m_PB_count = ").append(m_PB_count).toString());
			setIndexOfBook(0);
		}

		// The delayed task reapplies this spread, so any index change made by curl callbacks
		// within those 200 ms is overwritten.
		final int target = m_PB_index;
		updatePaginator(target);

		new Handler().postDelayed(new Runnable() {
			@Override
			public final void run() {
				if (m_bCallOnCurlPageChanged) {
					Logger.d("CALIxriTraFragment", MessageBuilder.create("notifyFlipToPageByIndex--->m_PB_curIndex = ").append(m_PB_index)
							.append(", m_PB_lastIndex = ").append(m_PB_lastIndex).toString());
					setIndexOfBook(target);
					m_PB_lastIndex = target;

					try {
						// The rebuild is skipped when the fragment has lost its activity.
						// Exceptions are printed, and the flags are still cleared afterwards.
						if (getActivity() != null) {
							updateLayout();
							refreshBook(m_PB_index, false);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					m_bRefreshPB = false;
					m_bCallOnCurlPageChanged = false;
				}
			}
		}, 200L);
	}

	/**
	 * Slides the real view layer by offset times its own width over 200 ms, then hands over to
	 * onFlipFinished. A positive offset marks the left page and direction 0 (previous), and a
	 * negative one the right page and direction 1 (next). Because the layer is two pages wide, 0.5
	 * moves it one page and 0.25 half a page. A call during another scroll or during a swipe only
	 * logs.
	 */
	public final void startPageScrollAnimation(float offset, PreviewCallback callback) {
		if (!bIsAnimation && !isSwipeInProgressFlag) {
			m_bIsLeftPage = offset > 0.0F;
			m_swipeOrFlipDirection = offset > 0.0F ? 0 : 1;
			m_previewCallback = callback;
			ViewAnimations.doTranslateAnimation(m_realViewLayer, 200, true, Animation.RELATIVE_TO_SELF, 0.0F,
					Animation.RELATIVE_TO_SELF, offset, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F,
					new Animation.AnimationListener() {
						@Override
						public final void onAnimationEnd(Animation animation) {
							Logger.d("CALIxriTraFragment", "pageScrollAnimator--->onAnimationEnd");
							Message.obtain(fragmentHandler, SWITCH_PAGE_COMPLETE, m_swipeOrFlipDirection, 0);
							onFlipFinished(CALIxriTraFragment.this);
							View layer = m_realViewLayer;
							if (layer != null) {
								// The refresh is posted to the layer, so it runs after this
								// callback and the updateLayout inside onFlipFinished have
								// returned.
								layer.post(new Runnable() {
									@Override
									public void run() {
										refreshCurrentTwoPages();
									}
								});
							}
							// Only now can another scroll start, and both views are marked loaded
							// again.
							bIsAnimation = false;
							if (m_pageRightView != null) {
								m_pageRightView.isLoaded = true;
							}
							if (m_pageLeftView != null) {
								m_pageLeftView.isLoaded = true;
							}
						}

						@Override
						public final void onAnimationStart(Animation animation) {
							// During the slide both page views are marked not loaded, and page and
							// curl touches are off.
							bIsAnimation = true;
							showCurlView(false);
							m_bEnablePageTouch = false;
							m_curlView.setEnableTouch(false);
							if (m_pageRightView != null) {
								m_pageRightView.isLoaded = false;
							}
							if (m_pageLeftView != null) {
								m_pageLeftView.isLoaded = false;
							}
						}

						@Override
						public final void onAnimationRepeat(Animation animation) {
						}
					});
			return;
		}
		Logger.d("CALIxriTraFragment", MessageBuilder.create("pageScrollAnimator return--->bIsAnimation = ").append(bIsAnimation)
				.append(", isLandscape = ").append(pendingUpdate).append(" isSwipeAnimInProgress").append(isSwipeInProgressFlag).toString());
	}

	/**
	 * m_PB_count is kept even when there is no curl view yet; only the curl view's copy is
	 * skipped.
	 */
	public final void setCountOfBook(int count) {
		m_PB_count = count;
		CALCurlView curlView = m_curlView;
		if (curlView == null) {
			Logger.e("CALIxriTraFragment", "setCountOfBook--->mCurlView==null!");
			return;
		}
		curlView.setCountOfBook(count);
	}

	/**
	 * Uses the same page-to-spread mapping as notifyFlipToPageByIndex but without the bounds
	 * check, the delay or the layout. The flag it sets stops the next updateLayout from posting
	 * RefreshIxriTraRunnable.
	 */
	public final void setCurrentPageIndexFromPortrait(int index) {
		app.log.Logger.d("CALIxriTraFragment", "setCurrentPageIndexFromPortrait--->index = " + index);
		m_bCallOnCurlPageChanged = true;
		int half = index / 2;
		setIndexOfBook(half);
		if (index % 2 == 1) {
			setIndexOfBook(half + 1);
		}
	}

	/**
	 * m_PB_index is kept even when there is no curl view yet; only the curl view's copy is
	 * skipped.
	 */
	public final void setIndexOfBook(int index) {
		m_PB_index = index;
		CALCurlView curlView = m_curlView;
		if (curlView == null) {
			Logger.e("CALIxriTraFragment", "setIndexOfBook--->mCurlView==null!");
			return;
		}
		curlView.setIndexOfBook(index);
	}

	/**
	 * Every call logs a stack trace, which shows the caller while debugging page turns.
	 */
	public final void showCurlView(boolean visible) {
		StackTraceUtils.printStacktrace(" showCurlView  show = " + visible);
		View curlView = m_curlView;
		if (curlView != null) {
			curlView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * The page background images become visible only when asked and m_bBgOverlayHide is false.
	 * Otherwise they turn INVISIBLE, which keeps their layout space.
	 */
	public final void showPageBackgrounds(boolean visible) {
		if (visible && !m_bBgOverlayHide) {
			if (m_pageLeftBackground != null) {
				m_pageLeftBackground.setVisibility(View.VISIBLE);
			}
			if (m_pageRightBackground != null) {
				m_pageRightBackground.setVisibility(View.VISIBLE);
			}
		} else {
			if (m_pageLeftBackground != null) {
				m_pageLeftBackground.setVisibility(View.INVISIBLE);
			}
			if (m_pageRightBackground != null) {
				m_pageRightBackground.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Recomputes page size and positions from the root view's size, then rebuilds the curl
	 * snapshots at that size, plus the live views when m_bNeedUpdateLayout is set. Portrait shows
	 * one page of the spread at a time, as wide as the root less two side margins. Landscape shows
	 * both pages side by side, limited by the height. Nothing is laid out before the root exists
	 * or while it measures 0 by 0.
	 */
	public final void updateLayout() {
		if (m_rootView == null) {
			Logger.d("CALIxriTraFragment", "return updateLayout--->m_rootView==null");
			return;
		}
		LayoutState state = layoutState;
		state.iOffset = 0;
		CALMenuViewBase menuView = activeMenuView;
		if (menuView != null) {
			boolean isColorMenu = menuView instanceof CALBackgroundColorMenuView;
		}
		state.iOffset = m_menuOffset;
		m_fPageWidth = 0.0F;
		m_fPageHeight = 0.0F;
		m_fRootViewWidth = m_rootView.getWidth();
		m_fRootViewHeight = m_rootView.getHeight();
		// Both dimensions at zero means the root has not been laid out. The page size is left at
		// zero and the call returns, and onCreateView's delayed call and the size observers run it
		// again later.
		if (Float.compare(m_fRootViewWidth, 0.0F) == 0 && Float.compare(m_fRootViewHeight, 0.0F) == 0) {
			Logger.e("CALIxriTraFragment",
					"-------------------------updateLayout---return-----------------------------");
			return;
		}
		// Until some page size has been saved, the orientation comes from the root's shape. Later
		// it comes from onConfigurationChanged and the size observers.
		if (Float.compare(m_fSavedPageWidth_L, 0.0F) == 0 && Float.compare(m_fSavedPageHeight_L, 0.0F) == 0
				&& Float.compare(m_fSavedPageWidth, 0.0F) == 0 && Float.compare(m_fSavedPageHeight, 0.0F) == 0) {
			pendingUpdate = m_fRootViewWidth > m_fRootViewHeight;
		}
		if (m_menuHeight <= 0) {
			CALCommonMenuView menu = commonMenuView;
			if (menu != null) {
				m_menuHeight = menu.getMenuTotalHeightInPixels();
			}
		}
		if (!pendingUpdate) {
			hideRealView(false);
		} else {
			hideRealView(false);
		}

		if (!pendingUpdate) {
			Logger.i("CALIxriTraFragment",
					"-------------------------updateLayout---Portrait-----------------------------");
			// Example: a root 1000 px wide with ratio 0.09 gives margins of 90 px and a page 820
			// px wide and 820 × ratio high.
			float rootWidth = m_fRootViewWidth;
			float sideMargin = PAGE_WIDTH_RATIO * rootWidth;
			m_fSideMargin = sideMargin;
			m_fRightMargin = sideMargin;
			float pageWidth = m_fPageWidth = rootWidth - sideMargin - sideMargin;
			float pageHeight = m_fPageHeight = DimensionsRepository.getPageRatio() * pageWidth;
			m_fSavedPageWidth = m_fPageWidth;
			m_fSavedPageHeight = pageHeight;
			// After landscape the side is CURL_NONE, so portrait picks the side from the last
			// scroll direction.
			if (m_curlViewSide == CURL_NONE) {
				if (m_bIsLeftPage) {
					m_curlViewSide = CURL_LEFT;
				} else {
					m_curlViewSide = CURL_RIGHT;
				}
			}
			if (bookActivity.getSupportActionBar().isShowing()) {
				float offset = state.iOffset;
				// The page is centred in the height above iOffset, then moved by curlSideOffset.
				// Example: height 1600, iOffset 200 and page height 1000 give (1600 − 200 − 1000)
				// / 2 + 200 = 400.
				m_fBottomOffset = ((m_fRootViewHeight - offset - m_fPageHeight) / 2.0F + offset) + curlSideOffset;
			} else {
				float offset = state.iOffset;
				m_fBottomOffset = ((m_fRootViewHeight - offset - m_fPageHeight) / 2.0F + offset) + curlSideOffset;
			}
			if (bookActivity.getSupportActionBar().isShowing()) {
				float top = m_fBottomOffset - state.iOffset;
				float extra = 0;
				// The curl view's top margin is the page's top, less twice curlSideOffset.
				int topMargin = DecimalUtils.mathRound2Int(top + extra - curlSideOffset * 2);
				float height = m_fRootViewHeight - state.iOffset - extra;
				new FrameLayout.LayoutParams((int) (m_fPageWidth * 2.0F + m_fSideMargin + m_fRightMargin), (int) height).gravity = Gravity.BOTTOM;
				int rightMargin;
				int leftMargin;
				// The curl view's horizontal margins mirror the layer: for CURL_RIGHT the left
				// margin is one page width left of the side margin, and for CURL_LEFT the right
				// margin is.
				if (m_curlViewSide == CURL_RIGHT) {
					rightMargin = (int) m_fRightMargin;
					leftMargin = (int) (m_fSideMargin - m_fPageWidth);
				} else if (m_curlViewSide == CURL_LEFT) {
					float side = m_fSideMargin;
					leftMargin = (int) side;
					rightMargin = (int) (side - m_fPageWidth);
				} else {
					rightMargin = 0;
					leftMargin = 0;
				}
				m_curlView.setMargins(leftMargin, topMargin, rightMargin, DecimalUtils.mathRound2Int(m_fBottomOffset));
			} else {
				int topMargin = DecimalUtils.mathRound2Int(m_fBottomOffset - state.iOffset - curlSideOffset * 2);
				float height = m_fRootViewHeight - state.iOffset;
				new FrameLayout.LayoutParams((int) (m_fPageWidth * 2.0F + m_fSideMargin + m_fRightMargin), (int) height).gravity = Gravity.BOTTOM;
				int rightMargin;
				int leftMargin;
				if (m_curlViewSide == CURL_RIGHT) {
					rightMargin = (int) m_fRightMargin;
					leftMargin = (int) (m_fSideMargin - m_fPageWidth);
				} else if (m_curlViewSide == CURL_LEFT) {
					float side = m_fSideMargin;
					leftMargin = (int) side;
					rightMargin = (int) (side - m_fPageWidth);
				} else {
					rightMargin = 0;
					leftMargin = 0;
				}
				m_curlView.setMargins(leftMargin, topMargin, rightMargin, DecimalUtils.mathRound2Int(m_fBottomOffset));
			}
			// The layer is two pages wide. For CURL_RIGHT its left edge sits one page width left
			// of the margin, so the right page lies between the margins.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (m_fPageWidth * 2.0F),
					(int) (m_fPageHeight + m_textPageLeft.getMeasuredHeight()));
			params.gravity = Gravity.BOTTOM;
			if (m_curlViewSide == CURL_RIGHT) {
				params.rightMargin = (int) m_fRightMargin;
				params.leftMargin = (int) (m_fSideMargin - m_fPageWidth);
			} else if (m_curlViewSide == CURL_LEFT) {
				float side = m_fSideMargin;
				params.leftMargin = (int) side;
				params.rightMargin = (int) (side + m_fPageWidth);
			}
			params.bottomMargin = DecimalUtils.mathRound2Int(m_fBottomOffset - m_textPageLeft.getMeasuredHeight());
			((ViewGroup) m_rootView).updateViewLayout(m_realViewLayer, params);
		} else {
			Logger.i("bugtest",
					"-------------------------updateLayout---Landscape-----------------------------");
			// Both pages show at once in landscape, so there is no side to keep and no pending
			// direction.
			m_swipeOrFlipDirection = -1;
			m_curlViewSide = CURL_NONE;
			int textHeight = m_textPageLeft.getMeasuredHeight();
			// 10 dp plus the label height is reserved above and below the pages.
			int labelSpace = ScreenUtils.dipToPixels(AppState.getApplication(), 10.0F) + textHeight;
			float availableHeight = m_fRootViewHeight - labelSpace * 2 - state.iOffset;
			// A month page is its photo page over its month (CALPageView), two page heights.
			float maxPageWidth = availableHeight / (2.0F * DimensionsRepository.getPageRatio());
			float rootWidth = m_fRootViewWidth;
			float centeredMargin = (rootWidth - maxPageWidth * 2.0F) / 2.0F;
			// The margin is the larger of the ratio margin and the margin that centres two
			// height-limited pages. Example: a root 2000 px wide gives max(180, (2000 − 1333) / 2
			// ≈ 333) = 333, so each page is (2000 − 667) / 2 ≈ 667 px wide.
			float sideMargin = Math.max(rootWidth * PAGE_WIDTH_RATIO, centeredMargin);
			m_fSideMargin = sideMargin;
			m_fRightMargin = sideMargin;
			float pageWidth = m_fPageWidth = (m_fRootViewWidth - sideMargin - sideMargin) / 2.0F;
			float pageHeight = m_fPageHeight = DimensionsRepository.getPageRatio() * pageWidth;
			float currentPageWidth = m_fPageWidth;
			m_fSavedPageWidth_L = currentPageWidth;
			m_fSavedPageHeight_L = pageHeight;
			if (m_bIsLeftPage) {
				if (m_iTouchMode == 0) {
					float left = (int) m_fSideMargin;
					float half = currentPageWidth / 2.0F;
					m_fSideMargin = left + half;
					m_fRightMargin = (int) m_fRightMargin - half;
				}
			} else if (m_iTouchMode == 0) {
				float left = (int) m_fSideMargin;
				float half = currentPageWidth / 2.0F;
				m_fSideMargin = left - half;
				m_fRightMargin = half + (int) m_fRightMargin;
			}
			// The covers' spreads (the first and the last) are one page high, the months' two.
			float spreadHeight = m_PB_index > 0 && m_PB_index < m_PB_count ? 2.0F * m_fPageHeight : m_fPageHeight;
			if (bookActivity.getSupportActionBar().isShowing()) {
				float offset = state.iOffset;
				// The spread is centred vertically in the space above iOffset. Unlike portrait, no
				// curlSideOffset is added.
				m_fBottomOffset = ((m_fRootViewHeight - offset - spreadHeight) / 2.0F + offset);
			} else {
				float offset = state.iOffset;
				m_fBottomOffset = ((m_fRootViewHeight - offset - spreadHeight) / 2.0F + offset);
			}
			boolean keepLayout = keepLayoutFlag;
			if (!keepLayout) {
				// center the single cover page
				if (m_PB_index == 0) {
					// The front cover is a lone right page, so both margins shift half a page to
					// centre it. Example: margin 333 and page 667 give a left margin of about 0.
					float half = m_fPageWidth / 2.0F;
					m_fSideMargin = m_fSideMargin - half;
					m_fRightMargin = half + m_fRightMargin;
				} else if (m_PB_index == m_PB_count) {
					// The rear cover is a lone left page, so the margins shift half a page the
					// other way.
					float half = m_fPageWidth / 2.0F;
					m_fSideMargin = m_fSideMargin + half;
					m_fRightMargin -= half;
				}
			}
			if (keepLayout) {
				keepLayoutFlag = false;
			}
			if (bookActivity.getSupportActionBar().isShowing()) {
				float height = m_fRootViewHeight - state.iOffset;
				float extra = 0;
				new FrameLayout.LayoutParams((int) m_fRootViewWidth, (int) (height - extra)).gravity = Gravity.BOTTOM | Gravity.LEFT;
				int topMargin = DecimalUtils.mathRound2Int(m_fBottomOffset - state.iOffset + extra);
				// The curl view takes the same side margins as the layer, with its top at the
				// spread's top.
				m_curlView.setMargins(m_fSideMargin, topMargin, m_fRightMargin, DecimalUtils.mathRound2Int(m_fBottomOffset));
			} else {
				float height = m_fRootViewHeight - state.iOffset - 0;
				new FrameLayout.LayoutParams((int) m_fRootViewWidth, (int) height).gravity = Gravity.BOTTOM | Gravity.LEFT;
				int topMargin = DecimalUtils.mathRound2Int(m_fBottomOffset - state.iOffset);
				m_curlView.setMargins(m_fSideMargin, topMargin, m_fRightMargin, DecimalUtils.mathRound2Int(m_fBottomOffset));
			}
			int labelHeight = m_textPageLeft.getMeasuredHeight();
			// The layer is at least 0.88 page widths tall. When label plus spread is shorter, the
			// label share grows to fill the gap, and that larger share lowers the layer. Example:
			// page 600 wide and a cover 450 high with a 40 px label: the minimum is 528, so
			// labelHeight becomes 78.
			int minHeight = (int) (m_fPageWidth * 0.88F);
			float currentPageHeight = spreadHeight;
			int neededHeight = (int) (labelHeight + currentPageHeight);
			int layerHeight = minHeight > neededHeight ? minHeight : neededHeight;
			if (minHeight > neededHeight) {
				labelHeight = (int) (minHeight - currentPageHeight);
			}
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (m_fPageWidth * 2.0F), layerHeight);
			int width = params.width;
			// Even widths split into two equal whole-pixel halves, one for each page layer.
			if (width % 2 == 1) {
				params.width = width - 1;
			}
			int height = params.height;
			if (height % 2 == 1) {
				params.height = height - 1;
			}
			params.gravity = Gravity.BOTTOM | Gravity.LEFT;
			params.leftMargin = (int) m_fSideMargin;
			params.bottomMargin = DecimalUtils.mathRound2Int(m_fBottomOffset) - labelHeight;
			((ViewGroup) m_rootView).updateViewLayout(m_realViewLayer, params);
			CALDesignIxriTraActivity designActivity = bookActivity;
			// An open menu is closed, and TutorialCheckRunnable is posted with these params 50 ms
			// later.
			if (designActivity != null && designActivity.menuOpened) {
				designActivity.closeMenu();
				if (updateLayoutRunnable == null) {
					updateLayoutRunnable = new TutorialCheckRunnable(this, params);
				}
				fragmentHandler.postDelayed(updateLayoutRunnable, 50L);
			}

			String bookName = null;
			String dimensionVersion = null;
			IxriTra book = null;
			try {
				book = BookManager.getInstance().currentBook;
				dimensionVersion = book.dimensionVersion;
				bookName = book.title;
			} catch (Exception e) {
				e.printStackTrace();
			}
			Logger.d("CALIxriTraFragment", "book name = " + bookName + ", dimensionVersion = " + dimensionVersion);

			float pageRatio = DimensionsRepository.getPageRatio();
			// The front cover background is the page size plus ArrangePageAdapter's cover padding,
			// centred and dropped by the bottom padding so the page sits inside it. The page
			// backgrounds are shrunk to 0 by 0.
			if (m_PB_index == 0) {
				m_coverBackground.setVisibility(View.VISIBLE);
				m_coverBackground.setImageResource(DimensionsRepository.getInstance().getDrawableId(activity,
						"page_cover_front_bg", (int) m_fPageWidth, book.isSquareCalendar()));
				float coverPageWidth = m_fPageWidth;
				float coverWidth = (int) (ArrangePageAdapter.coverPaddingLeft + coverPageWidth
						+ ArrangePageAdapter.coverPaddingRight);
				float coverHeight = (int) (coverPageWidth * pageRatio + ArrangePageAdapter.coverPaddingTop
						+ ArrangePageAdapter.coverPaddingBottom);
				FrameLayout.LayoutParams coverParams = new FrameLayout.LayoutParams((int) coverWidth, (int) coverHeight);
				coverParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
				coverParams.leftMargin = 4;
				coverParams.bottomMargin = DecimalUtils.mathRound2Int(m_fBottomOffset - ArrangePageAdapter.coverPaddingBottom);
				m_coverBackground.setLayoutParams(coverParams);
				FrameLayout.LayoutParams emptyParams = new FrameLayout.LayoutParams(0, 0);
				m_pageLeftBackground.setLayoutParams(emptyParams);
				m_pageRightBackground.setLayoutParams(emptyParams);
			} else if (m_PB_index == m_PB_count - 1 && IxriTraPageUtils.instance().getBookPageCount() % 2 == 1
					|| m_PB_index == m_PB_count && IxriTraPageUtils.instance().getBookPageCount() % 2 == 0) {
				// the rear cover is visible on this spread
				m_coverBackground.setVisibility(View.VISIBLE);
				m_layoutSpine.setVisibility(View.GONE);
				m_coverBackground.setImageResource(DimensionsRepository.getInstance().getDrawableId(activity,
						"page_cover_rear_bg", (int) m_fPageWidth, book.isSquareCalendar()));
				float coverPageWidth = m_fPageWidth;
				float coverWidth = (int) (ArrangePageAdapter.coverPaddingLeft + coverPageWidth
						+ ArrangePageAdapter.coverPaddingRight);
				float coverHeight = (int) (coverPageWidth * pageRatio + ArrangePageAdapter.coverPaddingTop
						+ ArrangePageAdapter.coverPaddingBottom);
				FrameLayout.LayoutParams coverParams = new FrameLayout.LayoutParams((int) coverWidth, (int) coverHeight);
				coverParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
				coverParams.bottomMargin = DecimalUtils.mathRound2Int(m_fBottomOffset - ArrangePageAdapter.rearCoverBottomOffset);
				m_coverBackground.setLayoutParams(coverParams);
			} else {
				m_coverBackground.setVisibility(View.GONE);
				m_layoutSpine.setVisibility(View.GONE);
				// The shadow offset is 1 dp, plus 2 dp on screens of density 1.5 or less and on
				// tablets with diagonals over 7.
				int shadowOffset = ScreenUtils.dipToPixels(AppState.getApplication(), 1.0F);
				if (displayMetrics.density <= 1.5F || ScreenUtils.isPossibleTabletDevice(AppState.getApplication())
						&& AppState.getApplication().getScreenDiagonal() > 7.0) {
					shadowOffset += ScreenUtils.dipToPixels(AppState.getApplication(), 2.0F);
				}
				float leftPageWidth = m_fPageWidth;
				FrameLayout.LayoutParams leftParams = new FrameLayout.LayoutParams((int) leftPageWidth,
						(int) (leftPageWidth * pageRatio + ArrangePageAdapter.pageShadowHeight));
				leftParams.gravity = Gravity.BOTTOM;
				// Because page height is page width times the ratio, this works out, up to
				// rounding, to label − pageShadowHeight + shadowOffset. Example: label 40, shadow
				// 10 and offset 3 give 33.
				leftParams.bottomMargin = (DecimalUtils.mathRound2Int(m_fPageWidth * pageRatio + ArrangePageAdapter.pageShadowHeight)
						- DecimalUtils.mathRound2Int(m_fPageHeight) - labelHeight) * -1 + shadowOffset;
				m_pageLeftBackground.setLayoutParams(leftParams);
				m_pageLeftBackground.setImageResource(DimensionsRepository.getInstance().getDrawableId(activity,
						"page_bg_left", (int) m_fPageWidth, book.isSquareCalendar()));
				float rightPageWidth = m_fPageWidth;
				FrameLayout.LayoutParams rightParams = new FrameLayout.LayoutParams((int) rightPageWidth,
						(int) (rightPageWidth * pageRatio + ArrangePageAdapter.pageShadowHeight));
				rightParams.gravity = Gravity.BOTTOM;
				rightParams.bottomMargin = (DecimalUtils.mathRound2Int(m_fPageWidth * pageRatio + ArrangePageAdapter.pageShadowHeight)
						- DecimalUtils.mathRound2Int(m_fPageHeight) - labelHeight) * -1 + shadowOffset;
				m_pageRightBackground.setLayoutParams(rightParams);
				m_pageRightBackground.setImageResource(DimensionsRepository.getInstance().getDrawableId(activity,
						"page_bg_right", (int) m_fPageWidth, book.isSquareCalendar()));
			}
		}

		// From here on, page views and snapshots are built at this one-page size.
		m_screenWidth = (int) m_fPageWidth;
		m_screenHeight = (int) m_fPageHeight;
		// The curl snapshots are retaken on every layout, since the page size may have changed.
		initCurlViews(m_PB_index);
		if (m_bNeedUpdateLayout) {
			initRealView();
			m_bNeedUpdateLayout = false;
		}
		if (!pendingUpdate) {
			// In portrait the magnifier layer covers the band from iOffset up to the bottom of the
			// pages.
			magniferHeight = (int) (m_fBottomOffset - state.iOffset);
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) m_magniferLayer.getLayoutParams();
			layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
			layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			layoutParams.height = magniferHeight;
			layoutParams.bottomMargin = state.iOffset;
			m_magniferLayer.setLayoutParams(layoutParams);
		}
		// Only the first completed layout posts a refresh. A jump from the same-cover screen posts
		// SetPhotoModeRunnable instead, and a pending jump posts nothing.
		if (m_bRefreshPB) {
			if (m_bJumpFromSameCover) {
				new Handler().postDelayed(new SetPhotoModeRunnable(this), 200L);
			} else if (!m_bCallOnCurlPageChanged) {
				new Handler().postDelayed(new RefreshIxriTraRunnable(this), 200L);
			}
			if (m_bRefreshPB) {
				m_bRefreshPB = false;
			}
		}
		if (m_bwillResume) {
			new Handler().postDelayed(new HideKeyboardRunnable(this), 200L);
			m_bwillResume = false;
		}
	}

	/**
	 * Writes the labels for spread j on the two text views and on the curl view. Labels are one
	 * less than the book page index: on spread 3 the left page (index 5) reads Page 4 and the
	 * right page (index 6) reads Page 5. The cover spreads read Front and Back.
	 */
	public final void updatePaginator(int j) {
		// The text views are looked up on first use. Without either of them the method returns
		// before changing anything.
		if (m_rootView != null && m_textPageLeft == null) {
			m_textPageLeft = m_rootView.findViewById(R.id.txt_page_left);
		}
		if (m_textPageLeft == null) {
			return;
		}
		if (m_rootView != null && m_textPageRight == null) {
			m_textPageRight = m_rootView.findViewById(R.id.txt_page_right);
		}
		if (m_textPageRight == null) {
			return;
		}

		if (j == 0) {
			showPageBackgrounds(false);
			m_textPageLeft.setText("");
			m_textPageLeft.setVisibility(View.INVISIBLE);
			m_textPageRight.setText(CurrencyFormatter.getString(R.string.cal_TXT_PAGE_FRONT));
			m_textPageRight.setVisibility(View.VISIBLE);

			m_curlView.setPageLabels("", CurrencyFormatter.getString(R.string.cal_TXT_PAGE_FRONT));
		} else if (j == 1) {
			showPageBackgrounds(true);
			m_textPageLeft.setText("");
			m_textPageLeft.setVisibility(View.VISIBLE);
			m_textPageRight.setText(String.format(Locale.getDefault(), "%s %d", CurrencyFormatter.getString(R.string.cal_TXT_PAGE), (j * 2 - 1)));
			m_textPageRight.setVisibility(View.VISIBLE);

			m_curlView.setPageLabels("", CurrencyFormatter.getString(R.string.cal_TXT_PAGE) + " " + (j * 2 - 1));
		} else if (j == m_PB_count - 1) {
			if (BookManager.getInstance().currentBook.getContentPageCount() % 2 == 1) {
				showPageBackgrounds(true);
				m_textPageLeft.setText("");
				m_textPageLeft.setVisibility(View.VISIBLE);
				m_textPageRight.setText("");
				m_textPageRight.setVisibility(View.VISIBLE);

				m_curlView.setPageLabels("", "");
			} else {
				showPageBackgrounds(true);
				m_textPageLeft.setText(String.format(Locale.getDefault(), "%s %d", CurrencyFormatter.getString(R.string.cal_TXT_PAGE), (j * 2 - 2)));
				m_textPageLeft.setVisibility(View.VISIBLE);
				m_textPageRight.setText("");
				m_textPageRight.setVisibility(View.VISIBLE);

				m_curlView.setPageLabels(CurrencyFormatter.getString(R.string.cal_TXT_PAGE) + " " + (j * 2 - 2), "");
			}
		} else if (j == m_PB_count) {
			showPageBackgrounds(false);
			m_textPageLeft.setText(CurrencyFormatter.getString(R.string.cal_TXT_PAGE_BACK));
			m_textPageLeft.setVisibility(View.VISIBLE);
			m_textPageRight.setText("");
			m_textPageRight.setVisibility(View.VISIBLE);

			m_curlView.setPageLabels(CurrencyFormatter.getString(R.string.cal_TXT_PAGE_BACK), "");
		} else {
			try {
				showPageBackgrounds(true);
				m_textPageLeft.setText(String.format(Locale.getDefault(), "%s %d", CurrencyFormatter.getString(R.string.cal_TXT_PAGE), (j * 2 - 2)));
				m_textPageLeft.setVisibility(View.VISIBLE);
				m_textPageRight.setText(String.format(Locale.getDefault(), "%s %d", CurrencyFormatter.getString(R.string.cal_TXT_PAGE), (j * 2 - 1)));
				m_textPageRight.setVisibility(View.VISIBLE);

				m_curlView.setPageLabels(CurrencyFormatter.getString(R.string.cal_TXT_PAGE) + " " + (j * 2 - 2),
						CurrencyFormatter.getString(R.string.cal_TXT_PAGE) + " " + (j * 2 - 1));
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.sendExceptionToGA(e);
			}
		}

		// The arrows follow m_PB_index rather than j. The left arrow hides on the front cover
		// spread and the right arrow on the rear spread.
		if (m_leftArrow != null && m_rightArrow != null) {
			if (m_PB_index <= 0) {
				m_leftArrow.setVisibility(View.GONE);
				m_rightArrow.setVisibility(View.VISIBLE);
			} else if (m_PB_index >= m_PB_count) {
				m_leftArrow.setVisibility(View.VISIBLE);
				m_rightArrow.setVisibility(View.GONE);
			} else {
				m_leftArrow.setVisibility(View.VISIBLE);
				m_rightArrow.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public final void onEnterBackground() {
		// Rebuilds with a fresh cache; as with every doUIRefresh, only in landscape.
		doUIRefresh(true);
	}

	@Override
	public final void onClickArrangePage() {
		super.onClickArrangePage();
		if (getActivity() != null) {
			Intent intent = new Intent(getActivity(), CALArrangePageActivity.class);
			intent.putExtra("mode", 3);
			getActivity().startActivityForResult(intent, 1001);
		}
	}

	@Override
	public final void onClickBackground() {
		super.onClickBackground();
		CALDesignIxriTraActivity designActivity = bookActivity;
		if (designActivity != null) {
			designActivity.showBackgroundThemes(true);
			bookActivity.setMenuVisible(true, null);
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		Bundle bundle = null;
		if (intent != null) {
			bundle = intent.getExtras();
		}

		// a cancelled layout selection must not jump to the edit page
		if ((bundle != null && bundle.containsKey("jumptoeditpage") || resultCode == Activity.RESULT_CANCELED)
				&& PreferencesManager.instance().getBoolean("isCancelSelectLayout", false)) {
			// The later checks read this same bundle, so removing the key here keeps results 1003
			// and 1006 from opening the edit page. The preference is one-shot and is removed as
			// well.
			if (bundle != null) {
				bundle.remove("jumptoeditpage");
			}
			PreferencesManager.instance().remove("isCancelSelectLayout");
		}

		if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
			CALPageView currentPageView = m_currentPageView;
			// Only the current page is refreshed when one is known; otherwise the book is rebuilt
			// in landscape.
			if (currentPageView != null) {
				currentPageView.refresh();
			} else {
				doUIRefresh(false);
			}
		} else if (requestCode == 1004 && resultCode == Activity.RESULT_OK) {
			// nothing to update for this result
		} else if (requestCode == 1003 && resultCode == Activity.RESULT_OK) {
			// The chosen layout comes back for page_index, and album and source are kept for the
			// next openChangeLayout. The current view takes the book's page object, is refreshed,
			// may go on to the edit page, and is cleared before the layout is recomputed.
			if (bundle != null) {
				int index = intent.getIntExtra("page_index", 0);
				CALPage page = BookManager.getInstance().currentBook.getPageAt(index);

				if (intent.getExtras().containsKey("latestAlbum")) {
					album = (Album) intent.getExtras().get("latestAlbum");
				}
				if (intent.getExtras().containsKey("latestSource")) {
					source = (Source) intent.getExtras().get("latestSource");
				}

				if (page != null) {
					// Without a current view, the rest of the result is dropped, including the
					// layout update.
					if (m_currentPageView == null) return;

					m_currentPageView.page = page;
					m_currentPageView.refresh();
					if (bundle.containsKey("jumptoeditpage")) {
						openEditPage(m_currentPageView, false);
					}
					m_currentPageView = null;

					updateLayout();
				}
			}
		} else if (requestCode == 1001) {
			if (intent != null && intent.getBooleanExtra("isOrderChanged", false)) {
				doUIRefresh(true);
			}
		} else if (requestCode == 1006 && resultCode == Activity.RESULT_OK) {
			if (intent != null) {
				// Unless this undoes a merge, the page at page_index is applied to the current
				// view with its template. The foil flags switch the current view to page 0 first.
				if (bundle != null && !bundle.getBoolean("undo_from_merge_page", false)) {
					int index = intent.getIntExtra("page_index", 0);
					CALPage page = BookManager.getInstance().currentBook.getPageAt(index);

					if (page != null) {
						if (bundle.containsKey("isJumpFromFoilAlert") && intent.getBooleanExtra("isJumpFromFoilAlert", false)) {
							m_currentPageView = (CALPageView) getViewByIndex(0, null);
						}
						if (bundle.containsKey("isOnlyShowFoilCover") && intent.getBooleanExtra("isOnlyShowFoilCover", false)) {
							m_currentPageView = (CALPageView) getViewByIndex(0, null);
						}

						if (m_currentPageView == null) return;

						m_currentPageView.page = page;
					}

					if (page == null) return;

					TemplateLayout layout = LayoutTemplateManager.getInstance().getTemplate(page.getTemplate().templateId);

					// A rear-cover view receiving an ordinary page gets the book type's default
					// page template instead, and an analytics event records the template and book.
					if (m_currentPageView.getPageType() == CALPage.PageType.CoverRear && page.pageType == CALPage.PageType.Page) {
						try {
							layout = LayoutTemplateManager.getInstance().getDefaultPageTemplate(BookManager.getInstance().currentBook.type);
							AnalyticsTracker.sendEvent(AppState.getApplication(), "Rear Cover Losing",
									"newPage type is not CoverRear!",
									"template=" + page.getTemplate().templateId + "." + page.getTemplate().getVersion() + ", book="
									+ BookManager.getInstance().currentBook.bookUuid + ", " + ServerUrls.getInstallID(), Long.valueOf(1L));
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}

					onLayoutChanged(layout);

					if (bundle.containsKey("jumptoeditpage")) {
						if (m_currentPageView != null) {
							openEditPage(m_currentPageView, bundle.getBoolean("auto_show_edit_caption"));
						}
					}

					if (bundle.containsKey("isOnlyShowFoilCover") && intent.getBooleanExtra("isOnlyShowFoilCover", false)) {
						doUIRefresh(true);
					}
				} else if (bundle != null && bundle.getBoolean("undo_from_merge_page", false)) {
					doUIRefresh(true);
				}
			}
		} else if (requestCode == 1008) {
			// suppressNextResume is reset whatever the result.
			CALDesignIxriTraActivity.suppressNextResume = false;

			if (resultCode == Activity.RESULT_OK) {
				// Pages were added or removed. The spread count is recomputed, an index past the
				// end moves to the new last spread, the book is rebuilt and an undo state is
				// saved.
				setCountOfBook(IxriTraPageUtils.instance().getBookPageCount() / 2);
				int index = m_PB_index;
				int count = m_PB_count;
				if (index > count) {
					setIndexOfBook(count);
					m_PB_lastIndex = m_PB_count;
				}
				doUIRefresh(true);

				UndoRedoManager.saveCurrentState();
			}
		} else if (requestCode == 1010 && resultCode == Activity.RESULT_OK) {
			if (intent != null && intent.getExtras() != null) {
				IxriTra book = BookManager.getInstance().currentBook;
			}
		} else if (requestCode == 1012 && resultCode == Activity.RESULT_OK) {
			doUIRefresh(true);
		}
	}

	@Override
	public final void onAttach(Context context) {
		super.onAttach(context);
		// bookActivity is set only when the host is the design activity. updateLayout calls
		// methods on it without a null check.
		if (context instanceof CALDesignIxriTraActivity) {
			bookActivity = (CALDesignIxriTraActivity) context;
		}
	}

	@Override
	public final void onConfigurationChanged(Configuration configuration) {
		boolean landscape;
		if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Logger.d("CALIxriTraFragment", "onConfigurationChanged--->Landscape!");
			landscape = true;
		} else {
			Logger.d("CALIxriTraFragment", "onConfigurationChanged--->portrait!");
			landscape = false;
		}
		if (landscape != pendingUpdate) {
			m_bNeedUpdateLayout = true;
		}
		pendingUpdate = landscape;
		super.onConfigurationChanged(configuration);
	}

	@Override
	public final boolean onContextItemSelected(MenuItem item) {
		if (item.getGroupId() == 1) {
			if (9 == item.getItemId()) {
				Logger.d("CALIxriTraFragment", "onContextItemSelected--->MENU_REAR_LOGO_SHOW");
				m_currentPageView.setRearLogoVisible(true);
				return true;
			}
			if (10 == item.getItemId()) {
				Logger.d("CALIxriTraFragment", "onContextItemSelected--->MENU_REAR_LOGO_HIDE");
				m_currentPageView.setRearLogoVisible(false);
				return true;
			}
		}
		return false;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// setHasOptionsMenu(true) lets onCreateOptionsMenu add the checkout item.
		setHasOptionsMenu(true);

		getActionBarHeight();

		IxriTraPageUtils.instance();

		super.onCreate(savedInstanceState);
	}

	@Override
	public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
		PageMenuBuilder.instance().addMenuItems(menu, contextMenuItems, false);
		super.onCreateContextMenu(menu, view, info);
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		LiveChatManager.addLiveChatToOptionMenu(menu);
		((CALDesignIxriTraActivity) getActivity()).getOptionsMenuHelper().update();
		CALDesignIxriTraActivity designActivity = bookActivity;
		if (designActivity != null && designActivity.isOptionsMenuHidden()) {
			return;
		}
		// The book's checkout, added as the page grid adds it (CALArrangePageFragment); onOptionsItemSelected hands it on.
		if (BookManager.getInstance().currentBook != null && BookManager.getInstance().currentBook.selfService) {
			menu.add(0, R.string.cal_SS_SELF_SERVICE_SUBMIT, 0, getResources().getString(R.string.cal_SS_SELF_SERVICE_SUBMIT)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		} else {
			menu.add(0, R.string.cal_TXT_CHECKOUT, 0, getResources().getString(R.string.cal_TXT_CHECKOUT)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ScreenUtils.ScreenType padType = ScreenUtils.ScreenType.PAD_3x4;
		try {
			m_rootView = inflater.inflate(R.layout.cal_wd_ixritra_fragment, container, false);
			((CALDeskRootView) m_rootView).setSizeChangedObserver(new RootSizeObserver());
			m_rootView.setOnLongClickListener(new ConsumeLongClickListener());

			m_blankLayer = m_rootView.findViewById(R.id.layer_blank);
			m_blankLayer.setVisibility(View.GONE);

			m_realViewLayer = m_rootView.findViewById(R.id.layer_real_view);
			m_layoutSpine = m_rootView.findViewById(R.id.layout_spine);
			m_coverBackground = m_rootView.findViewById(R.id.cover_bg);
			m_pageLeftBackground = m_rootView.findViewById(R.id.bg_page_left);
			m_pageRightBackground = m_rootView.findViewById(R.id.bg_page_right);

			m_textPageLeft = m_rootView.findViewById(R.id.txt_page_left);
			m_textPageRight = m_rootView.findViewById(R.id.txt_page_right);
			IxriTra book = BookManager.getInstance().currentBook;
			if (book != null && book.type == IxriTra.IxriTraType.ValreBex) {
				m_textPageLeft.setTextColor(AppState.getApplication().getColor(R.color.instant_book_preview_text_color));
				m_textPageRight.setTextColor(AppState.getApplication().getColor(R.color.instant_book_preview_text_color));
			}

			View.OnClickListener onLowResolutionClick = new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					String title = getContext().getResources().getString(R.string.cal_low_resolution_title);
					String msg = getContext().getResources().getString(R.string.cal_low_resolution_message);
					builder.setTitle(title)
							.setMessage(msg)
							.setPositiveButton(R.string.cal_TXT_OK, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					builder.show();
				}
			};

			m_leftWarning = m_rootView.findViewById(R.id.left_warning);
			m_rightWarning = m_rootView.findViewById(R.id.right_warning);

			m_leftWarning.setOnClickListener(onLowResolutionClick);
			m_rightWarning.setOnClickListener(onLowResolutionClick);

			hideCurlView(true);
			hideRealView(false);

			m_pageLeftLayer = m_rootView.findViewById(R.id.page_left);
			// Each layer gets its own PageTouchHandler, so tap and drag state is tracked per
			// layer.
			m_pageLeftLayer.setOnTouchListener(new PageTouchHandler());

			m_pageRightLayer = m_rootView.findViewById(R.id.page_right);
			m_pageRightLayer.setOnTouchListener(new PageTouchHandler());

			m_curlView = m_rootView.findViewById(R.id.curl);
			// The cache and count must exist before initCurlView and updatePaginator, which read
			// m_PB_count.
			initBookCache();

			// check whether this is jumped from SelectSameCover
			m_bJumpFromSameCover = getActivity().getIntent().getIntExtra("jumpfromselectsamecover", 0) > 0;
			if (!m_bJumpFromSameCover) {
				setIndexOfBook(0);
				m_PB_lastIndex = 0;
			}

			initCurlView(m_rootView);
			updatePaginator(m_PB_index);

			final Button btnContinue = m_rootView.findViewById(R.id.btn_continue);
			if (book != null) {
				// The "B" banner style shows a plain continue label; any other style shows the
				// price with the currency symbol.
				if ("B".equals(BannerDefaults.defaultStyle)) {
					btnContinue.setText(R.string.cal_commmon_continue);
				} else {
					btnContinue.setText(String.format(CurrencyFormatter.getString(R.string.cal_TXT_ADD_ORDER),
							LocaleHelper.getCurrencySymbol() + book.productOption.price));
				}
			}
			btnContinue.setOnClickListener(new ItemClickListener(0, this, book));

			TextView txtNoThanks = m_rootView.findViewById(R.id.txt_nothanks);
			txtNoThanks.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			txtNoThanks.getPaint().setAntiAlias(true);
			txtNoThanks.setOnClickListener(new NoThanksClickListener());

			((RelativeLayout) m_rootView.findViewById(R.id.layer_buttons)).setVisibility(View.GONE);

			View layoutSwipeText = (ViewGroup) m_rootView.findViewById(R.id.layer_swipe_text);
			m_leftArrow = m_rootView.findViewById(R.id.left_arrow);
			m_rightArrow = m_rootView.findViewById(R.id.right_arrow);
			// Arrow clicks move one spread by passing an even page index, so spread i − 1 is
			// reached through page 2(i − 1), which maps straight back to it.
			m_leftArrow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (m_PB_index > 0) {
						notifyFlipToPageByIndex((m_PB_index - 1) * 2);
					}
				}
			});
			m_rightArrow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (m_PB_index < m_PB_count) {
						notifyFlipToPageByIndex((m_PB_index + 1) * 2);
					}
				}
			});

			m_magniferLayer = m_rootView.findViewById(R.id.layer_magnifer);
			Button magniferButton = m_rootView.findViewById(R.id.button_magnifer);

			ImageView iv_bg = m_rootView.findViewById(R.id.iv_bg);
			int instant_bg = R.drawable.instant_bg_normal;
			ScreenUtils.ScreenType screenType = ScreenUtils.checkDeviceType(AppState.getApplication());
			ScreenUtils.ScreenType phoneType = ScreenUtils.ScreenType.PHONE_1x2;
			if (screenType == phoneType) {
				instant_bg = R.drawable.instant_bg;
			} else if (ScreenUtils.checkDeviceType(AppState.getApplication()) == padType) {
				instant_bg = R.drawable.instant_bg_pad;
			}
			iv_bg.setImageResource(instant_bg);

			int[] bgSize = BitmapUtils.getImageSize(bookActivity, instant_bg);
			m_rootView.post(new Runnable() {
				@Override
				public void run() {
					// The background image spans the root view's width, keeping its aspect ratio.
					ViewGroup.LayoutParams bgParams = iv_bg.getLayoutParams();
					bgParams.width = m_rootView.getWidth();
					// A zero first size keeps the old height and avoids dividing by zero. Example:
					// a 1080 by 600 image on a root 720 px wide gets a height of 720 × 600 / 1080
					// = 400.
					bgParams.height = bgSize[0] > 0 ? m_rootView.getWidth() * bgSize[1] / bgSize[0] : bgParams.height;
					iv_bg.setLayoutParams(bgParams);
				}
			});

			// Bottom margins of the swipe hint, continue button and "no thanks" link: 140, 60 and
			// 28 dp by default, larger on PHONE_1x2 and PAD_3x4 devices.
			int swipeTextBottom = ScreenUtils.dipToPixels(140.0F);
			int continueBottom = ScreenUtils.dipToPixels(60.0F);
			int noThanksBottom = ScreenUtils.dipToPixels(28.0F);
			if (ScreenUtils.checkDeviceType(AppState.getApplication()) == phoneType) {
				swipeTextBottom = ScreenUtils.dipToPixels(210.0F);
				continueBottom = ScreenUtils.dipToPixels(130.0F);
				noThanksBottom = ScreenUtils.dipToPixels(95.0F);
			} else if (ScreenUtils.checkDeviceType(AppState.getApplication()) == padType) {
				swipeTextBottom = ScreenUtils.dipToPixels(150.0F);
				continueBottom = ScreenUtils.dipToPixels(70.0F);
				noThanksBottom = ScreenUtils.dipToPixels(35.0F);
			}

			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) layoutSwipeText.getLayoutParams();
			mlp.bottomMargin = swipeTextBottom;
			layoutSwipeText.setLayoutParams(mlp);

			ViewGroup.MarginLayoutParams continueParams = (ViewGroup.MarginLayoutParams) btnContinue.getLayoutParams();
			continueParams.bottomMargin = continueBottom;
			btnContinue.setLayoutParams(continueParams);

			ViewGroup.MarginLayoutParams noThanksParams = (ViewGroup.MarginLayoutParams) txtNoThanks.getLayoutParams();
			noThanksParams.bottomMargin = noThanksBottom;
			txtNoThanks.setLayoutParams(noThanksParams);

			if (ScreenUtils.checkDeviceType(AppState.getApplication()) == padType) {
				int buttonWidth = ScreenUtils.dp2px(420.0F);
				ViewGroup.MarginLayoutParams params_hor = (ViewGroup.MarginLayoutParams) btnContinue.getLayoutParams();
				params_hor.width = buttonWidth;
				btnContinue.setLayoutParams(params_hor);

				curlSideOffset = ScreenUtils.dipToPixels(-20.0F);
			}

			// Registered here and unregistered in onDestroy. ConsumeLongClickListener keeps long
			// presses from opening the menu, so showCoverMenu opens it explicitly.
			registerForContextMenu(m_rootView);

			// The instant book hides its toolbar; the calendar designer keeps its own (Checkout).
			if (getActivity() instanceof InstantIxriTraActivity) {
				((InstantIxriTraActivity) getActivity()).getmToolbar().setNavigationIcon(null);
				((InstantIxriTraActivity) getActivity()).getmToolbar().setContentInsetsAbsolute(ScreenUtils.dipToPixels(30.0F), 0);
				((InstantIxriTraActivity) getActivity()).getmToolbar().setVisibility(View.GONE);
			}

			m_bEnablePageTouch = true;

			// The first layout is posted 800 ms later. Until the root has a size, updateLayout
			// returns early.
			m_rootView.postDelayed(new Runnable() {
				@Override
				public void run() {
					updateLayout();
				}
			}, 800L);
		} catch (Exception e) {
			LogUtil.sendExceptionToGA(e);
			e.printStackTrace();
		}

		return m_rootView;
	}

	@Override
	public final void onDestroy() {
		for (int i = 0; i < 6; i++) {
			try {
				Bitmap bitmap = pageBitmaps[i];
				if (bitmap != null && !bitmap.isRecycled()) {
					pageBitmaps[i].recycle();
					pageBitmaps[i] = null;
				}
			} catch (Exception e) {
				LogUtil.sendExceptionToGA(e);
				e.printStackTrace();
			}
		}
		System.gc();
		View rootView = m_rootView;
		if (rootView != null) {
			unregisterForContextMenu(rootView);
		}
		super.onDestroy();
	}

	@Override
	public final void onDetach() {
		// Drops the activity kept by onAttach; getViewByIndex falls back to getActivity().
		super.onDetach();

		activity = null;
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			((CALDesignIxriTraActivity) getActivity()).getClass();

			if (getActivity() != null && getActivity() instanceof CALDesignIxriTraActivity) {
				if (((CALDesignIxriTraActivity) getActivity()).isEditPageVisible()) {
					return false;
				}
				((CALDesignIxriTraActivity) getActivity()).goBack();
			} else {
				((CALDesignIxriTraActivity) getActivity()).goBack();
			}
		} else if (item.getItemId() == R.string.cal_TXT_CHECKOUT) {
			bookActivity.onCheckoutClick();
		} else if (item.getItemId() == R.string.cal_SS_SELF_SERVICE_SUBMIT) {
			bookActivity.onCheckoutClick();
		} else {
			if (item.getItemId() != 10001) {
				CALDesignIxriTraActivity designActivity = bookActivity;
				if (designActivity != null) {
					designActivity.resetToHome();
				}
				return false;
			}
			if (((CALDesignIxriTraActivity) getActivity()).isEditPageVisible()) {
				PreferencesManager.instance().putString("livechat_track_param", "CALEditPageFragment");
			}
		}

		return true;
	}

	@Override
	public final void onPause() {
		super.onPause();
		m_curlView.onPause();
	}

	@Override
	public final void onResume() {
		super.onResume();
		m_curlView.onResume();
		refreshCurrentTwoPages();
	}

	@Override
	public final void onClickDeletePage() {
		super.onClickDeletePage();
		if (getActivity() == null) {
			Logger.e("CALIxriTraFragment", "onClickDeletePage: getActivity() == null");
			return;
		}
		Intent intent = new Intent(getActivity(), CALAddRemovePageActivity.class);
		intent.putExtra("mode", 2);
		intent.putExtra("startindex", m_PB_index * 2);
		startActivityForResult(intent, 1008);
	}

	@Override
	public final void release() {
		bookActivity = null;
		activity = null;
	}

	@Override
	public final void onClickMetadata() {
		if (getActivity() != null && BookManager.getInstance().currentBook != null) {
			super.onClickMetadata();
			return;
		}
		Logger.e("CALIxriTraFragment", "onClickMetadata--->getActivity()==null || CurrentIxriTra==null!");
	}

	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	public static final class LayoutState {
		public int iOffset = 0;
	}

	/**
	 * Answers SWITCH_PAGE_COMPLETE with onFlipFinished while the fragment is still alive. It also
	 * runs the fragment's posted runnables, and messages arriving after the fragment is collected
	 * are dropped.
	 */
	public static final class FragmentHandler extends Handler {
		public final WeakReference<CALIxriTraFragment> fragmentRef;

		public FragmentHandler(CALIxriTraFragment fragment) {
			fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public final void handleMessage(Message msg) {
			CALIxriTraFragment fragment = fragmentRef.get();
			if (fragment != null) {
				if (msg.what == SWITCH_PAGE_COMPLETE) {
					onFlipFinished(fragment);
				}
				super.handleMessage(msg);
			}
		}
	}

	/**
	 * Relayouts when the root changes size, but only while the curl view is hidden and the
	 * fragment is not paused. A report whose shape disagrees with isLandscape() is ignored, such
	 * as 1600 by 1000 while portrait. In portrait the side follows whichever live page was last
	 * tapped.
	 */
	public final class RootSizeObserver implements CALDeskRootView.SizeChangedObserver {
		@Override
		public final void onSizeChanged(int w, int h, int oldw, int oldh) {
			if (paused) return;

			if (m_curlView.getVisibility() != View.VISIBLE) {
				pendingUpdate = isLandscape();
				boolean landscape = pendingUpdate;
				if (landscape && w < h || !landscape && w > h) {
					Logger.e("CALIxriTraFragment", "RootSizeChangedObserver--->Filter onSizeChanged, cause it is not real landscape");
					return;
				}

				getActionBarHeight();

				if (pendingUpdate) {
					pendingUpdate = true;
					m_curlViewSide = CURL_NONE;
				} else {
					pendingUpdate = false;
					CALPageView currentPageView = m_currentPageView;
					if (currentPageView == m_pageLeftView) {
						m_curlViewSide = CURL_LEFT;
					} else if (currentPageView == m_pageRightView) {
						m_curlViewSide = CURL_RIGHT;
					}
				}

				// A spread past the end goes back to the front cover.
				if (m_PB_index > m_PB_count) {
					Logger.e("CALIxriTraFragment",
							MessageBuilder.create("RootSizeChangedObserver--->m_PB_curIndex > m_PB_count! m_PB_curIndex = ")
							.append(m_PB_index).append(", m_PB_count = ").append(m_PB_count).toString());
					setIndexOfBook(0);
				}

				// The sizes are computed first, so the rebuild that follows uses the new page
				// size.
				updateLayout();
				doUIRefresh(true);
			}
		}
	}

	/** Queued by flipToCover: the scroll animation ends by flipping this book to its front cover. */
	public final class PreviewFlipCallback implements PreviewCallback {
		public final CALIxriTraFragment bookFragment = CALIxriTraFragment.this;
	}

	/**
	 * When a page view attaches, covers without overlapped raster colours get them computed. If
	 * the view fills one of the six curl slots, its fresh snapshot replaces that slot's bitmap;
	 * only the first match is updated.
	 */
	public final class PageRenderListener implements CALPageView.ViewCallback {
		@Override
		public final void onPageAttached(CALPageView view) {
			if (view.getWDPage() != null && (view.getWDPage().isFrontCover() || view.getWDPage().isRearCover())
					&& view.getWDPage().overlappedRasterColors.isEmpty()) {
				CALPageView.getProperRasterColorForCoverPage(view, view.getWDPage());
			}

			for (int i = 0; i < m_curlPageViews.length; i++) {
				if (view == m_curlPageViews[i]) {
					pageBitmaps[i] = view.getCachedBmpOfView();
					return;
				}
			}
		}

		@Override
		public final void onAttach2() {
		}

		@Override
		public final void onDetach2() {
		}

		@Override
		public final void onPageDetached(CALPageView view) {
		}
	}

	public final class CurlPageListener implements CurlListener {
		@Override
		public final void onNextPage() {
			if (m_PB_index < m_PB_count) {
				m_PB_index++;
				setIndexOfBook(m_PB_index);
			}
		}

		@Override
		public final void onCurlPageChanged(final int curlIndex) {
			// Cleared at once, so PageTouchHandler may start a drag again.
			m_bCurl = false;

			activity.runOnUiThread(new Runnable() {
				@Override
				public final void run() {
					Logger.d("bugtest", MessageBuilder.create("onCurlPageChanged--->m_PB_curIndex  = ").append(m_PB_index)
							.append(", m_PB_lastIndex = ").append(m_PB_lastIndex).append(" curl index = ")
							.append(curlIndex).toString());
					Logger.d("pagination", new StringBuilder().append("onCurlPageChanged--->m_PB_curIndex  = ")
							.append(m_PB_index).append(", m_PB_lastIndex = ")
							.append(m_PB_lastIndex).append(" curl index = ").append(curlIndex).toString());

					if (curlIndex < 0) {
						setIndexOfBook(0);
					} else if (curlIndex > m_PB_count) {
						setIndexOfBook(m_PB_count);
					}

					if (m_PB_index == m_PB_lastIndex) {
						Logger.e("CALIxriTraFragment", "onCurlPageChanged--->m_PB_curIndex==m_PB_lastIndex");
						updatePaginator(m_PB_index);
						hideCurlView(true);
						hideRealView(false);
						// The cover background shows on the front cover spread and on the rear
						// cover's spread (next-to-last with an odd page count, last with an even
						// one); elsewhere the cover and spine are hidden.
						if (m_PB_index != 0) {
							if (m_PB_index == m_PB_count - 1 && IxriTraPageUtils.instance().getBookPageCount() % 2 == 1) {
								m_coverBackground.setVisibility(View.VISIBLE);
								m_curlView.setEnableTouch(true);
								return;
							}
							if (m_PB_index == m_PB_count) {
								if (IxriTraPageUtils.instance().getBookPageCount() % 2 == 0) {
									m_coverBackground.setVisibility(View.VISIBLE);
								} else {
									m_coverBackground.setVisibility(View.INVISIBLE);
									m_layoutSpine.setVisibility(View.GONE);
								}
							} else {
								m_coverBackground.setVisibility(View.INVISIBLE);
								m_layoutSpine.setVisibility(View.GONE);
							}
						} else {
							m_coverBackground.setVisibility(View.VISIBLE);
						}
						m_curlView.setEnableTouch(true);
						return;
					}

					initRealView();

					boolean landscape = pendingUpdate;
					if (!landscape) {
						// Going back in portrait while the left half shows, a −0.5 scroll moves
						// the layer one page left, so the new spread's right page comes into view.
						// It is skipped on the next-to-last spread. Reaching the front cover with
						// the left half showing always scrolls, since the cover sits on the right.
						if (m_PB_index < m_PB_lastIndex) {
							if (m_PB_index == 0) {
								awaitingFlip = true;
								if (m_curlViewSide == CURL_LEFT) {
									activity.runOnUiThread(new Runnable() {
										@Override
										public final void run() {
											startPageScrollAnimation(-0.5F, null);
											CALIxriTraFragment.onCurlPageChanged(CALIxriTraFragment.this);
										}
									});
								} else {
									CALIxriTraFragment.onCurlPageChanged(CALIxriTraFragment.this);
								}
							} else if (m_curlViewSide == CURL_LEFT) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public final void run() {
										if (m_PB_index != m_PB_count - 1) {
											startPageScrollAnimation(-0.5F, null);
										}
										CALIxriTraFragment.onCurlPageChanged(CALIxriTraFragment.this);
									}
								});
							} else {
								CALIxriTraFragment.onCurlPageChanged(CALIxriTraFragment.this);
							}
						} else {
							// Going forward while the right half shows, a +0.5 scroll moves the
							// layer one page right to show the left page. It is skipped on spread
							// 1. Reaching the rear spread with the right half showing always
							// scrolls, since the rear page sits on the left.
							if (m_PB_index == m_PB_count) {
								awaitingFlip = true;
								if (m_curlViewSide == CURL_RIGHT) {
									activity.runOnUiThread(new Runnable() {
										@Override
										public final void run() {
											startPageScrollAnimation(0.5F, null);
											CALIxriTraFragment.onCurlPageChanged(CALIxriTraFragment.this);
										}
									});
								} else {
									CALIxriTraFragment.onCurlPageChanged(CALIxriTraFragment.this);
								}
							} else if (m_curlViewSide == CURL_RIGHT) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public final void run() {
										if (m_PB_index != 1) {
											startPageScrollAnimation(0.5F, null);
										}
										CALIxriTraFragment.onCurlPageChanged(CALIxriTraFragment.this);
									}
								});
							} else {
								CALIxriTraFragment.onCurlPageChanged(CALIxriTraFragment.this);
							}

							CALIxriTraFragment.onCurlPageChanged(CALIxriTraFragment.this);
						}
					} else {
						if (!landscape) {
							CALIxriTraFragment.onCurlPageChanged(CALIxriTraFragment.this);
							return;
						}

						// In landscape, this matches a move onto or off the front or rear cover
						// spread.
						if ((m_PB_index == 0 && m_PB_lastIndex != m_PB_index) || (m_PB_index == m_PB_count && m_PB_lastIndex != m_PB_index)
								|| (m_PB_lastIndex == m_PB_count && m_PB_lastIndex != m_PB_index) || (m_PB_lastIndex == 0 && m_PB_lastIndex != m_PB_index)) {
							// The flag is preset so the posted task slides: true when arriving on
							// a cover and false when arriving on an inner spread.
							if (m_PB_index != 0 && m_PB_index != m_PB_count) {
								if (awaitingFlip) {
									awaitingFlip = false;
								}
							} else {
								if (!awaitingFlip) {
									awaitingFlip = true;
								}
							}

							// update after curl animation
							new Handler().post(new Runnable() {
								@Override
								public final void run() {
									// A quarter width is half a page, the same shift updateLayout
									// uses to centre a lone cover. The layer slides left onto the
									// front cover and right onto the rear, and back the other way
									// when leaving them.
									if (m_PB_index == 0 && m_PB_lastIndex != m_PB_index) {
										if (awaitingFlip) {
											startPageScrollAnimation(-0.25F, null);
											awaitingFlip = false;
										}
									} else if (m_PB_index == m_PB_count && m_PB_lastIndex != m_PB_index) {
										if (awaitingFlip) {
											startPageScrollAnimation(0.25F, null);
											awaitingFlip = false;
										}
									} else if (m_PB_lastIndex == m_PB_count) {
										if (!awaitingFlip) {
											startPageScrollAnimation(-0.25F, null);
											awaitingFlip = true;
										}
									} else if (m_PB_lastIndex == 0 && !awaitingFlip) {
										startPageScrollAnimation(0.25F, null);
										awaitingFlip = true;
									}

									CALIxriTraFragment.onCurlPageChanged(CALIxriTraFragment.this);
								}
							});
						} else {
							CALIxriTraFragment.onCurlPageChanged(CALIxriTraFragment.this);
						}
					}
				}
			});
		}

		public final void onCurlPageStartCurlAnimation(int index) {
			// The curl now runs, so the curl view ignores touches until onCurlPageChanged
			// re-enables them.
			m_bCurl = true;
			app.log.Logger.d("bugtest", "onCurlPageStartCurlAnimation--->index = " + index);
			m_curlView.setEnableTouch(false);
		}

		// the neighbour pages are not drawn when curling to or from a cover
		@Override
		public final void onCurlPageStartCurl(int pageIndex) {
			m_bCurl = true;
			Logger.d("CALIxriTraFragment", new StringBuilder("onCurlPageStartCurl--->page = ").append(pageIndex).append(", m_PB_curIndex = ").append(m_PB_index).toString());
			if (pageIndex == 1 && m_PB_index == 1) {
				Logger.e("CALIxriTraFragment", "onCurlPageStartCurl--->disable DrawFrontRearNeighbourFlag");
				m_curlView.setDrawNeighbourPageFlag(false);
			} else if (pageIndex == 2 && m_PB_index == m_PB_count - 1) {
				Logger.e("CALIxriTraFragment", "onCurlPageStartCurl--->disable DrawFrontRearNeighbourFlag");
				m_curlView.setDrawNeighbourPageFlag(false);
			} else if (pageIndex == 1 && m_PB_index == 0) {
				Logger.e("CALIxriTraFragment", "onCurlPageStartCurl--->disable DrawFrontRearNeighbourFlag");
				m_curlView.setDrawNeighbourPageFlag(false);
			}
			// The curl view takes over from the live pages for the duration of the curl.
			hideCurlView(false);
			hideRealView(true);
		}

		@Override
		public final void onPreviousPage() {
			// Steps back when the curl turns backward, stopping at the front cover.
			if (m_PB_index > 0) {
				m_PB_index--;
				setIndexOfBook(m_PB_index);
			}
		}
	}

	/**
	 * Relayouts when the curl view changes size, unless the fragment is paused or the shape
	 * disagrees with isLandscape(). In portrait the front cover spread shows the right half, the
	 * next-to-last the left, and other spreads follow m_bIsLeftPage. The view mode is 2 either
	 * way.
	 */
	public final class SizeChangedObserver implements CALCurlView.SizeChangedObserver {
		@Override
		public final void onSizeChanged(int width, int height) {
			if (paused) return;
			pendingUpdate = isLandscape();
			boolean landscape = pendingUpdate;
			if (landscape && width < height || !landscape && width > height) {
				Logger.e("CALIxriTraFragment", "CurlSizeChangedObserver--->Filtered, cause it is not real landscape");
				return;
			}

			getActionBarHeight();

			if (pendingUpdate) {
				pendingUpdate = true;
				m_curlViewSide = CURL_NONE;
			} else {
				pendingUpdate = false;
				if (m_PB_index == 0) {
					m_curlViewSide = CURL_RIGHT;
				} else if (m_PB_index == m_PB_count - 1) {
					m_curlViewSide = CURL_LEFT;
				} else if (m_bIsLeftPage) {
					m_curlViewSide = CURL_LEFT;
				} else {
					m_curlViewSide = CURL_RIGHT;
				}
			}

			if (m_PB_index > m_PB_count) {
				Logger.e("CALIxriTraFragment", MessageBuilder.create("SizeChangedObserver--->m_PB_curIndex > m_PB_count! m_PB_curIndex = ")
						.append(m_PB_index).append(", m_PB_count = ").append(m_PB_count).toString());
				setIndexOfBook(0);
			}

			updateLayout();
			doUIRefresh(true);

			if (width > height) {
				m_curlView.setViewMode(2);
			} else {
				m_curlView.setViewMode(2);
			}

			// The layout and rebuild run again after the messages already queued, once more with
			// the settled size.
			fragmentHandler.post(new Runnable() {
				@Override
				public final void run() {
					updateLayout();
					doUIRefresh(true);
				}
			});
		}
	}

	/**
	 * Paints curl page index from pageBitmaps, with side 1 as the front and side 2 as the mirrored
	 * back. With four pages, curl page k shows slot 2k − 1 in front and slot 2k behind; page 0 has
	 * a blank front and page 3 a blank back. Any missing bitmap becomes a plain colour.
	 */
	public final class CurlPageProvider implements CALCurlView.PageProvider {
		public int count = 0;

		@Override
		public final void updatePage(CurlPage page, int width, int height, int index) {
			StringBuilder builder = MessageBuilder.create("CurlPageProvider--->updatePage, count = ");
			builder.append(count).append(", index = ").append(index).append(", [");
			Logger.i("CALIxriTraFragment", builder.append(width).append(", ").append(height).append("]").toString());

			// the first and the last spread hold the covers
			if (count == 2) {
				// The front cover spread's first curl page shows slot 0 in front and slot 1
				// behind, and its second shows slot 2 in front with a blank back.
				if (m_PB_index == 0) {
					switch (index) {
					case 0:
						if (pageBitmaps[0] != null) {
							page.setBitmap(pageBitmaps[0], 1);
							Logger.i("CALIxriTraFragment", "CurlPageProvider--->2-updatePage, 0, " + pageBitmaps[0]);
						} else {
							page.setColor(ContextCompat.getColor(activity, R.color.cal_clr_white_smoke), 1);
							Logger.i("CALIxriTraFragment", "CurlPageProvider--->2-updatePage, 0---");
						}

						if (pageBitmaps[1] != null) {
							page.setBitmap(BitmapUtils.getBitmapFlipper(pageBitmaps[1]), 2);
							Logger.i("CALIxriTraFragment", "CurlPageProvider--->2-updatePage, 1, " + pageBitmaps[1]);
						} else {
							page.setColor(ContextCompat.getColor(activity, R.color.cal_clr_white_smoke), 2);
							Logger.i("CALIxriTraFragment", "CurlPageProvider--->2-updatePage, 1---");
						}
						break;
					case 1:
						if (pageBitmaps[2] != null) {
							page.setBitmap(pageBitmaps[2], 1);
							Logger.i("CALIxriTraFragment", "CurlPageProvider--->2-updatePage, 2, " + pageBitmaps[2]);
						} else {
							page.setColor(ContextCompat.getColor(activity, R.color.cal_clr_white_smoke), 1);
							Logger.i("CALIxriTraFragment", "CurlPageProvider--->2-updatePage, 2---");
						}

						page.setColor(ContextCompat.getColor(activity, R.color.cal_clr_white_smoke), 2);
						break;
					}
				} else if (m_PB_index == m_PB_count) {
					switch (index) {
					case 0:
						page.setColor(ContextCompat.getColor(activity, R.color.cal_clr_white_smoke), 1);

						if (pageBitmaps[0] != null) {
							page.setBitmap(BitmapUtils.getBitmapFlipper(pageBitmaps[0]), 2);
							Logger.i("CALIxriTraFragment", "CurlPageProvider--->2-updatePage, 0, " + pageBitmaps[0]);
						} else {
							page.setColor(ContextCompat.getColor(activity, R.color.cal_clr_white_smoke), 2);
							Logger.i("CALIxriTraFragment", "CurlPageProvider--->2-updatePage, 0---");
						}
						break;
					case 1:
						if (pageBitmaps[1] != null) {
							page.setBitmap(pageBitmaps[1], 1);
							Logger.i("CALIxriTraFragment", "CurlPageProvider--->3-updatePage, 1, " + pageBitmaps[1]);
						} else {
							page.setColor(ContextCompat.getColor(activity, R.color.cal_clr_white_smoke), 1);
							Logger.i("CALIxriTraFragment", "CurlPageProvider--->3-updatePage, 1---");
						}

						if (pageBitmaps[2] != null) {
							page.setBitmap(BitmapUtils.getBitmapFlipper(pageBitmaps[2]), 2);
							Logger.i("CALIxriTraFragment", "CurlPageProvider--->2-updatePage, 2, " + pageBitmaps[2]);
						} else {
							page.setColor(ContextCompat.getColor(activity, R.color.cal_clr_white_smoke), 2);
							Logger.i("CALIxriTraFragment", "CurlPageProvider--->2-updatePage, 2---");
						}
						break;
					}
				}
				// With two pages on any other spread, the curl page is left as it was.
				return;
			}

			switch (index) {
			case 0:
				page.setColor(ContextCompat.getColor(activity, R.color.cal_clr_white_smoke), 1);

				if (pageBitmaps[0] != null) {
					page.setBitmap(BitmapUtils.getBitmapFlipper(pageBitmaps[0]), 2);
					Logger.i("CALIxriTraFragment", "CurlPageProvider--->updatePage, 0");
				} else {
					page.setColor(ContextCompat.getColor(activity, R.color.cal_clr_white_smoke), 2);
					Logger.i("CALIxriTraFragment", "CurlPageProvider--->updatePage, 0---");
				}
				break;
			case 1:
				if (pageBitmaps[1] != null) {
					page.setBitmap(pageBitmaps[1], 1);
					Logger.i("CALIxriTraFragment", "CurlPageProvider--->updatePage, 1");
				} else {
					page.setColor(ContextCompat.getColor(activity, R.color.cal_clr_white_smoke), 1);
					Logger.i("CALIxriTraFragment", "CurlPageProvider--->updatePage, 1---");
				}

				if (pageBitmaps[2] != null) {
					page.setBitmap(BitmapUtils.getBitmapFlipper(pageBitmaps[2]), 2);
					Logger.i("CALIxriTraFragment", "CurlPageProvider--->updatePage, 2");
				} else {
					page.setColor(ContextCompat.getColor(activity, R.color.cal_clr_white_smoke), 2);
					Logger.i("CALIxriTraFragment", "CurlPageProvider--->updatePage, 2---");
				}
				break;
			case 2:
				if (pageBitmaps[3] != null) {
					page.setBitmap(pageBitmaps[3], 1);
					Logger.i("CALIxriTraFragment", "CurlPageProvider--->updatePage, 3");
				} else {
					page.setColor(ContextCompat.getColor(activity, R.color.cal_clr_white_smoke), 1);
					Logger.i("CALIxriTraFragment", "CurlPageProvider--->updatePage, 3---");
				}

				if (pageBitmaps[4] != null) {
					page.setBitmap(BitmapUtils.getBitmapFlipper(pageBitmaps[4]), 2);
					Logger.i("CALIxriTraFragment", "CurlPageProvider--->updatePage, 4");
				} else {
					page.setColor(ContextCompat.getColor(activity, R.color.cal_clr_white_smoke), 2);
					Logger.i("CALIxriTraFragment", "CurlPageProvider--->updatePage, 4---");
				}
				break;
			case 3:
				if (pageBitmaps[5] != null) {
					page.setBitmap(pageBitmaps[5], 1);
					Logger.i("CALIxriTraFragment", "CurlPageProvider--->updatePage, 5");
				} else {
					page.setColor(ContextCompat.getColor(activity, R.color.cal_clr_white_smoke), 1);
					Logger.i("CALIxriTraFragment", "CurlPageProvider--->updatePage, 5---");
				}

				page.setColor(ContextCompat.getColor(activity, R.color.cal_clr_white_smoke), 2);
				break;
			}
		}

		@Override
		public final int getPageCount() {
			return count;
		}
	}

	public final class IxriTraPageListener implements PageEventListener {
		@Override
		public final void onPageClicked(CALPageView pageView, View view, boolean isTapped, boolean isPhotoTapped) {
			CALIxriTraFragment.notifyPageTapped(CALIxriTraFragment.this);
			m_currentPageView = pageView;
			CALImageTouchView imageTouchView = (CALImageTouchView) view;
			// The tapped image view's tag is read as the photo name that hasPhotoNamed checks.
			String tag = imageTouchView != null ? (String) imageTouchView.getTag() : null;
			if (getActivity() != null && getActivity() instanceof CALDesignIxriTraActivity) {
				((CALDesignIxriTraActivity) getActivity()).setCurrentPageIndex(pageView.getPageIndex());
			}
			if (pageView.getPageType() == CALPage.PageType.Page) {
				if (!pageView.hasPhotoNamed(tag) && isPhotoTapped) {
					openChangeLayout(pageView);
				} else if (pageView.editable && !pageView.isMultiSlot() && isPhotoTapped) {
					openChangeLayout(pageView);
				} else if (pageView.getWDPage().showLogo) {
					openEditPage(pageView, false);
				} else {
					openChangeLayout(pageView);
				}
			} else if (pageView.getPageType() == CALPage.PageType.CoverFront) {
				if (pageView.getWDPage().showLogo) {
					openEditPage(pageView, false);
				} else {
					BookManager.getInstance().currentBook.activePage = pageView.getWDPage();
					showCoverMenu(view, BookManager.getInstance().currentBook.activePage);
				}
			} else if (pageView.getPageType() == CALPage.PageType.CoverRear) {
				// The rear cover badge is marked as clicked the first time only.
				if (!PreferencesManager.instance().getBoolean(CALBookSettings.getKeyRearCoverBadgeClicked(), false)) {
					PreferencesManager preferences = PreferencesManager.instance();
					String keyRearCoverBadgeClicked = CALBookSettings.getKeyRearCoverBadgeClicked();
					preferences.preferences.putBoolean2(keyRearCoverBadgeClicked, true);
				}
				contextMenuItems.clear();
				if (BookManager.getInstance().currentBook.getBackCover().showLogo) {
					openEditPage(pageView, false);
				} else if (pageView.getWDPage().showLogo) {
					openEditPage(pageView, false);
				} else {
					BookManager.getInstance().currentBook.activePage = pageView.getWDPage();
					showCoverMenu(view, BookManager.getInstance().currentBook.activePage);
				}
			} else if (pageView.getPageType() == CALPage.PageType.CoverFrontBack || pageView.getPageType() == CALPage.PageType.CoverRearBack) {
				new AlertDialog.Builder(getActivity())
						.setTitle(R.string.cal_TXT_TITLE_ALERTINSIDECOVER)
						.setMessage(R.string.cal_DLG_TXT_ALERTINSIDECOVER)
						.setPositiveButton(R.string.cal_TXT_OK, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.create().show();
			}
		}

		@Override
		public final boolean onCaptionClicked(CALPageView view, CALCaptionModel caption) {
			// Only closes the menu through notifyPageTapped and returns false.
			CALIxriTraFragment.notifyPageTapped(CALIxriTraFragment.this);
			return false;
		}

		@Override
		public final void onPageDoubleClicked(CALPageView view, CALImageTouchView imageTouchView) {
			CALIxriTraFragment.notifyPageTapped(CALIxriTraFragment.this);
			if (view.getPageType() != CALPage.PageType.CoverFront && view.getPageType() != CALPage.PageType.CoverRear || !view.isMultiSlot()) {
				openEditPage(view, false);
				return;
			}
			Logger.e("CALIxriTraFragment", "onPageDoubleClicked--->return by multislot cover!");
		}

		@Override
		public final void onPageLongPressed(CALPageView view, CALImageTouchView imageTouchView) {
			// Clears the items, so a context menu opened after this long press offers nothing.
			CALIxriTraFragment.notifyPageTapped(CALIxriTraFragment.this);
			contextMenuItems.clear();
		}

		@Override
		public final void onPageChanged(CALPageView view) {
			for (int i = 0; i < m_curlPageViews.length; i++) {
				if (view != m_curlPageViews[i]) {
					continue;
				}
				pageBitmaps[i] = view.getCachedBmpOfView();
				Logger.d("CALIxriTraFragment", MessageBuilder.create("LoadingComplete--->pageindex = ")
						.append(((CALPageView) m_curlPageViews[i]).getPageIndex()).append(", i = ").append(i).toString());
				m_curlView.refreshCurl();
				m_curlView.requestRender();
				break;
			}
			if (view == null) {
				Logger.e("CALIxriTraFragment", "onPageChanged--->pageView==null!");
				return;
			}
			boolean isLeftPage = view.getPageIndex() % 2 == 1;
			if (view.hasLowResPhotoSlot()) {
				if (CALBookSettings.getCurrentBookType() != IxriTra.IxriTraType.ValreBex) {
					if (isLeftPage) {
						m_leftWarning.setVisibility(View.VISIBLE);
					} else {
						m_rightWarning.setVisibility(View.VISIBLE);
					}
				}
			} else if (isLeftPage) {
				m_leftWarning.setVisibility(View.GONE);
			} else {
				m_rightWarning.setVisibility(View.GONE);
			}
		}

		@Override
		public final void onPageIndexChanged(int pageIndex) {
			bIsRefreshing = true;
			initBookCache();
			int half = pageIndex / 2;
			setIndexOfBook(half);
			if (pageIndex % 2 == 1) {
				setIndexOfBook(half + 1);
			}
			initRealView();
			initCurlViews(m_PB_index);
			m_curlView.setCurrentIndex(m_PB_index == 0 ? 0 : 2);
			bIsRefreshing = false;
		}

		@Override
		public final void onEditStarted() {
		}

		@Override
		public final void onEditFinished() {
		}

		@Override
		public final void onEditModeChanged(boolean editMode) {
		}

		@Override
		public final void onSlotSelected(PhotoSlot photo) {
		}

		@Override
		public final boolean onSentimentClicked(CALBookCoverLayers element) {
			return false;
		}
	}

	/**
	 * Per-layer touch handler and message queue. It tells taps, double taps and drags apart in the
	 * layer's own coordinates. Moves inside 10 dp stay with the layer, and once the finger leaves
	 * that circle, pending tap and long-press messages are dropped. After that, events are rebased
	 * onto the curl view and forwarded, or a horizontal drag toward the hidden half drives
	 * dragPages and ends in animatePageSwipe.
	 */
	public final class PageTouchHandler extends Handler implements View.OnTouchListener {
		public CALPageView m_view;
		public MotionEvent m_downEvent;
		public MotionEvent m_upEvent;
		public long m_downTime = 0L;
		public float m_downX = 0.0F;
		public float m_downY = 0.0F;
		public float m_firstDownX = -1.0F;
		public float m_firstDownY = -1.0F;
		public boolean m_Down = false;
		public boolean m_DoubleTap = false;
		public int m_downId = -1;
		public boolean m_IsMoving_1 = false;
		public long m_lastClickTime = 0L;
		public boolean m_isDraggingPage = false;
		public float m_lastMoveX = -1.0F;
		public int m_touchSlop;

		public PageTouchHandler() {
			new GestureDetector(getActivity(), new PageGestureListener());
			// Compared with a squared distance, so a second tap must fall within 100 px of the
			// first.
			m_touchSlop = 10000;
		}

		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case MotionEvent_PAGE_SINGLE_TAP_UP:
			case MotionEvent_POPUP_CONTEXTMENU:
				if (m_view != null && m_downEvent != null) {
					if (System.currentTimeMillis() - m_lastClickTime < 600L) {
						return;
					}
					m_lastClickTime = System.currentTimeMillis();
				}
				break;
			}
		}

		@Override
		@SuppressLint("ClickableViewAccessibility")
		public final boolean onTouch(View v, MotionEvent event) {
			Logger.d("CALIxriTraFragment", " page_touch  event = " + event);

			// Returning false leaves the touch unconsumed while a scroll animation runs.
			if (!m_bEnablePageTouch) {
				Logger.e("CALIxriTraFragment", " page_touch onTouch--->mEnablePageTouch is false.");
				return false;
			}

			if (!m_bEnableSingleTap && event.getAction() == MotionEvent.ACTION_DOWN) {
				hideCurlView(false);
			}

			ViewGroup viewGroup = (ViewGroup) v;

			// A second finger resets the down state and is consumed, so multi-touch never reaches
			// the curl view.
			if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
				Logger.d("CALIxriTraFragment", " page_touch  event = Point Down,  return");
				m_downTime = 0L;
				m_Down = false;
				return true;
			}

			// A down while a single-tap message is pending is a double-tap candidate. It counts
			// when it comes between 40 ms and DOUBLE_TAP_TIMEOUT after the last up and within 100
			// px of the last down. Example: 30 px across and 40 px down give 900 + 1600 = 2500,
			// under 10000, so it is a double tap.
			if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
				boolean bMessageExist = hasMessages(MotionEvent_PAGE_SINGLE_TAP_UP);
				if (bMessageExist) {
					removeMessages(MotionEvent_PAGE_SINGLE_TAP_UP);
				}

				if (m_downEvent != null && m_upEvent != null && bMessageExist) {
					long deltaTime = event.getEventTime() - m_upEvent.getEventTime();
					boolean isDoubleTap;
					if (deltaTime <= DOUBLE_TAP_TIMEOUT && deltaTime >= 40L) {
						int deltaX = (int) m_downEvent.getX() - (int) event.getX();
						int deltaY = (int) m_downEvent.getY() - (int) event.getY();
						isDoubleTap = deltaY * deltaY + deltaX * deltaX < m_touchSlop;
					} else {
						isDoubleTap = false;
					}
					m_DoubleTap = isDoubleTap;
				} else {
					m_DoubleTap = false;
				}

				if (m_downEvent != null) {
					m_downEvent.recycle();
				}
				// The handler keeps its own copy, because the framework reuses the event object
				// after this call.
				m_downEvent = MotionEvent.obtain(event);

				m_downTime = System.currentTimeMillis();
				m_downX = event.getX();
				m_downY = event.getY();

				m_Down = true;
				// remember the first down point of the gesture
				if (m_firstDownX < 0.0F && m_firstDownY < 0.0F) {
					Logger.d("CALIxriTraFragment", MessageBuilder.create(" page_touch 1 firstDownX = ").append(m_firstDownX)
							.append(" firstDownY = ").append(m_firstDownY).toString());

					m_firstDownX = event.getRawX();
					m_firstDownY = event.getRawY();
					m_downId = v.getId();

					Logger.d("CALIxriTraFragment", MessageBuilder.create(" page_touch 2 firstDownX = ").append(m_firstDownX)
							.append(" firstDownY = ").append(m_firstDownY).toString());
				}

				// The layer's first child is its page view.
				CALPageView view = (CALPageView) viewGroup.getChildAt(0);

				Message newMsg = Message.obtain();
				newMsg.what = MotionEvent_POPUP_CONTEXTMENU;
				m_view = view;

				if (hasMessages(MotionEvent_PAGE_SINGLE_TAP_UP)) {
					removeMessages(MotionEvent_PAGE_SINGLE_TAP_UP);
				}
				if (hasMessages(MotionEvent_POPUP_CONTEXTMENU)) {
					removeMessages(MotionEvent_POPUP_CONTEXTMENU);
				}
				// Starts the long-press timer, which the next up or a large move cancels.
				sendEmptyMessageDelayed(MotionEvent_POPUP_CONTEXTMENU, LONG_PRESS_TIMEOUT);

				Logger.d("CALIxriTraFragment", String.format(
						" page_touch Action:%s, downPressed:%s", "down", Boolean.valueOf(m_Down)));
			} else {
				// An up within 10 dp of the down counts as a tap.
				if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
					float dx = m_downX - event.getX();
					float dy = m_downY - event.getY();
					float moveDistance = (float) Math.sqrt(dy * dy + dx * dx);

					if (moveDistance < ScreenUtils.dipToPixels(AppState.getApplication(), 10.0F)) {
						MotionEvent swap = MotionEvent.obtain(event);

						Logger.d("CALIxriTraFragment", " page_touch  : ACTION_UP");

						if (!m_IsMoving_1) {
							Logger.d("CALIxriTraFragment", " page_touch  : ACTION_UP--->not isLongMoving");

							CALPageView tappedView = (CALPageView) viewGroup.getChildAt(0);

							if (tappedView != null && m_bEnableSingleTap) {
								if (m_DoubleTap) {
									Logger.d("CALIxriTraFragment", String.format(
											" page_touch Action1:%s, downPressed:%s, ", "up", Boolean.valueOf(m_Down)));
								} else if (System.currentTimeMillis() - m_downTime <= 150L) {
									// wait for a possible second tap before handling the single tap
									Message newMsg = Message.obtain();
									newMsg.what = MotionEvent_PAGE_SINGLE_TAP_UP;
									m_view = tappedView;
									swap = MotionEvent.obtain(event);

									if (hasMessages(MotionEvent_PAGE_SINGLE_TAP_UP)) {
										removeMessages(MotionEvent_PAGE_SINGLE_TAP_UP);
									}
									if (hasMessages(MotionEvent_POPUP_CONTEXTMENU)) {
										removeMessages(MotionEvent_POPUP_CONTEXTMENU);
									}
									// The single tap fires only if no second down removes it
									// within DOUBLE_TAP_TIMEOUT. The long-press message is dropped
									// because the finger is up.
									sendEmptyMessageDelayed(MotionEvent_PAGE_SINGLE_TAP_UP, DOUBLE_TAP_TIMEOUT);

									m_downTime = 0L;
									m_Down = false;

									Logger.d("CALIxriTraFragment", String.format(
											" page_touch Action2:%s, downPressed:%s", "up", Boolean.FALSE));
								} else {
									Logger.d("CALIxriTraFragment", String.format(
											" page_touch Action4:%s, downPressed:%s", "up", Boolean.valueOf(m_Down)));
								}
							}
						}

						if (m_upEvent != null) {
							m_upEvent.recycle();
						}
						// The copy of this up is what the next down measures the double-tap gap
						// against.
						m_upEvent = swap;
						m_DoubleTap = false;

						m_downTime = 0L;
						m_Down = false;

						// A plain tap is consumed here. If the finger moved past 10 dp and came
						// back, the up falls through to the curl view below.
						if (m_IsMoving_1) {
							Logger.d("CALIxriTraFragment", " page_touch : ACTION_UP--->isLongMoving");
							m_IsMoving_1 = false;
						} else {
							return true;
						}
					}
				}
				if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
					float dx = m_downX - event.getX();
					float dy = m_downY - event.getY();
					float moveDistance = (float) Math.sqrt(dy * dy + dx * dx);

					// Leaving the 10 dp circle marks the gesture as moving and cancels both
					// pending messages.
					if (moveDistance > ScreenUtils.dipToPixels(AppState.getApplication(), 10.0F)) {
						m_IsMoving_1 = true;
						if (hasMessages(MotionEvent_PAGE_SINGLE_TAP_UP)) {
							removeMessages(MotionEvent_PAGE_SINGLE_TAP_UP);
						}
						if (hasMessages(MotionEvent_POPUP_CONTEXTMENU)) {
							removeMessages(MotionEvent_POPUP_CONTEXTMENU);
						}
					}
				}
			}

			// Until the finger leaves a 10 dp circle, the event stays with the layer, so small
			// jitters never start a curl.
			if (m_Down) {
				float dx = m_downX - event.getX();
				float dy = m_downY - event.getY();
				float moveDistance = (float) Math.sqrt(dy * dy + dx * dx);

				if (moveDistance < ScreenUtils.dipToPixels(AppState.getApplication(), 10.0F)) {
					Logger.d("CALIxriTraFragment", " page_touch  : onTouch--->return");
					return true;
				}
			}

			if (m_iTouchMode == MODE_DRAG) {
				// translate the event into the curl view's coordinates
				MotionEvent evt = MotionEvent.obtain(event);
				int[] lOffsetSelf = new int[2];
				int[] lOffsetCurlView = new int[2];
				v.getLocationOnScreen(lOffsetSelf);
				m_curlView.getLocationOnScreen(lOffsetCurlView);

				// The layer's screen position relative to the curl view is added to the local
				// point. Example: a layer 90 px right of the curl view turns x = 100 into 190.
				float newx = lOffsetSelf[0] - lOffsetCurlView[0] + evt.getX();
				float newy = lOffsetSelf[1] - lOffsetCurlView[1] + evt.getY();

				evt.setLocation(newx, newy);
				// The real down was held back, so the curl view gets a synthetic down at the first
				// point past the slop, sent once.
				if (m_Down) {
					if (!isSwipeInProgressFlag && !m_isDraggingPage) {
						hideCurlView(false);

						MotionEvent evtDown = MotionEvent.obtain(SystemClock.uptimeMillis(),
								SystemClock.uptimeMillis() + 1L, MotionEvent.ACTION_DOWN, newx, newy, 0);
						m_curlView.dispatchTouchEvent(evtDown);
						evtDown.recycle();
						m_Down = false;
						Logger.d("CALIxriTraFragment", MessageBuilder.create(" page_touch --->action down! m_bIsLeftPage = ")
								.append(m_bIsLeftPage).toString());
					}
				}

				// A cancel at the same point stops whatever the curl view began once a drag or
				// swipe takes over.
				MotionEvent evtCancel = MotionEvent.obtain(SystemClock.uptimeMillis(),
						SystemClock.uptimeMillis() + 1L, MotionEvent.ACTION_CANCEL, newx, newy, 0);
				if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
					Logger.d("CALIxriTraFragment", " page_touch move 1 = " + event);
					if (isSwipeInProgressFlag) {
						Logger.d("CALIxriTraFragment", " page_touch move isSwipeAnimInProgress = " + event);
						m_curlView.dispatchTouchEvent(evtCancel);
					} else {
						// Horizontal distance in raw screen pixels from the gesture's first down.
						float mDx = event.getRawX() - m_firstDownX;

						if (v.getId() == R.id.page_right || v.getId() == R.id.page_left) {
							// On spread 1 dragged right, or on the next-to-last spread dragged
							// left, the move is not a spread drag and goes on to the curl view.
							boolean isFirstPageOrLastPage = (m_PB_index == 1 && mDx > 0.0F) || (m_PB_index == m_PB_count - 1 && mDx < 0.0F);

							// Dragging right while the right half shows pulls the left page into
							// view. Dragging left while the left half shows does the reverse.
							// Neither applies on a cover spread or during a curl.
							if (!isFirstPageOrLastPage && mDx > 0.0F && !m_bCurl && m_PB_index != 0 && m_curlViewSide == CURL_RIGHT) {
								Logger.d("CALIxriTraFragment", " page_touch move 2 = " + event);
								// cancel the current photo drag
								m_curlView.dispatchTouchEvent(evtCancel);
								CALIxriTraFragment.dragPages(CALIxriTraFragment.this, mDx);

								m_isDraggingPage = true;
								m_lastMoveX = mDx;
								Logger.d("CALIxriTraFragment", MessageBuilder.create(" page_touch firstDownX = ").append(m_firstDownX)
										.append(" firstDownY = ").append(m_firstDownY).append(" xDelta = ").append(mDx).toString());
							} else if (!isFirstPageOrLastPage && mDx < 0.0F && !m_bCurl && m_PB_index != m_PB_count && m_curlViewSide == CURL_LEFT) {
								Logger.d("CALIxriTraFragment", " page_touch move 5 = " + event);
								// cancel the current photo drag
								m_curlView.dispatchTouchEvent(evtCancel);
								CALIxriTraFragment.dragPages(CALIxriTraFragment.this, mDx);

								m_isDraggingPage = true;
								m_lastMoveX = mDx;
							} else if (m_isDraggingPage) {
								Logger.d("CALIxriTraFragment", " page_touch move 3 = " + event);
								m_lastMoveX = mDx;
								m_curlView.dispatchTouchEvent(evtCancel);
							} else {
								Logger.d("CALIxriTraFragment", " page_touch move 4 = " + event);
								m_curlView.dispatchTouchEvent(evt);
							}
						}
					}
				} else if ((event.getAction() & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_DOWN) {
					Logger.d("CALIxriTraFragment", " page_touch move 8 = " + event);
					m_curlView.dispatchTouchEvent(evt);
				} else {
					Logger.d("CALIxriTraFragment", " page_touch move 9 = " + event);
				}

				Logger.d("CALIxriTraFragment", String.format(" page_touch  :%s, downPressed:%s",
						Integer.valueOf(event.getAction() & MotionEvent.ACTION_MASK), Boolean.valueOf(m_Down)));

				// The gesture ends: the first down point is forgotten, and a spread drag finishes
				// by its last direction. Positive moves run animatePageSwipe(true) to show the
				// left page and negative ones run animatePageSwipe(false) to show the right. Zero
				// snaps back with dragPages(0) and shows the curl view afterwards.
				if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
					m_IsMoving_1 = false;
					m_firstDownX = -1.0F;
					m_firstDownY = -1.0F;

					if (m_isDraggingPage) {
						// Only a drag that began on one of the two page layers is finished this
						// way.
						if (m_downId == R.id.page_left || m_downId == R.id.page_right) {
							if (m_lastMoveX < 0.0F) {
								animatePageSwipe(false);
							} else if (m_lastMoveX > 0.0F) {
								animatePageSwipe(true);
							} else {
								CALIxriTraFragment.dragPages(CALIxriTraFragment.this, 0.0F);
								post(new Runnable() {
									@Override
									public void run() {
										showCurlView(true);
									}
								});
							}
						}
						m_isDraggingPage = false;
						m_lastMoveX = -1.0F;
						m_downId = -1;
					}
				}
			}

			return true;
		}
	}

	/**
	 * Returning true marks every long click on the root as handled. The context menu registered in
	 * onCreateView therefore opens only through showCoverMenu's showContextMenu call.
	 */
	private final class ConsumeLongClickListener implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			Logger.e("CALIxriTraFragment", " page_touch  setOnLongClickListener mBookLayout ");
			return true;
		}
	}

	/**
	 * Every callback declines or does nothing, since PageTouchHandler recognises gestures itself.
	 */
	public final class PageGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}

		@Override
		public final void onLongPress(MotionEvent e) {
		}

		@Override
		public final boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
	}
}
