package com.zalrolix.screens.garlevel.upsell.product.pcu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.FragmentActivity;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.alnoro.jallator.workflow.pages.uploading.FBYUploadingProgressActivity;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.view.CALPageView;
import com.zalrolix.fpuk.R;
import com.zalrolix.valrebex.InstantIxriTraActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.core.CartUploadJobsTest;
import app.core.CartUploader;
import app.garlevel.GarleVelRouter;
import app.upsell.SerializableMarker;
import app.upsell2.GarleVelUpsellController;
import app.upsell2.UpsellFlowCallback;
import app.upsell4.UpsellManager;
import shopserver.ShopServer;

/**
 * Job 57 (make an instant book): the instant book offered after an order sends the order's
 * photos to the shop server, which lays them out on the store's book designs; the instant book
 * screen opens with the customer's photos on its pages.
 */
@RunWith(RobolectricTestRunner.class)
public class InstantBookJobTest {

    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = ShopServerSession.start();
        ShopServerSession.signIn(server);
    }

    @After
    public void tearDown() {
        ShopServerSession.stop(server);
    }

    /** Three photos picked and uploaded at checkout, as the order leaves them; their cart item ids. */
    static List<String> orderedPhotos() throws Exception {
        // an empty cart to start from (the cart singleton outlives a test in the same JVM)
        PurpleRainApp.getLastInstance().handleCartAction(1);
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(home).getNextStartedActivity();
        CartUploadJobsTest.pick("one.jpg");
        CartUploadJobsTest.pick("two.jpg");
        CartUploadJobsTest.pick("three.jpg");
        CartUploader.showUploadProgress(home);
        FBYUploadingProgressActivity progress = ShopServerSession.open(FBYUploadingProgressActivity.class,
                shadowOf(home).getNextStartedActivity());
        ShopServerSession.await(progress::isFinishing, 20000);
        shadowOf(progress).getNextStartedActivity();
        List<String> picked = new ArrayList<>();
        for (Cart.CartItem item : Cart.getInstance().getItems()) {
            picked.add(item.itemId);
        }
        assertEquals(3, picked.size());
        return picked;
    }

    /** The order's answer offers the instant book; the payment screen routes it as after payment. */
    private FragmentActivity offerInstantBook() throws Exception {
        ShopServerSession.loadShopProducts();
        FragmentActivity payment = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // the payment screen's own listener, as BasePaymentActivity installs it before the upsell
        GarleVelRouter.setGarleVelStatusListener(new UpsellFlowCallback(GarleVelUpsellController.getInstance(), payment, new SerializableMarker()));
        UpsellManager.getInstance().startPostPurchaseUpsell(payment, null, new JSONObject().put("post_upsell", new JSONObject()
                .put("products", new JSONArray().put("valrebex_8x8")).put("template_url", server.url() + "/templates/ValreBex.zip")));
        return payment;
    }

    @Test
    public void instantBookOfferedAfterOrderOpensWithCustomersPhotos() throws Exception {
        List<String> picked = orderedPhotos();
        // the store's instant book (valrebex_8x8) and its designs: a cover and an inner page of one photo each
        FragmentActivity payment = offerInstantBook();

        List<Intent> started = new ArrayList<>();
        ShopServerSession.await(() -> {
            Intent next = shadowOf(payment).getNextStartedActivity();
            if (next != null) {
                started.add(next);
            }
            return !started.isEmpty();
        });
        assertEquals(InstantIxriTraActivity.class.getName(), started.get(0).getComponent().getClassName());
        InstantIxriTraActivity book = ShopServerSession.open(InstantIxriTraActivity.class, started.get(0));
        assertFalse(book.isFinishing());

        // the cover shows the first photo; each photo has an inner page of the store's design, in order
        IxriTra current = BookManager.getInstance().currentBook;
        CALPage cover = current.pages.get(0);
        assertTrue(cover.isFrontCover());
        assertEquals(picked.get(0), cover.photos.get(0).photoId);
        List<String> inner = new ArrayList<>();
        for (CALPage page : current.pages) {
            if (page.pageType == CALPage.PageType.Page) {
                assertEquals("7002.1", page.getTemplate().getIdentifier());
                inner.add(page.photos.get(0).photoId);
            }
        }
        assertEquals(picked, inner);

        // the page grid shows the cover with the photo in its slot
        GridView grid = book.findViewById(R.id.dragGridViewNew);
        CALPageView coverView = null;
        for (int i = 0; i < grid.getChildCount() && coverView == null; i++) {
            ViewGroup pageHolder = grid.getChildAt(i).findViewById(R.id.item_pageview);
            if (pageHolder != null && pageHolder.getChildCount() > 0) {
                coverView = (CALPageView) pageHolder.getChildAt(0);
            }
        }
        assertNotNull(coverView);
        assertEquals(cover.pageId, coverView.getWDPage().pageId);
        assertEquals(picked.get(0), coverView.getWDPage().photos.get(0).photoId);
        assertNotNull(coverView.findImageViewBySlot("p1"));
    }

    @Test
    public void refusedBookRequestEndsOfferWithoutBook() throws Exception {
        orderedPhotos();
        // a store without instant book designs: the server makes no book
        synchronized (server.store) {
            server.store.templates.remove("ValreBex");
        }
        FragmentActivity payment = offerInstantBook();

        ShopServerSession.await(payment::isFinishing);
        assertNull(shadowOf(payment).getNextStartedActivity());
        assertTrue(Cart.getInstance().getItems().isEmpty());
    }
}
