/*
 * Activity that shows the welcome screen. onCreate inflates the layout, starts a
 * WelcomeFragmentLoader on a new thread, reads the displaywelcome extra, and listens for a local
 * deeplink_jump_action broadcast that finishes it. Status bar and navigation are hidden on resume
 * and after the product info overlay closes, and portrait is forced on configuration change.
 * onDestroy recycles the bitmaps list, announces action_welcome_finished and unregisters the
 * receiver. Leaving by back or by the broadcast clears StartActivity.welcomeActive.
 */
package com.alnoro.jallator.workflow.pages.home;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Debug;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.analytics4.PageSetup;
import app.common.AppLog;
import app.common.AppUtils;
import app.common.PreferenceStore;
import app.drawer.WelcomeFragmentLoader;
import app.log.Logger;
import app.welcome.WelcomeResource;
import app.welcome.WelcomeResourceFactory;

import com.alnoro.jallator.FBYActivity;
import com.alnoro.jallator.PurpleRainApp;
import com.zalrolix.fpuk.R;

import java.util.ArrayList;
import java.util.Iterator;

@SuppressLint("NewApi")
public class WelcomeViewController extends FBYActivity {
    /**
     * Every entry is recycled in onDestroy, so no view may still draw one of these bitmaps after
     * that.
     */
    public ArrayList<Bitmap> bitmaps = new ArrayList<>();
    /**
     * True only when the launching intent carried displaywelcome set to true. When false, a back
     * press sets result 111.
     */
    public boolean displayWelcome;
    /**
     * Set to this in onCreate, after the layout is inflated.
     */
    public WelcomeViewController activity;
    /**
     * onCreate always sets this to style A.
     */
    public WelcomeResource welcomeStyle;

    // A failed decode is only retried when isTryAgain is set.
    public final Bitmap decodeScaledBitmap(Context context, int resourceId, BitmapFactory.Options options, boolean isTryAgain) {
        // A retry doubles inSampleSize in the caller's own options object, so each retry halves
        // width and height again. Example: inSampleSize 4 becomes 8, which decodes a
        // 4000-pixel-wide image at 500 pixels.
        try {
            int sampleFactor;
            if (isTryAgain) {
                sampleFactor = 2;
            } else {
                sampleFactor = 1;
            }
            options.inSampleSize *= sampleFactor;
            return BitmapFactory.decodeResource(getResources(), resourceId, options);
        } catch (Exception e) {
            e.printStackTrace();
            if (isTryAgain) {
                return decodeScaledBitmap(context, resourceId, options, true);
            }
            return null;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            // A garbage collection is requested before any retry, so the smaller decode has more
            // free memory.
            System.gc();
            if (isTryAgain) {
                return decodeScaledBitmap(context, resourceId, options, true);
            }
            return null;
        }
    }

    @Override
    public final void onDestroy() {
        try {
            // Recycle failures are caught so that the broadcast and the unregister below still
            // run.
            Iterator<Bitmap> it = this.bitmaps.iterator();
            while (it.hasNext()) {
                Bitmap b = it.next();
                b.recycle();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Sent through the application's broadcast manager on every destroy, however the activity
        // was left.
        LocalBroadcastManager.getInstance(PurpleRainApp.getLastInstance()).sendBroadcast(new Intent("action_welcome_finished"));
        // This pairs with the registration at the end of onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.finishReceiver);
        super.onDestroy();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final void onPause() {
        PreferenceStore p = PreferenceStore.instance();
        // Cleared on every pause, so after the first time this screen is left, first_launch reads
        // false.
        p.putBoolean("first_launch", false);
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The inset and the immersive flags are applied on every resume, not only once.
        applyStatusBarInset();
        AppUtils.hideStatusBar(this);
    }

    @Override
    public final void onCreate(Bundle b) {
        super.onCreate(b);
        this.welcomeStyle = WelcomeResourceFactory.createWelcomeResource(PageSetup.WelcomeStyle.WelcomeStyleA);
        try {
            // Logs the native heap allocation in kilobytes, from bytes divided by 1024.
            Logger.i("Memory", (Debug.getNativeHeapAllocatedSize() / 1024) + "");
            setContentView((int) R.layout.welcome_view_home);
            this.activity=this;
            // The loader runs on a new plain thread and is given this activity.
            new Thread(new WelcomeFragmentLoader(this)).start();
        } catch (Exception e) {
            // Failures are only reported, so the extras are still read and the receiver is still
            // registered.
            AppLog.sendExceptionToGA(e);
        }
        try {
            Bundle extras = getIntent().getExtras();
            // Missing extras, or a missing key (getBoolean defaults to false), both leave
            // displayWelcome false.
            if (extras == null) {
                this.displayWelcome = false;
            } else {
                this.displayWelcome = extras.getBoolean("displaywelcome");
            }
        } catch (Exception e) {
            this.displayWelcome = false;
            AppLog.error(e.toString());
        }
        // Registered on this activity's manager; onDestroy unregisters it before
        // super.onDestroy().
        LocalBroadcastManager.getInstance(this).registerReceiver(this.finishReceiver, new IntentFilter("deeplink_jump_action"));
    }

    @Override
    public final void onBackPressed() {
        if (!this.displayWelcome) {
            // The result is set only when displaywelcome was not requested.
            setResult(111);
        }
        StartActivity.welcomeActive = false;
        finish();
        super.onBackPressed();
    }

    public final void applyStatusBarInset() {
        View actionContainer = findViewById(R.id.actionbar);
        // The cast requires the actionbar view to sit inside a LinearLayout. Its top margin is set
        // to the status bar height so its content sits below that bar.
        LinearLayout.LayoutParams lpFonts = (LinearLayout.LayoutParams) actionContainer.getLayoutParams();
        lpFonts.topMargin = AppUtils.getStatusHeight(this);
        actionContainer.setLayoutParams(lpFonts);
        // Immersive sticky keeps the navigation bar hidden after a swipe briefly reveals it. The
        // layout flags keep content laid out as if the bars were hidden.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * The product info overlay has closed; the welcome art is full screen again.
     */
    public final void onProductInfoDismissed() {
        applyStatusBarInset();
        AppUtils.hideStatusBar(this);
    }

    public final Bitmap loadScaledBitmap(WelcomeViewController controller, int resourceId) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            int displayWidth = controller.getResources().getDisplayMetrics().widthPixels;
            // The first pass decodes bounds only, filling outWidth without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(controller.getResources(), resourceId, options);
            // The sample size is the integer quotient of image width by 80% of the display width.
            // Example: a 2160-pixel image on a 1080-pixel display gives 2160 / 864 = 2.
            options.inSampleSize = options.outWidth / ((int) (displayWidth * 0.8d));
            options.inJustDecodeBounds = false;
            // The first decode is made with isTryAgain false, so a failure returns null instead of
            // retrying.
            bitmap = decodeScaledBitmap(controller, resourceId, options, false);
            return bitmap != null ? bitmap : bitmap;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }

    }

    @Override
    public final void onConfigurationChanged(Configuration config) {
        try {
            super.onConfigurationChanged(config);
            // Portrait is requested again after every configuration change this activity handles
            // itself.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
            AppLog.error(e.toString());
        }
    }

    /**
     * Registered for deeplink_jump_action in onCreate and unregistered in onDestroy. On receipt it
     * clears welcomeActive and finishes without setting a result.
     */
    public final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            StartActivity.welcomeActive = false;
            WelcomeViewController.this.finish();
        }
    };
}
