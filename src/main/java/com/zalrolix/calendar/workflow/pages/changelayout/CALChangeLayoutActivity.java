/*
 * A split-screen activity that puts a template pager in the top container and a photo picker in
 * the bottom one, sized by LinearLayout weights where the top takes percent and the bottom takes
 * 100 minus percent. onCreate reads the page index and other extras from the intent, then builds
 * either the v2 picker view or the older picker fragment depending on the SelectPhotoV2 flag. It
 * registers the pager as the receiver of picker selections, both through a static updater and
 * through the v2 listener. calMaxAndMinTopPercent turns screen size, status bar, toolbar, title
 * and dimension resources into a minimum and maximum top percent; setWeights clamps to that range
 * and animateWeights slides between the two ends, and both pass the current percent on to the
 * pager. Some results from screens started here are handed back to the caller, and the activity
 * finishes.
 */
package com.zalrolix.calendar.workflow.pages.changelayout;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.config.LogUtil;
import app.core3.AppState;
import app.display.ScreenUtils;
import app.log.Logger;
import app.media.AnalyticsTracker;
import app.resources.CurrencyFormatter;
import app.ui.FragmentTransactions;
import com.dropbox.core.android.Auth;
import com.zalrolix.calendar.CALActivity;
import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoMainFragment;
import com.zalrolix.fplib.workflow.selectphoto.common.Album;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.fplib.workflow.selectphoto.dropbox.DropboxGalleryProvider;
import com.zalrolix.fplib.workflow.selectphoto.dropbox.DropboxThumbnailCacher;
import com.zalrolix.fplib.workflow.selectphoto.facebook.FacebookGalleryProvider;
import com.zalrolix.fplib.workflow.selectphoto.v2.BaseGallerysFragment;
import com.zalrolix.fplib.workflow.selectphoto.v2.BaseSelectPhotoView;
import com.zalrolix.fplib.workflow.selectphoto.v2.SelectPhotoV2;
import com.zalrolix.fpuk.R;
import livechat.LiveChatManager;

/**
 * The template pager calls back through this object, which onCreate sets as its
 * changeLayoutListener.
 */
public class CALChangeLayoutActivity extends CALActivity implements LayoutChangeCallback {

    //View
    public FrameLayout topContainer;
    public FrameLayout bottomContainer;

    /**
     * onCreate uses a local of the same name, so this field is only filled by
     * calMaxAndMinTopPercent, which also passes it to the pager.
     */
    public DisplayMetrics displayMetrics = null;
    /**
     * onCreate sets it by comparing pixel width with height, and onConfigurationChanged sets it
     * from the reported orientation.
     */
    public boolean landscape = false;
    /**
     * Title height in pixels, set by onLayoutSizeChanged and zero when there is no title; it
     * raises the minimum top percent.
     */
    public int titleHeight = 0;

    //中间指示器的最高高度
    public float maxTopPercent;
    //中间指示器的最低高度
    public float minTopPercent;
    // 上方内容器所占比例
    public float currentPercent;

    /**
     * Divisor for both percentages; onCreate starts it at the larger screen side, and
     * calMaxAndMinTopPercent replaces it with height minus status bar and toolbar.
     */
    public float totalHeight;
    public float screenWidth = 0;
    //Toolbar的高度
    public int toolbarHeight = 0;

    /**
     * Only one of the fragment and the view is created, chosen by the SelectPhotoV2 flag, and the
     * other stays null.
     */
    public SelectPhotoMainFragment selectPhotoFragment;
    public BaseSelectPhotoView selectPhotoView;
    public CALTemplatePagerFragment templatePagerFragment;

    /**
     * Read from the intent and copied into the result data when request 1007 returns OK.
     */
    public boolean jumpToEditPage = false;

    /**
     * Static, so it is shared by every instance: true between onStart and onStop.
     */
    public static boolean started = false;

    /**
     * Looked up in the current book by the page_index extra; its layoutMode is copied to the
     * pager.
     */
    public CALPage page;

    /**
     * Restored as the picker's starting place in onStart when either of the two is present.
     */
    public Album latestAlbum;
    public Source latestSource;

    /**
     * Sent to the pager as the changlayout argument and used to pick the fallback title.
     */
    public boolean changeLayoutMode;

