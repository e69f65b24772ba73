/*
 * Shows one vertical card for one of three apps: a label, an animated gif, a status icon and an
 * action button. The int appType is read once from layout attributes in the constructor. It then
 * picks the gif asset, the load delay, the animation offset, the click behaviour and the tracked
 * product name. The hosting activity calls scheduleGifLoad, updateInstalledState and
 * playIntroAnimation. Clicking either the button or the gif runs onActionClick, which closes the
 * activity or launches the other app, then posts a tracking event.
 */
package com.alnoro.jallator.workflow.pages.fpyw;

import account.ApiUrls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;

import androidx.core.content.ContextCompat;

import com.zalrolix.fpuk.R;

import app.common.AppUtils;

import app.core.ApiClient;

import helpers.ViewTreeListener;

import app.imageloading2.DisplayOptions;
import app.imageloading2.ImageLoader;

import java.util.HashMap;

import app.analytics.tracking.LocaleHelper;

import androidx.core.view.ViewCompat;
import org.json.JSONObject;
import app.log.Logger;

public class FPYWCellView extends LinearLayout {

    /**
     * This is the fallback when attribute index 0 is absent. A value outside 0–2 makes
     * scheduleGifLoad and loadGifTask throw, while onActionClick only sends tracking as "fp".
     */
    public static final int DEFAULT_APP_TYPE = 0;
    // 0 is FP,
    // 1 is PB,
    // 2 is PT
    public int appType = 0;

    public String label = "";
    public ImageView gifView;
    public AppCompatButton actionButton;
    public AppCompatImageView installedIcon;

    /**
     * Built once here and reused for the gif load of this card.
     */
    public final DisplayOptions imageOptions;

    public FPYWCellView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FPYWCellView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        DisplayOptions.Builder options = new DisplayOptions.Builder();
        options.fadeIn = true;
        options.priority = 5;
        options.pixelFormat = Bitmap.Config.ARGB_8888;
        options.repeatCount = 1;
        imageOptions = new DisplayOptions(options);

