package com.alnoro.jallator.workflow.pages.upsell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.alnoro.jallator.UserTap;
import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.alnoro.jallator.workflow.pages.orderconfirm.OrderConfirmActivity;
import com.alnoro.jallator.workflow.pages.payment.PaymentActivity;
import com.alnoro.jallator.workflow.pages.shoppingcart.CheckoutServer;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.list.GarleVelListActivity;
import com.zalrolix.screens.garlevel.upsell.page.MDFullScreenImageActivity;
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellActivity;
import com.zalrolix.screens.garlevel.upsell.product.pca.PartnerAppAdJobsTest;

import app.upsell4.UpsellManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import shopserver.ShopServer;

/**
 * Job 62 (post-purchase upsell after paying): the placed order's answer offers the shop's gift box,
 * the cart's payment opens the gift box upsell screen, and No thanks goes on to the order
 * confirmation.
 */
@RunWith(RobolectricTestRunner.class)
public class PostPurchaseUpsellJobsTest {

    private ShopServer server;

    @After
    public void tearDown() {
        CheckoutServer.finish(server);
    }

    /** Braintree's analytics, created by the upsell payment screens, need WorkManager; Robolectric starts none. */
    public static void initWorkManager() {
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(RuntimeEnvironment.getApplication(),
                    new Configuration.Builder().build());
        }
    }

    @Test
    public void placedOrderOffersGiftBox() throws Exception {
        initWorkManager();
        server = CheckoutServer.startSignedIn();
        // The shop offers its gift box after a print order.
        CheckoutServer.offerAfterOrder(server, new JSONObject().put("products", new JSONArray().put("gift_box")), null);
        Intent next = CheckoutServer.placeFreeOrder(server);

        assertNotNull(next);
        assertEquals(FPUpsellActivity.class.getName(), next.getComponent().getClassName());
        FPUpsellActivity upsell = Robolectric.buildActivity(FPUpsellActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        assertNotNull(upsell.giftBoxFragment);
        assertEquals("FP100001", upsell.checkoutReference);
        assertEquals(upsell.getString(R.string.TXT_CHECKOUT), upsell.checkoutButton.getText().toString());
        assertTrue(upsell.giftBoxFragment.isAdded());
        // No thanks declines the gift box and goes on to the placed order's confirmation.
        TextView noThanks = upsell.findViewById(R.id.txt_nothanks);
        assertEquals(upsell.getString(R.string.TXT_NO_THANKS), noThanks.getText().toString());
        UserTap.tap(noThanks);
        assertTrue(upsell.isFinishing());
        Intent confirm = shadowOf(upsell).getNextStartedActivity();
        assertEquals(OrderConfirmActivity.class.getName(), confirm.getComponent().getClassName());
    }

    /**
     * The shipping upgrade offered after an order runs out 18 minutes after it first shows: the
     * screen, closed by the system while the customer is away and brought back 19 minutes later,
     * declines it by itself and goes on to the order's confirmation.
     */
    @Test
    public void shippingUpgradeDeclinedOnceItsTimeRunsOut() throws Exception {
        initWorkManager();
        server = CheckoutServer.startSignedIn();
        CheckoutServer.offerAfterOrder(server, new JSONObject().put("products", new JSONArray().put("exp_shipping_up")), null);
        Intent next = CheckoutServer.placeFreeOrder(server);
        long shown = System.currentTimeMillis();
        ActivityController<FPUpsellActivity> screen = Robolectric.buildActivity(FPUpsellActivity.class, next).setup();
        long minutes18 = 18 * 60 * 1000;
        assertTrue(screen.get().timeoutTimeStamp >= shown + minutes18
                && screen.get().timeoutTimeStamp <= System.currentTimeMillis() + minutes18);
        Bundle saved = new Bundle();
        screen.saveInstanceState(saved).pause().stop().destroy();
        assertEquals(null, shadowOf(screen.get()).peekNextStartedActivity());

        // 19 minutes on, its deadline is a minute past
        saved.putLong("TimeOutTimeStamp", saved.getLong("TimeOutTimeStamp") - 19 * 60 * 1000);
        FPUpsellActivity back = Robolectric.buildActivity(FPUpsellActivity.class, next).setup(saved).get();
        ShopServerSession.await(() -> shadowOf(back).peekNextStartedActivity() != null);
        assertTrue(back.isFinishing());
        assertEquals(OrderConfirmActivity.class.getName(), shadowOf(back).getNextStartedActivity().getComponent().getClassName());
    }

    /** Job 61: No thanks on the product offered after an order goes on to the placed order's confirmation. */
    @Test
    public void noThanksOnOfferAfterOrderOpensConfirmation() throws Exception {
        initWorkManager();
        server = CheckoutServer.startSignedIn();
        CheckoutServer.offerAfterOrder(server, new JSONObject().put("products", new JSONArray().put("poster_12x18")), null);
        Intent next = CheckoutServer.placeFreeOrder(server);

        assertEquals(MDFullScreenImageActivity.class.getName(), next.getComponent().getClassName());
        MDFullScreenImageActivity welcome = Robolectric.buildActivity(MDFullScreenImageActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        UserTap.tap(welcome.findViewById(R.id.txt_nothanks));
        // The shop is told of the declined offer once the device data is in (up to ten seconds).
        ShopServerSession.await(() -> shadowOf(welcome).peekNextStartedActivity() != null, 40000);
        Intent confirm = shadowOf(welcome).getNextStartedActivity();
        assertEquals(OrderConfirmActivity.class.getName(), confirm.getComponent().getClassName());
    }

    /** No thanks on the offer after an order ends the upsell: the placed order no longer waits for one. */
    @Test
    public void noThanksOnOfferAfterOrderLeavesNoOrderPending() throws Exception {
        initWorkManager();
        server = CheckoutServer.startSignedIn();
        CheckoutServer.offerAfterOrder(server, new JSONObject().put("products", new JSONArray().put("poster_12x18")), null);
        MDFullScreenImageActivity welcome = Robolectric.buildActivity(MDFullScreenImageActivity.class, CheckoutServer.placeFreeOrder(server)).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(com.alnoro.jallator.workflow.pages.upsell.UpsellManager.isUpsellOrderPending());
        UserTap.tap(welcome.findViewById(R.id.txt_nothanks));
        ShopServerSession.await(() -> shadowOf(welcome).peekNextStartedActivity() != null, 40000);
        assertFalse(com.alnoro.jallator.workflow.pages.upsell.UpsellManager.isUpsellOrderPending());
    }

    /** The face mask's offer page (screen 22) sets the mask up: the photo over its picture and its Make my mask button. */
    @Test
    public void maskOfferPageSetsUpTheMask() throws Exception {
        server = ShopServerSession.start();
        ShopServerSession.loadShopProducts();
        com.alnoro.jallator.workflow.pages.upsell.UpsellManager.getInstance().currentUpsell =
                UpsellManager.parseUpsellGroup(new JSONObject().put("products", new JSONArray().put("mask_pcu")));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), FPFullScreenImageActivity.class).putExtra("INTENT_PARAM_SRCEEN", 22);
        FPFullScreenImageActivity offer = Robolectric.buildActivity(FPFullScreenImageActivity.class, open).setup().get();
        assertEquals(View.VISIBLE, offer.findViewById(R.id.image_photo).getVisibility());
        assertTrue(offer.getString(R.string.TXT_MAKE_MASK).equalsIgnoreCase(((Button) offer.findViewById(R.id.button_personalize)).getText().toString()));
    }

    /** No thanks on the first of the shop's offers after an order (a poster) goes on to the next (a puzzle). */
    @Test
    public void noThanksOnFirstOfferAfterOrderOffersTheNext() throws Exception {
        initWorkManager();
        server = CheckoutServer.startSignedIn();
        CheckoutServer.offerAfterOrder(server, new JSONObject().put("products", new JSONArray().put("poster_12x18")), null);
        CheckoutServer.offerAfterOrder(server, new JSONObject().put("products", new JSONArray().put("puzzle_500")), null);
        Intent next = CheckoutServer.placeFreeOrder(server);

        MDFullScreenImageActivity welcome = Robolectric.buildActivity(MDFullScreenImageActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        UserTap.tap(welcome.findViewById(R.id.txt_nothanks));
        ShopServerSession.await(() -> shadowOf(welcome).peekNextStartedActivity() != null, 40000);
        // the deals list offers the puzzle, the poster declined
        GarleVelListActivity deals = PartnerAppAdJobsTest.open(GarleVelListActivity.class, shadowOf(welcome).getNextStartedActivity());
        RecyclerView list = deals.findViewById(R.id.recycleview);
        assertEquals(2, list.getAdapter().getItemCount());
        View puzzleRow = list.getChildAt(1);
        assertEquals("Puzzle", ((TextView) puzzleRow.findViewById(R.id.garleVelItemName)).getText().toString());
        assertEquals("£14.99", ((TextView) puzzleRow.findViewById(R.id.garleVelItemPrice)).getText().toString());
        UserTap.tap(puzzleRow);
        Intent puzzle = shadowOf(deals).getNextStartedActivity();
        assertEquals(MDUpsellActivity.class.getName(), puzzle.getComponent().getClassName());
        assertEquals("puzzle_500", UpsellManager.getInstance().currentUpsell.getFirstProduct().sku);
    }

    /**
     * The gift box page shows the shop's banner of the box (its title and text) and the box's
     * picture; Add to your order puts the box on the order's photo (the cart's item the payment
     * screen restored for the offer), sends it as the placed order's upsell and opens the payment page
 * for the box's price.
     */
    @Test
    public void giftBoxPageShowsBoxAndAddPutsItOnOrder() throws Exception {
        initWorkManager();
        server = CheckoutServer.startSignedIn();
        CheckoutServer.offerAfterOrder(server, new JSONObject().put("products", new JSONArray().put("gift_box")), null);
        FPUpsellActivity upsell = Robolectric.buildActivity(FPUpsellActivity.class, CheckoutServer.placeFreeOrder(server)).setup().get();
        ImageView banner = upsell.findViewById(R.id.image_navigation);
        ImageView box = upsell.findViewById(R.id.select_size_photo_frame);
        ShopServerSession.await(() -> banner.getDrawable() != null && box.getDrawable() != null);

        Button add = upsell.findViewById(R.id.button_purchase);
        assertEquals(upsell.getString(R.string.TITLE_UPSELL_ADDTOYOURORDER), add.getText().toString());
        UserTap.tap(add);
        // The shop has the box to pay: the payment page opens.
        ShopServerSession.await(() -> shadowOf(upsell).peekNextStartedActivity() != null);
        Intent pay = shadowOf(upsell).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        synchronized (server.store) {
            JSONObject upsellCheckout = server.store.checkouts.get(server.store.checkouts.size() - 1);
            assertEquals("1", upsellCheckout.getString("pretend_post_upsell"));
            // the order's photo, once, with one box
            JSONArray photos = upsellCheckout.getJSONObject("Filedata").getJSONArray("items");
            assertEquals(1, photos.length());
            assertEquals("item-1", photos.getJSONObject(0).getString("itemID"));
            assertEquals(1, photos.getJSONObject(0).getJSONObject("sizes").getJSONObject("gift_box").getInt("count"));
        }
        // the payment page asks for the box's price
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, pay).setup().get();
        assertEquals("£4.99", payment.totalView.getText().toString());
    }
}
