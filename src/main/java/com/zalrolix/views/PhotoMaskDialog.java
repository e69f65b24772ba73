/*
 * Dialog that shows an upsell background image, either a local drawable or one loaded by URL, with
 * two overlaid text buttons whose size and position scale with that image. Callers set fields such
 * as resId, message, closeVisible, useMargins, closeListener and actionListener, and may call
 * applyButtonConfig, before the dialog is created, because onCreate reads them once. onCreate
 * inflates the layout, configures the close button, picks the image source and calls layoutViews,
 * which sizes the background in a 1120:1560 width-to-height ratio and adds the personalize and
 * no-thanks buttons at fractions of that height, optionally overridden by the JSON config. dismiss
 * reapplies the app locale and disposes the CompositeDisposable.
 */
package com.zalrolix.views;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import aimessage.DialogClickListener;
import com.zalrolix.fpuk.R;
import app.core3.AppState;
import app.display.ScreenUtils;
import app.imageloading2.DisplayOptions;
import app.imageloading2.ImageLoader;
import app.journal.ui.UpsellClickListener;
import app.layout3.ScreenConfig;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import solnovik.McMenuTracker;
import app.garlevel.seriespcu.ActionClickListener;
import app.upsell4.UpsellManager;
import app.text.ArrayUtils;

import org.json.JSONObject;

public final class PhotoMaskDialog extends Dialog {
    /**
     * Fixed at 0; supplies the zero offset in the no-thanks override when the close button is
     * hidden.
     */
    public static final int DEFAULT_STATE;

    public ImageView backgroundView;
    public ImageView closeButton;
    /**
     * Read in onCreate and layoutViews: shows the close button, allows the 12 dp background
     * margins and adds 12 dp to both button bottom margins.
     */
    public boolean closeVisible;
    public FrameLayout contentLayout;
    public View.OnClickListener closeListener;
    public boolean dismissed;
    public ProgressBar loadingView;
    /**
     * Image URL; when non-empty it takes precedence over the current upsell product's image.
     */
    public String message;
    public ImageTouchView photoView;
    public FrameLayout photoLayout;
    public TextView noThanksButton;
    public TextView personalizeButton;
    /**
     * A positive drawable id selects the local-image path in onCreate; the constructor's -1
     * selects the URL path.
     */
    public int resId;
    /**
     * Cleared by the constructor; while false, the URL path without a message sends the
     * show-tracking events.
     */
    public boolean trackingSent;
    public boolean useMargins;
    /**
     * Null until applyButtonConfig receives a non-null object; afterwards its nonzero values
     * override the default button geometry.
     */
    public ScreenConfig.BannerConfig personalizeConfig;
    public Activity activity;
    /**
     * Disposed in dismiss; after that, any disposable added to it is disposed at once.
     */
    public CompositeDisposable helper;
    public OnResultListener resultListener;
    public OnActionListener actionListener;

    static {
        DEFAULT_STATE = 0;
    }

    public PhotoMaskDialog(Activity activity, OnResultListener listener) {
        super(activity, R.style.WebViewDialog);
        this.helper = new CompositeDisposable();
        this.personalizeConfig = null;
        this.resId = -1;
        this.closeVisible = false;
        this.useMargins = true;
        this.trackingSent = false;
        this.dismissed = false;
        final DisplayOptions.Builder builder = new DisplayOptions.Builder();
        builder.skipCache = true;
        builder.fadeIn = true;
        builder.progressiveDecode = true;
        builder.downsampling = true;
        builder.priority = 1;
        builder.pixelFormat = Bitmap.Config.ARGB_8888;
        builder.build();
        this.activity = activity;
        this.resultListener = listener;
    }

