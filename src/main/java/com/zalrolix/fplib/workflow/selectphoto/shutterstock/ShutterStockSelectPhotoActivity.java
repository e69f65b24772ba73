/*
 * Hosts the stock-photo picking screen by building a ShutterStockSelectPhotoFragment from the
 * launching intent's extras and placing it in the container view. onCreate also picks
 * previous_album, and onResume reduces it to previous_source when the album has no id. The promo
 * overlay receiver is registered in onResume and unregistered in onPause, so it listens only while
 * the screen is in the foreground.
 */
package com.zalrolix.fplib.workflow.selectphoto.shutterstock;

import androidx.fragment.app.FragmentTransaction;
import app.ui.FragmentTransactions;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;

import app.common.AppLog;
import app.context.AppController;
import app.context.StringResources;
import app.core.PromoOverlayManager;
import app.drawer.StartActivityCallback;
import app.util6.AppUtils;

import com.alnoro.jallator.workflow.pages.shoppingcart.ShoppingCartActivity;
import com.zalrolix.fplib.FBYActivity;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoMainFragment;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;
import com.zalrolix.fplib.workflow.selectphoto.common.Album;
import com.zalrolix.fplib.workflow.selectphoto.common.BaseGalleryProvider;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.fpuk.R;

import java.io.Serializable;

public class ShutterStockSelectPhotoActivity extends FBYActivity {
    private static final String TAG = ShutterStockSelectPhotoActivity.class.getSimpleName();

    public Album previous_album;//上一步选中的
    public Source previous_source;    //上一次的源
    public ShutterStockSelectPhotoFragment select_photo_main_fragment;

    @Override
    public void release() {
        // Only the reference is dropped; the fragment stays in the fragment manager, and onResume
        // then skips the save-order dialog check.
        select_photo_main_fragment = null;
    }

    @Override
    public void onBackPressed() {
        if (select_photo_main_fragment == null) {
            super.onBackPressed();
            if (AppController.getInstance().photoPicker != null) {
                AppController.getInstance().photoPicker.getClass();
            }
        } else {
            super.onBackPressed();
            if (AppController.getInstance().photoPicker != null) {
                AppController.getInstance().photoPicker.getClass();
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fplib_activity_shutterstock_selectphoto);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Intent intent = getIntent();
        FrameLayout container = findViewById(R.id.container);
        if (container != null) {
            if (intent != null) {
                // Extras and their defaults: mode as an int, defaulting to MODE_SELECTPHOTO's
                // ordinal; singlemode false; forceEnableSelectMode true; noPNG false;
                // isSupportSquarePhoto true.
                SelectPhotoPicker.PickerMode pickerMode = SelectPhotoPicker.PickerMode.valueOf(intent.getIntExtra("mode", SelectPhotoPicker.PickerMode.MODE_SELECTPHOTO.ordinal()));
                boolean singlemode = intent.getBooleanExtra("singlemode", false);
                boolean force_enable_singlemode = intent.getBooleanExtra("forceEnableSelectMode", true);
                final boolean no_png = intent.getBooleanExtra("noPNG", false);
                final boolean isSupportSquarePhoto = intent.getBooleanExtra("isSupportSquarePhoto", true);
                select_photo_main_fragment = ShutterStockSelectPhotoFragment.newInstance(Source.ShutterStock,  no_png, isSupportSquarePhoto);
                select_photo_main_fragment.setPickerMode(pickerMode);
                select_photo_main_fragment.setSingleSelectMode(singlemode);

                // Forced single mode always starts from the latest album. Otherwise a
                // target_source extra yields an Album holding only that source, with a null id,
                // and without that extra the latest album is used.
                if (singlemode && force_enable_singlemode) {
                    previous_album = BaseGalleryProvider.getLatestAlbum();
                } else {
                    Serializable target_source = intent.getSerializableExtra("target_source");
                    if (target_source != null) {
                        Source source = (Source) target_source;
                        previous_album = new Album();
                        previous_album.from = source;
                    } else {
                        previous_album = BaseGalleryProvider.getLatestAlbum();
                    }
                }
            }

            FragmentManager fragmentManager = this.getSupportFragmentManager();
            FragmentTransaction transaction= FragmentTransactions.beginTransaction(fragmentManager,fragmentManager );

            // An attached fragment is shown rather than replaced again.
            if (select_photo_main_fragment.isAdded()) {
                transaction.show(select_photo_main_fragment);
            } else {
                transaction.replace(R.id.container, select_photo_main_fragment, null);
            }
            // commit throws IllegalStateException once the activity's state has been saved; the
            // exception is printed and the fragment is not placed.
            try {
                transaction.commit();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        if (AppController.getInstance().photoListener != null) {
            AppController.getInstance().photoListener.getClass();
        }

        setTitle(StringResources.getString(R.string.TXT_SELECT_PHOTO));
    }

    @Override
    public void onStart() {
        // If starting fails with IllegalStateException, the app returns to its main launcher
        // screen and this activity finishes.
        try {
            super.onStart();
            if (AppController.getInstance().photoPicker != null) {
                AppController.getInstance().photoPicker.getClass();
            }
        } catch (IllegalStateException e) {
            AppUtils.launchMainLauncherActivity(this);
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen clears SelectPhotoPicker's shown flag.
        if (SelectPhotoPicker.isShown())
            SelectPhotoPicker.resetIsShown();
    }

    @Override
    public void onPause() {
        super.onPause();
        unRegisterPromoOverlayReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();

        // An album without an id, such as one built from target_source in onCreate, is kept only
        // as its source: previous_source takes the source and previous_album becomes null.
        if (previous_album != null) {
            previous_source = previous_album.from;
            if (previous_album.id == null) {
                previous_album = null;
            }
        }

        // The save-order dialog is offered only in photo-select mode and only when the fragment
        // class holds an updater, which is a static field rather than per-instance state.
        if (select_photo_main_fragment != null && select_photo_main_fragment.getPickerMode() == SelectPhotoPicker.PickerMode.MODE_SELECTPHOTO) {
            SelectPhotoMainFragment.InternalSelectPhotoUpdater updater = ShutterStockSelectPhotoFragment.internalSelectPhotoUpdater;
            if (updater != null) {
                updater.showSaveOrderDialog(this);
            }
        }
        if (AppController.getInstance().activityCallback != null) {
            ((StartActivityCallback) AppController.getInstance().activityCallback).getClass();
            PromoOverlayManager.getInstance().showWhenReady(this);
        }
        registerPromoOverlayReceiver();
    }

    @Override
    public void onPromoOverlayReceive() {
        // Shows the promo overlay when an activity callback is set. For a ShoppingCartActivity it
        // also tells the cart fragment the step is finished, reporting any exception through
        // AppLog instead of rethrowing it.
        if (AppController.getInstance().activityCallback != null) {
            ((StartActivityCallback) AppController.getInstance().activityCallback).getClass();
            PromoOverlayManager.getInstance().getClass();
            PromoOverlayManager.getInstance().showWhenReady(this);

            if ((Object) this instanceof ShoppingCartActivity) {
                ShoppingCartActivity shoppingCartActivity = (ShoppingCartActivity) (Object) this;

                try {
                    shoppingCartActivity.shoppingCartFragment.onStepFinished();
                } catch (Exception e) {
                    AppLog.sendExceptionToGA(e);
                }
            }
        }
    }
}
