/*
 * A shared base for the app's activities that adds lifecycle behaviour and toolbar helpers. On
 * create it requests portrait orientation and registers itself with LocalImageWatcher as the
 * current activity. On resume it resets the system UI flags and passes the stored notification
 * message id to NotificationCenter, and on pause it clears StartActivity.sessionFirstLaunch.
 * Configuration changes reapply the app locale first, and promo overlays are shown through
 * PromoOverlayManager, with an extra step for the shopping cart screen.
 */
package com.alnoro.jallator;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;

import com.facebook.FacebookSdk;
import com.alnoro.jallator.workflow.pages.help.HelpBottomSheetDialogFragment;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.alnoro.jallator.workflow.pages.shoppingcart.ShoppingCartActivity;
import com.alnoro.wrenda.commonlibrary.base.BaseActivity;
import com.zalrolix.fpuk.R;

import app.common.AppLog;
import app.common.AppUtils;
import app.common.PreferenceStore;
import app.core.PromoOverlayManager;
import app.display.ScreenUtils;
import app.analytics.tracking.LocaleHelper;
import app.analytics.tracking.NotificationCenter;
import app.analytics.tracking.SessionManager2;

public abstract class FBYActivity extends BaseActivity {
    public static final int defaultFlag = 0;

    public final void applyToolbarBranding() {
        // The FR locale swaps in a separate branding view from the same toolbar; whichever view is
        // chosen must exist, since its layout params are read directly.
        ImageView brandingView = getmToolbar().findViewById(R.id.welcome_action_bar_branding_reward);

        if (LocaleHelper.isFR()) {
            brandingView = getmToolbar().findViewById(R.id.welcome_action_bar_branding_reward_fr);
        }

        ViewGroup.LayoutParams layoutParams = brandingView.getLayoutParams();
        int abHeight = AppUtils.dipToPixels(16);
        // The width keeps a 264:42 ratio to the 16dp height, multiplying before the integer
        // division; for example, a 48 px height gives 48 * 264 / 42 = 301 px.
        layoutParams.width = (abHeight * 264) / 42;
        layoutParams.height = abHeight;
        brandingView.setLayoutParams(layoutParams);

        // The branding is hidden only on PHONE_1x2 screens in the FR, ES, IT, DE or BE locales;
        // otherwise it is set visible, which undoes any earlier hide when this runs again.
        if (ScreenUtils.checkDeviceType(PurpleRainApp.getLastInstance()) == ScreenUtils.ScreenType.PHONE_1x2
                && (LocaleHelper.isFR() || LocaleHelper.isES() || LocaleHelper.isIT() || LocaleHelper.isDE() || LocaleHelper.isBE())) {
            brandingView.setVisibility(View.GONE);
        } else {
            brandingView.setVisibility(View.VISIBLE);
        }
    }

    public void hideSystemUi() {
        View decorView = getWindow().getDecorView();

        if (decorView != null) {
            // This replaces the whole flag set, so each resume leaves only LAYOUT_STABLE set.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    public final void showHelpSheet(FragmentManager fm) {
        if (fm != null) {
            HelpBottomSheetDialogFragment fragment = new HelpBottomSheetDialogFragment();
            Bundle args = new Bundle();
            args.putBoolean("showLiveChat", true);
            // The sheet receives the concrete subclass name, such as ShoppingCartActivity, as its
            // screen name.
            args.putString("screen_name", getClass().getSimpleName());

            fragment.setArguments(args);
            fragment.show(fm, "tag");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The app language is put back on the resources before the superclass handles the change.
        SessionManager2.sharedManager().applyLocale();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        try {
            // This goes through the override below, so on API level 26 the portrait request is
            // skipped; any exception is only printed.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        FacebookSdk.isInitialized();
        // Each created activity replaces the watcher's holder, so the watcher tracks the most
        // recently created activity, which is not necessarily the one shown.
        LocalImageWatcher.registerLocalImageUpdateReceiver(this, new LocalImageWatcher.ActivityHolder(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        StartActivity.sessionFirstLaunch = false;
    }

    @Override
    public final void onPromoOverlayReceive() {
        PromoOverlayManager.getInstance().showWhenReady(this);

        // Only the cart screen also finishes its fragment's current step; a failure there is sent
        // to analytics instead of propagating.
        if (this instanceof ShoppingCartActivity) {
            ShoppingCartActivity shoppingCartActivity = (ShoppingCartActivity) this;

            try {
                shoppingCartActivity.shoppingCartFragment.onStepFinished();
            } catch (Exception exception) {
                AppLog.sendExceptionToGA(exception);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        hideSystemUi();
        NotificationCenter.willShownNotificationDialog(this, PreferenceStore.instance().getString("notification_msgid", null));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public final void onUserLeaveHint() {
        super.onUserLeaveHint();
        PurpleRainApp.onUserLeaveHint();
    }

    @Override
    public final void recoverHomeAsUp() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayOptions(0, 2);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_arrow_left);
        getSupportActionBar().getThemedContext().getTheme().applyStyle(R.style.MyToolbarStyle, true);

        try {
            // If the drawer layout is absent, the resulting exception is swallowed and the toolbar
            // changes above remain.
            findViewById(R.id.welcome_drawer_layout).setVisibility(View.GONE);
        } catch (Exception e) {
            // do nothing
        }
    }

    @Override
    public final void release() {}

    @Override
    public final void setRequestedOrientation(int requestedOrientation) {
        // On API level 26 exactly, every orientation request through these activities is dropped;
        // other levels pass it on.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            super.setRequestedOrientation(requestedOrientation);
        }
    }
}