        // Load attributes
        final TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.FPYWCellView, defStyle, 0);

        // Indexes 0 and 1 are positions in the R.styleable.FPYWCellView array, not resource ids.
        appType = a.getInteger(0, DEFAULT_APP_TYPE);

        label = a.getString(1);

        // Both values are read before recycling, because a recycled TypedArray must not be used
        // again.
        a.recycle();

        setBackgroundResource(R.drawable.fpyw_item_bg);
        // Inflating attaches layout_fpyw's children to this view; the findViewById calls below
        // depend on that having happened first.
        inflate(context, R.layout.layout_fpyw, this);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        gifView = findViewById(R.id.img_gif);
        TextView tvFpyw = findViewById(R.id.tv_fpyw);
        actionButton = findViewById(R.id.btn_fpyw);
        installedIcon = findViewById(R.id.img_fpyw_installed);
        tvFpyw.setText(label);

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeListener(this, 0));

        // Action button click
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionClick();
            }
        });

        // Gif click
        gifView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gif shares the button's handler, so tapping the picture acts the same as
                // tapping the button.
                onActionClick();
            }
        });
    }

    /**
     * Case 0 backs out of the hosting activity, so the view's context must be an Activity, or the
     * cast throws. Cases 1 and 2 launch the app if it is installed and fall back to a back press
     * when no launch intent exists. If the app is not installed, nothing is launched. Tracking is
     * posted after the switch in every case, whether or not anything was launched.
     */
    public final void onActionClick() {

        switch (appType) {
            case 0: {
                // just close the activity
                ((Activity) getContext()).onBackPressed();
                break;
            }
            case 1: {
                if(AppUtils.isPBInstalled(getContext())) {
                    Intent app = getContext().getPackageManager().getLaunchIntentForPackage(LocaleHelper.getPBPackageName());
                    if(app == null) {
                        ((Activity) getContext()).onBackPressed();
                    } else {
                        getContext().startActivity(app);
                    }
                }
                break;
            }
            case 2: {
                if(AppUtils.isPTInstalled(getContext())) {
                    Intent app = getContext().getPackageManager().getLaunchIntentForPackage("com.zalrolix.fptiles.ww");
                    if(app == null) {
                        ((Activity) getContext()).onBackPressed();
                    } else {
                        getContext().startActivity(app);
                    }
                }
                break;
            }
        }

        String product;
        switch (appType) {
            case 0:
            // Any unknown appType is tracked as "fp", so this switch never leaves product unset.
            default:
                product = "fp";
                break;
            case 1:
                product = "pb";
                break;
            case 2:
                product = "pt";
                break;
        }
        // send tracking for action button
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
        paramMap.put("clicked_product_name", product);
        paramMap.put("event", "PRODUCT_CLICKED");
        // The callback only logs the server reply or error; the click flow does not wait for it.
        ApiClient.postRequest2(urlMap, paramMap, callback);
    }

    /**
     * When passed true, the status icon is hidden, the button gets the default tint and the "get
     * the app" text. When passed false, the icon shows, with the fpyw_btn_unenable tint and the
     * "got it" text. The activity passes true when the app is not installed.
     */
    public final void updateInstalledState(boolean installed) {
        installedIcon.setVisibility(installed ? GONE : VISIBLE);
        ViewCompat.setBackgroundTintList(actionButton, ContextCompat.getColorStateList(getContext(), installed ? R.color.btn_default_holo_light_color : R.color.fpyw_btn_unenable));
        actionButton.setText(LocaleHelper.getString(installed ? R.string.TXT_FPYW_BTN_GET_THE_APP : R.string.TXT_GOT_IT));
    }

    /**
     * Kept as a field so the same instance can be posted by scheduleGifLoad and later cancelled
     * with removeCallbacks by the activity.
     */
    public Runnable loadGifTask = new Runnable() {
        @Override
        public void run() {
            switch (appType){
                case 0: {
                    // load Fp gif
                    ImageLoader.getInstance().displayImageWithOptions("file:///android_asset/fpyw_gif_fp.gif", gifView, imageOptions);
                    break;
                }
                case 1: {
                    // load Pb gif
                    ImageLoader.getInstance().displayImageWithOptions("file:///android_asset/fpyw_gif_pb.gif", gifView, imageOptions);
                    break;
                }
                case 2: {
                    // load Pt gif
                    ImageLoader.getInstance().displayImageWithOptions("file:///android_asset/fpyw_gif_pt.gif", gifView, imageOptions);
                    break;
                }
                default:
                    throw new IllegalArgumentException("AppType is invalid!");
            }
        }
    };

    /**
     * The delays stagger the cards so the gifs start in order: fp at 500 ms, pb at 1000 ms and pt
     * at 1500 ms. An invalid appType throws here, at scheduling time.
     */
    public final void scheduleGifLoad() {
        // different delay according to appType

        switch (appType) {
            case 0:
                postDelayed(loadGifTask, 500);
                break;
            case 1:
                postDelayed(loadGifTask, 1000);
                break;
            case 2:
                postDelayed(loadGifTask, 1500);
                break;
            default:
                throw new IllegalArgumentException("AppType is invalid!");
        }
    }

    public final void playIntroAnimation() {
        installedIcon.setVisibility(VISIBLE);

        // The icon scales from nothing to 130% around its own centre.
        ScaleAnimation animation = new ScaleAnimation(0, 1.3f, 0, 1.3f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        AccelerateInterpolator interpolator = new AccelerateInterpolator();
        animation.setInterpolator(interpolator);
        animation.setDuration(400);
        // Each offset is 600 ms after that card's gif delay: 500+600=1100, 1000+600=1600 and
        // 1500+600=2100. This way each icon pops after its gif has been posted.
        switch (appType) {
            case 0:
                animation.setStartOffset(1100);
                break;
            case 1:
                animation.setStartOffset(1600);
                break;
            case 2:
                animation.setStartOffset(2100);
                break;
            default:
                animation.setDuration(150);
                animation.setStartOffset(1100);
        }

        Animation.AnimationListener animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                installedIcon.clearAnimation();
            }
        };
        animation.setAnimationListener(animationListener);

        installedIcon.startAnimation(animation);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
