/*
 * Base activity for screens with a navigation drawer, built on CALActivity. onCreate prepares an
 * edge-to-edge window, lets the subclass inflate its content through initContent, and then
 * configures the action bar and looks up the drawer views, so every drawer lookup depends on that
 * layout containing them. The action bar shows either a branding image or a subtitle, and setTitle
 * switches between them. The drawer starts locked closed with the menu key disabled, and key and
 * menu events send back navigation and logout to the subclass's onBackNavigate.
 */
package com.zalrolix.calendar;

import app.calendar.AccountInfo;

import app.media.AnalyticsTracker;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.core.view.GravityCompat;

import com.google.android.material.navigation.NavigationView;
import com.zalrolix.calendar.view.CALBaseDrawerMenuScrollView;
import com.zalrolix.calendar.workflow.pages.designphotobook.CALDesignIxriTraActivity;
import com.zalrolix.fpuk.R;

import app.dispatch2.MultiCallback2;

import app.resources.DrawerToggle;
import app.resources.MenuHelper;

import app.log.HashUtils;
import app.log.Logger;

public abstract class CALDrawerBaseActivity extends CALActivity
{
    /**
     * Gates the hardware menu key toggle; onCreate sets it to false through lockDrawerClosed.
     */
    public boolean menuKeyEnabled = true;
    public DrawerLayout drawerLayout = null;
    public CALBaseDrawerMenuScrollView drawerMenu = null;
    public NavigationView navView = null;
    /**
     * Found in updateActionBar and used by setTitle; stays null until updateActionBar reaches its
     * lookup.
     */
    public ImageView brandingImage = null;
    public TextView subtitleView = null;

    public abstract void onBackNavigate();
    public abstract void initContent();
    
