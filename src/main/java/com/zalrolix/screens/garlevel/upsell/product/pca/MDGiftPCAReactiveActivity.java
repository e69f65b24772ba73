/*
 * Shows a gift upsell sheet made of a full-screen background and a banner placed at a
 * design-scaled offset, with personalize and no-thanks controls. A banner URL ending in an image
 * extension is loaded as a picture and widened if it is narrower than the screen. Any other URL is
 * fetched as JSON and turned into a LiveBannerView inside banner_layout. layoutViews sizes the
 * background to the screen width and derives the banner offset from its height, using a design
 * height picked once per device type. Lifecycle hooks report display and hiding and keep the
 * window in immersive full screen.
 */
package com.zalrolix.screens.garlevel.upsell.product.pca;

import app.ui.FragmentTransactions;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnoro.wrenda.commonlibrary.model.SizeF;
import com.alnoro.wrenda.commonlibrary.retrofit.ApiStores;
import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.base.MDBasePCUActivity;
import com.zalrolix.views.LiveBannerView;

import app.upsell4.MDProductFactory;
import app.upsell4.UpsellManager;

import apiclient.ApiClient;
import apiclient.ApiObserver;

import app.core3.AppState;
import app.display.ScreenUtils;
import app.imageloading2.ImageLoader;
import app.log.AnalyticsEvents;

import org.json.JSONObject;

public class MDGiftPCAReactiveActivity extends MDBasePCUActivity {

    public ImageView fullScreenImage;
    public ImageView navigationImage;

    /**
     * Design canvas height and banner top offset; a PAD_3x4 device uses 2048 and 0, a PHONE_1x2
     * device 2960 and 52, chosen once at class load.
     */
    public static float designHeight = 1334;
    public static float designTopOffset = 20;

    static {
        if (ScreenUtils.checkDeviceType(AppState.getApplication()) == ScreenUtils.ScreenType.PAD_3x4) {
            designHeight = 2048;
            designTopOffset = 0;
        }
        else if (ScreenUtils.checkDeviceType(AppState.getApplication()) == ScreenUtils.ScreenType.PHONE_1x2) {
            designHeight = 2960f;
            designTopOffset = 52f;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.md_activity_reactive_gift_pca);
        fullScreenImage = findViewById(R.id.image_full_screen);
        navigationImage = findViewById(R.id.image_navigation);
        // Runs before the upsell check so the views are sized even when the screen leaves straight
        // away, and runs again at the end of onCreate.
        layoutViews();

        MDProductFactory.ProductGroup productGroup = UpsellManager.getInstance().currentUpsell;
        // Without a current upsell or first product the screen leaves through handleBack(true)
        // before loading anything.
        if (productGroup == null) {
            handleBack(true);
            return;
        }

        MDProductFactory.Product product = productGroup.products.get(0);
        if (product == null) {
            handleBack(true);
            return;
        }
        ImageLoader.getInstance().displayImage(fullScreenImage, product.background);



        SizeF screenSize = ScreenUtils.getRealScreenSize(AppState.getApplication());
        String navigationUrl = UpsellManager.getInstance().currentUpsell.banner;

        if (!TextUtils.isEmpty(navigationUrl)) {
            if(navigationUrl.endsWith("jpg") || navigationUrl.endsWith("jpeg") || navigationUrl.endsWith("png")) {
                // download image
                MDResourceHelper.getInstance().loadImage(navigationUrl, navigationImage,
                        (bannerUrl, bannerView, banner)-> {


                            if (banner != null && banner.getWidth() > 0 && banner.getHeight() > 0) {
                                // A banner at least 3 px narrower than the real screen is
                                // stretched to full width, and its height follows the product
                                // group's banner ratio: a 1080 px screen with a 750 by 200 ratio
                                // gives 288.
                                if (banner.getWidth() < screenSize.width - 3) {
                                    float width = screenSize.width;
                                    float height = width *(productGroup.palShopBannerSizeH)/(productGroup.palShopBannerSizeW) ;
                                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)navigationImage.getLayoutParams();
                                    if (lp != null) {
                                        lp.width = (int)width;
                                        lp.height = (int)height;
                                        navigationImage.setLayoutParams(lp);
                                    }
                                }
                            }
                        });
            }
            else {
                // A non-image URL is read as JSON, and only a "value" object produces a banner: it
                // is applied with View.GONE passed for the navigation image and added to
                // banner_layout. Finish and failure do nothing.
                ApiClient.request(ApiClient.getService(ApiStores.class).getJSONFromUrl(navigationUrl), new ApiObserver() {
                    @Override
                    public void onSuccess(Object result) {
                        JSONObject data = (JSONObject)result;
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        LiveBannerView bannerView = new LiveBannerView(MDGiftPCAReactiveActivity.this);
                        if (data != null) {
                            JSONObject jsonValue = data.optJSONObject("value");
                            if (jsonValue != null) {
                                FragmentTransactions.applyBanner(navigationImage, View.GONE, bannerView, jsonValue, lp);
                                ViewGroup layout = findViewById(R.id.banner_layout);
                                layout.addView(bannerView);
                            }
                        }
                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onFailure(String msg) {

                    }
                });
            }
        }


        Button personalizeButton = findViewById(R.id.button_personalize);
        TextView noThanksLink = findViewById(R.id.txt_nothanks);
        setupButton(product, personalizeButton);
        setupNoThanksLink(product, noThanksLink);

        layoutViews();
        // Posts the SEEN choice with a null product type.
        MDBasePCUActivity.postChoice(null, "SEEN");
    }

    public void layoutViews() {
        // Stretches the background to the screen width and sets the banner's top margin to the
        // background's layout height times the offset over the design height: a 1920 px height
        // with the default 20 over 1334 gives 28 px.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)fullScreenImage.getLayoutParams();
        lp.width = ScreenUtils.getScreenWidth(this);
        fullScreenImage.setLayoutParams(lp);
        RelativeLayout.LayoutParams navParams = (RelativeLayout.LayoutParams)navigationImage.getLayoutParams();
        navParams.topMargin = (int)(lp.height * designTopOffset / designHeight);
        navigationImage.setLayoutParams(navParams);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        ScreenUtils.hideStatusBar(this);
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onStop() {
        super.onStop();
        // Reports the sheet as hidden on every stop.
        AnalyticsEvents.PCAHidden();
    }

    @Override
    public void onStart() {
        super.onStart();
        MDProductFactory.ProductGroup productGroup = UpsellManager.getInstance().currentUpsell;
        if (productGroup == null) {
            return;
        }
        MDProductFactory.Product product = productGroup.products.get(0);
        if (product == null) {
            return;
        }
        AnalyticsEvents.PCADisplayed("Gift Cards", product.sku);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus){
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
