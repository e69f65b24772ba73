/*
 * Inflates the video upsell layout and then at once calls handleBack(true), the same call the
 * other screens make when there is no upsell. onStart still reports the screen as displayed under
 * "FP Video" when a current upsell has a first product.
 */
package com.zalrolix.screens.garlevel.upsell.product.pca;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.media3.ui.PlayerView;

import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.base.MDBasePCUActivity;

import app.upsell4.MDProductFactory;
import app.upsell4.UpsellManager;

import app.photo.SingletonHolder;
import app.log.AnalyticsEvents;

public class MDGiftPCAVideoActivity extends MDBasePCUActivity {



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.md_activity_gift_pca_video);
        Button personalizeButton = findViewById(R.id.button_personalize);
        TextView noThanksLink = findViewById(R.id.txt_nothanks);
        PlayerView videoView = findViewById(R.id.videoView);
        SingletonHolder.getInstance();
        // Called at the end of every onCreate, so no player or button setup follows it.
        handleBack(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SingletonHolder.getInstance();
    }

    @Override
    public void onBackPressed() {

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
        AnalyticsEvents.PCADisplayed("FP Video", product.sku);
    }
}
