/*
 * Shows an upsell web page in a non-cancelable dialog sized to a 280:390 frame. Two TextViews are
 * placed over the page as tap areas, at fractions of the frame taken from the UpSellingPoItem.
 * Tapping either one dismisses the dialog and reports yes or no through UpSellCallback.onAnswer,
 * while the close button reports onIgnore. All views are built in onCreate, so closeButtonVisible
 * has to be set before the dialog is first shown. Each call to show also sends a view event.
 */
package com.alnoro.jallator.workflow.pages.shoppingcart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.zalrolix.fpuk.R;

import app.common.AppUtils;

import app.analytics.tracking.LocaleHelper;

import app.analytics.tracking.SessionManager2;

import app.strings.MessageStrings;

import app.toggle.EventTracker;

/**
 * 
 * Dialog to show up-selling purchase order page.
 *
 */
public final class UpSellDialog extends Dialog {

    public Activity activity;

    public ViewGroup contentLayout;

    public ImageView closeButton;

    public WebView webView;

    public FrameLayout frameLayout;

    public TextView addMoreText;

    public TextView noThanksText;

    public UpSellingPoItem upSellingItem;

    public UpSellCallback callback;

    /**
     * Read only in onCreate, so a change made after the dialog is first shown has no effect.
     */
    public boolean closeButtonVisible;

    public UpSellDialog(FragmentActivity hostActivity, UpSellingPoItem webPoItem, UpSellCallback callback) {

        super(hostActivity, R.style.WebViewDialog);

        this.activity = hostActivity;
        this.upSellingItem = webPoItem;
        this.callback = callback;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_shoppingcart_item);

        float promoWidth;
        float promoHeight;

        SessionManager2.sharedManager().applyLocale();

        contentLayout = findViewById(R.id.content_layout);
        webView = findViewById(R.id.fragment_webview_web);
        frameLayout = findViewById(R.id.fragment_webview_layout);

        closeButton = findViewById(R.id.image_close);
        if (closeButton != null) {
            closeButton.setContentDescription(MessageStrings.getInstance().getMessage(R.id.image_close));
        }

        DisplayMetrics metrics = this.getContext().getResources().getDisplayMetrics();
        float density = metrics.density;
        float screenHeight = metrics.heightPixels;
        float screenWidth = metrics.widthPixels;
        // Compares the screen's aspect ratio with the 390:280 promo. For example, on a 1080x1920
        // screen at density 3, 1.78 > 1.39, so the promo fills the width: 1080-132 = 948 px wide
        // and 390*948/280 ≈ 1320 px high.
        if (screenHeight / screenWidth > 390.0f / 280) {
            // promo is full width in this case
            promoWidth = screenWidth - 44 * density;
            promoHeight = 390.0f * promoWidth / 280.0f;
        } else {
            // promo is full height in this case
            promoHeight = screenHeight - 44 * density;
            promoWidth = 280.0f * promoHeight / 390.0f;
        }
        // Adds 12 dp of padding on each side. With the example above, the content layout becomes
        // 1020 x 1392 px.
        int contentLayoutWidth = (int) (promoWidth + 12 * density * 2);
        int contentLayoutHeight = (int) (promoHeight + 12 * density * 2);

        int frameLayoutWidth = (int) promoWidth;
        int frameLayoutHeight = (int) promoHeight;

        // For the small-phone URL variant, only the frame width is set: 80% of the screen width,
        // capped at 320 dp. At 1080 px and density 3 that gives 864 px, which is under the 960 px
        // cap. The close button becomes INVISIBLE, so it still takes up its space.
        if (upSellingItem != null && upSellingItem.url.contains("scu_phone_size=small")) {
            float width = getContext().getResources().getDisplayMetrics().widthPixels;
            RelativeLayout.LayoutParams frameLayoutParams = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
            frameLayoutParams.width = (int) (width * 0.8);
            if (frameLayoutParams.width > AppUtils.dipToPixels(320)) {
                frameLayoutParams.width = AppUtils.dipToPixels(320);
            }
            frameLayout.setLayoutParams(frameLayoutParams);
            closeButton.setVisibility(View.INVISIBLE);

        } else {
            ViewGroup.LayoutParams params = contentLayout.getLayoutParams();
            params.width = contentLayoutWidth;
            params.height = contentLayoutHeight;
            contentLayout.setLayoutParams(params);

            params = frameLayout.getLayoutParams();
            params.width = frameLayoutWidth;
            params.height = frameLayoutHeight;
            frameLayout.setLayoutParams(params);
        }

