/*
 * Shows a book or calendar as a two-page spread that the user turns with a page-curl animation. A
 * static layer of left and right page views sits over a CALCurlView. updateLayout sizes both from
 * the root view, the orientation and screenMode. initRealView fills the two page layers for the
 * current spread. initCurlViews snapshots up to six neighbouring page views into bitmaps, and
 * CurlPageProvider feeds these to the curl view. Page views come from one index-keyed
 * SoftReference cache shared by both paths, so data loaded in onCreate must exist before
 * onCreateView sizes that cache.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook.preview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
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
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.elrebex.ViewAnimations;

import app.core3.AppState;

import curl.CurlPage;
import curl.OnCurlPageListener;

import app.media.DimensionsRepository;

import app.dispatch2.EnumOrdinalCodec;

import app.imageloading2.ImageLoader;
import app.imageloading2.ImageSize;
import app.imageloading2.LoadRequest;

import app.log.Logger;


import app.math.DecimalUtils;

import app.click2.IxriTraPageUtils;
import app.click2.PreviewCallback;

import app.resources.CurrencyFormatter;

import app.calendar.CalendarConfig;
import app.calendar.CalendarSku;

import app.display.ScreenUtils;

import app.calendar2.PhotoSlot;

import app.ixritra.preview.PageScrollAnimationListener;
import app.ixritra.preview.PreviewTabSwitcher;
import app.ixritra.preview.ShowFirstPageOnLoadRunnable;
import app.ixritra.preview.ShowFirstPageRunnable;
import app.ixritra.preview.ShowSecondPageOnLoadRunnable;
import app.ixritra.preview.ShowSecondPageRunnable;

import text.MessageBuilder;

import app.ui.LogStringHelpers;
import app.ui.SpecialEffectsUtils;

import com.alnoro.wrenda.commonlibrary.base.BaseActivity;
import com.zalrolix.calendar.CALBaseFragment;
import com.zalrolix.calendar.mode.CALBookCoverLayers;
import com.zalrolix.calendar.mode.CALCaptionModel;
import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.view.CALPageView;
import com.zalrolix.calendar.workflow.pages.designphotobook.CALDeskRootView;
import com.zalrolix.calendar.workflow.pages.designphotobook.CALIxriTraFragment;
import com.zalrolix.calendar.workflow.pages.designphotobook.animation.CALCurlView;
import com.zalrolix.calendar.workflow.pages.designphotobook.arrangepage.ArrangePageAdapter;
import com.zalrolix.calendar.workflow.pages.edit.CALImageTouchView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CALIxriTraPreviewFragment extends CALBaseFragment implements IxriTra.IxriTraListener {
    /**
     * Read once when the class loads. PageTouchHandler uses it both as the window for a second tap
     * and as the delay of its pending single-tap message.
     */
    public static final int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
    public ImageView rightPageBackground;
    public TextView leftPageText;
    public TextView rightPageText;
    public LinearLayout blankLayer;
    public DisplayMetrics displayMetrics;
    /**
     * Recomputed by every measured updateLayout pass. The saved and landscape copies below stay at
     * zero until the first such pass, and updateLayout tests that all-zero state to guess the
     * orientation from the root size.
     */
    public float pageWidth;
    public float pageHeight;
    public float savedPageWidth;
    public float savedPageHeight;
    public float viewWidth;
    public float viewHeight;
    /**
     * In portrait, selects which half of the double-width real layer is placed inside the margins:
     * 2 shows the right page, 1 the left page. Landscape sets 0, where both pages show. When
     * updateLayout meets 0 in portrait, it converts it from isLeftPage.
     */
    public int screenMode = 2;
    public CALPageView leftPageView;
    public CALPageView rightPageView;
    public ImageView leftWarning;
    public ImageView rightWarning;
    public LinearLayout spineLayout;
    public ImageView coverBackground;
    public ImageView leftPageBackground;
    /**
     * Set in onAttach and cleared in onDetach. updateLayout and onCreate dereference it, so they
     * must only run while the fragment is attached.
     */
    public BaseActivity activity = null;
    public CALCurlView curlView = null;
    public View rootView = null;
    public LinearLayout realViewLayer;
    public LinearLayout pageLeftLayer;
    public LinearLayout pageRightLayer;
    public IxriTra ixriTra = null;
    /**
     * Its pageCount is rewritten by each initCurlViews call: 2 on the first and last spread, 4 on
     * every other spread.
     */
    public CurlPageProvider pageProvider = new CurlPageProvider();
    /**
     * Parallel to curlViews: slot i holds a snapshot of curlViews[i], or null, which the provider
     * paints as a plain colour. initCurlViews fills both arrays, and the page and web loading
     * callbacks refresh single slots as content arrives.
     */
    public Bitmap[] curlBitmaps = new Bitmap[6];
    public View[] curlViews = new View[6];
    /**
     * One slot per page index, sized by getTotalPageCount. Replacing the array forces every page
     * view to be rebuilt, and the GC may clear a slot at any time. Both getOrCreate methods check
     * for that and rebuild.
     */
    public SoftReference<View>[] softReferenceViews;
    public ProgressBar leftProgress = null;
    public ProgressBar rightProgress = null;
    /**
     * Half the page count, rounded down. Valid spreads run from 0, the front cover alone on the
     * right, to spreadCount, a single page alone on the left.
     */
    public int spreadCount = 0;
    /**
     * Current spread. Change it through setPageIndex so the curl view's book index stays in step.
     */
    public int pageIndex = 0;
    /**
     * Spread shown before the last completed curl. onCurlPageChanged compares it with pageIndex to
     * tell a cancelled curl from a real turn and to choose the slide direction.
     */
    public int lastPageIndex = 0;
    /**
     * 2 means the arguments carried a JSON list of page image URLs. 1 means a book model loaded by
     * uuid.
     */
    public int previewSource = 1;
    /**
     * Holds String URLs plus null entries inserted by onCreate for slots without an image.
     * createPageView loads nothing for a null entry.
     */
    public ArrayList pageUrls = new ArrayList<>();
    /**
     * Taken from the "page_count" argument, falling back to the JSON length. Only the
     * penultimate-spread label rule reads it.
     */
    public int totalPageCount = 0;
    public boolean isPurchasedSquare = false;
    /**
     * Page height divided by width. Each layout pass derives pageHeight as pageWidth times this
     * value.
     */
    public float aspectRatio;
    /**
     * While true, animatePageScroll returns without animating.
     */
    public boolean isAnimating;
    /**
     * True only while reloadPages or onPageIndexChanged run their synchronous part. The
     * getOrCreate methods then refresh cached views instead of rescaling or resizing them.
     */
    public boolean isReloading;
    /**
     * Integer page size used to create every page view and every snapshot bitmap. Until the first
     * measured layout it stays 0, and a zero-size bitmap request throws.
     */
    public int renderWidth;
    public int renderHeight;
    public LayoutConfig layoutConfig;
    public boolean isLandscape = false;
    /**
     * Whether the portrait view is on the left page of the spread. animatePageScroll sets it from
     * the sign of its coefficient.
     */
    public boolean isLeftPage;
    /**
     * 1 by default. In mode 1, PageTouchHandler forwards touches to the curl view. Mode 0 makes
     * the landscape layout shift both margins by half a page toward the focused side.
     */
    public int pageLayoutMode;
    /**
     * Landscape counterparts of the saved portrait sizes. They also take part in the all-zero
     * check in updateLayout.
     */
    public float landscapePageWidth;
    public float landscapePageHeight;
    /**
     * Horizontal margins in pixels. They start at 10% of the root width and may be shifted by half
     * a page in landscape.
     */
    public float leftMarginPx;
    public float rightMarginPx;
    /**
     * Distance from the root's bottom edge to the bottom of the pages. The real layer, the curl
     * view and the cover backgrounds are all placed from it.
     */
    public float bottomMargin;
    /**
     * 0 after a slide toward the left page (positive coefficient), 1 after a slide toward the
     * right page. Landscape sets -1 so the next slide in either direction is not skipped.
     * completePendingLayout maps 1 to screenMode 2 and 0 to screenMode 1.
     */
    public int lastScrollDirection;
    /**
     * Consumed at most once by completePendingLayout. animatePageScroll clears it, so a callback
     * set before a new slide never fires.
     */
    public PreviewCallback pendingCallback;
    /**
     * Set when the orientation changes. The next updateLayout after the first one then rebuilds
     * the real view once and clears it.
     */
    public boolean needsLayout;
    /**
     * The first measured updateLayout resets the book to spread 0 and builds both page layers,
     * then clears this flag.
     */
    public boolean isFirstLayout;
    /**
     * Built with the no-argument Handler constructor, so it uses the looper of the thread that
     * constructs the fragment. Message 1001 finishes a pending layout; 1002 re-aligns the curl
     * view with the real layer after an animation.
     */
    public Handler uiHandler;

    /**
     * Only fills defaults. previewSource, the page data and the aspect ratio are replaced in
     * onCreate from the fragment arguments.
     */
    public CALIxriTraPreviewFragment() {
        this.aspectRatio = DimensionsRepository.getInstance().getDefaultAspectRatio();
        this.isReloading = false;
        this.renderWidth = 0;
        this.renderHeight = 0;
        this.layoutConfig = new LayoutConfig();
        this.isLeftPage = false;
        this.pageLayoutMode = 1;
        this.needsLayout = true;
        this.isFirstLayout = true;
        this.isAnimating = false;
        this.lastScrollDirection = 1;
        this.pendingCallback = null;
        this.uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what) {
                    // Finishes a slide started by animatePageScroll: the new screenMode is applied
                    // and the layout recomputed.
                    case 1001:
                        CALIxriTraPreviewFragment.completePendingLayout(CALIxriTraPreviewFragment.this);
                        break;
                    // Copies the real layer's current margins to the curl view so the two stay
                    // over each other. In landscape both are also moved by half a rendered page:
                    // arg1 (1 or 0) picks the base direction and arg2 reverses it.
                    case 1002: {
                        CALIxriTraPreviewFragment fragment = CALIxriTraPreviewFragment.this;
                        fragment.realViewLayer.clearAnimation();
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)fragment.realViewLayer.getLayoutParams();
                        float endLeft;
                        float endRight;
                        // Portrait needs no shift, because updateLayout has already given the
                        // layer its final margins.
                        if (!fragment.isLandscape) {
                            endLeft = (float)params.leftMargin;
                            endRight = (float)params.rightMargin;
                        } else {
                            float startRight;
                            float startLeft;
                            // Example with renderWidth 400, leftMargin 100 and rightMargin 100:
                            // arg1 1 with arg2 0 gives startLeft 300 and startRight -100, while
                            // arg2 1 gives -100 and 300. With arg1 0 the same arg2 values give the
                            // opposite results.
                            if (msg.arg1 == 1) {
                                if (msg.arg2 == 0) {
                                    startLeft = (float)(params.leftMargin + fragment.renderWidth / 2);
                                    startRight = (float)(params.rightMargin - fragment.renderWidth / 2);
                                } else {
                                    startLeft = (float)(params.leftMargin - fragment.renderWidth / 2);
                                    startRight = (float)(params.rightMargin + fragment.renderWidth / 2);
                                }
                            } else if (msg.arg1 == 0) {
                                if (msg.arg2 == 0) {
                                    startLeft = (float)(params.leftMargin - fragment.renderWidth / 2);
                                    startRight = (float)(params.rightMargin + fragment.renderWidth / 2);
                                } else {
                                    startLeft = (float)(params.leftMargin + fragment.renderWidth / 2);
                                    startRight = (float)(params.rightMargin - fragment.renderWidth / 2);
                                }
                            } else {
                                // Any arg1 other than 0 or 1 places the curl view at zero
                                // horizontal margins.
                                startLeft = 0.0F;
                                startRight = 0.0F;
                            }
                            // In pageLayoutMode 1 the curl view gets startLeft for both horizontal
                            // margins. In other modes it gets startLeft and startRight.
                            endLeft = startLeft;
                            if (fragment.pageLayoutMode == 1) {
                                endRight = startLeft;
                            } else {
                                endRight = startRight;
                            }
                        }
                        // Because offset is 0, the top margin passed to the curl view is simply
                        // bottomMargin truncated to an int.
                        float top = (float)params.bottomMargin;
                        float offset = 0;
                        int marginValue = (int)(top - offset + offset);
                        fragment.curlView.setMargins(endLeft, marginValue, endRight, top);
                        if (fragment.curlView.getVisibility() != View.VISIBLE) {
                            int layoutMode = fragment.pageLayoutMode;
                        }
                        // Portrait only shows the real layer again and draws it above the curl
                        // view. Its layout params are left untouched.
                        if (!fragment.isLandscape) {
                            LogStringHelpers.appendAndLog(MessageBuilder.create("pageCenterAnimator handleMessage return--->isLandscape = "),
                                    fragment.isLandscape, "CALIxriTraPreviewFragment");
                            CALIxriTraPreviewFragment.setLayersHidden(fragment, false);
                            fragment.realViewLayer.bringToFront();
                        } else {
                            // Landscape also moves the layer itself by the same half-page that was
                            // just given to the curl view, using the same arg1 and arg2 table.
                            // Without this step the static pages and the curl pages would sit half
                            // a page apart.
                            if (msg.arg1 == 1) {
                                params = (FrameLayout.LayoutParams)fragment.realViewLayer.getLayoutParams();
                                if (msg.arg2 == 0) {
                                    params.leftMargin += fragment.renderWidth / 2;
                                    params.rightMargin -= fragment.renderWidth / 2;
                                } else {
                                    params.leftMargin -= fragment.renderWidth / 2;
                                    params.rightMargin += fragment.renderWidth / 2;
                                }

                                fragment.realViewLayer.setLayoutParams(params);
                            } else if (msg.arg1 == 0) {
                                params = (FrameLayout.LayoutParams)fragment.realViewLayer.getLayoutParams();
                                if (msg.arg2 == 0) {
                                    params.leftMargin -= fragment.renderWidth / 2;
                                    params.rightMargin += fragment.renderWidth / 2;
                                } else {
                                    params.leftMargin += fragment.renderWidth / 2;
                                    params.rightMargin -= fragment.renderWidth / 2;
                                }

                                fragment.realViewLayer.setLayoutParams(params);
                            }

                            CALIxriTraPreviewFragment.setLayersHidden(fragment, false);
                            fragment.realViewLayer.bringToFront();
                        }
                        break;
                    }
                }

                // Runs after the switch for every message, including codes other than 1001 and
                // 1002.
                super.handleMessage(msg);
            }
        };
    }

    // Mirrors the bitmap horizontally so it can be drawn on the back side of a curled page.
    public static Bitmap mirrorBitmap(CALIxriTraPreviewFragment fragment, Bitmap bitmap) {
        // A null input, or any exception while copying, yields null. An OutOfMemoryError is an
        // Error, not an Exception, so the catch does not stop it.
        Bitmap result = null;
        if (bitmap != null) {
            try {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                Matrix matrix = new Matrix();
                // Scaling y by -1 and then rotating by 180 degrees maps (x, y) to (-x, y): a pure
                // horizontal flip. createBitmap shifts the result back into positive coordinates,
                // so the copy has the source's width and height.
                matrix.postScale(1.0F, -1.0F);
                matrix.postRotate(-180.0F);
                Bitmap mirrored = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                Canvas canvas = new Canvas(mirrored);
                canvas.drawBitmap(mirrored, new Rect(0, 0, mirrored.getWidth(), mirrored.getHeight()), new Rect(0, 0, mirrored.getWidth(), mirrored.getHeight()), null);
                result = mirrored;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Hiding takes down the real layer, the cover, the spine and both page backgrounds so only the
     * curl animation is visible. Showing restores only realViewLayer; the cover and page
     * backgrounds regain visibility through layoutCoverBackground and updatePageLabels.
     */
    public static void setLayersHidden(CALIxriTraPreviewFragment fragment, boolean isHide) {
        if(isHide) {
            fragment.realViewLayer.setVisibility(View.GONE);
            fragment.coverBackground.setVisibility(View.GONE);
            fragment.spineLayout.setVisibility(View.GONE);
            fragment.leftPageBackground.setVisibility(View.GONE);
            fragment.rightPageBackground.setVisibility(View.GONE);
        } else {
            fragment.realViewLayer.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Maps the last slide direction to the half of the spread that should now be on screen: 1
     * gives screenMode 2 (right page) and 0 gives 1 (left page). Any other value keeps the current
     * mode. The layout is then recomputed and the translate animation cleared, so the layer rests
     * at its new params rather than the animated offset.
     */
    public static void completePendingLayout(CALIxriTraPreviewFragment fragment) {
        if(fragment.lastScrollDirection == 1) {
            fragment.screenMode = 2;
        } else if(fragment.lastScrollDirection == 0) {
            fragment.screenMode = 1;
        }

        fragment.updateLayout();
        fragment.realViewLayer.clearAnimation();
        if(fragment.pendingCallback != null) {
            // pendingCallback must be a CALIxriTraFragment.PreviewFlipCallback or this cast
            // throws. The callback fires at most once and is then dropped.
            CALIxriTraFragment bookFragment = ((CALIxriTraFragment.PreviewFlipCallback)fragment.pendingCallback).bookFragment;
            bookFragment.flipToFront();
            fragment.pendingCallback = null;
        }
    }

    /**
     * Called when a web page view finishes loading. It hides the matching spinner, refreshes that
     * page's curl snapshot and, if the page belongs to the current spread, makes the curl view
     * show it again.
     */
    public static void onWebPageLoadingComplete(CALIxriTraPreviewFragment fragment, CALWebPageView view) {
        // The tags come from initRealView. The parent check skips cached views that removeAllViews
        // has already detached from the page layers.
        if("left".equals(view.getTag()) && view.getParent() != null) {
            fragment.leftProgress.setVisibility(View.GONE);
        } else if("right".equals(view.getTag()) && view.getParent() != null) {
            fragment.rightProgress.setVisibility(View.GONE);
        }

        // A view is in at most one curl slot, so the loop stops at the first match. Views outside
        // the six slots get no snapshot.
        for(int i = 0; i < fragment.curlViews.length; ++i) {
            View curlPage = fragment.curlViews[i];
            if(view == curlPage) {
                fragment.curlBitmaps[i] = fragment.getCachedBmpOfView(curlPage);
                Logger.d("CALIxriTraPreviewFragment", new StringBuilder("onImageLoadingComplete: mCurlDatas[").append(i).append("] == ").append(fragment.curlBitmaps[i]).append("  view = ").append(view).toString());
                break;
            }
        }

        // Converts a page index to its spread, rounding odd pages up, because spread k shows pages
        // 2k-1 and 2k. Example: page 5 gives 2 + 1 = 3, and page 4 gives 2.
        int index = view.getIndex() / 2;
        if(view.getIndex() % 2 == 1) {
            ++index;
        }

        // Spread 0 always passes this test. Otherwise only a page from the current spread
        // refreshes the curl view; a page from a neighbouring spread is only logged.
        if(Math.abs(index - fragment.pageIndex) >= 1 && index != 0) {
            Logger.e("CALIxriTraPreviewFragment", new StringBuilder("onImageLoadingComplete--->index_loading != m_PB_curIndex, load = ").append(index).append(", current = ").append(fragment.pageIndex).toString());
        } else {
            // Curl index 0 puts the cover sheet on the right for spread 0. On every other spread,
            // index 2 puts the sheet holding the current right page at the front, matching the
            // slot layout built by initCurlViews.
            fragment.curlView.setCurrentIndex(fragment.pageIndex != 0?2:0);
        }
    }

    /**
     * Shown while a spread is at rest and hidden when a curl starts or a forwarded touch begins.
     */
    public static void setBlankLayerVisible(CALIxriTraPreviewFragment fragment, boolean isVisible) {
        if(isVisible) {
            fragment.blankLayer.setVisibility(View.VISIBLE);
        } else {
            fragment.blankLayer.setVisibility(View.GONE);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity, otherwise this cast throws ClassCastException.
        this.activity = (BaseActivity)context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // The cached orientation and needsLayout change only when the activity's orientation
        // really differs. The reload and layout below run on every configuration change.
        if(this.isLandscape != ScreenUtils.isScreenLandscape(this.activity)) {
            Logger.d("CALIxriTraPreviewFragment", " orientation changed ");
            this.isLandscape = ScreenUtils.isScreenLandscape(this.activity);
            this.needsLayout = true;
        }

        // The reload builds views at the old render size first. updateLayout then computes the new
        // size, snapshots the curl pages again and resizes cached side views through
        // getOrCreateSidePageView.
        this.reloadPages(true);
        this.updateLayout();
        super.onConfigurationChanged(configuration);
    }

    /**
     * EnumOrdinalCodec maps previewSource to a branch. One branch asks the book model for its
     * display page count, the other counts pageUrls including the inserted null slots. Any other
     * branch returns 0, which leaves the view cache empty and spreadCount at 0.
     */
    public int getTotalPageCount() {
        switch(EnumOrdinalCodec.ordinal(this.previewSource)) {
        case 0:
            return this.ixriTra.getDisplayPageCount();
        case 1:
            return this.pageUrls.size();
        default:
            return 0;
        }
    }

    /**
     * onAttach runs before onCreate in the fragment lifecycle, so activity is already set here.
     * Everything read from the arguments must be in place before onCreateView sizes the cache from
     * it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        // setHasOptionsMenu above is what routes menu item clicks to onOptionsItemSelected.
        this.isLandscape = ScreenUtils.isScreenLandscape(this.activity);
        this.displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager)this.activity.getSystemService("window");
        wm.getDefaultDisplay().getMetrics(this.displayMetrics);
        Bundle bundle = this.getArguments();
        // A null bundle fails this test and falls into the book branch, which reads the bundle
        // directly, so arguments must always be supplied.
        if (bundle != null && 2 == SpecialEffectsUtils.parseSourceType(bundle.getString("preview_source"))) {
            this.previewSource = 2;

            try {
                // A malformed "preview_book" value ends in the catch below. pageUrls may then be
                // partly filled, and aspectRatio keeps the constructor default.
                JSONArray pages = new JSONArray(bundle.getString("preview_book"));
                this.totalPageCount = bundle.getInt("page_count", pages.length());
                this.isPurchasedSquare = bundle.getBoolean("is_purchased_book_square", false);

                // Inserts a null slot before the second URL and before the last one, so the inside
                // covers have no image. Example with 4 URLs: [u0, null, u1, u2, null, u3], which
                // gives 6 slots and 3 spreads.
                for(int i = 0; i < pages.length(); ++i) {
                    if (i == 1 || i == pages.length() - 1) {
                        this.pageUrls.add(null);
                    }

                    this.pageUrls.add(pages.getString(i));
                }

                // An odd URL count gets one more null two slots before the end to make the count
                // even. Example with 5 URLs: [u0, null, u1, u2, u3, null, u4] becomes [u0, null,
                // u1, u2, u3, null, null, u4].
                if (pages.length() % 2 == 1 && this.pageUrls.size() > 2) {
                    this.pageUrls.add(this.pageUrls.size() - 2, null);
                }

                // In URL mode the aspect ratio comes from the repository dimensions for the
                // default SKU set, as height divided by width.
                DimensionsRepository instance = DimensionsRepository.getInstance();
                CalendarSku defaultSkus = CalendarConfig.getDefaultSkus();
                DimensionsRepository.Dimensions dims = instance.getDimensions(defaultSkus, "1.3");
                this.aspectRatio = dims.height / dims.width;
            } catch (JSONException jsEx) {
                jsEx.printStackTrace();
            }
        } else {
            // The result of the "is_soft_cover" read below is not stored.
            this.previewSource = 1;
            bundle.getBoolean("is_soft_cover", false);
            // In book mode a book is loaded only for a non-empty uuid. Without one, ixriTra
            // stays null.
            if(bundle.getString("uuid") != null && !bundle.getString("uuid").isEmpty()) {
                this.ixriTra = BookManager.getInstance().loadBook(this.getArguments().getString("uuid"));
                this.aspectRatio = DimensionsRepository.getInstance().getAspectRatio(this.ixriTra);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Both the next item and the home item finish the host activity. Returning true for every item
     * marks all of them as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == com.zalrolix.fpuk.R.id.navigate_next) {
            Logger.d("CALIxriTraPreviewFragment", "on next clicked");
            this.activity.finish();
        } else if (item.getItemId() == android.R.id.home) {
            Logger.d("CALIxriTraPreviewFragment", "on home clicked");
            this.activity.finish();
        }

        return true;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is a CALDeskRootView, and its size observer drives the first layout for as long
        // as the curl view is not visible.
        this.rootView = inflater.inflate(com.zalrolix.fpuk.R.layout.cal_fragment_photo_book_preview, container, false);
        ((CALDeskRootView)this.rootView).setSizeChangedObserver(new DeskSizeChangedObserver());

        // isSquareLayout below reads previewSource and ixriTra, so onCreate must already have run.
        // The side offset stays 0 for non-square books.
        this.realViewLayer = rootView.findViewById(com.zalrolix.fpuk.R.id.layer_real_view);
        // This depends on previewSource and ixriTra from onCreate. Square books reserve 35 dp of
        // side offset.
        if (this.isSquareLayout()) {
            this.layoutConfig.sideOffset = ScreenUtils.dipToPixels(AppState.getApplication(), 35.0F);
        }

        // Every view used by updatePageLabels is looked up before the call further down.
        this.spineLayout = rootView.findViewById(com.zalrolix.fpuk.R.id.layout_spine);
        this.coverBackground = rootView.findViewById(com.zalrolix.fpuk.R.id.cover_bg);
        this.leftPageBackground = rootView.findViewById(com.zalrolix.fpuk.R.id.bg_page_left);
        this.rightPageBackground = rootView.findViewById(com.zalrolix.fpuk.R.id.bg_page_right);
        this.leftPageText = rootView.findViewById(com.zalrolix.fpuk.R.id.txt_page_left);
        this.rightPageText = rootView.findViewById(com.zalrolix.fpuk.R.id.txt_page_right);
        this.pageLeftLayer = rootView.findViewById(com.zalrolix.fpuk.R.id.page_left);
        this.pageRightLayer = rootView.findViewById(com.zalrolix.fpuk.R.id.page_right);
        this.pageLeftLayer.setOnTouchListener(new PageTouchHandler());
        this.pageRightLayer.setOnTouchListener(new PageTouchHandler());
        this.leftProgress = rootView.findViewById(com.zalrolix.fpuk.R.id.pb_left);
        this.rightProgress = rootView.findViewById(com.zalrolix.fpuk.R.id.pb_right);
        this.leftWarning = rootView.findViewById(com.zalrolix.fpuk.R.id.left_warning);
        this.rightWarning = rootView.findViewById(com.zalrolix.fpuk.R.id.right_warning);
        this.curlView = rootView.findViewById(com.zalrolix.fpuk.R.id.curl);
        // The cache and the spread count both derive from the page count loaded in onCreate. An
        // empty source gives a zero-length cache and spreadCount 0.
        this.softReferenceViews = new SoftReference[this.getTotalPageCount()];
        int count = this.spreadCount = this.getTotalPageCount() / 2;
        if(this.curlView == null) {
            Logger.e("CALIxriTraPreviewFragment", "setCountOfBook--->mCurlView==null!");
        } else {
            this.curlView.setCountOfBook(count);
        }
        // The preview always opens at spread 0, the front cover.
        this.setPageIndex(0);
        this.setPageIndex(0);
        this.lastPageIndex = 0;
        this.updatePageLabels(this.pageIndex);
        View view = this.rootView;
        if (this.curlView == null) {
            this.curlView = view.findViewById(com.zalrolix.fpuk.R.id.curl);
        }

        // Listener, provider and size observer must all be attached before the curl view draws,
        // because the provider reads curlBitmaps when it builds each sheet.
        this.curlView.setCurlPageListener(new CurlPageListener());
        this.curlView.setPageProvider(this.pageProvider);
        this.curlView.setSizeChangedObserver(new CurlSizeChangedObserver());
        // pageIndex is 0 here, so the cover sheet is placed on the right.
        this.curlView.setCurrentIndex(this.pageIndex != 0 ? 2 : 0);
        this.curlView.setClearColor(this.getResources().getColor(com.zalrolix.fpuk.R.color.cal_clr_white_smoke));
        // Looked up last, so nothing earlier in this method may touch blankLayer.
        this.blankLayer = rootView.findViewById(com.zalrolix.fpuk.R.id.layer_blank);
        return this.rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the fragment lifecycle to the curl view. The following updateLayout returns
        // early if the root has not been measured yet.
        this.curlView.onResume();
        this.updateLayout();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.curlView.onPause();
    }

    /**
     * Renders a view into a new ARGB_8888 bitmap at 4 bytes per pixel. A 500x700 page takes 1.4
     * MB, and a spread keeps up to six such snapshots.
     */
    public Bitmap getCachedBmpOfView(View v) {
        if(v == null) {
            Logger.e("CALIxriTraPreviewFragment", "getCachedBmpOfView--->v==null!");
            return null;
        } else {
            boolean isLandscape = this.isLandscape;

            int width = this.renderWidth;
            int height = this.renderHeight;

            Bitmap bmp;
            // An unmeasured view is measured and laid out at the render size before drawing. Plain
            // sizes passed as measure specs carry UNSPECIFIED mode bits, and the layout call then
            // fixes the bounds to renderWidth by renderHeight.
            if(v.getMeasuredHeight() <= 0) {
                // With renderWidth or renderHeight at 0, createBitmap throws
                // IllegalArgumentException. initCurlViews catches this for each slot.
                v.measure(width, height);
                bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bmp);
                v.layout(0, 0, width, height);
                v.draw(c);
            } else {
                // A measured view is drawn at its layout-param size, which createPageView sets to
                // the render size for web pages. Non-positive params, such as a match-parent
                // value, make createBitmap throw.
                bmp = Bitmap.createBitmap(v.getLayoutParams().width, v.getLayoutParams().height, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bmp);
                v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                v.draw(c);
            }

            return bmp;
        }
    }

    /**
     * Returns the cached view for a page index or builds one, for use as a curl snapshot source.
     * The index must lie in 0 to getTotalPageCount()-1, or the array access throws.
     */
    public View getOrCreatePageView(int index) {
        int width = this.renderWidth;
        int height = this.renderHeight;
        // This cache is shared with getOrCreateSidePageView, so the same view object may sit in a
        // page layer and in a curl slot. Whichever method created it decides whether it carries a
        // PageViewCallback.
        if(this.softReferenceViews[index] != null && this.softReferenceViews[index].get() != null) {
            // A book page only re-runs its layout. A web page is left as it is during a reload;
            // otherwise it is scaled to the current render size.
            if(this.previewSource == 1) {
                ((CALPageView)this.softReferenceViews[index].get()).refreshLayout();
            } else if(this.isReloading) {
                ((CALWebPageView)this.softReferenceViews[index].get()).getClass();
            } else {
                // Scale factors are relative to the size stored at creation, because pageWidth and
                // pageHeight are not updated here. Example: a page created 400 wide and now
                // rendered 500 wide gets scaleX 1.25.
                CALWebPageView page = (CALWebPageView)this.softReferenceViews[index].get();
                int currentWidth = this.renderWidth;
                int currentHeight = this.renderHeight;
                int oldWidth = page.pageWidth;
                if(currentWidth != oldWidth || currentWidth != page.pageHeight) {
                    page.setScaleX((float)currentWidth / oldWidth);
                    page.setScaleY((float)currentHeight / page.pageHeight);
                }
            }

            return this.softReferenceViews[index].get();
        } else {
            // New views get a PageViewCallback so a book page can refresh its own curl snapshot
            // once its content is ready.
            FrameLayout v = this.createPageView(index, width, height, new PageViewCallback());
            this.softReferenceViews[index] = new SoftReference<>(v);
            return v;
        }
    }

    /**
     * Same cache lookup as getOrCreatePageView, but for the views placed in the left and right
     * page layers.
     */
    public View getOrCreateSidePageView(int index) {
        int width = this.renderWidth;
        int height = this.renderHeight;
        // On a hit, a book page is refreshed during a reload and otherwise resized to the current
        // render size with a fresh callback. A cached web page is left unchanged.
        if(this.softReferenceViews[index] != null && this.softReferenceViews[index].get() != null) {
            if(this.previewSource == 1) {
                if(this.isReloading) {
                    ((CALPageView)this.softReferenceViews[index].get()).refreshLayout();
                } else {
                    ((CALPageView)this.softReferenceViews[index].get()).resize(this.renderWidth, this.renderHeight, new PageViewCallback());
                }
            } else {
                ((CALWebPageView)this.softReferenceViews[index].get()).getClass();
            }

            return this.softReferenceViews[index].get();
        } else {
            // Views first created here have no PageViewCallback. They can still gain one later if
            // the resize branch above runs on them.
            FrameLayout v = this.createPageView(index, width, height, null);
            this.softReferenceViews[index] = new SoftReference<>(v);
            return v;
        }
    }

    /**
     * True only in URL mode, for a web page view that is still loading and whose image view holds
     * no bitmap yet. A null view, a book page, or a page whose image has arrived all give false,
     * which hides the spinner.
     */
    public boolean isLoadingBlankWebPage(View v) {
        if(v != null) {
            if(this.previewSource == 2) {
                if(v instanceof CALWebPageView) {
                    CALWebPageView webPageView = (CALWebPageView)v;
                    boolean hasBitmap = webPageView.getPageImageView() != null && webPageView.getPageImageView().getDrawable() != null && webPageView.getPageImageView().getDrawable() instanceof BitmapDrawable && ((BitmapDrawable)webPageView.getPageImageView().getDrawable()).getBitmap() != null;
                    if(webPageView.loading && !hasBitmap) {
                        return true;
                    }
                }

                return false;
            }
        }

        return false;
    }

    /**
     * A book reports its own square flag. URL mode uses the "is_purchased_book_square" argument. A
     * book source without a loaded book falls through to false.
     */
    public boolean isSquareLayout() {
        if(this.previewSource == 1) {
            if(this.ixriTra != null) {
                return this.ixriTra.isSquareCalendar();
            }
        }

        return this.previewSource == 2? this.isPurchasedSquare:false;
    }

    /**
     * Builds the view for one page index at the given size. EnumOrdinalCodec chooses between the
     * book model's page view and a web page view loaded from pageUrls. Any other branch returns
     * null.
     */
    public FrameLayout createPageView(int index, int width, int height, PageViewCallback callback) {
        switch(EnumOrdinalCodec.ordinal(this.previewSource)) {
        case 0: {
            // Book pages are built with their editing disabled, because this screen only previews
            // them.
            CALPageView h = this.ixriTra.getPageAt(index).createLegacyPageView(this.activity, width, height, callback, false);
            h.editMode = false;
            h.refreshLayout();
            return h;
        }
        case 1: {
            // The web page view is a FrameLayout that stacks three children: the loaded page
            // image, a page border and a page-frame background.
            CALWebPageView v = new CALWebPageView(this.getContext());
            String p = (String)this.pageUrls.get(index);
            int count = this.getTotalPageCount();
            WebPageListener listener = new WebPageListener();
            v.index = index;
            v.pageWidth = width;
            v.pageHeight = height;
            v.listener = listener;
            ViewGroup.LayoutParams lpMain = v.getLayoutParams();
            if(lpMain == null) {
                lpMain = new ViewGroup.LayoutParams(width, height);
            } else {
                lpMain.width = width;
                lpMain.height = height;
            }

            v.setLayoutParams(lpMain);
            // Index 1 and index count-2 are the inside covers, which get only a solid colour.
            // Every other index gets an image, a border and a frame.
            if(index != count - 2 && index != 1) {
                if(v.pageImageView == null) {
                    v.pageImageView = new ImageView(v.getContext());
                    FrameLayout.LayoutParams lpImage = new FrameLayout.LayoutParams(width, height);
                    lpImage.leftMargin = 0;
                    lpImage.topMargin = 0;
                    lpImage.rightMargin = 0;
                    lpImage.bottomMargin = 0;
                    v.addView(v.pageImageView, lpImage);
                } else {
                    FrameLayout.LayoutParams lpImage = new FrameLayout.LayoutParams(width, height);
                    lpImage.leftMargin = 0;
                    lpImage.topMargin = 0;
                    lpImage.rightMargin = 0;
                    lpImage.bottomMargin = 0;
                    v.updateViewLayout(v.pageImageView, lpImage);
                }

                // Indices 0 and the last page of the utility's book count get no border. Among the
                // rest, even indices, which are right pages, get the right border and odd indices
                // the left border.
                if(v.placeholderView == null) {
                    v.placeholderView = new ImageView(v.getContext());
                    // A new view is built on every call, so the add branches here are the ones
                    // that normally run. The update branches reuse children that already exist.
                    if(index != IxriTraPageUtils.instance().getBookPageCount() -1 && index != 0) {
                        if(index % 2 == 0) {
                            v.placeholderView.setBackgroundResource(com.zalrolix.fpuk.R.drawable.cal_page_border_right);
                        } else {
                            v.placeholderView.setBackgroundResource(com.zalrolix.fpuk.R.drawable.cal_page_border_left);
                        }
                    }

                    FrameLayout.LayoutParams lpPlaceHolder = new FrameLayout.LayoutParams(width, height);
                    lpPlaceHolder.leftMargin = 0;
                    lpPlaceHolder.topMargin = 0;
                    v.addView(v.placeholderView, lpPlaceHolder);
                } else {
                    if(index != 0 && index != IxriTraPageUtils.instance().getBookPageCount() -1) {
                        if(index % 2 == 0) {
                            v.placeholderView.setBackgroundResource(com.zalrolix.fpuk.R.drawable.cal_page_border_right);
                        } else {
                            v.placeholderView.setBackgroundResource(com.zalrolix.fpuk.R.drawable.cal_page_border_left);
                        }
                    }

                    FrameLayout.LayoutParams lpPlaceHolder = new FrameLayout.LayoutParams(width, height);
                    lpPlaceHolder.leftMargin = 0;
                    lpPlaceHolder.topMargin = 0;
                    v.updateViewLayout(v.placeholderView, lpPlaceHolder);
                }

                // A null URL slot loads nothing, leaving only the frame and border visible. The
                // load request is sized to the page.
                if(p != null) {
                    LoadRequest loadRequest = new LoadRequest(new ImageSize(v.pageWidth, v.pageHeight), androidx.activity.h_2.c(v.pageImageView));
                    ImageLoader.getInstance().loadBitmap(p, loadRequest, v.displayOptions, new WebPageImageLoadingListener(v));
                }

                if(v.thumbnailView == null) {
                    v.thumbnailView = new ImageView(v.getContext());
                    // The frame background follows page position: the last index is the rear
                    // cover, index 0 the front cover, even indices right pages and odd indices
                    // left pages. Example: index 6 gets the right-page frame.
                    if(index == count - 1) {
                        v.thumbnailView.setBackgroundResource(com.zalrolix.fpuk.R.drawable.cal_page_cover_rear);
                    } else if(index == 0) {
                        v.thumbnailView.setBackgroundResource(com.zalrolix.fpuk.R.drawable.cal_page_cover_front);
                    } else if(index % 2 == 0) {
                        v.thumbnailView.setBackgroundResource(com.zalrolix.fpuk.R.drawable.cal_page_front_right);
                    } else {
                        v.thumbnailView.setBackgroundResource(com.zalrolix.fpuk.R.drawable.cal_page_front_left);
                    }

                    FrameLayout.LayoutParams lpThumb = new FrameLayout.LayoutParams(width, height);
                    lpThumb.leftMargin = 0;
                    lpThumb.topMargin = 0;
                    v.addView(v.thumbnailView, lpThumb);
                } else {
                    FrameLayout.LayoutParams lpThumb = new FrameLayout.LayoutParams(width, height);
                    lpThumb.leftMargin = 0;
                    lpThumb.topMargin = 0;
                    v.updateViewLayout(v.thumbnailView, lpThumb);
                }

                // bringToFront moves a child to the end of the drawing order. After both calls the
                // border is on top, the frame under it and the image at the bottom.
                v.thumbnailView.bringToFront();
                v.placeholderView.bringToFront();
                v.requestLayout();
                v.invalidate();
            } else {
                // Inside-cover pages get only this colour, with no children added.
                v.setBackgroundColor(v.getResources().getColor(com.zalrolix.fpuk.R.color.clr_insidecover));
            }
            return v;
        }
        default:
            // Callers put the result straight into the cache and the layers, so this branch only
            // fits the two sources above.
            return null;
        }
    }

    /**
     * Fills the left and right page layers for pageIndex. Spread 0 shows only page 0 on the right,
     * spread spreadCount only page 2n-1 on the left, and any other spread n shows pages 2n-1 and
     * 2n. Example: spread 3 shows pages 5 and 6.
     */
    public void initRealView() {
        View leftPageView = null;
        View rightPageView = null;
        // An out-of-range spread, for example after the page count shrinks, is logged and the
        // layers are left as they were.
        if(this.pageIndex < 0 || this.pageIndex > this.spreadCount) {
            LogStringHelpers.appendAndLog(MessageBuilder.create("initRealView--->m_PB_curIndex>m_PB_count! m_PB_curIndex = "), this.pageIndex, "CALIxriTraPreviewFragment");
            return;
        }

        // Both layers are emptied and both warnings hidden first. PageEventListener.onPageChanged
        // shows a warning again when a displayed page reports a low-resolution slot.
        this.pageLeftLayer.removeAllViews();
        this.pageRightLayer.removeAllViews();
        this.leftWarning.setVisibility(View.GONE);
        this.rightWarning.setVisibility(View.GONE);
        // The empty left side is made transparent so only the cover shows.
        if(this.pageIndex == 0) {
            this.pageLeftLayer.setBackgroundColor(0);
            // The "right" and "left" tags are what onWebPageLoadingComplete uses to hide the
            // matching spinner.
            rightPageView = this.getOrCreateSidePageView(this.pageIndex);
            rightPageView.setTag("right");
            this.pageRightLayer.addView(rightPageView);
            (new Handler()).post(new ShowFirstPageRunnable(this, rightPageView));
        }else if(this.pageIndex == this.spreadCount) {
            // The last spread shows only its left page, index 2n-1. Example with spreadCount 4:
            // page 7.
            leftPageView = this.getOrCreateSidePageView(this.pageIndex * 2 - 1);
            leftPageView.setTag("left");
            this.pageLeftLayer.addView(leftPageView);
            this.pageRightLayer.setBackgroundColor(0);
            (new Handler()).post(new ShowSecondPageRunnable(this, leftPageView));
        }else {
            // In a middle spread the left page is always odd and the right page even.
            leftPageView = this.getOrCreateSidePageView(this.pageIndex * 2 - 1);
            leftPageView.setTag("left");
            this.pageLeftLayer.addView(leftPageView);
            // Book pages lend their background colour to the layer behind them, but only while
            // BookManager has a current book.
            if(this.previewSource == 1 && BookManager.getInstance().currentBook != null && leftPageView instanceof CALPageView) {
                this.pageLeftLayer.setBackgroundColor(((CALPageView)leftPageView).getWDPage().getBackgroundColorValue());
            }

            (new Handler()).post(new ShowSecondPageOnLoadRunnable(this, leftPageView));
            // The runnables are posted with a new Handler on the current looper, so they run after
            // this method returns and after the views are added.
            rightPageView = this.getOrCreateSidePageView(this.pageIndex * 2);
            rightPageView.setTag("right");
            this.pageRightLayer.addView(rightPageView);
            if(this.previewSource == 1 && BookManager.getInstance().currentBook != null && rightPageView instanceof CALPageView) {
                this.pageRightLayer.setBackgroundColor(((CALPageView)rightPageView).getWDPage().getBackgroundColorValue());
            }

            (new Handler()).post(new ShowFirstPageOnLoadRunnable(this, rightPageView));
        }

        // A side that has no page gets a null view, which always hides its spinner.
        this.leftProgress.setVisibility(this.isLoadingBlankWebPage(leftPageView)?View.VISIBLE:View.GONE);
        this.rightProgress.setVisibility(this.isLoadingBlankWebPage(rightPageView)?View.VISIBLE:View.GONE);

        // The casts assume book-mode page views. A failing cast is caught and logged, leaving the
        // remaining listeners unset.
        if(this.previewSource == 1) {
            try {
                CALIxriTraPreviewFragment.PageEventListener listener = new CALIxriTraPreviewFragment.PageEventListener();
                // A null view (a missing side) clears the field and gets no listener.
                this.leftPageView = (CALPageView)leftPageView;
                if(this.leftPageView != null) {
                    this.leftPageView.setIxriTraListener(listener);
                }

                this.rightPageView = (CALPageView)rightPageView;
                if(this.rightPageView != null) {
                    this.rightPageView.setIxriTraListener(listener);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Rebuilds the six curl slots around spread index: slots 0 to 2 hold the pages that turn back
     * and slots 3 to 5 the pages that turn forward. Each slot is then snapshotted for
     * CurlPageProvider.
     */
    public void initCurlViews(int index) {
        app.log.Logger.d("CALIxriTraPreviewFragment", "initCurlViews--->index = " + index);

        // Old slots are emptied first, and discarded book page views lose their page loading
        // listener before the references are dropped.
        for(int i = 0; i < 6; ++i) {
            this.curlBitmaps[i] = null;
            if(this.curlViews[i] != null) {
                if(this.previewSource == 1) {
                    ((CALPageView)this.curlViews[i]).setPageLoadingListener(null);
                }

                this.curlViews[i] = null;
            }
        }

        // In the general case, spread i uses pages 2i-3 to 2i+2. Example: spread 3 fills the slots
        // with pages 3, 4, 5, 6, 7 and 8, so the current left page 5 is in slot 2 and the right
        // page 6 in slot 3.
        int firstPage = 2 * index;
        // The cover spread has only one sheet to turn forward: pages 0, 1 and 2 fill slots 0 to 2,
        // and the provider gets two sheets.
        if(index == 0) {
            this.pageProvider.pageCount = 2;
            this.curlViews[0] = this.getOrCreatePageView(0);
            this.curlViews[1] = this.getOrCreatePageView(1);
            this.curlViews[2] = this.getOrCreatePageView(2);
            this.curlViews[3] = null;
            this.curlViews[4] = null;
            this.curlViews[5] = null;
        }else if(index == 1) {
            // Spread 1 has nothing before page 0, so slot 0 stays empty and pages 0 to 4 fill
            // slots 1 to 5.
            this.pageProvider.pageCount = 4;
            this.curlViews[0] = null;
            this.curlViews[1] = this.getOrCreatePageView(0);
            this.curlViews[2] = this.getOrCreatePageView(1);
            this.curlViews[3] = this.getOrCreatePageView(firstPage);
            this.curlViews[4] = this.getOrCreatePageView(firstPage + 1);
            this.curlViews[5] = this.getOrCreatePageView(firstPage + 2);
        }else if(index == this.spreadCount - 1) {
            // The next-to-last spread has no page after 2i+1, so slot 5 stays empty.
            this.pageProvider.pageCount = 4;
            this.curlViews[0] = this.getOrCreatePageView(firstPage - 3);
            this.curlViews[1] = this.getOrCreatePageView(firstPage - 2);
            this.curlViews[2] = this.getOrCreatePageView(firstPage - 1);
            this.curlViews[3] = this.getOrCreatePageView(firstPage);
            this.curlViews[4] = this.getOrCreatePageView(firstPage + 1);
            this.curlViews[5] = null;
        }else if(index == this.spreadCount) {
            // The last spread can only turn back: pages 2i-3 to 2i-1 fill slots 0 to 2, and the
            // provider gets two sheets.
            this.pageProvider.pageCount = 2;
            this.curlViews[0] = this.getOrCreatePageView(firstPage - 3);
            this.curlViews[1] = this.getOrCreatePageView(firstPage - 2);
            this.curlViews[2] = this.getOrCreatePageView(firstPage - 1);
            this.curlViews[3] = null;
            this.curlViews[4] = null;
            this.curlViews[5] = null;
        }else {
            // A middle spread fills all six slots, and the provider gets four sheets.
            this.pageProvider.pageCount = 4;
            this.curlViews[0] = this.getOrCreatePageView(firstPage - 3);
            this.curlViews[1] = this.getOrCreatePageView(firstPage - 2);
            this.curlViews[2] = this.getOrCreatePageView(firstPage - 1);
            this.curlViews[3] = this.getOrCreatePageView(firstPage);
            this.curlViews[4] = this.getOrCreatePageView(firstPage + 1);
            this.curlViews[5] = this.getOrCreatePageView(firstPage + 2);
        }

        // An empty slot is logged and gets a null bitmap. An exception in one slot is logged
        // without stopping the others.
        for(int i = 0; i < 6; ++i) {
            try {
                if(this.curlViews[i] == null) {
                    Logger.e("CALIxriTraPreviewFragment", "initCurlViews--->index = " + index + ", i = " + i);
                }

                this.curlBitmaps[i] = this.getCachedBmpOfView(this.curlViews[i]);
            } catch (Exception e) {
                Logger.e("CALIxriTraPreviewFragment", MessageBuilder.create("initCurlViews--->Exception ").append(e.getMessage()).toString());
            }
        }

    }

    /**
     * Slides the real layer sideways to bring the other page of the spread into view. A positive
     * coefficient turns to the left page (direction 0) and a negative one to the right page
     * (direction 1).
     */
    public void animatePageScroll(float coefficient) {
        if(this.isAnimating) {
            LogStringHelpers.appendAndLog(MessageBuilder.create("pageScrollAnimator return--->bIsAnimation = ").append(this.isAnimating).append(", isLandscape = "), this.isLandscape, "CALIxriTraPreviewFragment");
        } else {
            // isLeftPage is updated even when the slide below is skipped as unnecessary.
            this.isLeftPage = coefficient > 0.0F;
            int direction = coefficient > 0.0F?0:1;
            // Sliding again in the same direction would move the layer past the page, so the
            // request is only logged.
            if(direction == this.lastScrollDirection) {
                Logger.e("CALIxriTraPreviewFragment", "pageScrollAnimator--->need not animation!");
            }else {
                // lastScrollDirection changes before the animation starts, so a second call during
                // the 200 ms slide in the same direction is skipped.
                this.lastScrollDirection = direction;
                this.pendingCallback = null;
                // Only the horizontal end value is non-zero, and the duration is 200 ms.
                // PageScrollAnimationListener receives the animation's events.
                ViewAnimations.doTranslateAnimation(this.realViewLayer, 200, true, 1, 0.0F, 1, coefficient, 1, 0.0F, 1, 0.0F, new PageScrollAnimationListener(this));
            }
        }

    }

    /**
     * Places the cover image for the first or last spread, or the two page background images for
     * an inner spread. Their size and bottom margin come from pageWidth, aspectRatio, bottomMargin
     * and the padding constants of ArrangePageAdapter.
     */
    public void layoutCoverBackground() {
        if(this.activity == null) {
            return;
        }

        // Front cover: the image is the page size plus the cover padding, minus 4 dp in width.
        if(this.pageIndex == 0) {
            this.coverBackground.setVisibility(View.VISIBLE);
            this.coverBackground.setImageResource(DimensionsRepository.getInstance().getDrawableId(this.activity, "page_cover_front_bg", (int)this.pageWidth, this.isSquareLayout()));
            // Example: a page 400 px wide with 20 px padding on each side and 4 dp equal to 8 px
            // gives a cover 432 px wide.
            int coverWidth = (int)(this.pageWidth + ArrangePageAdapter.coverPaddingLeft + ArrangePageAdapter.coverPaddingRight - (float)ScreenUtils.dipToPixels(AppState.getApplication(), 4.0F));
            int coverHeight = (int)(this.pageWidth * this.aspectRatio + ArrangePageAdapter.coverPaddingTop + ArrangePageAdapter.coverPaddingBottom);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(coverWidth, coverHeight);
            lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            lp.leftMargin = 4;
            // The bottom padding is subtracted so the page area inside the padded image lines up
            // with the bottom of the page layer.
            lp.bottomMargin = DecimalUtils.mathRound2Int(this.bottomMargin - ArrangePageAdapter.coverPaddingBottom);
            this.coverBackground.setLayoutParams(lp);
        } else if((this.pageIndex == (this.getTotalPageCount() - 1) / 2 && this.getTotalPageCount() % 2 == 1) || (this.pageIndex == this.spreadCount && this.getTotalPageCount() % 2 == 0)) {
            // For an odd total t, (t-1)/2 equals t/2 in integer division, so both tests reduce to
            // pageIndex == spreadCount. Example: t = 9 gives 4 either way.
            this.coverBackground.setVisibility(View.VISIBLE);
            this.spineLayout.setVisibility(View.GONE);
            this.coverBackground.setImageResource(DimensionsRepository.getInstance().getDrawableId(this.activity, "page_cover_rear_bg", (int)this.pageWidth, this.isSquareLayout()));
            // The rear cover keeps the full padding width and uses its own bottom offset.
            int coverWidth = (int)(this.pageWidth + ArrangePageAdapter.coverPaddingLeft + ArrangePageAdapter.coverPaddingRight);
            int coverHeight = (int)(this.pageWidth * this.aspectRatio + ArrangePageAdapter.coverPaddingTop + ArrangePageAdapter.coverPaddingBottom);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(coverWidth, coverHeight);
            lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            lp.bottomMargin = DecimalUtils.mathRound2Int(this.bottomMargin - ArrangePageAdapter.rearCoverBottomOffset);
            this.coverBackground.setLayoutParams(lp);
        } else {
            // Inner spread: the cover and spine are hidden, and both page backgrounds are sized to
            // the page plus pageShadowHeight.
            this.coverBackground.setVisibility(View.GONE);
            this.spineLayout.setVisibility(View.GONE);
            // The spine gains 2 dp on screens with density 1.5 or lower, and on devices that pass
            // the tablet check with a screen diagonal above 7.
            int spineWidth = ScreenUtils.dipToPixels(AppState.getApplication(), 1.0F);
            if (this.displayMetrics.density <= 1.5F || ScreenUtils.isPossibleTabletDevice(AppState.getApplication()) && AppState.getApplication().getScreenDiagonal() > 7.0D) {
                spineWidth += ScreenUtils.dipToPixels(AppState.getApplication(), 2.0F);
            }

            // Both backgrounds get gravity BOTTOM and share one margin formula, so only the
            // drawable chosen differs between left and right.
            FrameLayout.LayoutParams leftLayoutParams = new FrameLayout.LayoutParams((int)this.pageWidth, (int)(this.pageWidth * this.aspectRatio + ArrangePageAdapter.pageShadowHeight));
            leftLayoutParams.gravity = Gravity.BOTTOM;
            // The background image is taller than the page by pageShadowHeight. A
            // negative bottom margin lets that extra height hang below the page, reduced by the
            // label height and raised by the spine. For example, with a 520 px background, a 500
            // px page, a 30 px label and a 1 px spine, the margin is -(520-500-30)+1 = 11. Both
            // sides use the left label height.
            leftLayoutParams.bottomMargin = -1 * (DecimalUtils.mathRound2Int(this.pageWidth * this.aspectRatio + ArrangePageAdapter.pageShadowHeight) - DecimalUtils.mathRound2Int(this.pageHeight) - this.leftPageText.getMeasuredHeight()) + spineWidth;
            this.leftPageBackground.setLayoutParams(leftLayoutParams);
            this.leftPageBackground.setImageResource(DimensionsRepository.getInstance().getDrawableId(this.activity, "page_bg_left", (int)this.pageWidth, this.isSquareLayout()));
            FrameLayout.LayoutParams rightLayoutParams = new FrameLayout.LayoutParams((int)this.pageWidth, (int)(this.pageWidth * this.aspectRatio + ArrangePageAdapter.pageShadowHeight));
            rightLayoutParams.gravity = Gravity.BOTTOM;
            rightLayoutParams.bottomMargin = -1 * (DecimalUtils.mathRound2Int(this.pageWidth * this.aspectRatio + ArrangePageAdapter.pageShadowHeight) - DecimalUtils.mathRound2Int(this.pageHeight) - this.leftPageText.getMeasuredHeight()) + spineWidth;
            this.rightPageBackground.setLayoutParams(rightLayoutParams);
            this.rightPageBackground.setImageResource(DimensionsRepository.getInstance().getDrawableId(this.activity, "page_bg_right", (int)this.pageWidth, this.isSquareLayout()));
        }

    }

    /**
     * Detaches this fragment's listeners from the two side page views and from every book page
     * view still held in a curl slot. Web page views in the slots are skipped.
     */
    @Override
    public void release() {
        if(this.leftPageView != null) {
            this.leftPageView.setIxriTraListener(null);
        }

        if(this.rightPageView != null) {
            this.rightPageView.setIxriTraListener(null);
        }

        if(this.curlViews != null && this.curlViews.length > 0) {
            for(View view : this.curlViews) {
                if(view != null) {
                    if(view instanceof CALPageView) {
                        CALPageView pageView = (CALPageView)view;
                        pageView.setPageLoadingListener(null);
                    }
                }
            }
        }
    }

    /**
     * Intentionally ignores page list changes: the preview refreshes only through reloads and
     * onPageIndexChanged.
     */
    @Override
    public void onPagesChanged(ArrayList<CALPage> pages) {
    }

    /**
     * The single place that changes pageIndex. It also passes the value to the curl view, which
     * logs and skips the update when the curl view is missing.
     */
    public void setPageIndex(int index) {
        this.pageIndex = index;
        if(this.curlView == null) {
            Logger.e("CALIxriTraPreviewFragment", "setIndexOfBook--->mCurlView==null!");
        } else {
            this.curlView.setIndexOfBook(index);
        }

    }

    /**
     * Recomputes every size and margin from the root view, then snapshots the curl pages again. It
     * must run after the root has been measured, and it reads the support action bar, so the host
     * must have one.
     */
    public void updateLayout() {
        if(this.rootView == null) {
            Logger.e("CALIxriTraPreviewFragment", "return updateLayout--->m_rootView==null");
        } else {
            LayoutConfig config = this.layoutConfig;
            this.pageWidth = 0.0F;
            this.pageHeight = 0.0F;
            this.viewWidth = (float)this.rootView.getWidth();
            this.viewHeight = (float)this.rootView.getHeight();
            // Only a root with both sides at 0 stops the pass. A root with one side at 0 still
            // goes through the calculation.
            if(Float.compare(this.viewWidth, 0.0F) == 0 && Float.compare(this.viewHeight, 0.0F) == 0) {
                Logger.e("CALIxriTraPreviewFragment", "-------------------------updateLayout---return-----------------------------");
            } else {
                // The orientation is guessed from the root shape only before any page size has
                // been stored. After that, isLandscape comes from the configuration and size
                // observers.
                if(Float.compare(this.landscapePageWidth, 0.0F) == 0 && Float.compare(this.landscapePageHeight, 0.0F) == 0 && Float.compare(this.savedPageWidth, 0.0F) == 0 && Float.compare(this.savedPageHeight, 0.0F) == 0) {
                    this.isLandscape = this.viewWidth > this.viewHeight;
                }

                if(!this.isLandscape) {
                    Logger.i("CALIxriTraPreviewFragment", "-------------------------updateLayout---Portrait-----------------------------");
                    // Portrait shows one page: 10% margins on each side and one page filling the
                    // rest. Example: a root 1080 wide gives margins of 108 and a page of 864, and
                    // an aspect ratio of 1.4 gives a height of 1209.6.
                    this.leftMarginPx = 0.1F * this.viewWidth;
                    this.rightMarginPx = 0.1F * this.viewWidth;
                    this.pageWidth = this.viewWidth - this.leftMarginPx - this.rightMarginPx;
                    this.pageHeight = this.pageWidth * this.aspectRatio;
                    this.savedPageWidth = this.pageWidth;
                    this.savedPageHeight = this.pageHeight;
                    // screenMode 0 left over from landscape is converted to the side the user was
                    // on.
                    if(this.screenMode == 0) {
                        if(this.isLeftPage) {
                            this.screenMode = 1;
                        } else {
                            this.screenMode = 2;
                        }
                    }

                    // With the action bar showing, the page height is subtracted from the first
                    // mapRange argument. Without it, the page height is passed as the second
                    // argument instead.
                    if(this.activity.getSupportActionBar().isShowing()) {
                        this.bottomMargin = SpecialEffectsUtils.mapRange(this.viewHeight - config.sideOffset - this.pageHeight, 0, 2.0F, config.sideOffset);
                    } else {
                        this.bottomMargin = SpecialEffectsUtils.mapRange(this.viewHeight - config.sideOffset, this.pageHeight, 2.0F, config.sideOffset);
                    }

                    // offset is 0, so both branches below give the curl view the same margins. The
                    // curl params built in them are not applied to any view.
                    if(this.activity.getSupportActionBar().isShowing()) {
                        float offset = 0;
                        int curlTopMargin = DecimalUtils.mathRound2Int(this.bottomMargin - config.sideOffset + offset);
                        float curlHeight = this.viewHeight - config.sideOffset - offset;
                        FrameLayout.LayoutParams curlImg = new FrameLayout.LayoutParams((int)(this.pageWidth * 2.0F + this.leftMarginPx + this.rightMarginPx), (int)curlHeight);
                        curlImg.gravity = Gravity.BOTTOM;
                        int curlLeft;
                        int curlRight;
                        // In mode 2 the curl view starts one page left of the margin. Example:
                        // margins of 108 and a page of 864 give a left margin of -756 and a right
                        // margin of 108, so the right page sits between 108 and 972.
                        if(this.screenMode == 2) {
                            curlRight = (int)this.rightMarginPx;
                            curlLeft = (int)(this.leftMarginPx - this.pageWidth);
                        } else if(this.screenMode == 1) {
                            curlLeft = (int)this.leftMarginPx;
                            curlRight = (int)(this.leftMarginPx - this.pageWidth);
                        } else {
                            curlLeft = 0;
                            curlRight = 0;
                        }

                        this.curlView.setMargins((float)curlLeft, curlTopMargin, (float)curlRight, DecimalUtils.mathRound2Int(this.bottomMargin));
                    } else {
                        int curlTopMargin = DecimalUtils.mathRound2Int(this.bottomMargin - config.sideOffset);
                        float curlHeight = this.viewHeight - config.sideOffset;
                        FrameLayout.LayoutParams curlImg = new FrameLayout.LayoutParams((int)(this.pageWidth * 2.0F + this.leftMarginPx + this.rightMarginPx), (int)curlHeight);
                        curlImg.gravity = Gravity.BOTTOM;
                        int curlLeft;
                        int curlRight;
                        if(this.screenMode == 2) {
                            curlRight = (int)this.rightMarginPx;
                            curlLeft = (int)(this.leftMarginPx - this.pageWidth);
                        } else if(this.screenMode == 1) {
                            curlLeft = (int)this.leftMarginPx;
                            curlRight = (int)(this.leftMarginPx - this.pageWidth);
                        } else {
                            curlLeft = 0;
                            curlRight = 0;
                        }

                        this.curlView.setMargins((float)curlLeft, curlTopMargin, (float)curlRight, DecimalUtils.mathRound2Int(this.bottomMargin));
                    }

                    // The real layer is two pages wide, and the screen mode decides which page
                    // lands inside the margins.
                    FrameLayout.LayoutParams realParams = new FrameLayout.LayoutParams((int)(this.pageWidth * 2.0F), (int)this.pageHeight);
                    realParams.gravity = Gravity.BOTTOM;
                    // Mode 2 pushes the left page off screen. With the numbers above, the layer
                    // spans -756 to 972.
                    if(this.screenMode == 2) {
                        realParams.rightMargin = (int)this.rightMarginPx;
                        realParams.leftMargin = (int)(this.leftMarginPx - this.pageWidth);
                    } else if(this.screenMode == 1) {
                        // Mode 1 starts the layer at the left margin, so the left page is visible
                        // and the right page lies beyond the right edge.
                        realParams.leftMargin = (int)this.leftMarginPx;
                        realParams.rightMargin = (int)(this.leftMarginPx + this.pageWidth);
                    }

                    // Rounded to whole pixels, like every bottom margin in this method.
                    realParams.bottomMargin = DecimalUtils.mathRound2Int(this.bottomMargin);
                    ((ViewGroup)this.rootView).updateViewLayout(this.realViewLayer, realParams);
                } else {
                    // Landscape shows both pages side by side in the width left after 10% margins.
                    Logger.i("CALIxriTraPreviewFragment", "-------------------------updateLayout---Landscape-----------------------------");
                    // Setting -1 keeps the next slide from being skipped in either direction.
                    this.lastScrollDirection = -1;
                    this.screenMode = 0;
                    this.leftMarginPx = 0.1F * this.viewWidth;
                    this.rightMarginPx = 0.1F * this.viewWidth;
                    // Example: a root 1920 wide gives margins of 192 and pages 768 wide.
                    this.pageWidth = (this.viewWidth - this.leftMarginPx - this.rightMarginPx) / 2.0F;
                    this.pageHeight = this.pageWidth * this.aspectRatio;
                    this.landscapePageWidth = this.pageWidth;
                    this.landscapePageHeight = this.pageHeight;
                    // Only pageLayoutMode 0 centres the focused page. The default mode 1 leaves
                    // the margins as they are.
                    if(this.isLeftPage) {
                        if(this.pageLayoutMode == 0) {
                            this.leftMarginPx = (float)((int)this.leftMarginPx) + this.pageWidth / 2.0F;
                            this.rightMarginPx = (float)((int)this.rightMarginPx) - this.pageWidth / 2.0F;
                        }
                    } else if(this.pageLayoutMode == 0) {
                        this.leftMarginPx = (float)((int)this.leftMarginPx) - this.pageWidth / 2.0F;
                        this.rightMarginPx = (float)((int)this.rightMarginPx) + this.pageWidth / 2.0F;
                    }

                    if(this.activity.getSupportActionBar().isShowing()) {
                        this.bottomMargin = SpecialEffectsUtils.mapRange(this.viewHeight - config.sideOffset - this.pageHeight, 0, 2.0F, config.sideOffset);
                    } else {
                        this.bottomMargin = SpecialEffectsUtils.mapRange(this.viewHeight - config.sideOffset, this.pageHeight, 2.0F, config.sideOffset);
                    }

                    // The cover and the last spread each show one page, so the layer shifts half a
                    // page to centre it. Example: 192 - 384 = -192 puts the cover between 576 and
                    // 1344, centred on 960.
                    if(this.pageIndex == 0) {
                        this.leftMarginPx = this.leftMarginPx - this.pageWidth / 2.0F;
                        this.rightMarginPx = this.rightMarginPx + this.pageWidth / 2.0F;
                    } else if(this.pageIndex == this.spreadCount) {
                        this.leftMarginPx = this.leftMarginPx + this.pageWidth / 2.0F;
                        this.rightMarginPx = this.rightMarginPx - this.pageWidth / 2.0F;
                    }

                    // The curl params built in both branches below are not applied to any view.
                    // Only the setMargins calls take effect, and with offset 0 they pass the same
                    // values.
                    int offset = 0;
                    if(this.activity.getSupportActionBar().isShowing()) {
                        FrameLayout.LayoutParams curlParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        curlParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                        int curlTopMargin = DecimalUtils.mathRound2Int(this.bottomMargin - config.sideOffset + (float)offset);
                        this.curlView.setMargins(this.leftMarginPx, curlTopMargin, this.rightMarginPx, DecimalUtils.mathRound2Int(this.bottomMargin));
                    } else {
                        FrameLayout.LayoutParams curlParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        curlParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                        int curlTopMargin = DecimalUtils.mathRound2Int(this.bottomMargin - config.sideOffset);
                        this.curlView.setMargins(this.leftMarginPx, curlTopMargin, this.rightMarginPx, DecimalUtils.mathRound2Int(this.bottomMargin));
                    }

                    // The layer is made taller by the label height, and its bottom margin is
                    // lowered by the same amount. The pages keep their bottom at bottomMargin
                    // while the labels sit below them.
                    FrameLayout.LayoutParams realParams = new FrameLayout.LayoutParams((int)(this.pageWidth * 2.0F), (int)(this.pageHeight + (float)this.leftPageText.getMeasuredHeight()));
                    realParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                    realParams.leftMargin = (int)this.leftMarginPx;
                    realParams.bottomMargin = DecimalUtils.mathRound2Int(this.bottomMargin) - this.leftPageText.getMeasuredHeight();
                    ((ViewGroup)this.rootView).updateViewLayout(this.realViewLayer, realParams);
                    // Cover backgrounds are laid out only in this landscape branch.
                    this.layoutCoverBackground();
                }

                // The float sizes are truncated to whole pixels. Every view and snapshot built
                // after this point uses the new size.
                this.renderWidth = (int)this.pageWidth;
                this.renderHeight = (int)this.pageHeight;
                // Snapshots are rebuilt on every pass, because the old bitmaps have the previous
                // size.
                this.initCurlViews(this.pageIndex);
                boolean needsLayout = this.needsLayout;
                // After an orientation change, the page layers are rebuilt once at the new size,
                // but not on the first pass, which builds them below.
                if(!this.isFirstLayout && needsLayout) {
                    this.initRealView();
                    this.needsLayout = false;
                    // The last spread has only a left page, so portrait focused on the right side
                    // slides across and switches to the left page.
                    if(!this.isLandscape && this.pageIndex == this.spreadCount && !this.isLeftPage) {
                        this.animatePageScroll(0.5F);
                        this.screenMode = 1;
                        this.isLeftPage = true;
                    }
                }

                // The first measured pass resets the preview to the cover and builds the layers
                // and curl slots from scratch.
                if(this.isFirstLayout) {
                    Logger.e("CALIxriTraPreviewFragment", "initPageToIndex--->index = 0");
                    this.setPageIndex(0);
                    this.initRealView();
                    this.initCurlViews(this.pageIndex);
                    this.curlView.setCurrentIndex(this.pageIndex == 0?0:2);
                    if(this.isFirstLayout) {
                        this.isFirstLayout = false;
                    }
                }

                // Labels are refreshed last, so they reflect any spread change made above.
                this.updatePageLabels(this.pageIndex);
            }
        }
    }

    /**
     * Chooses the two label texts and the visibility of the page backgrounds for a spread, then
     * passes the texts to the curl view. Printed page numbers are one less than view indices,
     * because view 1 is the inside cover: spread i shows view 2i-1 as page 2i-2 and view 2i as
     * page 2i-1.
     */
    public void updatePageLabels(int newPageIndex) {
        String leftString = "";
        String rightString;
        // Cover spread: only the right label is shown, and both page backgrounds are hidden.
        if(newPageIndex == 0) {
            this.leftPageBackground.setVisibility(View.INVISIBLE);
            this.rightPageBackground.setVisibility(View.INVISIBLE);
            this.leftPageText.setVisibility(View.INVISIBLE);
            this.rightPageText.setVisibility(View.VISIBLE);
            rightString = CurrencyFormatter.getString(com.zalrolix.fpuk.R.string.cal_TXT_PAGE_FRONT);
        } else if(newPageIndex == 1) {
            // Spread 1: the left side is the inside cover and the right side is page 1.
            this.leftPageBackground.setVisibility(View.VISIBLE);
            this.rightPageBackground.setVisibility(View.VISIBLE);
            this.leftPageText.setVisibility(View.VISIBLE);
            this.rightPageText.setVisibility(View.VISIBLE);
            leftString = CurrencyFormatter.getString(com.zalrolix.fpuk.R.string.cal_TXT_PAGE_INSIDE);
            rightString = CurrencyFormatter.getString(com.zalrolix.fpuk.R.string.cal_TXT_PAGE) + " " + (newPageIndex * 2 - 1);
        } else if(newPageIndex == this.spreadCount - 1) {
            // The next-to-last spread has two layouts. When its right side is the back inside
            // cover and the left side has no printed page, only the right label gets text.
            // Otherwise the left label shows page 2i-2 and the right label the inside cover.
            if(this.previewSource == 1) {
                // A book whose add-page index is odd uses the layout without a left page number.
                if(this.ixriTra != null && this.ixriTra.findAddPageIndex() % 2 == 1) {
                    this.leftPageBackground.setVisibility(View.VISIBLE);
                    this.rightPageBackground.setVisibility(View.VISIBLE);
                    this.leftPageText.setVisibility(View.VISIBLE);
                    this.rightPageText.setVisibility(View.VISIBLE);
                    rightString = CurrencyFormatter.getString(com.zalrolix.fpuk.R.string.cal_TXT_PAGE_INSIDE);
                } else {
                    this.leftPageBackground.setVisibility(View.VISIBLE);
                    this.rightPageBackground.setVisibility(View.VISIBLE);
                    this.leftPageText.setVisibility(View.VISIBLE);
                    this.rightPageText.setVisibility(View.VISIBLE);
                    leftString = CurrencyFormatter.getString(com.zalrolix.fpuk.R.string.cal_TXT_PAGE) + " " + (newPageIndex * 2 - 2);
                    rightString = CurrencyFormatter.getString(com.zalrolix.fpuk.R.string.cal_TXT_PAGE_INSIDE);
                }
            } else if(this.pageUrls != null && this.pageUrls.get(newPageIndex * 2) == null && this.totalPageCount > 20 && this.totalPageCount % 2 == 1) {
                // URL mode uses the same layout when the left slot is an inserted null, the book
                // has more than 20 pages and the page count is odd.
                this.leftPageBackground.setVisibility(View.VISIBLE);
                this.rightPageBackground.setVisibility(View.VISIBLE);
                this.leftPageText.setVisibility(View.VISIBLE);
                this.rightPageText.setVisibility(View.VISIBLE);
                rightString = CurrencyFormatter.getString(com.zalrolix.fpuk.R.string.cal_TXT_PAGE_INSIDE);
            } else {
                this.leftPageBackground.setVisibility(View.VISIBLE);
                this.rightPageBackground.setVisibility(View.VISIBLE);
                this.leftPageText.setVisibility(View.VISIBLE);
                this.rightPageText.setVisibility(View.VISIBLE);
                leftString = CurrencyFormatter.getString(com.zalrolix.fpuk.R.string.cal_TXT_PAGE) + " " + (newPageIndex * 2 - 2);
                rightString = CurrencyFormatter.getString(com.zalrolix.fpuk.R.string.cal_TXT_PAGE_INSIDE);
            }
        } else if(newPageIndex == this.spreadCount) {
            // Last spread: only the left "back" label has text, and the page backgrounds are
            // hidden.
            this.leftPageBackground.setVisibility(View.INVISIBLE);
            this.rightPageBackground.setVisibility(View.INVISIBLE);
            this.leftPageText.setVisibility(View.VISIBLE);
            this.rightPageText.setVisibility(View.VISIBLE);
            leftString = CurrencyFormatter.getString(com.zalrolix.fpuk.R.string.cal_TXT_PAGE_BACK);
            rightString = "";
        } else {
            // Middle spread example: spread 3 is labelled page 4 and page 5.
            this.leftPageBackground.setVisibility(View.VISIBLE);
            this.rightPageBackground.setVisibility(View.VISIBLE);
            this.leftPageText.setVisibility(View.VISIBLE);
            this.rightPageText.setVisibility(View.VISIBLE);
            leftString = CurrencyFormatter.getString(com.zalrolix.fpuk.R.string.cal_TXT_PAGE) + " " + (newPageIndex * 2 - 2);
            rightString = CurrencyFormatter.getString(com.zalrolix.fpuk.R.string.cal_TXT_PAGE) + " " + (newPageIndex * 2 - 1);
        }

        // Both TextViews are always set, so a side without a label is cleared to an empty string.
        this.leftPageText.setText(leftString);
        this.rightPageText.setText(rightString);
        // The curl view gets the same texts, which it receives through setPageLabels.
        if(this.curlView != null) {
            this.curlView.setPageLabels(leftString, rightString);
        }

    }

    /**
     * Discards every cached page view and rebuilds the layers and curl slots for the current
     * spread at the current render size. pageIndex is kept; if the page count has shrunk below it,
     * initRealView logs and skips.
     */
    public void reloadPages(boolean landscape) {
        int oldIndex = this.pageIndex;
        this.isReloading = true;
        // A new array drops every cached view, so each page is created again from the current
        // data.
        this.softReferenceViews = new SoftReference[this.getTotalPageCount()];
        int count = this.spreadCount = this.getTotalPageCount() / 2;
        if(this.curlView == null) {
            Logger.e("CALIxriTraPreviewFragment", "setCountOfBook--->mCurlView==null!");
        } else {
            this.curlView.setCountOfBook(count);
        }
        // Layers and slots are rebuilt at the spread that was current on entry.
        this.initRealView();
        this.initCurlViews(oldIndex);
        (new Handler()).post(new PreviewTabSwitcher(this, oldIndex));
        // isReloading is true only for the synchronous rebuild above. The PreviewTabSwitcher
        // posted to the current looper runs after it has been reset.
        this.isReloading = false;
    }

    /**
     * Drives layout from root size changes only until the curl view becomes visible. After that,
     * CurlSizeChangedObserver and configuration changes take over.
     */
    public final class DeskSizeChangedObserver implements CALDeskRootView.SizeChangedObserver {
        @Override
        public void onSizeChanged(int w, int h, int oldw, int oldh) {
            Logger.d("CALIxriTraPreviewFragment", LogStringHelpers.newBuilderWithMixedValues("DeskRootSizeChangedObserver onSizeChanged  width:", w, " height:", h, " oldw:").append(oldw).append(" oldh:").append(oldh).toString());
            // CurlSizeChangedObserver makes the curl view visible in a posted runnable, so this
            // body only acts during setup.
            if(CALIxriTraPreviewFragment.this.curlView.getVisibility() != View.VISIBLE) {
                CALIxriTraPreviewFragment.this.isLandscape = ScreenUtils.isScreenLandscape(CALIxriTraPreviewFragment.this.activity);
                // A size whose shape contradicts the reported orientation is a transient pass and
                // is ignored.
                if(CALIxriTraPreviewFragment.this.isLandscape && w < h || !CALIxriTraPreviewFragment.this.isLandscape && w > h) {
                    Logger.e("CALIxriTraPreviewFragment", "RootSizeChangedObserver--->Filter onSizeChanged, cause it is not real landscape");
                    return;
                }

                if(CALIxriTraPreviewFragment.this.isLandscape) {
                    CALIxriTraPreviewFragment.this.screenMode = 0;
                } else {
                    CALIxriTraPreviewFragment.this.screenMode = 2;
                }

                CALIxriTraPreviewFragment.this.updateLayout();
                CALIxriTraPreviewFragment.this.reloadPages(true);
            }

            // Reached whenever the size was not filtered, even when the curl view is already
            // visible. setLayersHidden later shows the layer again.
            CALIxriTraPreviewFragment.this.realViewLayer.setVisibility(View.GONE);
        }
    }

    /**
     * Lets book page views refresh their curl snapshot once their content is ready.
     */
    public final class PageViewCallback implements CALPageView.ViewCallback {
        @Override
        public void onPageAttached(CALPageView view) {
            Logger.d("CALIxriTraPreviewFragment", MessageBuilder.create("onImageLoadingComplete--->index = ").append(view.getPageIndex()).toString());

            // The view's own snapshot replaces the slot's bitmap. A view outside the six slots is
            // ignored.
            for(int i = 0; i < CALIxriTraPreviewFragment.this.curlViews.length; ++i) {
                if(view == CALIxriTraPreviewFragment.this.curlViews[i]) {
                    CALIxriTraPreviewFragment.this.curlBitmaps[i] = view.getCachedBmpOfView();
                    return;
                }
            }

        }

        @Override
        public void onPageDetached(CALPageView view) {

        }

        @Override
        public void onAttach2() {

        }

        @Override
        public void onDetach2() {

        }
    }

    /**
     * Gives web page views a way back to this fragment.
     */
    public final class WebPageListener implements CALWebPageView.PageLoadListener {
        public CALIxriTraPreviewFragment getFragment() {
            return CALIxriTraPreviewFragment.this;
        }
    }

    /**
     * Supplies sheet content to the curl view from curlBitmaps. Side 1 is the front of a sheet and
     * side 2 the back, mirrored so it reads correctly once the sheet turns. A missing bitmap is
     * painted white smoke.
     */
    public final class CurlPageProvider implements CALCurlView.PageProvider {
        /**
         * Set by initCurlViews only.
         */
        public int pageCount = 0;

        @Override
        public int getPageCount() {
            return this.pageCount;
        }

        /**
         * With four sheets: sheet 0 has a blank front and slot 0 as its back; sheet 1 has slots 1
         * and 2; sheet 2 has slots 3 and 4; sheet 3 has slot 5 and a blank back. Example: on
         * spread 3, sheet 1 holds pages 4 and 5 and sheet 2 holds pages 6 and 7.
         */
        @Override
        public void updatePage(CurlPage page, int backWidth, int backHeight, int pageIndex) {
            StringBuilder builder = MessageBuilder.create("CurlPageProvider--->updatePage, count = ");
            builder.append(this.pageCount).append(", index = ").append(pageIndex).append(", [");
            Logger.i("CALIxriTraPreviewFragment", builder.append(backWidth).append(", ").append(backHeight).append("]").toString());
            // The two-sheet layout depends on the fragment's current spread. On any spread other
            // than the first or last, nothing is set for it.
            if(this.pageCount == 2) {
                // Cover spread: sheet 0 has page 0 on the front and page 1 on the back, and sheet
                // 1 has page 2 with a blank back.
                if(CALIxriTraPreviewFragment.this.pageIndex == 0) {
                    if(pageIndex == 0) {
                        if(CALIxriTraPreviewFragment.this.curlBitmaps[0] != null) {
                            page.setBitmap(CALIxriTraPreviewFragment.this.curlBitmaps[0], 1);
                            Logger.i("CALIxriTraPreviewFragment", "CurlPageProvider--->2-updatePage, 0, " + CALIxriTraPreviewFragment.this.curlBitmaps[0]);
                        } else {
                            page.setColor(CALIxriTraPreviewFragment.this.getResources().getColor(com.zalrolix.fpuk.R.color.cal_clr_white_smoke), 1);
                            Logger.i("CALIxriTraPreviewFragment", "CurlPageProvider--->2-updatePage, 0---");
                        }

                        if(CALIxriTraPreviewFragment.this.curlBitmaps[1] != null) {
                            page.setBitmap(CALIxriTraPreviewFragment.mirrorBitmap(CALIxriTraPreviewFragment.this, CALIxriTraPreviewFragment.this.curlBitmaps[1]), 2);
                            Logger.i("CALIxriTraPreviewFragment", "CurlPageProvider--->2-updatePage, 1, " + CALIxriTraPreviewFragment.this.curlBitmaps[1]);
                        } else {
                            page.setColor(CALIxriTraPreviewFragment.this.getResources().getColor(com.zalrolix.fpuk.R.color.cal_clr_white_smoke), 2);
                            Logger.i("CALIxriTraPreviewFragment", "CurlPageProvider--->2-updatePage, 1---");
                        }

                    } else if(pageIndex == 1) {
                        if(CALIxriTraPreviewFragment.this.curlBitmaps[2] != null) {
                            page.setBitmap(CALIxriTraPreviewFragment.this.curlBitmaps[2], 1);
                            Logger.i("CALIxriTraPreviewFragment", "CurlPageProvider--->2-updatePage, 2, " + CALIxriTraPreviewFragment.this.curlBitmaps[2]);
                        } else {
                            page.setColor(CALIxriTraPreviewFragment.this.getResources().getColor(com.zalrolix.fpuk.R.color.cal_clr_white_smoke), 1);
                            Logger.i("CALIxriTraPreviewFragment", "CurlPageProvider--->2-updatePage, 2---");
                        }

                        page.setColor(CALIxriTraPreviewFragment.this.getResources().getColor(com.zalrolix.fpuk.R.color.cal_clr_white_smoke), 2);
                    }
                } else if(CALIxriTraPreviewFragment.this.pageIndex == CALIxriTraPreviewFragment.this.spreadCount) {
                    // Last spread: sheet 0 has a blank front with slot 0 on the back, and sheet 1
                    // has slots 1 and 2, so the final left page is the back of sheet 1.
                    if(pageIndex == 0) {
                        page.setColor(CALIxriTraPreviewFragment.this.getResources().getColor(com.zalrolix.fpuk.R.color.cal_clr_white_smoke), 1);
                        if(CALIxriTraPreviewFragment.this.curlBitmaps[0] != null) {
                            page.setBitmap(CALIxriTraPreviewFragment.mirrorBitmap(CALIxriTraPreviewFragment.this, CALIxriTraPreviewFragment.this.curlBitmaps[0]), 2);
                            Logger.i("CALIxriTraPreviewFragment", "CurlPageProvider--->2-updatePage, 0, " + CALIxriTraPreviewFragment.this.curlBitmaps[0]);
                        } else {
                            page.setColor(CALIxriTraPreviewFragment.this.getResources().getColor(com.zalrolix.fpuk.R.color.cal_clr_white_smoke), 2);
                            Logger.i("CALIxriTraPreviewFragment", "CurlPageProvider--->2-updatePage, 0---");
                        }

                    } else if(pageIndex == 1) {
                        if(CALIxriTraPreviewFragment.this.curlBitmaps[1] != null) {
                            page.setBitmap(CALIxriTraPreviewFragment.this.curlBitmaps[1], 1);
                            Logger.i("CALIxriTraPreviewFragment", "CurlPageProvider--->3-updatePage, 1, " + CALIxriTraPreviewFragment.this.curlBitmaps[1]);
                        } else {
                            page.setColor(CALIxriTraPreviewFragment.this.getResources().getColor(com.zalrolix.fpuk.R.color.cal_clr_white_smoke), 1);
                            Logger.i("CALIxriTraPreviewFragment", "CurlPageProvider--->3-updatePage, 1---");
                        }

                        if(CALIxriTraPreviewFragment.this.curlBitmaps[2] != null) {
                            page.setBitmap(CALIxriTraPreviewFragment.mirrorBitmap(CALIxriTraPreviewFragment.this, CALIxriTraPreviewFragment.this.curlBitmaps[2]), 2);
                            Logger.i("CALIxriTraPreviewFragment", "CurlPageProvider--->2-updatePage, 2, " + CALIxriTraPreviewFragment.this.curlBitmaps[2]);
                        } else {
                            page.setColor(CALIxriTraPreviewFragment.this.getResources().getColor(com.zalrolix.fpuk.R.color.cal_clr_white_smoke), 2);
                            Logger.i("CALIxriTraPreviewFragment", "CurlPageProvider--->2-updatePage, 2---");
                        }

                    }
                }
            } else if(pageIndex == 0) {
                // Four-sheet case from here on. Sheet 0 only shows a back page.
                page.setColor(CALIxriTraPreviewFragment.this.getResources().getColor(com.zalrolix.fpuk.R.color.cal_clr_white_smoke), 1);
                if(CALIxriTraPreviewFragment.this.curlBitmaps[0] != null) {
                    page.setBitmap(CALIxriTraPreviewFragment.mirrorBitmap(CALIxriTraPreviewFragment.this, CALIxriTraPreviewFragment.this.curlBitmaps[0]), 2);
                    Logger.i("CALIxriTraPreviewFragment", "CurlPageProvider--->updatePage, 0");
                } else {
                    page.setColor(CALIxriTraPreviewFragment.this.getResources().getColor(com.zalrolix.fpuk.R.color.cal_clr_white_smoke), 2);
                    Logger.i("CALIxriTraPreviewFragment", "CurlPageProvider--->updatePage, 0---");
                }

            } else if(pageIndex == 1) {
                // Sheet 1 carries the pages just before the current right page, so its back is the
                // current left page.
                if(CALIxriTraPreviewFragment.this.curlBitmaps[1] != null) {
                    page.setBitmap(CALIxriTraPreviewFragment.this.curlBitmaps[1], 1);
                    Logger.i("CALIxriTraPreviewFragment", "CurlPageProvider--->updatePage, 1");
                } else {
                    page.setColor(CALIxriTraPreviewFragment.this.getResources().getColor(com.zalrolix.fpuk.R.color.cal_clr_white_smoke), 1);
                    Logger.i("CALIxriTraPreviewFragment", "CurlPageProvider--->updatePage, 1---");
                }

                if(CALIxriTraPreviewFragment.this.curlBitmaps[2] != null) {
                    page.setBitmap(CALIxriTraPreviewFragment.mirrorBitmap(CALIxriTraPreviewFragment.this, CALIxriTraPreviewFragment.this.curlBitmaps[2]), 2);
                    Logger.i("CALIxriTraPreviewFragment", "CurlPageProvider--->updatePage, 2");
                } else {
                    page.setColor(CALIxriTraPreviewFragment.this.getResources().getColor(com.zalrolix.fpuk.R.color.cal_clr_white_smoke), 2);
                    Logger.i("CALIxriTraPreviewFragment", "CurlPageProvider--->updatePage, 2---");
                }

            } else if(pageIndex == 2) {
                // Sheet 2 carries the current right page on its front.
                if(CALIxriTraPreviewFragment.this.curlBitmaps[3] != null) {
                    page.setBitmap(CALIxriTraPreviewFragment.this.curlBitmaps[3], 1);
                    Logger.i("CALIxriTraPreviewFragment", "CurlPageProvider--->updatePage, 3");
                } else {
                    page.setColor(CALIxriTraPreviewFragment.this.getResources().getColor(com.zalrolix.fpuk.R.color.cal_clr_white_smoke), 1);
                    Logger.i("CALIxriTraPreviewFragment", "CurlPageProvider--->updatePage, 3---");
                }

                if(CALIxriTraPreviewFragment.this.curlBitmaps[4] != null) {
                    page.setBitmap(CALIxriTraPreviewFragment.mirrorBitmap(CALIxriTraPreviewFragment.this, CALIxriTraPreviewFragment.this.curlBitmaps[4]), 2);
                    Logger.i("CALIxriTraPreviewFragment", "CurlPageProvider--->updatePage, 4");
                } else {
                    page.setColor(CALIxriTraPreviewFragment.this.getResources().getColor(com.zalrolix.fpuk.R.color.cal_clr_white_smoke), 2);
                    Logger.i("CALIxriTraPreviewFragment", "CurlPageProvider--->updatePage, 4---");
                }

            } else if(pageIndex == 3) {
                // Sheet 3 only has a front page, and its back stays blank.
                if(CALIxriTraPreviewFragment.this.curlBitmaps[5] != null) {
                    page.setBitmap(CALIxriTraPreviewFragment.this.curlBitmaps[5], 1);
                    Logger.i("CALIxriTraPreviewFragment", "CurlPageProvider--->updatePage, 5");
                } else {
                    page.setColor(CALIxriTraPreviewFragment.this.getResources().getColor(com.zalrolix.fpuk.R.color.cal_clr_white_smoke), 1);
                    Logger.i("CALIxriTraPreviewFragment", "CurlPageProvider--->updatePage, 5---");
                }

                page.setColor(CALIxriTraPreviewFragment.this.getResources().getColor(com.zalrolix.fpuk.R.color.cal_clr_white_smoke), 2);
            }

        }
    }

    /**
     * Lays out the preview whenever the curl view's own size changes, and makes the curl view
     * visible once the first layout is done.
     */
    public final class CurlSizeChangedObserver implements CALCurlView.SizeChangedObserver {
        @Override
        public void onSizeChanged(int widthPixels, int heightPixels) {
            // The orientation is read again, and sizes whose shape contradicts it are ignored, as
            // in the root observer.
            CALIxriTraPreviewFragment.this.isLandscape = ScreenUtils.isScreenLandscape(CALIxriTraPreviewFragment.this.activity);
            if(CALIxriTraPreviewFragment.this.isLandscape && widthPixels < heightPixels || !CALIxriTraPreviewFragment.this.isLandscape && widthPixels > heightPixels) {
                Logger.e("CALIxriTraPreviewFragment", "CurlSizeChangedObserver--->Filtered, cause it is not real landscape");
            } else {
                // Portrait focus follows the spread: the cover shows its right page, the
                // next-to-last spread its left page, and any other spread the side recorded in
                // isLeftPage.
                if(CALIxriTraPreviewFragment.this.isLandscape) {
                    CALIxriTraPreviewFragment.this.screenMode = 0;
                } else if(CALIxriTraPreviewFragment.this.pageIndex == 0) {
                    CALIxriTraPreviewFragment.this.screenMode = 2;
                } else if(CALIxriTraPreviewFragment.this.pageIndex == CALIxriTraPreviewFragment.this.spreadCount - 1) {
                    CALIxriTraPreviewFragment.this.screenMode = 1;
                } else if(CALIxriTraPreviewFragment.this.isLeftPage) {
                    CALIxriTraPreviewFragment.this.screenMode = 1;
                } else {
                    CALIxriTraPreviewFragment.this.screenMode = 2;
                }

                String bookName = null;
                String dimensionVersion = null;

                // The book name and dimension version are only logged. Without a current book the
                // dereference throws, and the catch leaves both values null.
                try {
                    IxriTra book = BookManager.getInstance().currentBook;
                    dimensionVersion = book.dimensionVersion;
                    bookName = book.title;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Logger.d("CALIxriTraPreviewFragment", "book name = " + bookName + ", dimensionVersion = " + dimensionVersion);
                DimensionsRepository.getInstance();
                CALIxriTraPreviewFragment.this.updateLayout();
                CALIxriTraPreviewFragment.this.reloadPages(true);
                CALIxriTraPreviewFragment.this.updatePageLabels(CALIxriTraPreviewFragment.this.pageIndex);
                // Posted with no delay, so the layers are revealed only after the layout and
                // reload above have finished. Once the curl view is visible,
                // DeskSizeChangedObserver stops reacting.
                CALIxriTraPreviewFragment.this.uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CALIxriTraPreviewFragment.setBlankLayerVisible(CALIxriTraPreviewFragment.this, true);
                        CALIxriTraPreviewFragment.setLayersHidden(CALIxriTraPreviewFragment.this, false);
                        CALIxriTraPreviewFragment.this.curlView.setBackgroundResource(android.R.color.transparent);
                        CALIxriTraPreviewFragment.this.curlView.setVisibility(View.VISIBLE);
                        CALIxriTraPreviewFragment.this.layoutCoverBackground();
                    }
                }, 0L);
                if(widthPixels > heightPixels) {
                    CALIxriTraPreviewFragment.this.curlView.setViewMode(2);
                } else {
                    CALIxriTraPreviewFragment.this.curlView.setViewMode(2);
                }

            }
        }
    }

    /**
     * Keeps pageIndex in step with the curl view's turns, and swaps the static layers for the curl
     * animation while a sheet moves.
     */
    public final class CurlPageListener implements OnCurlPageListener {
        @Override
        public void onNextPage() {
            // Clamped to the last spread, so an extra forward turn does nothing.
            if(CALIxriTraPreviewFragment.this.pageIndex < CALIxriTraPreviewFragment.this.spreadCount) {
                CALIxriTraPreviewFragment.this.setPageIndex(CALIxriTraPreviewFragment.this.pageIndex + 1);
            }

        }

        @Override
        public void onPreviousPage() {
            // Clamped to the cover spread, so an extra backward turn does nothing.
            if(CALIxriTraPreviewFragment.this.pageIndex > 0) {
                CALIxriTraPreviewFragment.this.setPageIndex(CALIxriTraPreviewFragment.this.pageIndex - 1);
            }

        }

        /**
         * Hides the static layers when a sheet starts to curl, and stops the curl view from
         * drawing a neighbour page at the cover edges.
         */
        @Override
        public void onCurlPageStartCurl(int page) {
            Logger.e("CALIxriTraPreviewFragment", new StringBuilder("onCurlPageStartCurl--->page = ").append(page).append(", m_PB_curIndex = ").append(CALIxriTraPreviewFragment.this.pageIndex).toString());
            // Neighbour drawing is turned off in three cases: sheet 1 curling on spread 1, sheet 2
            // curling on the next-to-last spread, and sheet 1 curling on the cover.
            if(page == 1 && CALIxriTraPreviewFragment.this.pageIndex == 1) {
                Logger.e("CALIxriTraPreviewFragment", "onCurlPageStartCurl--->disable DrawFrontRearNeighbourFlag");
                CALIxriTraPreviewFragment.this.curlView.setDrawNeighbourPageFlag(false);
            } else if(page == 2 && CALIxriTraPreviewFragment.this.pageIndex == CALIxriTraPreviewFragment.this.spreadCount - 1) {
                Logger.e("CALIxriTraPreviewFragment", "onCurlPageStartCurl--->disable DrawFrontRearNeighbourFlag");
                CALIxriTraPreviewFragment.this.curlView.setDrawNeighbourPageFlag(false);
            } else if(page == 1 && CALIxriTraPreviewFragment.this.pageIndex == 0) {
                Logger.e("CALIxriTraPreviewFragment", "onCurlPageStartCurl--->disable DrawFrontRearNeighbourFlag");
                CALIxriTraPreviewFragment.this.curlView.setDrawNeighbourPageFlag(false);
            }

            // Only the curl view stays visible while the sheet moves. onCurlPageChanged restores
            // both layers.
            CALIxriTraPreviewFragment.setBlankLayerVisible(CALIxriTraPreviewFragment.this, false);
            CALIxriTraPreviewFragment.setLayersHidden(CALIxriTraPreviewFragment.this, true);

            for(int i = 0; i < CALIxriTraPreviewFragment.this.curlBitmaps.length; ++i) {
                Logger.d("CALIxriTraPreviewFragment", new StringBuilder("onCurlPageStartCurl: mCurlDatas[").append(i).append("] = ").append(CALIxriTraPreviewFragment.this.curlBitmaps[i]).toString());
            }

        }

        public void onCurlPageEndCurl(int page) {
        }

        /**
         * Finishes a turn: rebuilds the static spread and snapshots for the new pageIndex and
         * shows the layers again.
         */
        @Override
        public void onCurlPageChanged(final int page) {
            // The body is run on the UI thread, because it changes views.
            CALIxriTraPreviewFragment.this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogStringHelpers.appendAndLog(MessageBuilder.create("onCurlPageChanged--->m_PB_curIndex  = "), CALIxriTraPreviewFragment.this.pageIndex, "CALIxriTraPreviewFragment");
                    // pageIndex itself was already moved by onNextPage or onPreviousPage. Here an
                    // out-of-range page value only clamps it.
                    if(page < 0) {
                        CALIxriTraPreviewFragment.this.setPageIndex(0);
                    } else if(page > CALIxriTraPreviewFragment.this.spreadCount) {
                        CALIxriTraPreviewFragment.this.setPageIndex(CALIxriTraPreviewFragment.this.spreadCount);
                    }

                    // An unchanged spread means the curl was released without a turn, so only the
                    // labels and layers are restored.
                    if(CALIxriTraPreviewFragment.this.pageIndex == CALIxriTraPreviewFragment.this.lastPageIndex) {
                        Logger.e("CALIxriTraPreviewFragment", " onCurlPageChanged ---> m_PB_curIndex == m_PB_lastIndex");
                        CALIxriTraPreviewFragment.this.updatePageLabels(CALIxriTraPreviewFragment.this.pageIndex);
                        CALIxriTraPreviewFragment.setBlankLayerVisible(CALIxriTraPreviewFragment.this, true);
                        CALIxriTraPreviewFragment.setLayersHidden(CALIxriTraPreviewFragment.this, false);
                    } else {
                        // Spinners are hidden first. initRealView then shows them again for any
                        // page that is still loading.
                        CALIxriTraPreviewFragment.this.leftProgress.setVisibility(View.GONE);
                        CALIxriTraPreviewFragment.this.rightProgress.setVisibility(View.GONE);
                        View view = CALIxriTraPreviewFragment.this.rootView;
                        CALIxriTraPreviewFragment.this.initRealView();
                        CALIxriTraPreviewFragment.this.initCurlViews(CALIxriTraPreviewFragment.this.pageIndex);
                        CALIxriTraPreviewFragment.this.curlView.setCurrentIndex(CALIxriTraPreviewFragment.this.pageIndex == 0?0:2);
                        LogStringHelpers.appendAndLog(new StringBuilder().append("onCurlPageChanged--->mScreenMode = "), CALIxriTraPreviewFragment.this.screenMode, "CALIxriTraPreviewFragment");
                        // Arriving at the cover or at the back slides toward the single page
                        // there. Leaving the back slides right and leaving the cover slides left.
                        // A turn between two middle spreads does not slide.
                        if(CALIxriTraPreviewFragment.this.pageIndex == 0) {
                            CALIxriTraPreviewFragment.this.animatePageScroll(-0.25F);
                        } else if(CALIxriTraPreviewFragment.this.pageIndex == CALIxriTraPreviewFragment.this.spreadCount) {
                            CALIxriTraPreviewFragment.this.animatePageScroll(0.25F);
                        } else if(CALIxriTraPreviewFragment.this.lastPageIndex == CALIxriTraPreviewFragment.this.spreadCount) {
                            CALIxriTraPreviewFragment.this.animatePageScroll(-0.25F);
                        } else if(CALIxriTraPreviewFragment.this.lastPageIndex == 0) {
                            CALIxriTraPreviewFragment.this.animatePageScroll(0.25F);
                        }

                        // Updated only after a real turn, so a cancelled curl keeps the previous
                        // value.
                        CALIxriTraPreviewFragment.this.lastPageIndex = CALIxriTraPreviewFragment.this.pageIndex;
                        LogStringHelpers.appendAndLog(MessageBuilder.create("onCurlPageChanged--->2 m_PB_lastIndex = ").append(CALIxriTraPreviewFragment.this.lastPageIndex).append(", m_PB_curIndex = "), CALIxriTraPreviewFragment.this.pageIndex, "CALIxriTraPreviewFragment");
                        CALIxriTraPreviewFragment.this.updatePageLabels(CALIxriTraPreviewFragment.this.pageIndex);
                        CALIxriTraPreviewFragment.setBlankLayerVisible(CALIxriTraPreviewFragment.this, true);
                        CALIxriTraPreviewFragment.setLayersHidden(CALIxriTraPreviewFragment.this, false);
                    }

                }
            });
        }
    }

    /**
     * Receives events from book page views placed in the side layers.
     */
    public final class PageEventListener implements app.click2.PageEventListener {
        @Override
        public void onPageClicked(CALPageView view, View layer, boolean isLeftPage, boolean needRepaint) {
        }

        @Override
        public boolean onCaptionClicked(CALPageView view, CALCaptionModel caption) {
            return false;
        }

        @Override
        public void onPageChanged(CALPageView view) {
            // Shows or hides the low-resolution warning on the side the page belongs to.
            if(view == null) {
                Logger.e("CALIxriTraPreviewFragment", "onPageChanged--->pageView==null!");
            } else {
                // Odd view indices are left pages, matching the layout in initRealView.
                boolean isLeftPage = view.getPageIndex() % 2 == 1;
                if(view.hasLowResPhotoSlot()) {
                    if(isLeftPage) {
                        CALIxriTraPreviewFragment.this.leftWarning.setVisibility(View.VISIBLE);
                    } else {
                        CALIxriTraPreviewFragment.this.rightWarning.setVisibility(View.VISIBLE);
                    }
                } else if(isLeftPage) {
                    CALIxriTraPreviewFragment.this.leftWarning.setVisibility(View.GONE);
                } else {
                    CALIxriTraPreviewFragment.this.rightWarning.setVisibility(View.GONE);
                }
            }

        }

        @Override
        public boolean onSentimentClicked(CALBookCoverLayers overlay) {
            return false;
        }

        @Override
        public void onEditModeChanged(boolean isEdit) {
        }

        /**
         * Double-clicking a page toggles its zoom.
         */
        @Override
        public void onPageDoubleClicked(CALPageView view, CALImageTouchView touchView) {
            // Pages in mask mode are never zoomed. A page without a model is zoomed as normal.
            if(view.getWDPage() != null && view.getWDPage().isMaskMode()) {
                Logger.e("CALIxriTraPreviewFragment", "onPageDoubleClicked: page is mask mode, need not shrink or enlarge");
            } else {
                view.toggleEnlargeShrink();
            }

        }

        @Override
        public void onPageLongPressed(CALPageView view, CALImageTouchView touchView) {
        }

        @Override
        public void onSlotSelected(PhotoSlot slot) {
        }

        @Override
        public void onEditFinished() {
        }

        @Override
        public void onEditStarted() {
        }

        /**
         * Jumps to the spread holding the given page index after discarding every cached view.
         * Example: index 5 gives spread 2 and then, being odd, spread 3; index 4 stays at spread
         * 2.
         */
        @Override
        public void onPageIndexChanged(int index) {
            CALIxriTraPreviewFragment.this.isReloading = true;
            // The spread count is recomputed from the current page count before the target spread
            // is set.
            CALIxriTraPreviewFragment.this.softReferenceViews = new SoftReference[CALIxriTraPreviewFragment.this.getTotalPageCount()];
            int count = CALIxriTraPreviewFragment.this.spreadCount = CALIxriTraPreviewFragment.this.getTotalPageCount() / 2;
            if(CALIxriTraPreviewFragment.this.curlView == null) {
                Logger.e("CALIxriTraPreviewFragment", "setCountOfBook--->mCurlView==null!");
            } else {
                CALIxriTraPreviewFragment.this.curlView.setCountOfBook(count);
            }
            // The curl view first receives spread 0 and then the target, possibly twice for odd
            // indices. The last call wins.
            CALIxriTraPreviewFragment.this.setPageIndex(0);
            CALIxriTraPreviewFragment.this.setPageIndex(index / 2);
            if(index % 2 == 1) {
                CALIxriTraPreviewFragment.this.setPageIndex(index / 2 + 1);
            }

            View view = CALIxriTraPreviewFragment.this.rootView;
            CALIxriTraPreviewFragment.this.initRealView();
            CALIxriTraPreviewFragment.this.initCurlViews(CALIxriTraPreviewFragment.this.pageIndex);
            CALIxriTraPreviewFragment.this.curlView.setCurrentIndex(CALIxriTraPreviewFragment.this.pageIndex == 0?0:2);
            CALIxriTraPreviewFragment.this.isReloading = false;
        }
    }

    /**
     * sideOffset is in pixels. It is 35 dp for square books and 0 otherwise, and updateLayout uses
     * it for bottomMargin and the curl top margin.
     */
    public final class LayoutConfig {
        public int sideOffset = 0;
    }

    /**
     * Consumes nothing: flings and single taps return false, and a long press does nothing.
     */
    public final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }
    }

    /**
     * Attached to each page layer. It detects taps, double taps and a second finger, and passes
     * any touch that moves beyond 10 dp to the curl view, so a drag on a static page starts a
     * curl. Being a Handler, it also runs the single-tap timer on the constructing thread's
     * looper.
     */
    public final class PageTouchHandler extends Handler implements View.OnTouchListener {
        /**
         * Copies obtained from MotionEvent.obtain. Each is recycled when it is replaced.
         */
        public MotionEvent lastDownEvent;
        public MotionEvent lastUpEvent;
        /**
         * Wall-clock time of the last down. A tap counts as quick when its up comes within 150 ms.
         */
        public long downTime = 0L;
        public float downX = 0.0F;
        public float downY = 0.0F;
        public boolean downPressed = false;
        /**
         * Set on a down that completes a double tap, and cleared on the following up.
         */
        public boolean doubleTap = false;
        public long lastClickTime = 0L;
        /**
         * 10000 is a 100 px radius squared, the largest distance between two downs that still
         * counts as a double tap.
         */
        public int doubleTapSlopSquared;

        /**
         * The GestureDetector built here is not stored.
         */
        public PageTouchHandler() {
            new GestureDetector(CALIxriTraPreviewFragment.this.getActivity(), new GestureListener());
            this.doubleTapSlopSquared = 10000;
        }

        /**
         * Message 0 is the single-tap timer sent after a quick tap. It only records the click
         * time, skipping any click within 600 ms of the last one.
         */
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 0 && this.lastDownEvent != null) {
                if(System.currentTimeMillis() - this.lastClickTime < 600L) {
                    return;
                }

                this.lastClickTime = System.currentTimeMillis();
            }
        }

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            Logger.e("CALIxriTraPreviewFragment", "page onTouch");

            ViewGroup vg = (ViewGroup) v;
            // 255 masks out the pointer index. Action 5 is ACTION_POINTER_DOWN: a second finger
            // cancels tap tracking and is consumed without being forwarded.
            if((event.getAction() & 255) == 5) {
                this.downTime = 0L;
                this.downPressed = false;
                return true;
            } else {
                MotionEvent eventCopy;
                // Action 0 is ACTION_DOWN. A single-tap timer still pending means the previous tap
                // was quick enough to start a double tap.
                if((event.getAction() & 255) == 0) {
                    boolean isInTimeSinceLastUp = this.hasMessages(0);
                    if(isInTimeSinceLastUp) {
                        this.removeMessages(0);
                    }

                    boolean isDoubleTap = false;
                    if(this.lastDownEvent != null && this.lastUpEvent != null && isInTimeSinceLastUp) {
                        long sinceLastUp = event.getEventTime() - this.lastUpEvent.getEventTime();
                        boolean isClose = false;
                        // The second down must come between 40 ms and doubleTapTimeout after the
                        // last up, and within 100 px of the previous down. Example: 35 px away
                        // after 120 ms counts, provided 120 ms is within the timeout.
                        if(sinceLastUp <= (long) CALIxriTraPreviewFragment.doubleTapTimeout && sinceLastUp >= 40L) {
                            int dx = (int)this.lastDownEvent.getX() - (int)event.getX();
                            int dy = (int)this.lastDownEvent.getY() - (int)event.getY();
                            if(dx * dx + dy * dy < this.doubleTapSlopSquared) {
                                isClose = true;
                            }
                        }

                        if(isClose) {
                            isDoubleTap = true;
                        }
                    }

                    // Storing the result also clears a stale double-tap flag when this down does
                    // not complete one.
                    this.doubleTap = isDoubleTap;
                    if(this.lastDownEvent != null) {
                        this.lastDownEvent.recycle();
                    }

                    // Marks the start of a press. The first event forwarded later uses this state
                    // to build a synthetic down.
                    this.lastDownEvent = MotionEvent.obtain(event);
                    this.downTime = System.currentTimeMillis();
                    this.downX = event.getX();
                    this.downY = event.getY();
                    this.downPressed = true;
                    Logger.d("CALIxriTraPreviewFragment", String.format("Action:%s, downPressed:%s", "down", Boolean.TRUE));
                } else if((event.getAction() & 255) == 1) {
                    // Action 1 is ACTION_UP. An up within 10 dp of the down is a tap and is
                    // consumed here; a larger move falls through to forwarding.
                    float distX = event.getX() - this.downX;
                    float distY = event.getY() - this.downY;
                    // Nothing is recorded while the layer has no page child.
                    if((float)Math.sqrt(distY * distY + distX * distX) < (float)ScreenUtils.dipToPixels(AppState.getApplication(), 10.0F)) {
                        eventCopy = MotionEvent.obtain(event);
                        if(vg.getChildAt(0) != null) {
                            if(this.doubleTap) {
                                Logger.d("CALIxriTraPreviewFragment", String.format("Action1:%s, downPressed:%s, ", "up", Boolean.valueOf(this.downPressed)));
                            } else if(System.currentTimeMillis() - this.downTime <= 150L) {
                                Message.obtain().what = 0;
                                eventCopy = MotionEvent.obtain(event);
                                this.removeMessages(0);
                                // A quick tap starts the single-tap timer. A down before it fires
                                // turns the tap into a double tap.
                                this.sendEmptyMessageDelayed(0, CALIxriTraPreviewFragment.doubleTapTimeout);
                                this.downTime = 0L;
                                this.downPressed = false;
                                Logger.d("CALIxriTraPreviewFragment", String.format("Action2:%s, downPressed:%s", "up", Boolean.FALSE));
                            } else {
                                Logger.d("CALIxriTraPreviewFragment", String.format("Action4:%s, downPressed:%s", "up", Boolean.valueOf(this.downPressed)));
                            }
                        }

                        // The up is stored even when the layer was empty. The next down measures
                        // double-tap timing from it.
                        if(this.lastUpEvent != null) {
                            this.lastUpEvent.recycle();
                        }

                        this.lastUpEvent = eventCopy;
                        this.doubleTap = false;
                        this.downTime = 0L;
                        this.downPressed = false;
                        // Press state is reset so any later move is not taken as part of this tap.
                        return true;
                    }
                }

                // Small movements during a press are consumed, so a tap never reaches the curl
                // view.
                if(this.downPressed) {
                    float distX = event.getX() - this.downX;
                    float distY = event.getY() - this.downY;
                    if((float)Math.sqrt(distY * distY + distX * distX) < (float)ScreenUtils.dipToPixels(AppState.getApplication(), 10.0F)) {
                        return true;
                    }
                }

                // Only pageLayoutMode 1 passes touches on to the curl view.
                if(CALIxriTraPreviewFragment.this.pageLayoutMode == 1) {
                    eventCopy = MotionEvent.obtain(event);
                    int[] viewLocation = new int[2];
                    int[] canvasLoc = new int[2];
                    v.getLocationOnScreen(viewLocation);
                    CALIxriTraPreviewFragment.this.curlView.getLocationOnScreen(canvasLoc);
                    // Moves the touch from layer coordinates to curl view coordinates. Example: a
                    // layer at screen x 100, a curl view at x 0 and a touch at x 50 give x 150.
                    float dx = (float)(viewLocation[0] - canvasLoc[0]) + eventCopy.getX();
                    float dy = (float)(viewLocation[1] - canvasLoc[1]) + eventCopy.getY();
                    eventCopy.setLocation(dx, dy);
                    // The real down was held back, so the first forwarded event of a press is
                    // preceded by a synthetic down at the same point. The blank layer is hidden
                    // before the curl starts.
                    if(this.downPressed) {
                        CALIxriTraPreviewFragment.setBlankLayerVisible(CALIxriTraPreviewFragment.this, false);
                        // Action 0 is ACTION_DOWN, stamped one millisecond after the current
                        // uptime.
                        MotionEvent downEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 1L, 0, dx, dy, 0);
                        CALIxriTraPreviewFragment.this.curlView.dispatchTouchEvent(downEvent);
                        downEvent.recycle();
                        this.downPressed = false;
                        Logger.d("CALIxriTraPreviewFragment", MessageBuilder.create("onTouch--->action down! m_bIsLeftPage = ").append(CALIxriTraPreviewFragment.this.isLeftPage).toString());
                    }

                    // The original event follows with its own action and the translated position.
                    CALIxriTraPreviewFragment.this.curlView.dispatchTouchEvent(eventCopy);
                }

                // Every event reaching this point is consumed, whether or not it was forwarded.
                return true;
            }
        }
    }
}
