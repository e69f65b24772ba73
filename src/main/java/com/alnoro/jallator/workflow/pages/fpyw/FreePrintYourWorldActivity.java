/*
 * Shows three FPYWCellView cards under an animated banner and sends a FPYW_SHOW tracking event on
 * creation. On the first start, onStart scales the root content in and reveals the toolbar when
 * that ends. The first onResume schedules the staggered gifs and intro animations, and every
 * resume refreshes each card's install state. firstResume is shared by these two methods and turns
 * false only at the end of the first onResume. onBackPressed reuses the same toolbarAnimation for
 * the exit and finishes the activity when it ends.
 */
package com.alnoro.jallator.workflow.pages.fpyw;

import account.ApiUrls;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.alnoro.jallator.FBYActivity;
import com.alnoro.jallator.PurpleRainApp;
import com.zalrolix.fpuk.R;

import app.common.AppUtils;

import app.core.ApiClient;

import app.display.ScreenUtils;

import helpers.ExitInterpolator;
import helpers.LayoutListener;

import app.imageloading2.DisplayOptions;
import app.imageloading2.ImageLoader;

import java.util.HashMap;

import app.analytics.tracking.LocaleHelper;
import org.json.JSONObject;
import app.log.Logger;

public class FreePrintYourWorldActivity extends FBYActivity {

    public Toolbar toolbar;
    public ImageView bannerView;
    public View rootView;
    public FPYWCellView fpCell;
    public FPYWCellView pbCell;
    public FPYWCellView ptCell;
    public TextView bottomText;
    public ImageView brandingLogo;

    /**
     * Created in onStart only while firstResume is true; onBackPressed uses it, so a back press
     * needs onStart to have run.
     */
    public ScaleAnimation toolbarAnimation;
    public boolean firstResume = true;

    /**
     * Built in the constructor, so it is ready before onCreate loads the banner.
     */
    public final DisplayOptions bannerImageOptions;

    public FreePrintYourWorldActivity() {
        DisplayOptions.Builder options = new DisplayOptions.Builder();
        options.fadeIn = true;
        options.priority = 5;
        options.pixelFormat = Bitmap.Config.ARGB_8888;
        options.repeatCount = 1;
        bannerImageOptions = new DisplayOptions(options);
    }