        // UpSell overlay variation
        addMoreText = new TextView(activity);
        // addView gives the child FrameLayout.LayoutParams, which makes the cast safe. The params
        // object is changed in place further down, before any layout pass.
        frameLayout.addView(addMoreText);
        FrameLayout.LayoutParams addMoreTextLayoutParams = (FrameLayout.LayoutParams) addMoreText.getLayoutParams();
        // Bottom gravity means bottomMargin alone sets the vertical position. No text or
        // background is set on these views here.
        addMoreTextLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;

        noThanksText = new TextView(activity);
        frameLayout.addView(noThanksText);
        FrameLayout.LayoutParams noThanksTextLayoutParams = (FrameLayout.LayoutParams) noThanksText.getLayoutParams();
        noThanksTextLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;

        // Each tap area dismisses the dialog first and then reports the answer.
        addMoreText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
                callback.onAnswer(true);
            }
        });
        noThanksText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
                callback.onAnswer(false);
            }
        });

        // Each button's top is given as a fraction of the frame height, so bottomMargin =
        // height*(1-top) - buttonHeight. For a 1320 px frame with top 0.75 and height 0.125, the
        // button is 165 px high and the margin is 330-165 = 165, which puts its top at 990 px, or
        // 0.75 of the frame.
        RelativeLayout.LayoutParams frameParams = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
        addMoreTextLayoutParams.width = (int) (frameParams.width * upSellingItem.add_more_btn_width);
        addMoreTextLayoutParams.height = (int) (frameParams.height * upSellingItem.add_more_btn_height);
        addMoreTextLayoutParams.bottomMargin = (int) (frameParams.height * (1 - upSellingItem.add_more_btn_top))
                - addMoreTextLayoutParams.height;

        noThanksTextLayoutParams.width = (int) (frameParams.width * upSellingItem.no_thanks_btn_width);
        noThanksTextLayoutParams.height = (int) (frameParams.height * upSellingItem.no_thanks_btn_height);
        noThanksTextLayoutParams.bottomMargin = (int) (frameParams.height * (1 - upSellingItem.no_thanks_btn_top))
                - noThanksTextLayoutParams.height;

        webView.getSettings().setJavaScriptEnabled(true);

        // Pages loaded over HTTPS may not load any HTTP subresources.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);

        // Alpha zero makes the page background transparent, so the dialog's own styling shows
        // behind it.
        webView.setBackgroundColor(0x00FFFFFF);
        webView.setWebChromeClient(new WebChromeClient() {

            // Returning true tells the WebView that the app shows the alert itself. The native
            // dialog cannot be cancelled, so its OK button is the only way to confirm the result
            // and unblock the script.
            @Override
            public final boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(activity)
                        .setMessage(message).setPositiveButton(LocaleHelper.getString(R.string.ok), new JsAlertOkListener(result))
                        .setCancelable(false).show();
                return true;
            }
        });

        webView.setWebViewClient(new UpSellWebViewClient());

        // Closing counts as ignoring the offer, not as a "no".
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {

                dismiss();
                callback.onIgnore();
            }
        });

        // The flag forces the button to show. Otherwise it is GONE, except in the small variant,
        // where it stays INVISIBLE as set above.
        if (closeButtonVisible) {
            closeButton.setVisibility(View.VISIBLE);
        } else if (!upSellingItem.url.contains("scu_phone_size=small")) {
            closeButton.setVisibility(View.GONE);
        }

        webView.loadUrl(upSellingItem.url);

        // Back presses and outside taps do not dismiss the dialog, so only the three controls
        // above can end it.
        setCancelable(false);
    }

    @Override
    public final void show() {
        super.show();

        // Tracked after super.show, once per call, with no extra parameters.
        EventTracker.getInstance().trackEventWithParamsMap("upgrade_back_printing_po_view", null, null, null);
    }

    public interface UpSellCallback {

        /**
         * The default does nothing, so callers need only implement onAnswer.
         */
        default void onIgnore() {
        }

        void onAnswer(boolean yes);
    }

    public static final int NO_FLAG = 0;
}
