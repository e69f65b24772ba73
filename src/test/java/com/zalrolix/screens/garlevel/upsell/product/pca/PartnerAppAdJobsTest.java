package com.zalrolix.screens.garlevel.upsell.product.pca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import com.alnoro.jallator.UserTap;
import com.zalrolix.fpuk.R;

import account.RemoteConfig;
import app.launch.PartnerAppPackages;
import app.upsell4.MDProductFactory;
import app.upsell4.UpsellManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Job 64 (partner-app ads): after payment, UpsellManager opens the ad of the ink or gift app, whose
 * button opens the app's store page.
 */
@RunWith(RobolectricTestRunner.class)
public class PartnerAppAdJobsTest {

    /** The shop's preferences answer with one product, as the app takes it in. */
    static void loadShopProduct(String sku, JSONObject product) throws Exception {
        RemoteConfig.onUpdateSuccess(new JSONObject().put("products", new JSONObject().put(sku, product)), false);
        for (int i = 0; i < 200 && !MDProductFactory.getInstance().hasProducts(); i++) {
            Thread.sleep(25);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(MDProductFactory.getInstance().hasProducts());
    }

    /** Pays an order whose answer offers postUpsell; returns the intent of the screen it opens. */
    static Intent afterPayment(JSONObject postUpsell) throws Exception {
        FragmentActivity payment = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UpsellManager.getInstance().startPostPurchaseUpsell(payment, null, new JSONObject().put("post_upsell", postUpsell));
        Intent next = shadowOf(payment).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void inkAppAdOpensInkAppStorePage() throws Exception {
        loadShopProduct("ink_pca", new JSONObject().put("type", "ink"));
        Intent adIntent = afterPayment(new JSONObject().put("products", new JSONArray().put("ink_pca"))
                .put("cta_button_url", "https://ink.example/app"));
        MDInkPCAActivity ad = open(MDInkPCAActivity.class, adIntent);

        Button getApp = ad.findViewById(R.id.button_personalize);
        assertTrue(getApp.isShown());
        assertEquals(ad.getString(R.string.TXT_GET_OUR_NEW_FREE_APP), getApp.getText().toString());
        UserTap.tap(getApp);

        Intent store = shadowOf(ad).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://ink.example/app", store.getDataString());
    }

    @Test
    public void giftAppAdWithoutLinkOpensGiftAppStoreAndAsksForOrderMessage() throws Exception {
        loadShopProduct("gift_pca", new JSONObject().put("type", "gift").put("show_order_complete_message", "1"));
        Intent adIntent = afterPayment(new JSONObject().put("products", new JSONArray().put("gift_pca"))
                .put("cta_button_name", "Get the gift app"));
        assertTrue(adIntent.getBooleanExtra("INTENT_PARAM_SHOW_DIALOG", false));
        MDGiftPCAActivity ad = open(MDGiftPCAActivity.class, adIntent);

        Button getApp = ad.findViewById(R.id.button_personalize);
        assertEquals("Get the gift app", getApp.getText().toString());
        UserTap.tap(getApp);

        Intent store = shadowOf(ad).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The fallback is the gift app's page in the store.
        assertEquals("market://details?id=" + PartnerAppPackages.getGiftPackageName(), store.getDataString());
    }

    @Test
    public void reactiveGiftAppAdOpensGiftAppStoreAndDeclinesFromMyDeals() throws Exception {
        loadShopProduct("gift_gif_pca", new JSONObject().put("type", "gift_gif"));
        Intent adIntent = afterPayment(new JSONObject().put("products", new JSONArray().put("gift_gif_pca"))
                .put("cta_button_url", "https://gift.example/app"));
        MDGiftPCAReactiveActivity ad = open(MDGiftPCAReactiveActivity.class, adIntent);

        UserTap.tap(ad.findViewById(R.id.button_personalize));
        assertEquals("https://gift.example/app", shadowOf(ad).getNextStartedActivity().getDataString());

        // The same ad as My Deals opens it: declining closes it.
        Intent fromDeals = new Intent(ad, MDGiftPCAReactiveActivity.class).putExtra("INTENT_PARAM_FROM_GARLEVEL", true);
        MDGiftPCAReactiveActivity dealsAd = open(MDGiftPCAReactiveActivity.class, fromDeals);
        UserTap.tap(dealsAd.findViewById(R.id.txt_nothanks));
        assertTrue(dealsAd.isFinishing());
    }
}
