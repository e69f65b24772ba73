/*
 * Shows an upsell product as one full-screen picture, with a navigation banner and an optional
 * badge image on top. onCreate backs out when there is no current group or first product.
 * Otherwise it loads the badge, banner and background asynchronously, wires the button and link,
 * and posts SEEN. onStart and onStop log the screen as displayed and hidden, and the back key is
 * ignored. The static design size, chosen once per device type, sets both the background decode
 * size and the banner's scaled top margin.
 */
package com.zalrolix.screens.garlevel.upsell.product.pca;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnoro.wrenda.commonlibrary.model.SizeF;
import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.base.MDBasePCUActivity;

import app.core3.AppState;
import app.display.ScreenUtils;
import app.imageloading2.ImageSize;
import app.log.AnalyticsEvents;
import app.upsell4.MDProductFactory;
import app.upsell4.UpsellManager;

public class MDFCPCAActivity extends MDBasePCUActivity {
    public ImageView fullScreenImage;
    public ImageView navigationImage;
    public ImageView badgeImage;

    public String badgeUrl;

    // Reference layout size the full screen artwork is designed for, per device type
    public static float designWidth = 750;
    public static float designHeight = 1334;
    public static float designTopMargin = 20;

    static {
        // Runs once, when the class first loads, so the application must already be available
        // then. Device types other than PAD_3x4 and PHONE_1x2 keep the 750x1334 defaults.
        if (ScreenUtils.checkDeviceType(AppState.getApplication()) == ScreenUtils.ScreenType.PAD_3x4) {
            designWidth = 1536;
            designHeight = 2048;
            designTopMargin = 0;
        } else if (ScreenUtils.checkDeviceType(AppState.getApplication()) == ScreenUtils.ScreenType.PHONE_1x2) {
            designWidth = 1440;
            designHeight = 3200;
            designTopMargin = 52;
        }
    }


    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.md_activity_upsell_fc_pca);

        MDProductFactory.ProductGroup group = UpsellManager.getInstance().currentUpsell;
        if(group == null){
            handleBack(true);
            return;
        }
        MDProductFactory.Product product = group.products.get(0);
        if(product == null){
            handleBack(true);
            return;
        }

        // A null or empty badge URL skips the load, and the badge stays invisible.
        this.badgeUrl = product.snipeUrl;


        this.badgeImage = findViewById(R.id.image_badge);
        this.fullScreenImage = findViewById(R.id.image_full_screen);
        this.navigationImage = findViewById(R.id.image_navigation);
        this.badgeImage.setVisibility(View.INVISIBLE);
        if(!TextUtils.isEmpty(this.badgeUrl)) {
            MDResourceHelper.getInstance().loadImage(this.badgeUrl, this.badgeImage, new MDResourceHelper.ImageLoadCallback() {
                @Override
                public void onImageResult(String imageUrl, View view, Bitmap bitmap) {
                    // The params are read and set back unchanged before the badge is shown. This
                    // callback shows the badge without checking the bitmap.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) MDFCPCAActivity.this.badgeImage.getLayoutParams();
                    MDFCPCAActivity.this.badgeImage.setLayoutParams(params);
                    MDFCPCAActivity.this.badgeImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    MDFCPCAActivity.this.badgeImage.setVisibility(View.VISIBLE);
                }
            });
        }

        final SizeF screenSize = ScreenUtils.getRealScreenSize(AppState.getApplication());
        MDResourceHelper.getInstance().loadImage(UpsellManager.getInstance().currentUpsell.banner, this.navigationImage, new MDResourceHelper.ImageLoadCallback() {
            @Override
            public void onImageResult(String imageUrl, View view, Bitmap bitmap) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) MDFCPCAActivity.this.navigationImage.getLayoutParams();

                if (group.smartBanner) {
                    params.topMargin = group.bannerTopMargin;
                } else {
                    // Scales the design margin to the real screen height. With the default design
                    // and a 2400 px tall screen, 2400*20/1334 is about 35.98, which truncates to
                    // 35.
                    params.topMargin = (int)(screenSize.height * designTopMargin / designHeight);
                }

                if(bitmap != null){
                    // The banner spans the full real screen width, and its height keeps the
                    // bitmap's aspect ratio. A 750x200 bitmap on a 1080 px wide screen gives
                    // 200*1080/750 = 288. A null bitmap keeps the layout's width and height.
                    params.width = (int) screenSize.width;
                    params.height = bitmap.getHeight() * params.width / bitmap.getWidth();
                }

                MDFCPCAActivity.this.navigationImage.setLayoutParams(params);
                MDFCPCAActivity.this.navigationImage.setScaleType(ImageView.ScaleType.FIT_XY);

            }
        });

        // The background is decoded at the design size for this device type, not at the real
        // screen size.
        MDResourceHelper.getInstance().loadImageWithPlaceholder(product.background,
            new ImageSize((int)designWidth, (int) designHeight),
            this.fullScreenImage,
            -1,
            new MDResourceHelper.ImageLoadCallback()
            {
                public void onImageResult(String imageUrl, View view, Bitmap loadedBitmap)
                {
                    // Only a non-empty bitmap replaces what the placeholder load left in the view.
                    if ((loadedBitmap != null) && (loadedBitmap.getWidth() > 0) && (loadedBitmap.getHeight() > 0)) {
                        MDFCPCAActivity.this.fullScreenImage.setImageBitmap(loadedBitmap);
                    }
                }
            });

        Button personalizeButton = findViewById(R.id.button_personalize);
        TextView noThanksText = findViewById(R.id.txt_nothanks);

        setupButton(product, personalizeButton);
        setupNoThanksLink(product, noThanksText);

        MDBasePCUActivity.postChoice(UpsellManager.getInstance().currentUpsell.productType, "SEEN");
    }

    /**
     * Empty and without a super call, so the back key does nothing on this screen.
     */
    public final void onBackPressed() {
    }

    @Override
    public final void onResume() {
        super.onResume();
        ScreenUtils.hideStatusBar(this);
    }

    /**
     * Logs a display each time the screen becomes visible, and onStop logs it hidden. A null group
     * or product skips the display event, but onStop still logs hidden.
     */
    @Override public final void onStart() {
        super.onStart();

        MDProductFactory.ProductGroup group = UpsellManager.getInstance().currentUpsell;
        if(group == null){
            return;
        }
        MDProductFactory.Product product = group.products.get(0);
        if(product != null)
            AnalyticsEvents.PCADisplayed("FP Cards", product.sku);
    }

    @Override public final void onStop() {
        super.onStop();
        AnalyticsEvents.PCAHidden();
    }
}