    @Override
    public final void onBackPressed() {
        // Each cell posted its own loadGifTask on itself, so it is cancelled on that same view.
        // This keeps gifs from starting to load during the exit.
        fpCell.removeCallbacks(fpCell.loadGifTask);
        ptCell.removeCallbacks(ptCell.loadGifTask);
        pbCell.removeCallbacks(pbCell.loadGifTask);

        // Setting a new interpolator and listener replaces the entrance ones. The end of the
        // animation now hides the toolbar and finishes, instead of showing it.
        toolbarAnimation.setInterpolator(new ExitInterpolator());
        toolbarAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                toolbar.setVisibility(View.GONE);
                finish();
                // A zero transition stops the system animation from playing after the view
                // animation has already done the exit.
                overridePendingTransition(0, 0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rootView.startAnimation(toolbarAnimation);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        firstResume = true;
        setContentView(R.layout.activity_free_print_your_world);

        toolbar = findViewById(R.id.actionbar);
        // Any failure in toolbar setup, such as a null support action bar, is only logged, and the
        // screen carries on with whatever was already applied.
        try {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            // clear DISPLAY_SHOW_HOME
            getSupportActionBar().setDisplayOptions(0, 2);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_arrow_left);
            getSupportActionBar().getThemedContext().getTheme().applyStyle(R.style.MyToolbarStyle, true);
        } catch (Exception e) {
            Log.e("FBYActivity", "initToolbar: ");
        }

        bannerView = findViewById(R.id.tv_fpyw_top);
        rootView = findViewById(R.id.root_content);
        fpCell = findViewById(R.id.fpyw_fp);
        pbCell = findViewById(R.id.fpyw_pb);
        ptCell = findViewById(R.id.fpyw_pt);
        bottomText = findViewById(R.id.tv_fpyw_bottom);
        brandingLogo = findViewById(R.id.welcome_action_bar_branding_reward_fr);

        // Outside the US and UK, the logo keeps the drawable set by the layout.
        if (LocaleHelper.isUS() || LocaleHelper.isUK()) {
            brandingLogo.setImageResource(R.drawable.img_fpyw_logo);
        }
        Typeface custom_font_reg = Typeface.createFromAsset(PurpleRainApp.getLastInstance().getAssets(), "fonts/Montserrat-Regular.ttf");
        bottomText.setTypeface(custom_font_reg);

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this, 0));

        // Load Banner animated gif
        int ordinal = ScreenUtils.checkDeviceType(PurpleRainApp.getLastInstance()).ordinal();
        // Ordinal 0 selects the _pad banner, 2 selects the _s8 banner, and any other ordinal the
        // plain banner.
        switch (ordinal) {
            case 0:
                ImageLoader.getInstance().displayImageWithOptions("file:///android_asset/freeprintyourworld_banner_pad.gif", bannerView, bannerImageOptions);
                break;
            case 2:
                ImageLoader.getInstance().displayImageWithOptions("file:///android_asset/freeprintyourworld_banner_s8.gif", bannerView, bannerImageOptions);
                break;
            default:
                ImageLoader.getInstance().displayImageWithOptions("file:///android_asset/freeprintyourworld_banner.gif", bannerView, bannerImageOptions);
        }

        ApiClient apiClient = ApiClient.getsInstance();
        // The tracking result is only logged.
        ApiClient.ApiCallback callback = new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                Logger.d("FPYW tracking", result != null ? result.toString() : "");
            }

            @Override
            public void onError(JSONObject error) {
                Logger.d("FPYW tracking failed", error != null ? error.toString() : "");
            }
        };
        HashMap<String, String> urlMap = ApiClient.getMethodNameQueryMap(ApiUrls.urlFPYourWorldTracking());
        HashMap<String, String> paramMap = new HashMap<>();
        ApiClient.addSessionKeyIfHave(paramMap);
        paramMap.put("clicked_product_name", "fp");
        paramMap.put("event", "FPYW_SHOW");
        // Sent once per onCreate with product "fp"; the reply is only logged.
        ApiClient.postRequest2(urlMap, paramMap, callback);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the home id triggers back; every item still returns true, so all menu selections
        // are consumed here.
        if (id == com.facebook.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // The 16 dp start inset is reapplied on every resume.
        getmToolbar().setContentInsetsRelative(AppUtils.dipToPixels(16), 0);
        // Only on the first resume: gifs are scheduled, and for each installed app the card gets
        // false plus the intro animation. Cards for apps that are not installed get true.
        if (firstResume) {
            fpCell.scheduleGifLoad();
            pbCell.scheduleGifLoad();
            ptCell.scheduleGifLoad();

            if (AppUtils.isPBInstalled(this)) {
                pbCell.updateInstalledState(false);
                pbCell.playIntroAnimation();
            } else {
                pbCell.updateInstalledState(true);
            }

            if (AppUtils.isPTInstalled(this)) {
                ptCell.updateInstalledState(false);
                ptCell.playIntroAnimation();
            } else {
                ptCell.updateInstalledState(true);
            }

            if (AppUtils.isFPInstalled(this)) {
                fpCell.updateInstalledState(false);
                fpCell.playIntroAnimation();
            } else {
                fpCell.updateInstalledState(true);
            }

            firstResume = false;

        }

        // Runs on every resume, so an app installed or removed while this screen was away is
        // reflected on return. On the first resume this repeats the values just set.
        pbCell.updateInstalledState(!AppUtils.isPBInstalled(this));
        ptCell.updateInstalledState(!AppUtils.isPTInstalled(this));
        fpCell.updateInstalledState(!AppUtils.isFPInstalled(this));

    }

    @Override
    public final void onStart() {
        super.onStart();

        // Runs only before the first onResume, so restarting from the background does not replay
        // the entrance. A fresh onCreate sets firstResume back to true.
        if (firstResume) {
            // The pivot is 0,0 in absolute pixels, so the content grows from its top-left corner
            // over 150 ms.
            toolbarAnimation = new ScaleAnimation(0, 1, 0, 1, 0, 0);
            toolbarAnimation.setDuration(150);

            Animation.AnimationListener toolbarAnimationListener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    try {
                        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    } catch (Exception e) {
                        Log.e("FBYActivity", "onAnimationEnd: ");
                    }
                    toolbar.setVisibility(View.VISIBLE);
                    // The navigation click is attached only after the entrance ends; before that,
                    // the toolbar has no back handler.
                    toolbar.setNavigationOnClickListener(v -> onBackPressed());
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            };
            toolbarAnimation.setAnimationListener(toolbarAnimationListener);
            rootView.startAnimation(toolbarAnimation);
        }
    }
}