    public final void updateActionBar(boolean isBranded)
    {
        // Design screens bypass the shared setup: outside their background theme they reset to
        // home and only fetch the branding and subtitle views, inside it they set up their own
        // action bar. Neither path calls invalidateOptionsMenu.
        if (this instanceof CALDesignIxriTraActivity && !((CALDesignIxriTraActivity)this).isInBackgroundTheme()) {
            ((CALDesignIxriTraActivity) this).resetToHome();
            brandingImage = findViewById(R.id.welcome_action_bar_branding);
            subtitleView = findViewById(R.id.home_subtitle);
            return;
        } else if (this instanceof CALDesignIxriTraActivity && ((CALDesignIxriTraActivity)this).isInBackgroundTheme()) {
            ((CALDesignIxriTraActivity)this).setupActionBar();
            return;
        }
    
        ActionBar a = getSupportActionBar();
        // Without a support action bar none of this runs, and brandingImage and subtitleView stay
        // unassigned.
        if(a != null){
            a.setHomeButtonEnabled(true);
            a.setDisplayShowHomeEnabled(true);
            a.setDisplayHomeAsUpEnabled(false);
            
            a.setDisplayShowTitleEnabled(true);
            findViewById(R.id.drawer_icon).setVisibility(View.VISIBLE);
            a.setDisplayOptions(0, 2);
            findViewById(R.id.welcome_drawer_layout).setVisibility(View.VISIBLE);
            
            brandingImage = findViewById(R.id.welcome_action_bar_branding);
            subtitleView = findViewById(R.id.home_subtitle);
            // Branded shows the image and removes the subtitle from layout; otherwise the reverse.
            if (isBranded)
            {
                brandingImage.setVisibility(View.VISIBLE);
                subtitleView.setVisibility(View.GONE);
            }
            else
            {
                brandingImage.setVisibility(View.GONE);
                subtitleView.setVisibility(View.VISIBLE);
            }
        }
        
        invalidateOptionsMenu();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The status bar becomes transparent and content draws behind it; these flags go on before
        // super.onCreate, which then adds or clears the fullscreen flag by orientation.
        Window window = getWindow();
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.transparent));
        super.onCreate(savedInstanceState);
        // initContent must set the layout here, since updateActionBar and the lookups below find
        // their views in it.
        initContent();
        
        updateActionBar(true);
        
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerMenu = findViewById(R.id.drawer_menu);
        drawerMenu.setTitleChangeListener(new MultiCallback2(this, 11));
        drawerMenu.setDrawerLayout(drawerLayout);
        navView = findViewById(R.id.nav_view);
        drawerLayout.setDrawerShadow(R.drawable.cal_drawer_shadow, GravityCompat.START);
        // DrawerToggle
        DrawerToggle drawerToggle = new DrawerToggle(this, this);
        drawerLayout.setDrawerListener(drawerToggle);
        drawerLayout.closeDrawers();
        
        Button drawerButton = findViewById(R.id.welcome_drawer_button);
        // The toggle button is optional in the layout; when present it opens or closes the nav
        // view drawer.
        if(drawerButton!=null){
            drawerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (drawerLayout.isDrawerOpen(navView)) {
                        drawerLayout.closeDrawers();
                    } else {
                        drawerLayout.openDrawer(navView);
                    }
                }
            });
        }
        
        //Lock drawer closed
        lockDrawerClosed(false);
    }
    
    public void onOpenDrawerClick(View view)
    {
        drawerMenu.onMenuOpened();
        invalidateOptionsMenu();
        // The event label is a hash of the account email, or empty when no email is known; the
        // value sent is 1.
        AnalyticsTracker.sendEvent(this, "Left Drawer", "Open", !TextUtils.isEmpty(AccountInfo.getEmail()) ? HashUtils.getStringHash(AccountInfo.getEmail()) : "", 1L, false);
    }
    
    
    public void onCloseDrawerClick(View view)
    {
        // drawerMenu may already be null here after release().
        if (drawerMenu != null) {
            drawerMenu.onMenuClosed();
        }
        invalidateOptionsMenu();
    }
    
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }
    
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Logger.d("CALDrawerBaseActivity", "onDestroy: ");
    }
    

    @Override
    public final void setTitle(CharSequence title)
    {
        try {
            if(title==null || title.equals("")){
                // An empty title brings back the branding image, and the subtitle goes INVISIBLE
                // and keeps its space, unlike in updateActionBar, which uses GONE. The try covers
                // calls made while brandingImage or subtitleView is still null.
                brandingImage.setVisibility(View.VISIBLE);
                subtitleView.setVisibility(View.INVISIBLE);
            }
            else {
                brandingImage.setVisibility(View.GONE);
                subtitleView.setText(title);
                subtitleView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onDrawerSlide(float slideOffset, View drawerView)
    {
    }
    
    @Override
    public final void onNavBarStateChanged(boolean isShow)
    {
    }
    
    // Store the menu key flag and lock the drawer closed
    public final void lockDrawerClosed(boolean flag)
    {
        // Before the drawer views are found nothing is stored, so the flag only takes effect once
        // onCreate has run its lookups.
        if (drawerLayout == null || navView == null)
        {
            return;
        }
        menuKeyEnabled = flag;
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, navView);
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
    }
    
    @Override
    public void onStop()
    {
        super.onStop();
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The menu key is always consumed; when menuKeyEnabled is false it does nothing.
        if (keyCode == KeyEvent.KEYCODE_MENU)
        {
            if (menuKeyEnabled)
            {
                if (drawerLayout.isDrawerOpen(navView))
                {
                    drawerLayout.closeDrawers();
                }
                else
                {
                    drawerLayout.openDrawer(navView);
                }
            }
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Back with the drawer menu closed goes to the subclass's onBackNavigate; with the
            // menu open the key falls through to the default handling.
            if (!drawerMenu.isMenuOpen())
            {
                onBackNavigate();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Home is passed to CALActivity but reported as handled whatever that returns.
        if (item.getItemId() == android.R.id.home)
        {
            super.onOptionsItemSelected(item);
            return true;
        }
        else if (item.getItemId() == R.id.navigate_next)
        {
            // navigate_next goes to the drawer's current fragment when there is one, otherwise to
            // CALActivity.
            if (drawerMenu.getCurFragment() == null)
            {
                super.onOptionsItemSelected(item);
            }
            else
            {
                drawerMenu.getCurFragment().onOptionsItemSelected(item);
            }
            return true;
        }
        else if (item.getItemId() == R.string.cal_BTN_BEGIN || item.getItemId() == R.string.cal_commmon_continue)
        {
            return true;
        }
        else if (item.getItemId() == R.string.cal_TXT_LOG_OUT)
        {
            drawerMenu.setAccountInfoVisibility(false);
            onBackNavigate();
            return true;
        }
        
        // Everything else, including CALActivity's help item, goes to MenuHelper rather than to
        // CALActivity's handler.
        return MenuHelper.CommangMenuOperation(this, this, 0, item);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    
    @Override
    public void release()
    {
        // Refreshes the menu once before dropping the references; later calls find drawerMenu null
        // and skip this step.
        if (drawerMenu != null)
        {
            drawerMenu.refreshMenu();
            drawerMenu = null;
        }
        drawerLayout = null;
    }
}
