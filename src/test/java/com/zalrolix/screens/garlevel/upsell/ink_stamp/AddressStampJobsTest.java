package com.zalrolix.screens.garlevel.upsell.ink_stamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.ink_stamp.model.MDSelfSelbeDexCart;

import app.garlevel.GarleVelRouter;
import app.upsell2.GarleVelUpsellController;
import app.upsell2.UpsellFlowCallback;
import app.upsell4.UpsellEntryPoint;
import app.upsell4.UpsellManager;
import app.upsell.SerializableMarker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import shopserver.ShopServer;

/**
 * Job 55 (order a self-inking address stamp): the stamp offered after payment goes through the
 * router that the payment screen installs and opens the stamp designer.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressStampJobsTest {

    private ShopServer server;

    @After
    public void tearDown() {
        ShopServerSession.stop(server);
    }

    /** The stamp's cart id, as its checkout sends it. */
    private static String cartId() {
        try {
            return MDSelfSelbeDexCart.getInstance().getCheckoutParams().get("cart_id");
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void stampOfferedAfterPaymentOpensStampDesignerWithACartOfTheCardServer() throws Exception {
        server = ShopServerSession.start();
        ShopServerSession.loadShopProducts();

        FragmentActivity payment = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The payment screen's own listener, as BasePaymentActivity installs it before the upsell.
        GarleVelRouter.setGarleVelStatusListener(new UpsellFlowCallback(GarleVelUpsellController.getInstance(), payment, new SerializableMarker()));
        JSONObject order = new JSONObject().put("post_upsell", new JSONObject().put("products", new JSONArray().put("stamp_self_ink")));
        UpsellManager.getInstance().startPostPurchaseUpsell(payment, null, order);

        Intent designerIntent = shadowOf(payment).getNextStartedActivity();
        assertNotNull(designerIntent);
        assertEquals(MDSelfSelbeDexActivity.class.getName(), designerIntent.getComponent().getClassName());
        assertEquals(UpsellEntryPoint.CHECKOUT, designerIntent.getSerializableExtra("INTENT_PARAM_FROM"));
        assertFalse(designerIntent.getBooleanExtra("INTENT_PARAM_FROM_GARLEVEL", true));

        MDSelfSelbeDexActivity designer = Robolectric.buildActivity(MDSelfSelbeDexActivity.class, designerIntent).setup().get();
        assertSame(designer.findViewById(R.id.holidaycardbar), designer.getmToolbar());
        assertTrue(designer.getSupportActionBar().isShowing());
        assertFalse(designer.isFinishing());
        // The holiday-card server (the develop-mode file's SYLENIA CUSTOM item) made the stamp's cart.
        ShopServerSession.await(() -> !cartId().isEmpty());
        String cartId = cartId();
        synchronized (server.store) {
            assertTrue(server.store.holidayCarts.containsKey(cartId));
        }
    }
}
