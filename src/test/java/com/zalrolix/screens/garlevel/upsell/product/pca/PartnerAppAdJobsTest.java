/*
 * Tests the partner app ads that a placed print order opens. Before each test the server starts
 * signed in, and after each test it is finished. Each test has CheckoutServer offer one partner
 * product after a print order, places the order and opens the activity named by the intent it gets
 * back. Tapping the ad's personalize button must start a view intent for the offer's
 * cta_button_url or, for the gift ad without one, the gift app's market page. Further checks cover
 * declining from My Deals and the ordered photos drawn in the book and tiles ad.
 */
package com.zalrolix.screens.garlevel.upsell.product.pca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;

import com.alnoro.jallator.UserTap;
import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.alnoro.jallator.workflow.pages.shoppingcart.CheckoutServer;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.product.drarino.SchoolPhotosJobsTest;
import com.zalrolix.screens.garlevel.upsell.product.pcu.InstantBookJobTest;
import com.zalrolix.screens.garlevel.upsell.product.pcu.PhotoOfferJobsTest;

import app.launch.PartnerAppPackages;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import shopserver.ShopServer;

/**
 * Job 64 (partner-app ads): the shop offers the ink or gift app after a print order, the payment
 * opens the app's ad, whose button opens the app's store page.
 */
@RunWith(RobolectricTestRunner.class)
public class PartnerAppAdJobsTest {

    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = CheckoutServer.startSignedIn();
    }

    @After
    public void tearDown() {
        CheckoutServer.finish(server);
    }

    /** The shop offers the app's product after a print order; returns the intent of the screen the placed order opens. */
    private Intent afterOrder(String sku, JSONObject product, JSONObject offer) throws Exception {
        // put returns the same JSONObject, so the offer sent is the caller's, now with a products
        // array holding just this sku; product may be null, as the gift tests pass it.
        CheckoutServer.offerAfterOrder(server, offer.put("products", new JSONArray().put(sku)), product);
        return CheckoutServer.placeFreeOrder(server);
    }

    /**
     * Public and static so that other tests can reuse it. It asserts that the intent targets the
     * expected class, runs the activity through its lifecycle with setup, then idles the main
     * looper so posted work has run before the caller reads views.
     */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void inkAppAdOpensInkAppStorePage() throws Exception {
        // The offer's cta_button_url must reach the store intent unchanged, as the last assertion
        // checks.
        Intent adIntent = afterOrder("ink_pca", new JSONObject().put("type", "ink"),
                new JSONObject().put("cta_button_url", "https://ink.example/app"));
        MDInkPCAActivity ad = open(MDInkPCAActivity.class, adIntent);

        Button getApp = ad.findViewById(R.id.button_personalize);
        assertTrue(getApp.isShown());
        // This offer has no cta_button_name, and the button shows the TXT_GET_OUR_NEW_FREE_APP
        // string resource.
        assertEquals(ad.getString(R.string.TXT_GET_OUR_NEW_FREE_APP), getApp.getText().toString());
        UserTap.tap(getApp);

        // getNextStartedActivity removes the intent it returns, so each call yields the next
        // activity the ad started, or null when there is none.
        Intent store = shadowOf(ad).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://ink.example/app", store.getDataString());
    }

    @Test
    public void giftAppAdWithoutLinkOpensGiftAppStoreAndAsksForOrderMessage() throws Exception {
        // This offer has a button name but no cta_button_url, and no product JSON.
        Intent adIntent = afterOrder("gift_pca", null, new JSONObject().put("cta_button_name", "Get the gift app"));
        // The false default makes the assertion fail if the extra is missing.
        assertTrue(adIntent.getBooleanExtra("INTENT_PARAM_SHOW_DIALOG", false));
        MDGiftPCAActivity ad = open(MDGiftPCAActivity.class, adIntent);

        Button getApp = ad.findViewById(R.id.button_personalize);
        // The label comes from the offer's cta_button_name.
        assertEquals("Get the gift app", getApp.getText().toString());
        UserTap.tap(getApp);

        Intent store = shadowOf(ad).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The fallback is the gift app's page in the store.
        assertEquals("market://details?id=" + PartnerAppPackages.getGiftPackageName(), store.getDataString());
    }

    @Test
    public void reactiveGiftAppAdOpensGiftAppStoreAndDeclinesFromMyDeals() throws Exception {
        // The reactive gift ad has a cta_button_url, so unlike the plain gift ad no market
        // fallback is expected.
        Intent adIntent = afterOrder("gift_gif_pca", null, new JSONObject().put("cta_button_url", "https://gift.example/app"));
        MDGiftPCAReactiveActivity ad = open(MDGiftPCAReactiveActivity.class, adIntent);

        UserTap.tap(ad.findViewById(R.id.button_personalize));
        assertEquals("https://gift.example/app", shadowOf(ad).getNextStartedActivity().getDataString());

        // The same ad as My Deals opens it: declining closes it.
        Intent fromDeals = new Intent(ad, MDGiftPCAReactiveActivity.class).putExtra("INTENT_PARAM_FROM_GARLEVEL", true);
        // This intent is built directly rather than by an order, and INTENT_PARAM_FROM_GARLEVEL
        // marks it as opened from My Deals.
        MDGiftPCAReactiveActivity dealsAd = open(MDGiftPCAReactiveActivity.class, fromDeals);
        UserTap.tap(dealsAd.findViewById(R.id.txt_nothanks));
        // Declining with No thanks must finish the activity.
        assertTrue(dealsAd.isFinishing());
    }

    /** The photo book and tiles apps offered together after an order show the ordered photos on the book's cover and the tiles. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bookAndTilesAppsAdShowsOrderedPhotos() throws Exception {
        // Puts the uploaded red photos in the cart, so the combo ad has ordered photos to show.
        InstantBookJobTest.orderedPhotos();
        CheckoutServer.offerAfterOrder(server, new JSONObject().put("products", new JSONArray().put("combo_pb_pt_pca")), null);
        // The intent that checkOutFree returns is opened as the combo ad.
        MDComboPbPtPCAActivity ad = open(MDComboPbPtPCAActivity.class, CheckoutServer.checkOutFree());

        // Waits until the view at index 3 has a drawable and no layout is pending, so that the
        // snapshot shows loaded, laid out images.
        ShopServerSession.await(() -> ad.photoViews[3].getDrawable() != null && !ad.getWindow().getDecorView().isLayoutRequested());
        // The window is drawn once, and each photo view's region is then checked in that one
        // bitmap.
        Bitmap drawn = SchoolPhotosJobsTest.window(ad);
        for (View photo : ad.photoViews) {
            // Every photo view must show the red of the ordered photos.
            assertTrue(PhotoOfferJobsTest.showsRed(drawn, photo));
        }
    }
}
