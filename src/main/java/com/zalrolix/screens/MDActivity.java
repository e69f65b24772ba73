/*
 * Abstract base activity that makes every resource lookup use the locale of the app's chosen
 * country and ignores orientation requests on Android 8.0 (API 26). It also offers a helper that
 * switches the action bar to a back-arrow style and hides the drawer layout. Most lifecycle
 * overrides only call super. The one exception is onDestroy, which also unregisters the
 * locale-update receiver and does not let a failure there stop the destroy.
 */
package com.zalrolix.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import app.core3.AppState;

import com.alnoro.wrenda.commonlibrary.base.BaseActivity;
import com.zalrolix.fpuk.R;

public abstract class MDActivity extends BaseActivity {

    public static final int DEFAULT_VALUE = 0;

    public MDActivity() {
        new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                // Calling equals on the constant means a null action simply does not match and
                // throws nothing.
                if ("action.language.update".equals(intent.getAction())) {
                    forceRefreshUI();
                }
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Any exception from unregistering is printed and swallowed, so destruction always
            // goes ahead.
            unRegisterLocaleUpdateReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void setRequestedOrientation(int requestedOrientation) {
        // Orientation requests are ignored on API 26
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            super.setRequestedOrientation(requestedOrientation);
        }
    }

    @Override
    public final Resources getResources() {
        Resources res = super.getResources();
        /*
        first get the regular resources using super, then modify it to grab
        the locale you need
         */
        Configuration config = res.getConfiguration();
        // AppState.getCountry() must not be null here, because its locale is read directly. The
        // shared Configuration is changed and applied again on every call, so each resource lookup
        // gets the app's locale.
        config.setLocale(AppState.getCountry().locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @Override
    public void release() {}

    @Override
    public final void recoverHomeAsUp(){
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A mask of 2 is ActionBar.DISPLAY_SHOW_HOME. Only that bit is cleared, so the home-as-up
        // flag set just above stays on.
        getSupportActionBar().setDisplayOptions(0, 2);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_arrow_left);

        // Passing true to applyStyle makes the toolbar style's attributes override ones already in
        // the theme.
        getSupportActionBar().getThemedContext().getTheme().applyStyle(R.style.MyToolbarStyle, true);

        // If the current layout has no welcome drawer, findViewById returns null, and the
        // NullPointerException it causes is caught here.
        try {
            findViewById(R.id.welcome_drawer_layout).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
