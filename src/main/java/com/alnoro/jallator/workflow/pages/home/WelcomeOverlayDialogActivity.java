/*
 * Shows the promo overlay page from PromoOverlayManager in a transparent WebView, with device
 * details added to its URL. With no promo URL, onCreate stops after setting the layout, so no page
 * loads and the close button gets no listener. Once loaded, every link the page follows is caught
 * by the client, and none loads inside the WebView. One internal link opens the MDSyleNiaActivity
 * upsell, the exit link closes the overlay, and other links open in an outside app and close it.
 */
package com.alnoro.jallator.workflow.pages.home;

import account.ApiUrls;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import app.analytics.tracking.ActivityMenus;
import app.analytics.tracking.SessionManager2;
import app.common.AppUtils;
import app.core.PromoOverlayManager;
import app.display.ScreenUtils;
import app.strings.MessageStrings;
import app.upsell4.UpsellEntryPoint;

import text.Strings;

import com.alnoro.jallator.FBYActivity;
import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.tools.TLSCompatibleWebViewClient;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.sylenia.MDSyleNiaActivity;
import com.zalrolix.screens.garlevel.upsell.sylenia.model.MDCardCacheManager;

import app.holiday.HolidaySource;

import java.util.Locale;

public class WelcomeOverlayDialogActivity extends FBYActivity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcomeoverlaydialog);

        SessionManager2.sharedManager().applyLocale();

        PromoOverlayManager promoOverlayManager = PromoOverlayManager.getInstance();
        String url = promoOverlayManager.getPromoUrl();

        if(TextUtils.isEmpty(url)){
            return;
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final String appendString;
        // The separator is "&" when the promo URL already has a query and "?" otherwise.
        if (url.contains("?"))
            appendString = buildOverlayUrl("&", url, metrics);
        else
            appendString = buildOverlayUrl("?", url, metrics);


        WebView webView = findViewById(R.id.welcomeWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // A transparent background lets the activity layout show around the page content.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.loadUrl(appendString);
        // Every branch returns true, so the WebView itself never follows a link; links with
        // auto_redirect=1 that match neither internal URL are dropped with nothing opened.
        webView.setWebViewClient(new TLSCompatibleWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Both internal URLs are matched whole, ignoring case; any extra query or trailing
                // slash fails the match.
                if (url.equalsIgnoreCase("fpinternal://open?pcu=sylenia")) {
                    try {
                        // Records promo_overlay as the source before the upsell starts, then this
                        // overlay closes.
                        MDCardCacheManager.getInstance().setHolidaySource(HolidaySource.promo_overlay);
                        Intent intent = new Intent(ActivityMenus.getCurrentContext(), MDSyleNiaActivity.class);
                        intent.putExtra("INTENT_PARAM_FROM", UpsellEntryPoint.LEFT_DRAWER);
                        startActivity(intent);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (url.equalsIgnoreCase("freeprintsapp://exit")) {
                    finish();
                } else if (!url.contains("auto_redirect=1")) {
                    // If no app handles the URL, startActivity throws, the error is printed and
                    // the overlay stays open.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        });

        View closeButton = findViewById(R.id.image_close);
        closeButton.setContentDescription(MessageStrings.getInstance().getMessage(R.id.image_close));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first.
        AppUtils.hideStatusBar(this);
    }

    @NonNull
    public static String buildOverlayUrl(String operator, String url, DisplayMetrics metrics) {
        final String appendString;
        if (ScreenUtils.checkDeviceType(PurpleRainApp.getLastInstance()) == ScreenUtils.ScreenType.PAD_3x4){
            appendString = Strings.appendParams(url, operator, String.format(Locale.US,
                    "%s&screen_size=ipad&device_size=%dx%d",
                    ApiUrls.userAgent(), metrics.widthPixels, metrics.heightPixels));
        }
        else {
            appendString = Strings.appendParams(url, operator, String.format(Locale.US,
                    "%s&device_size=%dx%d",
                    ApiUrls.userAgent(), metrics.widthPixels, metrics.heightPixels));
        }
        return appendString;
    }
}
