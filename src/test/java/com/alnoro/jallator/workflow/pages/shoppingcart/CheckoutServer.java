package com.alnoro.jallator.workflow.pages.shoppingcart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;



import android.content.Intent;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.alnoro.wrenda.commonlibrary.data.BaseApplication;
import com.jallator.shippingaddress.entity.ShippingAddress;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;

import org.robolectric.Robolectric;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import account.AccountManager;
import app.analytics.tracking.SessionManager2;
import app.core3.AppState;
import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import shopserver.ShopServer;
import shopserver.ShopStore;

/**
 * Test support for the cart, checkout and address jobs: starts the shop server stand-in, points the
 * app at it through its developer server setting (a checked CUSTOM item) and leaves the app signed
 * in as a sign-in made earlier would (the account the server answers, stored by AccountManager).
 */
public final class CheckoutServer {

    public static final String EMAIL = "cara@mail.example";
    public static final String PASSWORD = "secret1";

    private CheckoutServer() {
    }

    public static ShopServer start() throws Exception {
        ShopServer server = ShopServer.start();
        ShopServerSession.useServer(server);
        return server;
    }

    /** Stops the server and leaves the app's statics as a new process has them, for the next test. */
    public static void stop(ShopServer server) {
        server.stop();
        AccountManager.accountInfo = null;
        AccountManager.addressBook = null;
        com.jallator.shippingaddress.data.database.ShippingAddressDatabase.instance = null;
        com.jallator.shippingaddress.view.ShippingAddressManager.instance = null;
        AppState.setServerKind(null);
        apiclient.ApiClient.retrofitCache.clear();
        BaseApplication.isForeground = false;
        // a new process registers its activity tracker with its own application
        AppState.appLifecycleCallbacks = null;
    }

    /** Empties the cart the test filled (a static of the app) and stops the server. */
    public static void finish(ShopServer server) {
        Cart.getInstance().removeAllItems();
        Cart.getInstance().clearPromoCodes();
        Cart.getInstance().setShippingAddress(null);
        stop(server);
    }

    /** The shop offers its product after a print order (the product sold too, when given), as its admin sets it up. */
    public static void offerAfterOrder(ShopServer server, JSONObject offer, JSONObject product) throws Exception {
        synchronized (server.store) {
            if (product != null) {
                server.store.products.put(offer.getJSONArray("products").getString(0), product.put("price", 0));
            }
            server.store.postPurchaseOffers.add(offer);
        }
    }

    /**
     * A print order the customer places: with the shop's products loaded, ten free prints and the
     * first-order code (nothing to pay) checked out from the cart; returns the screen the order's
     * answer opens next.
     */
    public static Intent placeFreeOrder(ShopServer server) {
        ShopServerSession.loadShopProducts();
        fillCart(server);
        return checkOutFree();
    }

    /** Checks out the cart (free prints, to be sent to the saved address) with the first-order code; returns the screen the order's answer opens next. */
    public static Intent checkOutFree() {
        useSavedAddress();
        Cart.getInstance().setPromoCode("WELCOME");
        ShoppingCartActivity cart = openCart();
        cart.shoppingCartFragment.startPayment();
        await(() -> shadowOf(cart).peekNextStartedActivity() != null, 40000);
        return shadowOf(cart).getNextStartedActivity();
    }

    /** The server with the app in the foreground in its region and the account signed in, as a cart test starts. */
    public static ShopServer startSignedIn() throws Exception {
        // Robolectric starts no ProcessLifecycleOwner, which tells the app it is in the foreground.
        BaseApplication.isForeground = true;
        SessionManager2.sharedManager().applyDefaultRegion();
        ShopServer server = start();
        signIn(server);
        return server;
    }

    /** An account with one UK address on the server, signed in on the app. */
    public static ShopStore.Account signIn(ShopServer server) throws Exception {
        ShopStore.Account account;
        synchronized (server.store) {
            account = server.store.createAccount(EMAIL);
            account.password = PASSWORD;
            account.firstName = "Cara";
            account.lastName = "Moss";
            ShopStore.Address address = new ShopStore.Address();
            address.id = server.store.nextAddressId();
            address.firstName = "Cara";
            address.lastName = "Moss";
            address.addr1 = "1 High Street";
            address.city = "London";
            address.zip = "SW1A 1AA";
            address.country = "GB";
            address.isDefault = true;
            account.addresses.put(address.id, address);
        }
        JSONObject login = post(server, "account.login", "email=" + EMAIL + "&password=" + PASSWORD);
        AccountManager.updateAccountInfo(login);
        assertTrue(AccountManager.hasLogin());
        return account;
    }

    /** Ten 4x6 prints of one uploaded photo, to be sent to the cart's address. */
    public static void fillCart(ShopServer server) {
        fillCart(server, 10);
    }

    /** count 4x6 prints of one uploaded photo, to be sent to the cart's address. */
    public static void fillCart(ShopServer server, int count) {
        ShopStore.Upload upload = new ShopStore.Upload();
        upload.guid = "guid-1";
        upload.data = new byte[]{1, 2, 3};
        upload.contentType = "image/jpeg";
        synchronized (server.store) {
            server.store.uploads.put(upload.guid, upload);
        }

        Cart.CartItem item = new Cart.CartItem();
        item.itemId = "item-1";
        item.uri = "file:///sdcard/DCIM/photo1.jpg";
        item.setSizeCount(count, "4x6", false);
        Cart.UploadInfo info = new Cart.UploadInfo();
        info.guid = upload.guid;
        info.uploadCompleted = true;
        info.source = Source.Local;
        item.source = Source.Local;
        item.uploadInfo = info;
        Cart.getInstance().addItem(item);
        useSavedAddress();
    }

    /** The address saved for the cart earlier, which takes checkout straight to the cart. */
    public static void useSavedAddress() {
        ShippingAddress address = ShippingAddress.obtain();
        address.id = "1";
        address.firstName = "Cara";
        address.lastName = "Moss";
        address.address1 = "1 High Street";
        address.city = "London";
        address.zipCode = "SW1A 1AA";
        Cart.getInstance().setShippingAddress(address);
    }

    /** The cart as the home page opens it, once the shop server's quote is in. */
    public static ShoppingCartActivity openCart() {
        return openCart(null);
    }

    /** The cart as the home page started by launch (a link, say) opens it, once the quote is in. */
    public static ShoppingCartActivity openCart(Intent launch) {
        StartActivity home = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        shadowOf(home).clearNextStartedActivities();
        home.openCart();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ShoppingCartActivity.class.getName(), intent.getComponent().getClassName());
        ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class, intent).setup().get();
        await(() -> cart.shoppingCartFragment.primaryButton.isEnabled());
        return cart;
    }

    /** A plain form call to the server, as the app's old API sends it. */
    public static JSONObject post(ShopServer server, String method, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "/api/?_method=" + method).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Runs the main looper until the condition holds (server answers arrive on it). */
    public static void await(BooleanSupplier condition) {
        ShopServerSession.await(condition);
    }

    public static void await(BooleanSupplier condition, long millis) {
        ShopServerSession.await(condition, millis);
    }
}