    /**
     * Must run before onCreate to affect layout. Widths and heights are fractions of the
     * background size, tops the fraction of background height where the button's top edge sits;
     * missing keys read as 0, which layoutViews treats as keep the default.
     */
    public final void applyButtonConfig(JSONObject configObject) {
        if (configObject == null) {
            return;
        }
        // The BannerConfig is built from the same object first, then the six button values are set
        // on it explicitly.
        this.personalizeConfig = new ScreenConfig.BannerConfig(configObject);
        this.personalizeConfig.addMoreBtnTop = (float) configObject.optDouble("personalize_btn_top",
                0.0D);
        this.personalizeConfig.addMoreBtnHeight = (float) configObject.optDouble(
                "personalize_btn_height", 0.0D);
        this.personalizeConfig.addMoreBtnWidth = (float) configObject.optDouble(
                "personalize_btn_width", 0.0D);
        this.personalizeConfig.noThanksBtnTop = (float) configObject.optDouble("no_thanks_btn_top",
                0.0D);
        this.personalizeConfig.noThanksBtnHeight = (float) configObject.optDouble(
                "no_thanks_btn_height", 0.0D);
        this.personalizeConfig.noThanksBtnWidth = (float) configObject.optDouble(
                "no_thanks_btn_width", 0.0D);
    }

