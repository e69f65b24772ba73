/*
 * Plays a downloaded GIF upsell once and keeps the personalize button and no-thanks link hidden
 * until the animation ends, or shows them at once when there is no GIF. The display options are
 * built in the constructor, and their animation callback sets animationEnded and reveals both
 * controls. onStart restarts the GIF only while it has not ended, and onDestroy disposes the
 * launcher's pending work.
 */
package com.zalrolix.screens.garlevel.upsell.product.pca;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.base.MDBasePCUActivity;

import app.upsell4.MDProductFactory;
import app.upsell4.UpsellManager;

import app.photo.GifPcaLauncher;
import app.imageloading2.DisplayOptions;
import app.imageloading2.ImageLoader;
import app.display.FileUtils2;
import app.display.ScreenUtils;
import app.log.AnalyticsEvents;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;

public class MDGiftPCAGifActivity extends MDBasePCUActivity {

    public Button personalizeButton;
    public TextView noThanksLink;
    public ImageView gifView;
    public boolean animationEnded = false;
    /**
     * Built at construction with a repeat count of 1; the end callback relies on the button and
     * link that onCreate assigns.
     */
    public final DisplayOptions displayOptions;

    public MDGiftPCAGifActivity() {
        DisplayOptions.Builder builder = new DisplayOptions.Builder();
        builder.downsampling = true;
        builder.priority = 5;
        builder.pixelFormat = Bitmap.Config.ARGB_8888;
        builder.repeatCount = 1;
        builder.transformation = new Animatable2Compat.AnimationCallback() {
            @Override
            public void onAnimationEnd(Drawable drawable) {
                super.onAnimationEnd(drawable);
                animationEnded = true;
                personalizeButton.setVisibility(View.VISIBLE);
                noThanksLink.setVisibility(View.VISIBLE);
            }
        };
        displayOptions = new DisplayOptions(builder);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.md_activity_gift_pca_gif);
        personalizeButton = findViewById(R.id.button_personalize);
        noThanksLink = findViewById(R.id.txt_nothanks);
        gifView = findViewById(R.id.gifView);

        MDProductFactory.ProductGroup productGroup = UpsellManager.getInstance().currentUpsell;
        if (productGroup == null) {
            // Leaves through handleBack(true) when there is no current upsell or first product.
            handleBack(true);
            return;
        }

        MDProductFactory.Product product = productGroup.products.get(0);
        if (product == null) {
            handleBack(true);
            return;
        }
        setupButton(product, personalizeButton);
        setupNoThanksLink(product, noThanksLink);
        postChoice(UpsellManager.getInstance().currentUpsell.productType, "SEEN");
        // The controls are wired first and then hidden; either the animation end callback or a
        // missing downloaded path makes them visible again.
        personalizeButton.setVisibility(View.GONE);
        noThanksLink.setVisibility(View.GONE);
        final String path = GifPcaLauncher.getInstance().downloadedPath;
        if (!TextUtils.isEmpty(path)) {
            ImageLoader.getInstance().displayImageWithOptions(FileUtils2.addFileHeadForPath(path),
            gifView, displayOptions);
        }
        else {
            personalizeButton.setVisibility(View.VISIBLE);
            noThanksLink.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes the launcher's shared disposables when this screen is destroyed.
        GifPcaLauncher.getInstance().disposables.dispose();
    }

    @Override
    public void onStart() {
        super.onStart();
        MDProductFactory.ProductGroup productGroup = UpsellManager.getInstance().currentUpsell;
        if (productGroup != null) {
            MDProductFactory.Product product = productGroup.products.get(0);
            if (product != null) {
                // The display is reported under "FP Video", and only when an upsell with a first
                // product exists.
                AnalyticsEvents.PCADisplayed("FP Video", product.sku);
            }
        }
        // When the screen comes back to the foreground the GIF is started again unless it already
        // finished; the view's drawable is cast to Glide's GifDrawable.
        if (gifView != null && gifView.getDrawable() !=null && !animationEnded) {
            GifDrawable gifDrawable = (GifDrawable)gifView.getDrawable();
            gifDrawable.start();
        }
        ScreenUtils.hideStatusBar(this);
    }

    @Override
    public void onBackPressed() {

    }
}
