/*
 * Base for the app's activities. It records the most recent activity in static fields, holds the
 * font scale at 1 and wires the custom toolbar whenever content is set. It registers a
 * locale-update receiver in onCreate and removes it in onDestroy before calling the subclass's
 * release. onPause and onResume share the application's background timer. A pause schedules
 * BackgroundTimerTask for 3000 ms later, and a resume inside that window cancels it. A
 * promo-overlay receiver is created in onCreate but listens only once registerPromoOverlayReceiver
 * is called.
 */
package com.alnoro.wrenda.commonlibrary.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.core3.AppState;
import app.core3.BackgroundTimerTask;
import app.log.LocaleManager;
import app.log.Logger;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alnoro.wrenda.commonlibrary.data.BaseApplication;
import com.zalrolix.fpuk.R;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseActivity extends AppCompatActivity {

    public static final String ACTION_GET_PROMOOVERLAY = "action.get.promooverlay.success";

    /**
     * A weak reference, so this static field does not keep a finished activity alive; get returns
     * null once it is collected.
     */
    private static WeakReference<BaseActivity> lastActivityReference;
    private static String lastActivityName;
    /**
     * Null until onCreate creates it.
     */
    public PromoOverlayReceiver mPromoOverlayReceiver;

    public Toolbar mToolbar;
    public final int TOOLBAR_ID = R.id.actionbar;
    public final int TOOLBAR_TITLE = R.id.home_subtitle;

    /**
     * True from onResume until onPause.
     */
    public boolean isVisible = false;

    public static String getLastActivityName(){
        return lastActivityName;
    }

    public static void setLastActivityName(String activityName){
        lastActivityName = activityName;
    }

    /**
     * Returns null if no activity has been recorded yet or the last one has been collected.
     */
    public static BaseActivity getLastPossibleActivity(){
        if (lastActivityReference != null) {
            return lastActivityReference.get();
        }
        return null;
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Falls back to the original context when no override is needed or an exception occurs.
        Context res = newBase;
        try {
            if (needOverrideFontScale()) {
                Configuration configuration = newBase.getResources().getConfiguration();
                float fontScale = configuration.fontScale;
                // Only scales above 1 are reset: 1.3 becomes 1, while 0.85 is left as is.
                if (fontScale > 1) {
                    Logger.e("BaseActivity", "fontScale: " + fontScale);
                    // Works on a copy, so the incoming context's configuration is not changed.
                    Configuration newConfiguration = new Configuration(newBase.getResources().getConfiguration());
                    //字体缩小倍数
                    float fontScaleNew = 1;
                    newConfiguration.fontScale = fontScaleNew;
                    res = newBase.createConfigurationContext(newConfiguration);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.attachBaseContext(res);
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // orientation requests are skipped on Android 8.0 (API 26)
        if (Build.VERSION.SDK_INT != 26) {
            super.setRequestedOrientation(requestedOrientation);
        }
    }

    public void setTitle(int id, CharSequence title) {
        ((TextView)findViewById(id)).setText(title);
    }

    public void setTitle(int id, int titleId) {
        ((TextView)findViewById(id)).setText(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Sets the toolbar title view and makes it visible; layouts without it are left alone.
        TextView homeSubtitle = findViewById(TOOLBAR_TITLE);
        if(homeSubtitle != null) {
            homeSubtitle.setVisibility(View.VISIBLE);
            homeSubtitle.setText(title);
        }
    }

    @Override
    public void setTitle(int titleId) {

        TextView homeSubtitle = findViewById(TOOLBAR_TITLE);
        if(homeSubtitle != null) {
            homeSubtitle.setVisibility(View.VISIBLE);
            homeSubtitle.setText(titleId);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Language resources are rebuilt after any configuration change.
        AppState.resetCurrentLanguageResources();
    }

    public Toolbar getmToolbar() {
        return mToolbar;
    }

    public int getmToolbarHeight() {
        // Taken from the dimension resource, not from the measured toolbar.
        return getResources().getDimensionPixelSize(R.dimen.actionBarHeight);
    }

    /**
     * Switches the action bar to another toolbar view, clears its title, then calls the
     * recoverHomeAsUp hook.
     */
    public void setmToolbar(int layoutId) {
        mToolbar = findViewById(layoutId);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("");
        recoverHomeAsUp();
    }

    @Override
    public void setContentView(int id) {
        // The locale is applied before inflation so the new views resolve strings in it.
        if(AppState.getLocaleManager() != null) {
            AppState.getLocaleManager().applyLocale(this);
        }
        super.setContentView(id);
        try {
            // If the layout has no toolbar or any step fails, the catch only logs, and the
            // activity goes without the custom back arrow and style.
            mToolbar = findViewById(TOOLBAR_ID);
            setSupportActionBar(mToolbar);
            // remove the default title
            getSupportActionBar().setTitle("");
            // set the custom back button
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_arrow_left);
            // change default toolbar style
            ActionBar actionBar = getSupportActionBar();
            Context context = actionBar.getThemedContext();
            // true forces MyToolbarStyle's values over any the theme already holds.
            context.getTheme().applyStyle(R.style.MyToolbarStyle, true);
        } catch (Exception e) {
            Log.e("FBYActivity", "No find Toolbar");
        }

        try {
            if(getWindow() != null && getWindow().getDecorView() != null){
                getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // Flag 2 is View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, so the result is true
                        // when the navigation bar is shown: visibility 0 gives true, 2 gives
                        // false.
                        boolean isAnimation = ((visibility & 2) == 0);
                        onNavBarStateChanged(isAnimation);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setContentView(View view) {
        if(AppState.getLocaleManager() != null) {
            AppState.getLocaleManager().applyLocale(this);
        }
        // Same locale, toolbar and system-UI setup as the layout-id overload.
        super.setContentView(view);
        try {
            mToolbar = findViewById(TOOLBAR_ID);
            setSupportActionBar(mToolbar);
            // remove the default title
            getSupportActionBar().setTitle("");
            // set the custom back button
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_arrow_left);
            // change default toolbar style
            ActionBar actionBar = getSupportActionBar();
            Context context = actionBar.getThemedContext();
            context.getTheme().applyStyle(R.style.MyToolbarStyle, true);
        } catch (Exception e) {
            Log.e("FBYActivity", "No find Toolbar");
        }

        try {
            if(getWindow() != null && getWindow().getDecorView() != null){
                getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        boolean isAnimation = ((visibility & 2) == 0);
                        onNavBarStateChanged(isAnimation);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If you do NOT want this activity be the last possible activity record,
     * you override this method and let it return false.
     */
    public boolean shouldBeLastPossibleActivity() {
        // Default is true, so every subclass is recorded unless it overrides this.
        return true;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The name is recorded only here; onResume refreshes just the reference.
        if (shouldBeLastPossibleActivity()) {
            lastActivityReference = new WeakReference<>(this);
            lastActivityName = this.getClass().getName();
        }
        // Paired with the unregister in onDestroy.
        registerLocaleUpdateReceiver();
        // Created here but left unregistered; subclasses call registerPromoOverlayReceiver.
        mPromoOverlayReceiver = new PromoOverlayReceiver();
    }

    public void recoverHomeAsUp() {
    }

    /**
     * Set the home button in the actionbar as up with the given icon,
     * and set the toolbar background color from the theme.
     *
     * @param upIconId       the icon id of the home button.
     * @param brightenIcon If true the background is actionModeBackground, otherwise colorPrimary
     */
    public void setHomeAsUp(int upIconId, boolean brightenIcon) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Clears only the show-home flag and leaves every other display option unchanged.
            actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
            actionBar.setHomeAsUpIndicator(upIconId);
        }

        // Returns a reference to the attribute with name attrName in the active theme
        // and sets the TypedValue object with the associated data.
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = getTheme();
        theme.resolveAttribute(com.facebook.R.attr.colorPrimary, typedValue, true);
        // check if brightenIcon is true, if true set the actionbar background as actionModeBackground
        // else set the actionbar background as colorPrimary
        if (brightenIcon) {
            // Overwrites the value resolved above with the attribute chosen by brightenIcon.
            theme.resolveAttribute(com.facebook.R.attr.actionModeBackground, typedValue, true);
        } else {
            theme.resolveAttribute(com.facebook.R.attr.colorPrimary, typedValue, true);
        }
        // set the background color of the toolbar
        int color = typedValue.data;
        // Uses typedValue.data as the background color.
        mToolbar.setBackgroundColor(color);
    }

    public boolean needOverrideFontScale(){
        // Default true, so every activity holds its font scale at 1 unless it overrides this.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Any exception here is only printed, so release still runs.
            unRegisterLocaleUpdateReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }
        release();
    }

    @Override
    public void onPause() {
        // This flag is true while paused and false once resumed, as logged here.
        BaseApplication.appVisible = true;
        Logger.d("isBackgroundForNotification", BaseApplication.appVisible + "");
        BaseApplication application = AppState.getApplication();
        // start the timer that marks the app as gone to the background
        try {
            // A resume within 3000 ms cancels the task; otherwise BackgroundTimerTask runs on the
            // timer's thread.
            application.backgroundTimer = new Timer();
            application.backgroundTimerTask = new BackgroundTimerTask();
            application.backgroundTimer.schedule(application.backgroundTimerTask, 3000L);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // onTeardown runs before the framework's pause.
        AppState.getApplication().onTeardown();
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
        if (shouldBeLastPossibleActivity()) {
            // Refreshed so the reference points at the activity that is in front after returning
            // to it.
            lastActivityReference = new WeakReference<>(this);
        }
        BaseApplication.appVisible = false;
        Logger.d("isBackgroundForNotification", BaseApplication.appVisible + "");
        // The setup runs after the flag above is cleared and before the pending timer is
        // cancelled.
        AppState.getApplication().onResumeSetup();
        BaseApplication application = AppState.getApplication();
        // stop the background timer
        try {
            TimerTask timerTask = application.backgroundTimerTask;
            if (timerTask != null) {
                // Both the task and its Timer are cancelled, which stops the timer's thread too.
                timerTask.cancel();
            }
            Timer timer = application.backgroundTimer;
            if (timer != null) {
                timer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reset on every resume, whether or not the timer task fired.
        BaseApplication.wasInBackground = false;
        Logger.e("wasInBackground", BaseApplication.wasInBackground + "");
    }

    /**
     * Release memory.
     */
    public abstract void release();

    /**
     * Force reinitialize the UI.
     */
    public void forceRefreshUI(){}


    public void registerLocaleUpdateReceiver() {
        // A local broadcast, so only this app's "action.language.update" intents reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRefreshLocalUpdateReceiver, new IntentFilter("action.language.update"));
    }

    public void registerPromoOverlayReceiver(){
        LocalBroadcastManager.getInstance(this).registerReceiver(mPromoOverlayReceiver, new IntentFilter(ACTION_GET_PROMOOVERLAY));
    }

    public void onNavBarStateChanged(boolean isShown) {

    }

    public void unRegisterLocaleUpdateReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRefreshLocalUpdateReceiver);
    }

    public void unRegisterPromoOverlayReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPromoOverlayReceiver);
    }

    private final BroadcastReceiver mRefreshLocalUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Locale locale = LocaleManager.currentLocale;
            // On a language update, subclasses redraw through forceRefreshUI.
            if ("action.language.update".equals(intent.getAction())) {
                forceRefreshUI();
            }
        }
    };


    public final class PromoOverlayReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Only the promo-overlay action triggers the hook.
            if (intent.getAction().equals(ACTION_GET_PROMOOVERLAY)) {
                onPromoOverlayReceive();
            }
        }
    }

    /**
     * Empty hook that subclasses override to react to the promo overlay.
     */
    public void onPromoOverlayReceive(){ }
}