    public final void layoutViews() {
        // Starts as the content layout's params; with the close button shown it becomes the
        // background view's params, and the buttons below are sized from whichever object it ends
        // up as.
        ViewGroup.LayoutParams layoutParams = this.contentLayout.getLayoutParams();
        DisplayMetrics displayMetrics = this.activity.getResources().getDisplayMetrics();

        final int PAD_LEFT_RIGHT_DIALOG_WIDTH;
        // Side padding is 140 dp on 3x4 tablets and 34 dp on other devices.
        if (ScreenUtils.checkDeviceType(AppState.getApplication()) == ScreenUtils.ScreenType.PAD_3x4) {
            PAD_LEFT_RIGHT_DIALOG_WIDTH = ScreenUtils.dp2px(280f / 2);
        } else {
            PAD_LEFT_RIGHT_DIALOG_WIDTH = ScreenUtils.dp2px(34f);
        }


        if (this.closeVisible) {
            layoutParams = this.backgroundView
                    .getLayoutParams();
            // Example at density 3 on a 1080 px screen: 1080 − 102 − 72 = 906 px wide, and 906 /
            // 1120 × 1560 truncates to 1261 px high.
            layoutParams.width = displayMetrics.widthPixels - PAD_LEFT_RIGHT_DIALOG_WIDTH - ScreenUtils.dp2px(24f);
            layoutParams.height = (int) ((float) layoutParams.width
                    / 1120.0F * 1560.0F);
            this.backgroundView.setLayoutParams(layoutParams);
            ViewGroup.LayoutParams contentParams = this.contentLayout.getLayoutParams();
            // WRAP_CONTENT
            contentParams.width = -2;
            contentParams.height = -2;
            // The content layout then wraps the resized background and its margins instead of
            // keeping a fixed size.
            this.contentLayout.setLayoutParams(contentParams);
        } else {
            // Without the close button the content layout itself gets the width and 1560/1120
            // height, edited in place on its params object.
            layoutParams.width = displayMetrics.widthPixels - PAD_LEFT_RIGHT_DIALOG_WIDTH;
            layoutParams.height = (int) ((float) layoutParams.width
                    / 1120.0F * 1560.0F);
        }


        FrameLayout personalizeParent = this.contentLayout;
        // Each call adds new button views, so calling layoutViews more than once stacks extra
        // pairs of buttons.
        this.personalizeButton = new TextView(this.activity);
        personalizeParent.addView((View) this.personalizeButton);
        // addView without params gives the child the FrameLayout's default
        // FrameLayout.LayoutParams, which makes this cast hold; edits below change that object in
        // place.
        FrameLayout.LayoutParams personalizeParams = (FrameLayout.LayoutParams) this.personalizeButton.getLayoutParams();
        // Default size: screen width minus 120 dp, and 178/1560 of the background height, e.g.
        // 1261 px gives 143 px.
        personalizeParams.width = ScreenUtils
                .getScreenWidth((FragmentActivity) this.activity) - ScreenUtils.dipToPixels(
                this.activity, 120.0F);
        personalizeParams.height = (int) ((float) layoutParams.height
                / 1560.0F * 178.0F);
        personalizeParams.gravity = 81;  // Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL
        // 145/1560 of the height above the bottom (1261 px gives 117 px), plus 12 dp when
        // closeVisible so the button clears the background's bottom margin.
        personalizeParams.bottomMargin = ScreenUtils.dp2px(this.closeVisible ? 12.0F : 0.0F)
                + (int) ((float) layoutParams.height / 1560.0F * 145.0F);




        FrameLayout noThanksParent = this.contentLayout;
        this.noThanksButton = new TextView(this.activity);
        noThanksParent.addView(this.noThanksButton);
        FrameLayout.LayoutParams noThanksParams = (FrameLayout.LayoutParams) this.noThanksButton.getLayoutParams();
        // Same scheme for the no-thanks button: screen width minus 200 dp, 96/1560 of the height
        // (77 px for 1261) and 32/1560 above the bottom (25 px), plus the same 12 dp close offset.
        noThanksParams.width = ScreenUtils
                .getScreenWidth((FragmentActivity) this.activity) - ScreenUtils.dipToPixels(
                this.activity, 200.0F);
        noThanksParams.height = (int) ((float) layoutParams.height
                / 1560.0F * 96.0F);
        noThanksParams.gravity = 81;  // Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL
        noThanksParams.bottomMargin = ScreenUtils.dp2px(this.closeVisible ? 12.0F : 0.0F)
                + (int) ((float) layoutParams.height / 1560.0F * 32.0F);


        this.personalizeButton.setOnClickListener(new UpsellClickListener(this, 5));

        noThanksButton.setOnClickListener(new DialogClickListener(this, 1));

        // Each override applies only when its value is nonzero, so 0 or a missing JSON key keeps
        // the default computed above.
        ScreenConfig.BannerConfig config = this.personalizeConfig;
        if (config != null) {
            if (config.addMoreBtnWidth != 0.0F) {
                // Config widths scale by the background width, unlike the defaults, which use the
                // screen width.
                personalizeParams.width = (int) ((float) layoutParams.width
                        * config.addMoreBtnWidth);
            }

            if (this.personalizeConfig.addMoreBtnHeight != 0.0F) {
                personalizeParams.height = (int) ((float) layoutParams.height
                        * this.personalizeConfig.addMoreBtnHeight);
            }

            if (this.personalizeConfig.addMoreBtnTop != 0.0F) {
                // Converts a top fraction to a bottom margin using the already overridden height,
                // so the height override must stay before this. Example: top 0.8 on a 1261 px
                // background with a 143 px button gives (0.2 × 1261) − 143 = 252 − 143 = 109 px,
                // plus 12 dp with the close button.
                personalizeParams.bottomMargin = (int) ((1.0F - this.personalizeConfig.addMoreBtnTop) * (float) layoutParams.height) - personalizeParams.height + (this.closeVisible ? ScreenUtils.dp2px(12.0F) : 0);
            }

            if (this.personalizeConfig.noThanksBtnWidth != 0.0F) {
                noThanksParams.width = (int) ((float) layoutParams.width
                        * this.personalizeConfig.noThanksBtnWidth);
            }

            if (this.personalizeConfig.noThanksBtnHeight != 0.0F) {
                noThanksParams.height = (int) ((float) layoutParams.height
                        * this.personalizeConfig.noThanksBtnHeight);
            }

            if (this.personalizeConfig.noThanksBtnTop != 0.0F) {
                // Same conversion for the no-thanks button, using its own possibly overridden
                // height.
                noThanksParams.bottomMargin = (int) ((1.0F - this.personalizeConfig.noThanksBtnTop) * (float) layoutParams.height) - noThanksParams.height + (this.closeVisible ? ScreenUtils.dp2px(12.0F) : DEFAULT_STATE);
            }
        }
    }

    @Override
    public final void dismiss() {
        // Reapplies the app locale to the dialog's context before closing; skipped when no locale
        // manager exists.
        if (AppState.getLocaleManager() != null) {
            AppState.getLocaleManager().applyLocale(this.getContext());
        }

        super.dismiss();
        this.helper.dispose();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.md_dialog_add_mask);