    /**
     * When this is empty, a title for the current mode is used instead.
     */
    public String title = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cal_activity_changelyout);

        topContainer = findViewById(R.id.templates_view_top);
        bottomContainer = findViewById(R.id.selectphot_view_bottom);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
        }

        // A local copy, used only to decide orientation and the first totalHeight.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        if (width > height) {
            landscape = true;
        } else {
            landscape = false;
        }

        // For example, at 1080 by 2340 portrait this gives 2340, and at 2340 by 1080 landscape it
        // gives 2340 as well.
        if (landscape) {
            totalHeight = width;
        } else {
            totalHeight = height;
        }

        // Integer extras stored as floats, with -1 meaning absent; if either one is missing, both
        // are computed, and at that point the pager is still null, so only this activity's fields
        // are set.
        maxTopPercent = getIntent().getIntExtra("EXTRA_PERCENT_TOP", -1);
        minTopPercent = getIntent().getIntExtra("EXTRA_MINIMUM_HEIGHT_TOP", -1);
        if (maxTopPercent == -1 || minTopPercent == -1) {
            calMaxAndMinTopPercent();
        }

        Intent intent = getIntent();
        try {

            // Without a page index the activity finishes and returns before any views or fragments
            // are set up.
            int pageIndex = intent.getIntExtra("page_index", -1);
            if (pageIndex == -1) {
                finish();
                return;
            }

            page = BookManager.getInstance().currentBook.getPageAt(pageIndex);
            latestAlbum = (Album) intent.getExtras().get("latestAlbum");
            latestSource = (Source) intent.getExtras().get("latestSource");

            // The containsKey checks leave the false defaults in place when a flag is not sent.
            if (intent.getExtras().containsKey("changlayout")) {
                changeLayoutMode = intent.getExtras().getBoolean("changlayout");
            }

            if (intent.getExtras().containsKey("jumptoeditpage")) {
                jumpToEditPage = intent.getBooleanExtra("jumptoeditpage", false);
            }

            if (intent.getExtras().containsKey("coverTemplateListMode")) {
                PageLayoutChanger.LayoutFilter coverTemplateListMode = (PageLayoutChanger.LayoutFilter) intent.getSerializableExtra("coverTemplateListMode");
            }

            title = intent.getStringExtra("title");

        } catch (Exception e) {
            // Any failure while reading the extras is printed, and setup goes on with whatever
            // fields were already set.
            e.printStackTrace();
        }

        // Both picker kinds get the same settings: recent mode, change-layout mode, multiple
        // selection, half-screen mode and deselection allowed.
        if (SelectPhotoV2.INSTANCE.isEnableSelectPhotoV2()) {
            selectPhotoView = new BaseSelectPhotoView(this, getSupportFragmentManager());
            selectPhotoView.setRecentMode(true);
            selectPhotoView.setChangeLayout(true);
            selectPhotoView.setSingleSelectMode(false);
            selectPhotoView.setHalfScreenSelectMode(true);
            selectPhotoView.setEnableDeselectPhoto(true);
            selectPhotoView.setTips(null);
        } else {
            selectPhotoFragment = new SelectPhotoMainFragment();
            selectPhotoFragment.setRecentMode(true);
            selectPhotoFragment.setChangeLayout(true);
            selectPhotoFragment.setSingleSelectMode(false);
            selectPhotoFragment.setHalfScreenSelectMode(true);
            selectPhotoFragment.setEnableDeselectFeature(true);
        }

        // The pager gets its mode through arguments and its callback through a direct field before
        // it is attached.
        templatePagerFragment = new CALTemplatePagerFragment();
        Bundle templateArgs = new Bundle();
        templateArgs.putBoolean("changlayout", changeLayoutMode);
        templatePagerFragment.setArguments(templateArgs);
        templatePagerFragment.changeLayoutListener = this;
        if (page != null) {
            templatePagerFragment.layoutMode = page.layoutMode;
        }

        FragmentManager manager = getSupportFragmentManager();
        // One transaction places the pager and, on the older path, the picker fragment too; show
        // is used when a fragment is already added, and replace otherwise.
        FragmentTransaction transaction = FragmentTransactions.beginTransaction(manager, manager);
        if (templatePagerFragment.isAdded()) {
            transaction.show(templatePagerFragment);
        } else {
            transaction.replace(R.id.templates_view_top, templatePagerFragment, null);
        }
        // The v2 picker is a plain view: it is added straight into the bottom container, observes
        // this activity's lifecycle and is not part of the transaction.
        if (SelectPhotoV2.INSTANCE.isEnableSelectPhotoV2()) {
            FrameLayout bottom = findViewById(R.id.selectphot_view_bottom);
            bottom.addView(selectPhotoView);
            getLifecycle().addObserver(selectPhotoView);
            selectPhotoView.showGalleries(BaseGallerysFragment.getFACTORY().createGallerysFragment(false));
        } else {
            if (selectPhotoFragment.isAdded()) {
                transaction.show(selectPhotoFragment);
            } else {
                transaction.replace(R.id.selectphot_view_bottom, selectPhotoFragment, null);
            }
        }
        try {
            // Commits even after state has been saved; an IllegalStateException is printed instead
            // of ending onCreate.
            transaction.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        // Static registration, so it outlives this instance unless cleared; onDestroy and
        // onBackPressed clear it and onResume sets it again.
        SelectPhotoMainFragment.setInternalSelectPhotoUpdater(templatePagerFragment);
        if (SelectPhotoV2.INSTANCE.isEnableSelectPhotoV2()) {
            selectPhotoView.setGallerySelectListener(templatePagerFragment);
        }

        // The split starts at the minimum top percent, the smaller pager area.
        setWeights(minTopPercent);

        updateTitle(landscape);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        LiveChatManager.addLiveChatToOptionMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Home acts as back, and the other handled id opens the live chat help sheet; every item
        // counts as handled because true is returned.
        if (item.getItemId() == android.R.id.home) {
            // app icon in action bar clicked
            onBackPressed();
        } else if (item.getItemId() == 10001) {
            LiveChatManager.showHelpBottomSheet(this);
        }
        return true;
    }

    @Override
    public final void onDestroy() {
        // Unhooks the static updater and the v2 listener so neither keeps pointing at this
        // activity's pager.
        SelectPhotoMainFragment.setInternalSelectPhotoUpdater(null);
        if (selectPhotoView != null && SelectPhotoV2.INSTANCE.isEnableSelectPhotoV2()) {
            selectPhotoView.setGallerySelectListener(null);
        }
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        AnalyticsTracker.sendTaplyticsView(this, "ChangeLayout");
        // Registers the pager again, because a back press or another instance may have cleared the
        // static updater.
        if (templatePagerFragment != null) {
            SelectPhotoMainFragment.setInternalSelectPhotoUpdater(templatePagerFragment);
            if (SelectPhotoV2.INSTANCE.isEnableSelectPhotoV2()) {
                selectPhotoView.setGallerySelectListener(templatePagerFragment);
            }
        }
        // Older picker only: when Dropbox is not signed in but an OAuth2 token is present, the
        // keys are stored and the provider is marked as logged in; failures are reported through
        // LogUtil.
        if (!SelectPhotoV2.INSTANCE.isEnableSelectPhotoV2() && !DropboxGalleryProvider.getSignStatus()) {
            DropboxGalleryProvider dp = (DropboxGalleryProvider) selectPhotoFragment.providers.get(Source.Dropbox);
            if (!TextUtils.isEmpty(Auth.getOAuth2Token()) || DropboxGalleryProvider.getSignStatus()) {
                try {
                    DropboxGalleryProvider.storeKeys(true);
                    DropboxGalleryProvider.setLoggedIn(true);
                } catch (Exception e) {
                    LogUtil.sendExceptionToGA(e);
                }
            }
        }
        updateTitle(landscape);
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onStart() {
        try {
            super.onStart();
            started = true;
            // The v2 view restores its own previous location, so the rest of this method is
            // skipped.
            if (SelectPhotoV2.INSTANCE.isEnableSelectPhotoV2()) {
                selectPhotoView.setPreviousSourceLocation();
                return;
            }
            // Opens the picker where the caller left it, using the album and source extras, or at
            // the Local source root when neither was given.
            if (selectPhotoFragment != null && (latestAlbum != null || latestSource != null)) {
                selectPhotoFragment.setPreviousSourceLocation(latestSource, latestAlbum);
            } else {
                selectPhotoFragment.setPreviousSourceLocation(Source.Local, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        started = false;
    }

    @Override
    public final void onBackPressed() {
        if (SelectPhotoV2.INSTANCE.isEnableSelectPhotoV2()) {
            if (selectPhotoView != null) {
                // The activity only closes when the picker reports that it has nothing left to go
                // back through; otherwise the picker takes the press.
                if (selectPhotoView.goBackIfNeeded()) {
                    SelectPhotoMainFragment.setInternalSelectPhotoUpdater(null);
                    selectPhotoView.setGallerySelectListener(null);
                    super.onBackPressed();
                }
            }
        } else {
            // On the older path, a press while the picker fragment is not visible does nothing.
            if (selectPhotoFragment.isVisible()) {
                if (selectPhotoFragment.goBackIfNeeded()) {
                    SelectPhotoMainFragment.setInternalSelectPhotoUpdater(null);
                    super.onBackPressed();
                }
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A finished request 1003 returns to the caller with the picker's current album and source
        // added, so it can reopen the same place next time.
        if (requestCode == 1003 && resultCode == Activity.RESULT_OK) {
            if (!SelectPhotoV2.INSTANCE.isEnableSelectPhotoV2()) {
                Album latestAlbum = selectPhotoFragment.getCurrentAlbum();
                Source latestSource = selectPhotoFragment.getCurrentSource();
                if (latestAlbum != null) {
                    data.putExtra("latestAlbum", latestAlbum);
                }
                data.putExtra("latestSource", latestSource);
            }
            setResult(Activity.RESULT_OK, data);
            finish();
        } else if (requestCode == 101 || requestCode == 3) {
            if (!SelectPhotoV2.INSTANCE.isEnableSelectPhotoV2()) {
                selectPhotoFragment.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == 1006 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data);
            finish();
        } else if (requestCode == 1007 && resultCode == Activity.RESULT_OK) {
            if (jumpToEditPage) {
                data.putExtra("jumptoeditpage", true);
            }
            setResult(Activity.RESULT_OK, data);
            finish();
        } else {
            // Any other result goes to the Facebook provider's callback manager; in the branch for
            // results that are not OK, this call is wrapped in a try and failures are only logged.
            if (requestCode != 1003 && resultCode == Activity.RESULT_OK) {
                if (!SelectPhotoV2.INSTANCE.isEnableSelectPhotoV2()) {
                    FacebookGalleryProvider fb = (FacebookGalleryProvider) selectPhotoFragment.getProviders().get(Source.Facebook);
                    fb.callbackManager.onActivityResult(requestCode, resultCode, data);
                }
            } else {
                if (!SelectPhotoV2.INSTANCE.isEnableSelectPhotoV2()) {
                    try {
                        FacebookGalleryProvider fb = (FacebookGalleryProvider) selectPhotoFragment.getProviders().get(Source.Facebook);
                        fb.callbackManager.onActivityResult(requestCode, resultCode, data);
                    } catch (Exception e) {
                        LogUtil.error(e.toString());
                    }
                }
            }
        }
        // The v2 picker sees every result, including those that have just called finish.
        if (SelectPhotoV2.INSTANCE.isEnableSelectPhotoV2()) {
            selectPhotoView.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Clamps the requested percent into the minimum and maximum range. For example, with minimum
     * 30 and maximum 60, an input of 75 gives 60 and 10 gives 30. The maximum check runs last, so
     * if minimum were 50 and maximum 40, an input of 45 would give 40.
     */
    public final void setWeights(float curPercent) {
        float percent;
        if (curPercent < minTopPercent) {
            percent = minTopPercent;
        } else {
            percent = curPercent;
        }

        if (curPercent > maxTopPercent) {
            percent = maxTopPercent;
        }

        Logger.d("CALChangeLayoutActivity", "setWeights: max " + maxTopPercent + " min " + minTopPercent + " cur " + curPercent + " computed " + percent);
        Logger.d("CALChangeLayoutActivity", "setWeights: totalHeight" + totalHeight + " topHeight " + totalHeight * percent + " bottomHeight " + (1 - curPercent) * percent);
        // Zero heights let the LinearLayout split space by weight alone: top gets percent and
        // bottom gets 100 minus percent.
        topContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, percent));
        bottomContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 100 - percent));
        if (templatePagerFragment != null) {
            templatePagerFragment.setmCurPercent(percent);
        }
    }

    /**
     * layout方向改变或改变title栏
     *
     */
    public final void onLayoutSizeChanged(int height, boolean hasTitle) {

        // Recomputes the bounds with the new title height, then has the pager lay out its items
        // again and refresh its adapter before the split is chosen.
        titleHeight = hasTitle ? height : 0;
        calMaxAndMinTopPercent();

        if (templatePagerFragment != null) {
            templatePagerFragment.layoutItems();
            if (templatePagerFragment.pagerAdapter != null) {
                templatePagerFragment.pagerAdapter.notifyDataSetChanged();
            }
        }

        // Narrow screens open at the maximum top percent, and all others at the minimum.
        if (templatePagerFragment != null && templatePagerFragment.isNarrowScreen()) {
            setWeights(maxTopPercent);
        } else {
            setWeights(minTopPercent);
        }

        Logger.d("CALChangeLayoutActivity", "onLayoutSizeChanged: titleHeight " + titleHeight + " topPercent = " + minTopPercent);
    }

    @Override
    public final void release() {
        // Only the older picker path uses the Dropbox thumbnail cacher, so only that path shuts it
        // down.
        if (SelectPhotoV2.INSTANCE.isEnableSelectPhotoV2()) {
            return;
        }

        if (selectPhotoFragment != null) {
            DropboxThumbnailCacher.sharedController().ShutDown();
        }
    }

    /**
     * Slides the top view to its max height and the bottom view to its min height when value > 0,
     * otherwise the top view to its min height and the bottom view to its max height.
     *
     */
    public final void animateWeights(final float value) {
        int layoutResId = R.id.activity_split_pane;

        ViewGroup group = findViewById(layoutResId);
        group.requestLayout();

        // A positive value slides to the maximum, and zero or below slides to the minimum.
        float startValue;
        final float endValue;
        if (value > 0) {
            endValue = maxTopPercent;
        } else {
            endValue = minTopPercent;
        }

        // The start is currentPercent clamped into the range; setWeights does not change
        // currentPercent.
        if (currentPercent > maxTopPercent) {
            startValue = maxTopPercent;
        } else if (currentPercent < minTopPercent) {
            startValue = minTopPercent;
        } else {
            startValue = currentPercent;
        }

        // A 600 ms ease-in-out animation between the two weights.
        ValueAnimator anim = ValueAnimator.ofFloat(startValue, endValue).setDuration(600L);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame sets both weights and the pager's percent directly, the same way
                // setWeights does but without clamping, since both ends are already in range.
                float weight = (float) animation.getAnimatedValue();

                topContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, weight));
                bottomContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 100 - weight));

                if (templatePagerFragment != null) {
                    templatePagerFragment.setmCurPercent(weight);
                }
            }
        });

        anim.addListener(new Animator.AnimatorListener() {
            public void onAnimationEnd(Animator animator) {
                // After an expand, the pager's list is scrolled to its first visible item, and the
                // split pane is asked to lay out again.
                if (endValue == maxTopPercent) {
                    if (templatePagerFragment != null) {
                        LinearLayoutManager manager = templatePagerFragment.gridLayoutManager;
                        if (manager != null && templatePagerFragment.pageRecyclerView != null) {
                            int position = manager.findFirstVisibleItemPosition();
                            templatePagerFragment.pageRecyclerView.scrollToPosition(position);
                        }
                    }
                }
                ViewGroup group = findViewById(R.id.activity_split_pane);
                group.requestLayout();
            }

            public void onAnimationCancel(Animator animator) {
            }

            public void onAnimationRepeat(Animator animator) {
            }

            public void onAnimationStart(Animator animator) {
                // The pager's declare part is hidden in landscape and while expanding, and shown
                // while collapsing in portrait.
                if (templatePagerFragment != null) {
                    if (templatePagerFragment.isLandscape()) {
                        templatePagerFragment.setDeclareVisible(false);
                    } else {
                        if (value > 0) {
                            templatePagerFragment.setDeclareVisible(false);
                        } else {
                            templatePagerFragment.setDeclareVisible(true);
                        }
                    }
                }
            }

        });

        anim.start();
    }

    /**
     * 计算top指示器的最小和最大高度
     *
     */
    public final void calMaxAndMinTopPercent() {

        float layoutPageHeight;
        float layoutDeclareHeight;
        int titleTextHeight = titleHeight;

        // In portrait the status bar height is subtracted; in landscape it is left out, as is the
        // indicator height.
        displayMetrics = ScreenUtils.getDisplayMetrics(this);
        Logger.d("CALChangeLayoutActivity", "calMaxAndMinTopPercent: screenWidth " + displayMetrics.widthPixels + " screen height " + displayMetrics.heightPixels);

        if (getmToolbar() != null) {
            toolbarHeight = getmToolbarHeight();
        }
        float screenStrn = landscape ? 0 : ScreenUtils.getStatusHeight(this);
        totalHeight = displayMetrics.heightPixels - screenStrn - toolbarHeight;
        screenWidth = (float) displayMetrics.widthPixels;

        int indicatorViewTopMargin = AppState.getApplication().getResources().getDimensionPixelSize(R.dimen.cal_change_layout_declare_top_bottom_margin);
        int indicatorViewBottomMargin = AppState.getApplication().getResources().getDimensionPixelSize(R.dimen.cal_change_layout_declare_top_bottom_margin);
        int indicatorViewHeight = landscape ? 0 : AppState.getApplication().getResources().getDimensionPixelSize(R.dimen.cal_change_layout_indicator_height);

        // pages have a 4:3 aspect ratio
        if (landscape) {
            // Landscape fits 5.2 widths per row for both heights; portrait uses the full width for
            // the declare part and 2.2 widths per row for pages.
            layoutDeclareHeight = ((screenWidth / 5.2f) / 1.3333334f);
        } else {
            layoutDeclareHeight = ((screenWidth / 1) / 1.3333334f);
        }
        layoutPageHeight = ((screenWidth / (landscape ? 5.2f : 2.2f)) / 1.3333334f);

        float maxPageHeight = layoutPageHeight;
        float maxDeclareHeight = layoutDeclareHeight;
        float maxIndicatorHeight = indicatorViewHeight;
        float maxTopPaddingHeight = indicatorViewTopMargin;
        float maxBottomPaddingHeight = indicatorViewBottomMargin;
        float maxTitleHeight = titleTextHeight;
        // The title counts only when it is present, and then also brings the top margin with it.
        if (titleHeight != 0) {
            maxTitleHeight += maxTopPaddingHeight;
        } else {
            maxTitleHeight = 0;
        }

        // Worked portrait example at 1080 by 2340, with a 72 status bar, a 168 toolbar, 24
        // margins, a 30 indicator and no title: totalHeight is 2100, the declare height is 810 and
        // the page height is about 368.2. That gives a maximum of (810+24+30)/2100×100 ≈ 41.1 and
        // a minimum of (24+368.2+30)/2100×100 ≈ 20.1; a title of 100 raises the minimum to about
        // 26.0.
        maxTopPercent = ((maxDeclareHeight + maxBottomPaddingHeight + maxIndicatorHeight) / totalHeight) * 100;
        minTopPercent = ((maxTitleHeight + maxBottomPaddingHeight + maxPageHeight + maxIndicatorHeight) / totalHeight) * 100;

        // In landscape both bounds are equal, so setWeights and animateWeights keep one fixed
        // split.
        if (landscape) {
            maxTopPercent = minTopPercent;
        }

        // The pager gets the same metrics, height and bounds so that its own sizing matches the
        // split.
        if (templatePagerFragment != null) {
            templatePagerFragment.displayMetrics = displayMetrics;
            templatePagerFragment.parentHeight = totalHeight;
            templatePagerFragment.maxTopPercent = maxTopPercent;
            templatePagerFragment.minTopPercent = minTopPercent;
        }

        Logger.d("CALChangeLayoutActivity", " totalHeight" + totalHeight);
    }

    @Override
    public final void setTitle(CharSequence title) {
        // An empty or null title falls back to the change-layout or select-photo string, chosen by
        // changeLayoutMode.
        if (!TextUtils.isEmpty(title)) {
            super.setTitle(title);
        } else if (changeLayoutMode) {
            super.setTitle(CurrencyFormatter.getString(R.string.cal_TXT_MENU_CHANGELAYOUT));
        } else {
            super.setTitle(CurrencyFormatter.getString(R.string.cal_TXT_SELECT_PHOTO));
        }
    }

    public final void updateTitle(boolean landscape) {
        if(!TextUtils.isEmpty(title)) {
            setTitle(title);
        } else {
            if (changeLayoutMode) {
                setTitle(CurrencyFormatter.getString(R.string.cal_TXT_MENU_CHANGELAYOUT));
            } else {
                setTitle(CurrencyFormatter.getString(R.string.cal_TXT_SELECT_PHOTO));
            }
        }
    }

    @Override
    public final void onConfigurationChanged(@NonNull Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Orientation comes from the configuration rather than pixel sizes; the bounds are then
        // recomputed and the split animates to the minimum.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Logger.d("CALChangeLayoutActivity", "onConfigurationChanged--->Landscape!");
            landscape = true;
        } else {
            Logger.d("CALChangeLayoutActivity", "onConfigurationChanged--->portrait!");
            landscape = false;
        }
        calMaxAndMinTopPercent();
        animateWeights(-1);
    }
}
