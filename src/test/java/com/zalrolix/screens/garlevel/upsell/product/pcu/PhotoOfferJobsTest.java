package com.zalrolix.screens.garlevel.upsell.product.pcu;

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
 * Jobs 56 (offer a photo book based on the customer's photos) and 63 (tiles offer): after
 * payment, UpsellManager opens the PCU screen of the offered app, whose button opens the app's
 * store page.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoOfferJobsTest {

    /** The shop's preferences answer with one product, as the app takes it in. */
    static void loadShopProduct(String sku, String type) throws Exception {
        JSONObject products = new JSONObject().put(sku, new JSONObject().put("type", type));
        RemoteConfig.onUpdateSuccess(new JSONObject().put("products", products), false);
        for (int i = 0; i < 200 && !MDProductFactory.getInstance().hasProducts(); i++) {
            Thread.sleep(25);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(MDProductFactory.getInstance().hasProducts());
    }

    /** Pays an order whose answer offers postUpsell; opens the screen that the upsell starts. */
    static <T extends Activity> T afterPayment(Class<T> screen, JSONObject postUpsell) throws Exception {
        FragmentActivity payment = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UpsellManager.getInstance().startPostPurchaseUpsell(payment, null, new JSONObject().put("post_upsell", postUpsell));
        Intent next = shadowOf(payment).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, next).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static JSONObject offer(String sku) throws Exception {
        return new JSONObject().put("products", new JSONArray().put(sku));
    }

    @Test
    public void photoBookOfferOpensBookAppStoreWithTrackingSuffix() throws Exception {
        loadShopProduct("ixritra_pcu", "ixritra");
        JSONObject postUpsell = offer("ixritra_pcu").put("cta_button_name", "Get the book app")
                .put("cta_button_url", "https://books.example/app").put("pca_url_suffix", "src=pcu");
        IxriTraPCUActivity offer = afterPayment(IxriTraPCUActivity.class, postUpsell);

        Button getApp = offer.findViewById(R.id.button_personalize);
        assertTrue(getApp.isShown());
        assertEquals("Get the book app", getApp.getText().toString());
        UserTap.tap(getApp);

        Intent store = shadowOf(offer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://books.example/app?src=pcu", store.getDataString());

        // The same offer as My Deals opens it: declining closes it.
        IxriTraPCUActivity fromDeals = Robolectric.buildActivity(IxriTraPCUActivity.class,
                new Intent(offer, IxriTraPCUActivity.class).putExtra("INTENT_PARAM_FROM_GARLEVEL", true)).setup().get();
        UserTap.tap(fromDeals.findViewById(R.id.txt_nothanks));
        assertTrue(fromDeals.isFinishing());
    }

    @Test
    public void storeLinkSuffixJoinsWithAmpersandAndButtonFallsBackToDefaultName() throws Exception {
        loadShopProduct("ixritra_pcu", "ixritra");
        JSONObject postUpsell = offer("ixritra_pcu").put("cta_button_url", "https://books.example/app?ref=1")
                .put("pca_url_suffix", "src=pcu");
        IxriTraPCUActivity offer = afterPayment(IxriTraPCUActivity.class, postUpsell);

        Button getApp = offer.findViewById(R.id.button_personalize);
        assertEquals(offer.getString(R.string.TXT_BTN_GET_NEW_APP), getApp.getText().toString());
        UserTap.tap(getApp);
        assertEquals("https://books.example/app?ref=1&src=pcu", shadowOf(offer).getNextStartedActivity().getDataString());
    }

    @Test
    public void tilesOfferOpensTilesAppStore() throws Exception {
        loadShopProduct("phototile_pcu", "PhotoTile");
        TilesPCUActivity offer = afterPayment(TilesPCUActivity.class,
                offer("phototile_pcu").put("cta_button_url", "https://tiles.example/app"));

        Button getApp = offer.findViewById(R.id.button_personalize);
        assertEquals(offer.getString(R.string.TXT_BTN_GET_NEW_APP), getApp.getText().toString());
        UserTap.tap(getApp);

        Intent store = shadowOf(offer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://tiles.example/app", store.getDataString());
    }
}
