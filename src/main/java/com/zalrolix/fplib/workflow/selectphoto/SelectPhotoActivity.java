/*
 * Runs the photo-picking screen by hosting one SelectPhotoMainFragment in the container and
 * configuring it. onCreate reads the intent extras (theme flags, picker mode, selection switches
 * and SelectPhotoParams), passes them to the fragment and picks an album to restore, which
 * onResume then hands to the fragment. onResume also shows pending dialogs through the fragment's
 * static updater and registers the promo overlay receiver, which onPause unregisters. Activity
 * results with request codes 101 and 3 go to the fragment, and all others go to the Facebook
 * provider's callback manager; if that fails, the screen falls back to the local gallery. A top
 * banner limited by a counter in SecurePrefs and a progress dialog for restoring history are also
 * managed here.
 */
package com.zalrolix.fplib.workflow.selectphoto;

import app.common.AppLog;
import app.context.AppController;
import app.context.StringResources;
import app.core.PromoOverlayManager;
import app.core3.AppState;
import app.core3.LocaleHelper;
import app.imageloading2.ImageLoader;
import app.log.AnalyticsEvents;
import app.log.Logger;
import app.product.ProductType;
import app.elrebex.CompatToast;
import app.ui.FragmentTransactions;
import app.upsell4.UpsellWorkflow;
import app.util2.SecurePrefs;
import app.util6.AppUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alnoro.jallator.workflow.pages.home.PhotoSelectionTracker;
import com.alnoro.jallator.workflow.pages.shoppingcart.ShoppingCartActivity;
import com.alnoro.wrenda.commonlibrary.tools.network.WebUtils;
import com.zalrolix.fplib.workflow.selectphoto.common.Album;
import com.zalrolix.fplib.workflow.selectphoto.common.BaseGalleryProvider;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.fplib.workflow.selectphoto.facebook.FacebookGalleryProvider;
import com.zalrolix.fpuk.R;

import java.io.Serializable;

@SuppressLint({"NewApi", "ShowToast"})
public class SelectPhotoActivity extends AbsSelectPhotoActivity {

    private static final String TAG = "SelectPhotoActivity";

    /*
     * Main photo selection fragment
     */
    private SelectPhotoMainFragment select_photo_main_fragment;

    /*
     * last source from call intent
     */
    private Source previous_source;
    /*
     * last album from call intent
     */
    private Album previous_album;
    // Stays -1 unless an intent style flag is set; getContextTheme and the fragment's setThemeId
    // read it, and -1 makes getContextTheme fall back to Theme_VPI_SelectPhotos.
    private int themeId = -1;
    // Created lazily by startWaitResotre and reused afterwards; endWaitRestore dismisses it only
    // if it was ever created.
    private ProgressDialog dlgProgress;

