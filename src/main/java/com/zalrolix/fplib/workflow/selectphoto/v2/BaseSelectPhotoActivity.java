/*
 * Hosts the photo selection screen. onCreate reads the launch intent extras to pick a theme and
 * picker options, builds the selection view through a factory the subclass supplies, places it in
 * the layout's container and gives it a galleries fragment. Most public methods then forward to
 * that view, and return a default while the view has not been built. The screen also shares static
 * state with the rest of the app: the shared updater from SelectPhotoMainFragment,
 * ThemeConfig.themeResId and the picker and callbacks held by AppController. onResume and onPause
 * register and unregister the promo overlay receiver as a pair.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import com.alnoro.jallator.workflow.pages.home.PhotoSelectionTracker;
import com.alnoro.jallator.workflow.pages.shoppingcart.ShoppingCartActivity;
import com.zalrolix.fplib.workflow.selectphoto.AbsSelectPhotoActivity;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoMainFragment;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoParams;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;
import com.zalrolix.fplib.workflow.selectphoto.newphoto.NewPhotoCheckUtils;
import com.zalrolix.fpuk.R;

import app.log.AnalyticsEvents;
import app.common.AppLog;
import app.context.AppController;
import app.core3.AppState;
import app.core3.LocaleHelper;
import app.product.ProductType;
import app.core.PromoOverlayManager;
import theme.ThemeConfig;
import app.util6.AppUtils;
import app.upsell4.UpsellWorkflow;

public abstract class BaseSelectPhotoActivity extends AbsSelectPhotoActivity{
    /**
     * Built in onCreate; it stays null before that, which is why most accessors check it.
     */
    private BaseSelectPhotoView mSelectPhotoView;

    @Override
    public SelectPhotoParams getSelectPhotoParams() {
        // Before onCreate has built the view there are no params, so callers get null.
        if (mSelectPhotoView == null) {
            return null;
        }
        return mSelectPhotoView.getSelectPhotoParams();
    }

    @Override
    public void findNewPhotoRemindView() {
        // Looks the view up by id in the current content view, so it only finds it after
        // setContentView has inflated the v2 layout.
        newPhotoRemindView = findViewById(R.id.newPhotoRemindView);
    }

    /**
     * Supplied by each subclass, so subclasses choose the concrete selection view without changing
     * this setup code.
     */
    public abstract BaseSelectPhotoView.Factory getSelectPhotoViewFactory();

    public abstract BaseGallerysFragment.Factory getGallerysFragmentFactory();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Applied before super.onCreate so the chosen locale is already in place while the
        // activity sets itself up; onConfigurationChanged applies it again.
        LocaleHelper.fixLocale(this, LocaleHelper.getCurrentLocale());

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // -1 means no override theme. If both style flags are set, the PT check runs second and
        // wins, so isFGStyle=true with isPTStyle=true ends with Theme_PTStyle.
        int theme_resource = -1;
        if(intent.getBooleanExtra("isFGStyle", false)) {
            theme_resource = R.style.Theme_FGStyle;
            setTheme(R.style.Theme_FGStyle);
        }
        if(intent.getBooleanExtra("isPTStyle", false)) {
            theme_resource = R.style.Theme_PTStyle;
            setTheme(R.style.Theme_PTStyle);
        }

        // Stored statically for other code to read; it stays -1 when neither style flag was
        // passed.
        ThemeConfig.themeResId = theme_resource;
        // The mode travels as an enum ordinal in the intent and defaults to MODE_SELECTPHOTO's
        // ordinal when absent.
        SelectPhotoPicker.PickerMode mode = SelectPhotoPicker.PickerMode.valueOf((intent.getIntExtra("mode", SelectPhotoPicker.PickerMode.MODE_SELECTPHOTO.ordinal())));
        boolean singleMode = intent.getBooleanExtra("singlemode", false);
        boolean forceEnableSelectMode = intent.getBooleanExtra("forceEnableSelectMode", true);
        boolean noPNG = intent.getBooleanExtra("noPNG", false);
        boolean isCreateNewBook = intent.getBooleanExtra("is_createnewbook", false);
        boolean isSupportSquarePhoto = intent.getBooleanExtra("isSupportSquarePhoto", true);
        SelectPhotoParams selectPhotoParams = (SelectPhotoParams) intent.getSerializableExtra("selectPhotoParams");
        // Recent photos are only considered when singleMode and forceEnableSelectMode are both
        // true. An explicit isSupportRecent extra wins; without one, only the PhotoBooks app turns
        // it on. For example, singleMode=true with no extra in PhotoBooks gives true, while
        // singleMode=false gives false whatever the extras say.
        boolean isSupportRecent = false;
        if (singleMode && forceEnableSelectMode) {
            if (intent.hasExtra("isSupportRecent")) {
                isSupportRecent = intent.getBooleanExtra("isSupportRecent", false);
            } else if (AppState.getAppName() == ProductType.PhotoBooks) {
                isSupportRecent = true;
            }
        }
        // The view is created before setContentView and only attached to the container once the
        // layout has been inflated.
        mSelectPhotoView = getSelectPhotoViewFactory().createSelectPhotoView(BaseSelectPhotoActivity.this, getSupportFragmentManager(),
                theme_resource, noPNG, isSupportSquarePhoto, mode,
                singleMode, forceEnableSelectMode, isSupportRecent, isCreateNewBook, intent.getStringExtra("productKey"), selectPhotoParams);

        // Wires the view to the static shared updater; onDestroy detaches it again so the shared
        // object stops calling into a dead screen.
        mSelectPhotoView.setGallerySelectListener(SelectPhotoMainFragment.internalSelectPhotoUpdater);
        mSelectPhotoView.setTips(intent.getStringExtra("tips"));
        setContentView(R.layout.fplib_activity_selectphoto_v2);
        ((FrameLayout) findViewById(R.id.container)).addView(mSelectPhotoView);

        // Registered as a lifecycle observer so the view follows this activity's lifecycle events.
        getLifecycle().addObserver(mSelectPhotoView);

        // The galleries fragment also comes from a subclass factory, and the view decides how to
        // show it.
        BaseGallerysFragment fragment = getGallerysFragmentFactory().createGallerysFragment(true);
        mSelectPhotoView.showGalleries(fragment);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        if (AppController.getInstance().photoListener != null) {
        }

        // Runs after setContentView, because findNewPhotoRemindView looks the view up by id in the
        // inflated layout.
        initNewPhotoRemindView();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleHelper.fixLocale(this, LocaleHelper.getCurrentLocale());
    }

    @Override
    public void onDestroy() {
        mSelectPhotoView.setGallerySelectListener(null);
        super.onDestroy();
    }


    @Override
    public void onStart() {
        // An IllegalStateException raised while starting sends the user to the main launcher and
        // closes this screen instead of crashing.
        try{
            super.onStart();
            // Tells the app's picker that the selection screen is now visible.
            if(AppController.getInstance().photoPicker != null){
                ((PhotoSelectionTracker)AppController.getInstance().photoPicker).onScreenDisplayed();
            }
        } catch(IllegalStateException e){
            //忽略该异常，跳转回根目录，防止闪退。
            AppUtils.launchMainLauncherActivity(this);
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The hidden-screen analytics event is only sent while a picker is registered with
        // AppController.
        if(AppController.getInstance().photoPicker != null){
            AnalyticsEvents.photoSelectionScreenHidden(UpsellWorkflow.getWorkflow());
        }
        // Clears SelectPhotoPicker's static shown flag once the screen is no longer visible.
        if(SelectPhotoPicker.isShown()) {
            SelectPhotoPicker.resetIsShown();
        }
    }

    @Override
    public boolean isInLocalAlbum() {
        if (mSelectPhotoView == null) {
            return false;
        }
        return mSelectPhotoView.isInLocalAlbum();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pairs with the registration at the end of onResume, so the receiver is only active while
        // this screen is in the foreground.
        unRegisterPromoOverlayReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();

        if(mSelectPhotoView != null){
            // The view is told to restore its previous source location each time the screen comes
            // back to the foreground.
            mSelectPhotoView.setPreviousSourceLocation();
        }
        // These prompts only appear in MODE_SELECTPHOTO and only while the shared updater exists.
        // They run in a fixed order: the save-order dialog, then the new-photo overlay, then the
        // first-book dialog.
        if (mSelectPhotoView != null && mSelectPhotoView.getPickerMode() == SelectPhotoPicker.PickerMode.MODE_SELECTPHOTO && SelectPhotoMainFragment.internalSelectPhotoUpdater != null){
            SelectPhotoMainFragment.internalSelectPhotoUpdater.showSaveOrderDialog(BaseSelectPhotoActivity.this);
            showNewPhotoOverlay();
            SelectPhotoMainFragment.internalSelectPhotoUpdater.showFirstBookSelectDialog(BaseSelectPhotoActivity.this);

        }

        // The promo overlay is only requested while an activity callback is registered with
        // AppController.
        if (AppController.getInstance().activityCallback != null) {
            PromoOverlayManager.getInstance().showWhenReady(this);
        }

        registerPromoOverlayReceiver();
    }

    @Override
    public void onPromoOverlayReceive() {
        if (AppController.getInstance().activityCallback != null) {
            PromoOverlayManager.getInstance().showWhenReady(this);

            // Only a ShoppingCartActivity subclass also tells its cart fragment that the step has
            // finished; any failure there is reported through AppLog rather than thrown.
            if ((Object) this instanceof ShoppingCartActivity) {
                try {
                    ((ShoppingCartActivity) (Object) this).shoppingCartFragment.onStepFinished();
                }
                catch (Exception e) {
                    AppLog.sendExceptionToGA(e);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on to the view, because the view starts the flows whose results come
        // back here.
        if (mSelectPhotoView != null) {
            mSelectPhotoView.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns the screen to a fresh state: it clears the selected photos and page state, resets
     * the banner-clicked flag, then refreshes the remind view so it reflects the reset. All of
     * this is skipped if the view has not been built.
     */
    public void startOver(){
        if(mSelectPhotoView != null){
            mSelectPhotoView.resetSelectedPhotos();
            mSelectPhotoView.clearPageState();
            NewPhotoCheckUtils.INSTANCE.setHasClickedBanner(false);
            if(newPhotoRemindView != null){
                newPhotoRemindView.updateView();
            }
        }
    }

    public void gotoLocalGallery() {
        if(mSelectPhotoView != null){
            mSelectPhotoView.gotoLocalGallery();
        }
    }

    @Override
    public void selectAllNewPhoto(boolean readyToOrder) {
        if (mSelectPhotoView == null) {
            return;
        }
        mSelectPhotoView.selectAllNewPhoto(readyToOrder);
    }

    @Override
    public void release() {
        // do nothing
    }

    @Override
    public void onBackPressed() {
        // With no view, Back behaves normally. Otherwise the view gets the first chance:
        // goBackIfNeeded returning false means the view handled Back itself, so the activity stays
        // and no home-button analytics event is logged.
        if (mSelectPhotoView == null) {
            super.onBackPressed();
            if(AppController.getInstance().photoPicker != null){
                AnalyticsEvents.photoSelectionScreenHomeButtonTapped(UpsellWorkflow.getWorkflow());
            }
        } else if (mSelectPhotoView.goBackIfNeeded()) {
            super.onBackPressed();
            if(AppController.getInstance().photoPicker != null){
                AnalyticsEvents.photoSelectionScreenHomeButtonTapped(UpsellWorkflow.getWorkflow());
            }
        }
    }
}
