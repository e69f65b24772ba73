package com.zalrolix.screens.garlevel.upsell.product.pcu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.UserTap;
import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.alnoro.jallator.workflow.pages.shoppingcart.CheckoutServer;
import com.alnoro.jallator.workflow.pages.shoppingcart.ShoppingCartActivity;
import com.alnoro.jallator.workflow.pages.upsell.PostPurchaseUpsellJobsTest;
import com.alnoro.jallator.workflow.pages.upsell.UpsellShoppingCartActivity;
import com.alnoro.jallator.workflow.pages.uploading.FBYUploadingProgressActivity;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.view.CALPageView;
import com.zalrolix.fpuk.R;
import com.zalrolix.valrebex.InstantIxriTraActivity;
import com.zalrolix.valrebex.ValreBexArrangePageFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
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
import app.upsell3.ProductJsonManager;
import app.upsell4.UpsellManager;
import shopserver.ShopServer;

/**
 * Job 57 (make an instant book): the instant book offered after an order sends the order's
 * photos to the shop server, which lays them out on the store's book designs; the instant book
 * screen opens with the customer's photos on its pages, the cover's drawn in the cover's frame, and
 * shows every page of the book.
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

    /** Three photos (or the named ones) picked and uploaded at checkout, as the order leaves them; their cart item ids. */
    public static List<String> orderedPhotos(String... names) throws Exception {
        names = names.length > 0 ? names : new String[]{"one.jpg", "two.jpg", "three.jpg"};
        // an empty cart to start from (the cart singleton outlives a test in the same JVM)
        PurpleRainApp.getLastInstance().handleCartAction(1);
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(home).getNextStartedActivity();
        for (String name : names) {
            CartUploadJobsTest.pick(name);
        }
        // the customer's photos are red
        for (String name : names) {
            Bitmap red = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
            red.eraseColor(Color.RED);
            try (FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getFilesDir(), name))) {
                red.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
        }
        CartUploader.showUploadProgress(home);
        FBYUploadingProgressActivity progress = ShopServerSession.open(FBYUploadingProgressActivity.class,
                shadowOf(home).getNextStartedActivity());
        ShopServerSession.await(progress::isFinishing, 20000);
        shadowOf(progress).getNextStartedActivity();
        List<String> picked = new ArrayList<>();
        for (Cart.CartItem item : Cart.getInstance().getItems()) {
            picked.add(item.itemId);
        }
        assertEquals(names.length, picked.size());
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

    /** The instant book screen that the offer opens from the payment screen. */
    private static InstantIxriTraActivity openOfferedBook(FragmentActivity payment) {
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
        return book;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w411dp-h2400dp") // a screen tall enough for the whole page grid
    public void instantBookOfferedAfterOrderOpensWithCustomersPhotos() throws Exception {
        List<String> picked = orderedPhotos();
        // the store's instant book (valrebex_8x8) and its designs: a cover and an inner page of one photo each
        InstantIxriTraActivity book = openOfferedBook(offerInstantBook());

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
        // the cover's photo shows in the book's cover frame on screen (the ordered photos are red)
        ImageView slot = coverView.findImageViewBySlot("p1");
        ShopServerSession.await(() -> slot.getDrawable() != null);
        View window = book.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        int[] at = new int[2];
        slot.getLocationInWindow(at);
        int pixel = screen.getPixel(at[0] + slot.getWidth() / 2, at[1] + slot.getHeight() / 2);
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.green(pixel) < 80);

        // every page of the book is in the grid, and each inner page shows its photo
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            ViewGroup pageHolder = grid.getChildAt(i).findViewById(R.id.item_pageview);
            if (pageHolder != null && pageHolder.getChildCount() > 0) {
                titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.item_text)).getText().toString());
            }
        }
        assertEquals(List.of("Front", "Inside cover", "Page 1", "Page 2", "Page 3", "", "Inside cover", "Back"), titles);
        ShopServerSession.await(() -> innerPagesShowingPhoto(book, grid) == 3);
    }

    @Test
    public void deletingAPageWhoseCachedEntryWasClearedRemovesThatPage() throws Exception {
        orderedPhotos();
        InstantIxriTraActivity book = openOfferedBook(offerInstantBook());
        ValreBexArrangePageFragment pages = (ValreBexArrangePageFragment) book.getSupportFragmentManager().findFragmentById(R.id.all_page_container);
        // the grid entry of the first inner page, whose cached page memory pressure has cleared
        int position = 2;
        while (pages.getPageRefs().get(position).get().pageType != CALPage.PageType.Page) {
            position++;
        }
        CALPage deleted = pages.getPageRefs().get(position).get();
        CALPage next = pages.getPageRefs().get(position + 1).get();
        pages.getPageRefs().get(position).clear();

        pages.onPageDeleted(position);

        List<CALPage> left = BookManager.getInstance().currentBook.pages;
        assertFalse(left.contains(deleted));
        assertTrue(left.contains(next));
    }

    @Test
    public void addToOrderPutsTheBookInTheOrderAndOpensTheDealsCart() throws Exception {
        PostPurchaseUpsellJobsTest.initWorkManager();
        orderedPhotos();
        // the customer places the print order (free prints, the first-order code); the shop offers its instant book after it
        CheckoutServer.offerAfterOrder(server, new JSONObject().put("products", new JSONArray().put("valrebex_8x8")), null);
        ShopServerSession.loadShopProducts();
        CheckoutServer.useSavedAddress();
        Cart.getInstance().setPromoCode("WELCOME");
        ShoppingCartActivity order = CheckoutServer.openCart();
        order.shoppingCartFragment.startPayment();
        // (the checkout goes out once the device data is in, up to ten seconds)
        ShopServerSession.await(() -> shadowOf(order).peekNextStartedActivity() != null, 40000);
        InstantIxriTraActivity book = openOfferedBook(order);

        String bookUuid = BookManager.getInstance().currentBook.bookUuid;
        Button add = book.findViewById(R.id.button_purchase);
        assertEquals("Add to order for £19.99", add.getText().toString());
        UserTap.tap(add);
        ShadowLooper.idleMainLooper();

        // the book goes into the order's deals (as the calendar's checkout puts it), its photos go up,
        // then the deals cart opens for it rather than the prints cart
        assertEquals(1, ProductJsonManager.INSTANCE.productJsonMap.size());
        assertTrue(ProductJsonManager.INSTANCE.productJsonMap.values().iterator().next().getJSONObject("photobooks").has(bookUuid));
        FBYUploadingProgressActivity upload = ShopServerSession.open(FBYUploadingProgressActivity.class,
                ShopServerSession.started(order, FBYUploadingProgressActivity.class));
        ShopServerSession.await(upload::isFinishing, 20000);
        // the deals cart asks the shop the price of the book added to the placed order (with the card on file) and
        // shows the book's row at the store's price
        UpsellShoppingCartActivity cart = ShopServerSession.openQuotedCart(server,
                ShopServerSession.started(upload, UpsellShoppingCartActivity.class));
        ViewGroup rows = cart.findViewById(R.id.cart_items_datail);
        assertEquals(1, rows.getChildCount());
        assertEquals("Instant book", ((TextView) rows.getChildAt(0).findViewById(R.id.lblCommonSizeTitle)).getText().toString());
        assertEquals("£19.99", ((TextView) rows.getChildAt(0).findViewById(R.id.lblCommonPrice)).getText().toString());
    }

    /** The grid's inner pages whose photo slot shows the ordered (red) photo on screen. */
    private static int innerPagesShowingPhoto(InstantIxriTraActivity book, GridView grid) {
        View window = book.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        int shown = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            ViewGroup pageHolder = grid.getChildAt(i).findViewById(R.id.item_pageview);
            if (pageHolder == null || pageHolder.getChildCount() == 0) {
                continue;
            }
            CALPageView pageView = (CALPageView) pageHolder.getChildAt(0);
            ImageView slot = pageView.findImageViewBySlot("p1");
            if (pageView.getWDPage().pageType == CALPage.PageType.Page && slot != null && slot.getWidth() > 0) {
                int[] at = new int[2];
                slot.getLocationInWindow(at);
                int pixel = screen.getPixel(at[0] + slot.getWidth() / 2, at[1] + slot.getHeight() / 2);
                if (Color.red(pixel) > 200 && Color.green(pixel) < 80) {
                    shown++;
                }
            }
        }
        return shown;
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