    // Builds the dialog inside a runnable posted through AppController, so callers need not be on
    // the UI thread; the title comes from returnType and is left off when null. The button colours
    // are set only after show(), because AlertDialog hands out its buttons only once the dialog
    // has been created.
    public static void showConfirmDialog(final SelectPhotoPicker.PhotoWillSelectReturnType returnType, final Activity context, final DialogInterface.OnClickListener yeslistener, final DialogInterface.OnClickListener nolistener) {
        AppController.getInstance().postRunnable(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                String dialogTitle = returnType.dialogTitle;
                if (dialogTitle != null) {
                    builder.setTitle(dialogTitle);
                }
                builder.setMessage(returnType.dialogMessage);
                builder.setPositiveButton(context.getString(R.string.TXT_YES), yeslistener);
                builder.setNegativeButton(context.getString(R.string.TXT_NO), nolistener);
                AlertDialog dlg = builder.create();
                dlg.show();
                dlg.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.colorPrimary));
                dlg.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.colorPrimary));
            }
        });
    }

    // Shows the banner only when params carry a non-empty banner URL and the stored counter is
    // still positive. The counter defaults to 3 and drops by one on each showing: 3 becomes 2,
    // then 1, then 0, so the banner appears on three screens at most. Pressing close stores -1,
    // which fails the remain <= 0 check for good.
    private void showTopBanner(SelectPhotoParams params) {
        if (null == params || TextUtils.isEmpty(params.banner)) {
            return;
        }

        int remain = SecurePrefs.instance().store.getInt("key_banner_show_remain_count", 3);
        if (remain <= 0) {
            return;
        }

        final View banner_parent = findViewById(R.id.banner_parent);
        ImageView banner_view = findViewById(R.id.banner_view);
        View banner_close = findViewById(R.id.banner_close);
        banner_parent.setVisibility(View.VISIBLE);
        // putInt2 takes the value first and the key second.
        SecurePrefs.instance().store.putInt2(remain - 1, "key_banner_show_remain_count");
        ImageLoader.getInstance().displayImage(banner_view, params.banner);
        // closing the banner hides it for good
        banner_close.setOnClickListener(view -> {
            banner_parent.setVisibility(View.GONE);
            SecurePrefs.instance().store.putInt2(-1, "key_banner_show_remain_count");
        });
    }

    // Safe to call before startWaitResotre, since a null dialog is simply skipped.
    public void endWaitRestore() {
        if (dlgProgress != null) {
            dlgProgress.dismiss();
        }
    }

    public Context getContextTheme() {
        return new ContextThemeWrapper(this, themeId == -1 ? R.style.Theme_VPI_SelectPhotos : themeId);
    }

    /**
     * @return the last source user select
     */
    public Source getLastSource() {
        // Returns null both when there is no fragment and when the fragment throws; the exception
        // is only logged.
        Source source = null;
        try {
            if (select_photo_main_fragment != null) {
                source = select_photo_main_fragment.getLastSource();
            }
        } catch (Exception e) {
            Logger.e(TAG, e.toString());
        }
        return source;
    }

    /**
     * Switches the main fragment to the local gallery.
     */
    public void gotoLocalGallery() {
        if (null != select_photo_main_fragment) {
            select_photo_main_fragment.gotoLocalGallery();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
		// These two codes belong to the fragment's own requests, and the early return keeps them
		// away from the Facebook callback manager.
		if(requestCode == 101 || requestCode == 3) {
			this.select_photo_main_fragment.onActivityResult(requestCode, resultCode, data);
            return;
        }

        try {
            // A missing Facebook provider or one of another type throws here, which sends control
            // to the fallback in the catch block.
            FacebookGalleryProvider fbProvider = (FacebookGalleryProvider) select_photo_main_fragment.getProviders().get(Source.Facebook);
            fbProvider.callbackManager.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            // The toast appears only when the network is down, but the switch to the local gallery
            // happens in either case.
            SelectPhotoActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // if login cancelled or error, just go to local gallery
                    if (!WebUtils.isNetworkAvailable(AppController.getInstance().appContext)) {
                        CompatToast.makeText(SelectPhotoActivity.this, R.string.DLG_TEXT_NETWORK_ERROR, Toast.LENGTH_SHORT).show();
                    }
                    try {
                        gotoLocalGallery();
                    } catch (Exception ex) {
                        // fail silently
                    }
                }
            });
            Logger.e(TAG, e.toString());
        }
    }

    @Override
    public void onBackPressed() {
        // With no fragment, Back behaves as normal. Otherwise the activity handles Back itself
        // only when goBackIfNeeded returns true; on false the press is left to the fragment. The
        // analytics event is sent only when a photoPicker is registered.
        if (select_photo_main_fragment == null) {
            super.onBackPressed();

            if (AppController.getInstance().photoPicker != null) {
                AnalyticsEvents.photoSelectionScreenHomeButtonTapped(UpsellWorkflow.getWorkflow());
            }
        } else if (select_photo_main_fragment.goBackIfNeeded()) {
            super.onBackPressed();

            if (AppController.getInstance().photoPicker != null) {
                AnalyticsEvents.photoSelectionScreenHomeButtonTapped(UpsellWorkflow.getWorkflow());
            }
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // keep the activity in the app's current locale
        LocaleHelper.fixLocale(this, LocaleHelper.getCurrentLocale());
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The locale is applied before super.onCreate, so the activity is created with the app's
        // current locale.
        LocaleHelper.fixLocale(this, LocaleHelper.getCurrentLocale());
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "onCreate:  this = " + this);
        Intent in = getIntent();
        // themes must be set before the content view
        boolean isFGStyle = in.getBooleanExtra("isFGStyle", false);
        if (isFGStyle) {
            themeId = R.style.Theme_FGStyle;
            setTheme(R.style.Theme_FGStyle);
        }
        // This check runs after the FG check, so when both flags are true the PT theme is the one
        // that stays.
        boolean isPTStyle = in.getBooleanExtra("isPTStyle", false);
        if (isPTStyle) {
            themeId = R.style.Theme_PTStyle;
            setTheme(R.style.Theme_PTStyle);
        }

        setContentView(R.layout.fplib_activity_selectphoto_new);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        FrameLayout container = findViewById(R.id.container);
        if (container != null) {
            select_photo_main_fragment = new SelectPhotoMainFragment();
            // The mode travels as an int ordinal, and a missing extra means MODE_SELECTPHOTO.
            SelectPhotoPicker.PickerMode pickerMode = SelectPhotoPicker.PickerMode.valueOf(in.getIntExtra("mode", SelectPhotoPicker.PickerMode.MODE_SELECTPHOTO.ordinal()));
            // The "singlemode" extra drives single-select mode, and together with
            // forceEnableSelectMode it chooses the branch below.
            boolean tipsGlobal = in.getBooleanExtra("singlemode", false);
            boolean forceEnableSelectMode = in.getBooleanExtra("forceEnableSelectMode", true);
            boolean noPNG = in.getBooleanExtra("noPNG", false);
            boolean supportSquarePhoto = in.getBooleanExtra("isSupportSquarePhoto", true);
            boolean swipeSelectEnable = in.getBooleanExtra("swipeSelectEnable", true);
            SelectPhotoParams selectPhotoParams = (SelectPhotoParams) in.getSerializableExtra("selectPhotoParams");
            select_photo_main_fragment.setThemeId(themeId);
            select_photo_main_fragment.setNoPNG(noPNG);
            select_photo_main_fragment.setSelectPhotoParams(selectPhotoParams);
            select_photo_main_fragment.setSupportSquarePhoto(supportSquarePhoto);
            select_photo_main_fragment.setPickerMode(pickerMode);
            select_photo_main_fragment.setSingleSelectMode(tipsGlobal);
            select_photo_main_fragment.setForceEnableSelectMode(forceEnableSelectMode);
            select_photo_main_fragment.setSwipeSelectEnable(swipeSelectEnable);
            // When both flags are true, an explicit "isSupportRecent" extra decides recent mode.
            // Without that extra, only the PhotoBooks app turns recent mode on, using tipsGlobal,
            // which is true here. In either case the latest gallery album is the one to restore.
            if (tipsGlobal && forceEnableSelectMode) {
                if (in.hasExtra("isSupportRecent")) {
                    boolean supportRecent = in.getBooleanExtra("isSupportRecent", false);
                    select_photo_main_fragment.setRecentMode(supportRecent);
                }else if(AppState.getAppName() ==  ProductType.PhotoBooks){ //tips global for ixritra handle it here
                    select_photo_main_fragment.setRecentMode(tipsGlobal);
                }
                this.previous_album = BaseGalleryProvider.getLatestAlbum();
            }else{
                // A "target_source" extra yields a bare Album with only its source set. Its id
                // stays null, so onResume passes that source on but clears the album itself.
                // Without the extra, the latest gallery album is used.
                Serializable targetSource = in.getSerializableExtra("target_source");
                Album album = null;
                if (targetSource != null) {
                    Source source = (Source) targetSource;
                    album = new Album();
                    album.from = source;
                }else {
                    album = BaseGalleryProvider.getLatestAlbum();
                }
                this.previous_album = album;
            }
            String tips = in.getStringExtra("tips");
            select_photo_main_fragment.setTips(tips);

            // lock photo books deals flow to portrait
            if (AppState.getAppName() == ProductType.PhotoBooks) {
                // The portrait lock applies only when the app is PhotoBooks and the params have
                // fromGarleVel set.
                if (selectPhotoParams != null && selectPhotoParams.fromGarleVel) {
                    setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                }
            }

            showTopBanner(selectPhotoParams);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = FragmentTransactions.begin(fragmentManager, fragmentManager);
            if (select_photo_main_fragment.isAdded()) {
                fragmentTransaction.show(select_photo_main_fragment);
            }else{
                fragmentTransaction.add(R.id.container, select_photo_main_fragment, null);
            }

            // An IllegalStateException from commit is printed and then swallowed, which ends
            // onCreate.
            try {
                fragmentTransaction.commit();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }
                   
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        Logger.d(TAG, "onPause: this = " + this);
        unRegisterPromoOverlayReceiver();
    }

    @Override
    public void onPromoOverlayReceive() {
        if (AppController.getInstance().activityCallback != null) {
            PromoOverlayManager.getInstance().showWhenReady(this);
            // Any exception from onStepFinished is reported through AppLog.sendExceptionToGA and
            // not propagated.
            if ((Object) this instanceof ShoppingCartActivity) {
                ShoppingCartActivity activity = (ShoppingCartActivity) (Object) this;
                try {
                    activity.shoppingCartFragment.onStepFinished();
                } catch (Exception e) {
                    AppLog.sendExceptionToGA(e);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume(); // Always call the superclass method first

        Logger.d(TAG, "onResume: this = " + this);

        // previous_album is set only in onCreate, so this block runs on the first resume after
        // creation. An album with a null id, such as the bare one built from "target_source", is
        // cleared after its source is read, so later resumes skip the block. An album with an id
        // is passed to the fragment again on every resume.
        if (this.previous_album != null) {
            this.previous_source = this.previous_album.from;
            if (this.previous_album.id == null) {
                this.previous_album = null;
            }
            this.select_photo_main_fragment.setPreviousSourceLocation(this.previous_source, this.previous_album);
        }

        // show pending dialogs when entering photo selection
        final SelectPhotoMainFragment fragment = select_photo_main_fragment;
        if (fragment != null) {
            if (fragment.getPickerMode() == SelectPhotoPicker.PickerMode.MODE_SELECTPHOTO) {
                // Both pending dialogs are shown only in MODE_SELECTPHOTO, and only while the
                // static updater is set.
                SelectPhotoMainFragment.InternalSelectPhotoUpdater updater = SelectPhotoMainFragment.internalSelectPhotoUpdater;
                if (updater != null) {
                    updater.showSaveOrderDialog(this);
                    SelectPhotoMainFragment.internalSelectPhotoUpdater.showFirstBookSelectDialog(this);
                }
            }
        }

        // The overlay is offered on every resume only when an activityCallback is present, but the
        // receiver is registered in every case; onPause unregisters it.
        if (AppController.getInstance().activityCallback != null) {
            PromoOverlayManager.getInstance().showWhenReady(this);
        }
        registerPromoOverlayReceiver();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // The retained value is the boxed selected index, or 0 when there is no fragment.
        if (select_photo_main_fragment == null) {
                return 0;
        }
        return select_photo_main_fragment.getSelectedIndex();
    }

    @Override
    public void onStart() {
        // If super.onStart or the tracker throws IllegalStateException, the screen gives up: it
        // opens the main launcher activity and finishes itself.
        try {
            super.onStart();

            if (AppController.getInstance().photoPicker != null) {
            	((PhotoSelectionTracker) AppController.getInstance().photoPicker).onScreenDisplayed();
            }
        } catch (java.lang.IllegalStateException e) {
            AppUtils.launchMainLauncherActivity(this);
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // The hidden event is the counterpart of the home-button and screen-display tracking, and
        // like them it fires only when a photoPicker exists.
        if (AppController.getInstance().photoPicker != null) {
        	AnalyticsEvents.photoSelectionScreenHidden(UpsellWorkflow.getWorkflow());
        }

        // Clears the picker's shown flag when the screen stops.
        if (SelectPhotoPicker.isShown()) {
        	SelectPhotoPicker.resetIsShown();
        }
    }

    @Override
    public void release() {
        // After this, the methods that check for a null fragment (getLastSource, gotoLocalGallery,
        // startOver, onBackPressed) take their no-fragment paths.
        select_photo_main_fragment = null;
    }

    public void startOver() {
        try {
            // Clearing the fragment's photo data source resets the selection; any exception is
            // printed and then ignored.
            if (select_photo_main_fragment != null)
                select_photo_main_fragment.clearPhotoDataSource();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Creates the dialog only once and returns early if it is already showing, so repeated calls
    // never stack dialogs. The dialog cannot be cancelled, so it stays until endWaitRestore, and
    // any exception while showing it is swallowed.
    public void startWaitResotre() {
        try {
            if (dlgProgress == null) {
                dlgProgress = new ProgressDialog(this);
            }
            if (dlgProgress.isShowing()) {
                return;
            }
            dlgProgress.setTitle(R.string.TXT_LOADING);
            dlgProgress.setMessage(StringResources.getString(R.string.TXT_GETTING_HISTORY_MSG));
            dlgProgress.setCancelable(false);

            dlgProgress.show();
        } catch (Exception e) {
        }
    }
}