        this.contentLayout = this.findViewById(R.id.rlContentLayout);
        this.backgroundView = this.findViewById(R.id.ivDialogBg);
        this.photoLayout = this.findViewById(R.id.photo_layout);
        this.photoView = this.findViewById(R.id.iv_photo);
        this.loadingView = this.findViewById(R.id.loading);
        this.closeButton = this.findViewById(R.id.image_close);
        // Hidden with a default handler until closeVisible is checked; a non-null closeListener
        // replaces that handler.
        this.closeButton.setVisibility(View.GONE);
        this.closeButton.setOnClickListener(new ActionClickListener(this, 5));

        if (this.closeVisible) {
            this.closeButton.setVisibility(View.VISIBLE);
            if (this.closeListener != null) {
                this.closeButton.setOnClickListener(this.closeListener);
            }

            // useMargins gives the background 12 dp on every side; all four lookups return the
            // same params object.
            if (this.useMargins) {
                ViewGroup.MarginLayoutParams topParams = (ViewGroup.MarginLayoutParams) this.backgroundView
                        .getLayoutParams();
                topParams.topMargin = ScreenUtils.dp2px(12.0F);
                ViewGroup.MarginLayoutParams bottomParams = (ViewGroup.MarginLayoutParams) this.backgroundView
                        .getLayoutParams();
                bottomParams.bottomMargin = ScreenUtils.dp2px(12.0F);
                ViewGroup.MarginLayoutParams leftParams = (ViewGroup.MarginLayoutParams) this.backgroundView
                        .getLayoutParams();
                leftParams.leftMargin = ScreenUtils.dp2px(12.0F);
                ViewGroup.MarginLayoutParams rightParams = (ViewGroup.MarginLayoutParams) this.backgroundView
                        .getLayoutParams();
                rightParams.rightMargin = ScreenUtils.dp2px(12.0F);
            } else {
                // Without margins the close button is set to the transparent drawable at 84 × 84
                // raw pixels, not dp.
                this.closeButton.setImageResource(R.drawable.transparent_drawable);
                this.closeButton.getLayoutParams().width = 84;
                this.closeButton.getLayoutParams().height = 84;
            }
        }

        String imageUrl;
        // Local drawable path: the image is ready at once, so the buttons are laid out and
        // actionListener is notified immediately.
        if (this.resId > 0) {
            this.backgroundView.setImageResource(this.resId);
            this.layoutViews();
            OnActionListener listener = this.actionListener;
            if (listener != null) {
                listener.onAction();
            }
        } else {
            // URL path: message wins when non-empty; otherwise the first upsell product's image
            // URL, or an empty string when there is no current upsell or it has no products.
            if (!TextUtils.isEmpty(this.message)) {
                imageUrl = this.message;
            } else {
                if (UpsellManager.getInstance().currentUpsell == null
                        || ArrayUtils.isEmpty(UpsellManager.getInstance().currentUpsell.products)) {
                    imageUrl = "";
                } else {
                    imageUrl = UpsellManager.getInstance().currentUpsell.products.get(0).addAnotherPo;
                }

                // Show tracking runs only on the upsell-product branch, never when message
                // supplies the URL.
                if (!this.trackingSent) {
                    McMenuTracker.trackMcMenuBuyMorePOShow("");
                    McMenuTracker.ampTrackMcMenuBuyMorePODisplayed();
                }
            }

            ImageLoader.getInstance().displayImageFull(this.backgroundView, null, new ImageLoadListener(this), null, imageUrl);
        }


        // On the URL path this runs right away, so the buttons are laid out whether or not the
        // image has finished loading.
        if (this.resId <= 0) {
            this.layoutViews();
        }
    }

    /**
     * Notified from onCreate only on the local drawable path, after layoutViews has run.
     */
    public interface OnActionListener {

        void onAction();
    }

    public interface OnResultListener {

        void onResult2(boolean confirmed);
    }
}
