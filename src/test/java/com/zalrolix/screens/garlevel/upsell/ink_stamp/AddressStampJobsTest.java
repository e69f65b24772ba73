package com.zalrolix.screens.garlevel.upsell.ink_stamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.alnoro.jallator.workflow.pages.shoppingcart.CheckoutServer;
import com.zalrolix.fpuk.R;

import app.upsell4.UpsellEntryPoint;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import shopserver.ShopServer;

/**
 * Job 55 (order a self-inking address stamp): the shop offers its stamp after a print order, and
 * the placed order's answer opens the stamp designer through the router the payment screen installs;
 * the designer offers the shop's stamp designs.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressStampJobsTest {

    private ShopServer server;

    @After
    public void tearDown() {
        CheckoutServer.finish(server);
    }

    @Test
    public void stampOfferedAfterOrderOpensStampDesignerWithTheShopsDesigns() throws Exception {
        server = CheckoutServer.startSignedIn();
        // The shop offers its address stamp after a print order.
        CheckoutServer.offerAfterOrder(server, new JSONObject().put("products", new JSONArray().put("stamp_self_ink")), null);
        Intent designerIntent = CheckoutServer.placeFreeOrder(server);

        assertNotNull(designerIntent);
        assertEquals(MDSelfSelbeDexActivity.class.getName(), designerIntent.getComponent().getClassName());
        assertEquals(UpsellEntryPoint.CHECKOUT, designerIntent.getSerializableExtra("INTENT_PARAM_FROM"));
        assertFalse(designerIntent.getBooleanExtra("INTENT_PARAM_FROM_GARLEVEL", true));

        MDSelfSelbeDexActivity designer = Robolectric.buildActivity(MDSelfSelbeDexActivity.class, designerIntent).setup().get();
        assertSame(designer.findViewById(R.id.holidaycardbar), designer.getmToolbar());
        assertTrue(designer.getSupportActionBar().isShowing());
        assertFalse(designer.isFinishing());
        // The shop's stamp designs (padesign.get_design with the stamp's product type).
        CheckoutServer.await(() -> designer.chooseTemplateFragment.isAdded());
        MDSelfInkChooseTemplateFragment designs = designer.chooseTemplateFragment;
        assertEquals(List.of("st201", "st202"), designs.templateIds);
        // The holiday-card server (the develop-mode file's SYLENIA CUSTOM item) made the stamp's
        // cart (the designs of a new season then start the app's stamp cart afresh).
        ShopServerSession.awaitStore(server, () -> !server.store.holidayCarts.isEmpty());
    }
}
