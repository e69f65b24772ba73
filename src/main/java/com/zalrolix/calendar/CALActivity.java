/*
 * Base activity for the calendar screens: it forces the locale of the app's current country into
 * its resources on every lookup and goes fullscreen in landscape. Toolbar setup runs through
 * setmToolbar, which needs the id of a toolbar view in the already set content, and
 * recoverHomeAsUp then styles that toolbar as an up-arrow bar.
 */
package com.zalrolix.calendar;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.alnoro.wrenda.commonlibrary.base.BaseActivity;
import com.zalrolix.fpuk.R;

import app.core3.AppState;

import livechat.LiveChatManager;

import app.log.LocaleManager;
import app.log.Logger;

/**
 * Base activity. The static current field holds the most recently created or resumed instance and
 * is cleared when that instance is destroyed.
 */
public abstract class CALActivity extends BaseActivity
{
    public static CALActivity current;
    
    @Deprecated
    public static Context getContext()
    {
        // Returns null when no instance is current, for example after the last one is destroyed.
        return current;
    }
    
    @Override
    public final Resources getResources()
    {
        // The locale is reapplied on each call, so strings and dimensions follow a country change
        // without restarting the activity.
        Resources resources = super.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(AppState.getCountry().locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        return resources;
    }
    
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        LocaleManager lm = AppState.getLocaleManager();
        // Without a locale manager, only the locale step is skipped; the updates below still run.
        if (lm != null)
        {
            lm.applyLocale(this);
        }
        if (null != mToolbar)
        {
            ViewGroup.LayoutParams lp = mToolbar.getLayoutParams();
            // Read after the locale step, so the dimension comes from the updated resources.
            lp.height = getResources().getDimensionPixelSize(R.dimen.cal_actionBarHeight);
            mToolbar.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.cal_actionBarHeight));
            mToolbar.setLayoutParams(lp);
        }
    
        // Same orientation rule as onCreate, reapplied here because a configuration change handled
        // in this method does not recreate the activity.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Set before prepare() runs, so the new instance is current from creation on.
        current = this;
        AppState.getApplication().prepare();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Only the instance that still holds current clears it, so a newer activity created before
        // this one is destroyed keeps its reference.
        if (current == this)
        {
            current = null;
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Item 10001 opens the help sheet. Other items go to the default handling.
        if (item.getItemId() == 10001)
        {
            LiveChatManager.showHelpBottomSheet(CALActivity.this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        Logger.d("FBYActivity", "onApplyWindowInsets onResume: ");
        // Reassigned on resume, so an activity returning from the back stack becomes current
        // again.
        current = this;
        Window w = getWindow();
        View decor = w.getDecorView();
        if (null != decor)
        {
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        
        isVisible = true;
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
        Logger.d("FBYActivity", "onApplyWindowInsets onStart: ");
    }
    
    @Override
    public void onStop()
    {
        super.onStop();
        Logger.d("FBYActivity", "onApplyWindowInsets onStop: ");
    }
    
    
    @Override
    public final void onPromoOverlayReceive()
    {
    }
    
    @Override
    public final void recoverHomeAsUp()
    {
        // Shows the up arrow with the left-arrow drawable and paints the toolbar with the
        // colorPrimary resolved from the activity theme.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayOptions(0,2);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.cal_ic_action_arrow_left);
        getSupportActionBar().getThemedContext().getTheme().applyStyle(R.style.MyToolbarStyle, true);
        TypedValue tv = new TypedValue();
        getTheme().resolveAttribute(com.facebook.R.attr.colorPrimary, tv, true);
        int color = tv.data;
        mToolbar.setBackgroundColor(color);
        // The drawer header view is hidden when the layout has it; otherwise findViewById returns
        // null and the resulting exception is caught and printed.
        try {
            findViewById(R.id.welcome_drawer_layout).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void setmToolbar(int viewId)
    {
        // mToolbar must be assigned before recoverHomeAsUp, which paints it.
        mToolbar = findViewById(viewId);
        setSupportActionBar(mToolbar);
        recoverHomeAsUp();
    }

    @Override
    public final void onUserLeaveHint()
    {
        super.onUserLeaveHint();
    }

    @Override
    public void release()
    {
    }
}
