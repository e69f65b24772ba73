/*
 * Drives TrustlyPayActivity from a signed-in cart against a local checkout server prepared by
 * CheckoutServer. A test opens the cart screen and calls TrustlyPayActivity.show for a result,
 * then builds the page from the captured intent. The bank's return is simulated as a deep link
 * that starts a second instance; that instance finishes at once with the cart id and message as
 * its result. That result is handed back to the cart screen with receiveResult. The screen then
 * opens order confirmation if the store holds an order for the cart, or shows a dialog with the
 * message if it does not. Each test empties the shared Cart, clears its shipping address and stops
 * the server in finally.
 */
package com.zalrolix.pay.trustly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.UserTap;
import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.alnoro.jallator.workflow.pages.payment.PaymentActivity;
import com.alnoro.jallator.workflow.pages.shoppingcart.CheckoutServer;
import com.alnoro.jallator.workflow.pages.shoppingcart.ShoppingCartActivity;
import com.zalrolix.fpuk.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import app.analytics.tracking.SessionManager2;
import app.core.PromoOverlayManager;
import app.product.Country;
import shopserver.ShopServer;
import shopserver.ShopStore;

/**
 * Job 72: pay with Trustly in an embedded web page; the deep link that returns its cart id brings
 * the payment screen the order placed for that cart.
 */
@RunWith(RobolectricTestRunner.class)
public class TrustlyPayJobTest {

    /**
     * The flag is a static, so it stays set for every test in the class run.
     */
    @Before
    public void setUp() {
        // As once the start's first-order promo was applied in this launch, its popup code is not
        // taken, so the cart is quoted at its prices whenever the registration answer lands.
        PromoOverlayManager.registerInProgress = true;
    }

    @Test
    public void trustlyPageOpensAndTheReturnedCartEndsInItsOrder() throws Exception {
        ShopServer server = CheckoutServer.startSignedIn();
        try {
            CheckoutServer.fillCart(server, 12);
            ShoppingCartActivity payer = CheckoutServer.openCart();
            // As the payment screen opens it for a TrustlyAuth reply.
            TrustlyPayActivity.show(payer, "https://trustly.example/pay?id=7");
            ShadowActivity.IntentForResult started = shadowOf(payer).getNextStartedActivityForResult();
            // 1111 is the request code show uses; the result is later delivered against this same
            // started intent.
            assertEquals(1111, started.requestCode);
            assertEquals(TrustlyPayActivity.class.getName(), started.intent.getComponent().getClassName());

            TrustlyPayActivity page = Robolectric.buildActivity(TrustlyPayActivity.class, started.intent).setup().get();
            // webView names a ViewGroup whose single child is expected to be the WebView itself.
            ViewGroup frame = page.findViewById(R.id.webView);
            assertEquals(1, frame.getChildCount());
            assertTrue(frame.getChildAt(0) instanceof WebView);
            assertTrue(!page.isFinishing());

            // The bank paid the cart and the shop placed its order.
            String cartId = Cart.getInstance().cartGuid;
            ShopStore.Order order;
            // Writes to the store under its lock, because the running server may read it at the
            // same time.
            synchronized (server.store) {
                order = server.store.newOrder();
                order.email = CheckoutServer.EMAIL;
                order.cartId = cartId;
                order.placed = System.currentTimeMillis();
                // 0.38 + 1.99 = 2.37; the quote's items object is left empty.
                order.quote = new JSONObject().put("items", new JSONObject()).put("subtotal", 0.38).put("shipping", 1.99)
                        .put("total", 2.37);
            }
            // The bank's page sends the user back through the app's deep link with the cart id.
            Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse("fpapp://trustly?cartId=" + cartId + "&message=done"));
            // An explicit component makes buildActivity start TrustlyPayActivity with the link's
            // data intact.
            back.setClass(RuntimeEnvironment.getApplication(), TrustlyPayActivity.class);
            // This fresh instance stands for the app being opened by the link, and it must finish
            // at once.
            TrustlyPayActivity returned = Robolectric.buildActivity(TrustlyPayActivity.class, back).setup().get();
            assertTrue(returned.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(returned).getResultCode());
            // The link's cartId and message parameters come back under the trustly_pay_cart_id and
            // trustly_pay_msg extras.
            assertEquals(cartId, shadowOf(returned).getResultIntent().getStringExtra("trustly_pay_cart_id"));
            assertEquals("done", shadowOf(returned).getResultIntent().getStringExtra("trustly_pay_msg"));

            // Drops earlier started intents so that the next one seen is the one caused by the
            // result.
            shadowOf(payer).clearNextStartedActivities();
            // Delivers the returned instance's result to the cart screen as the answer to the
            // original request.
            shadowOf(payer).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(returned).getResultIntent());
            // Waits up to 40000 ms, because the next screen opens only after the cart screen hears
            // back from the server.
            CheckoutServer.await(() -> shadowOf(payer).peekNextStartedActivity() != null, 40000);
            Intent confirm = shadowOf(payer).getNextStartedActivity();
            assertEquals("com.alnoro.jallator.workflow.pages.orderconfirm.OrderConfirmActivity", confirm.getComponent().getClassName());
            // The order info passed to confirmation must include the id the store gave the order.
            assertTrue(confirm.getStringExtra("orderInfo").contains(order.id()));
        } finally {
            // Cart is a singleton, so it is reset here even when an assertion fails, keeping later
            // tests from seeing this cart.
            Cart.getInstance().removeAllItems();
            Cart.getInstance().setShippingAddress(null);
            CheckoutServer.stop(server);
        }
    }

    @Test
    public void trustlyPageStaysOpenWhenRotated() throws Exception {
        ShopServer server = CheckoutServer.startSignedIn();
        try {
            CheckoutServer.fillCart(server, 12);
            ShoppingCartActivity payer = CheckoutServer.openCart();
            TrustlyPayActivity.show(payer, "https://trustly.example/pay?id=7");
            ShadowActivity.IntentForResult started = shadowOf(payer).getNextStartedActivityForResult();
            // setup() takes the activity through create, start and resume.
            ActivityController<TrustlyPayActivity> controller =
                    Robolectric.buildActivity(TrustlyPayActivity.class, started.intent).setup();
            // The user turns the phone while the bank's page is open.
            controller.recreate();
            TrustlyPayActivity page = controller.get();
            assertTrue(!page.isFinishing());
            ViewGroup frame = page.findViewById(R.id.webView);
            assertEquals(1, frame.getChildCount());
            assertTrue(frame.getChildAt(0) instanceof WebView);
        } finally {
            Cart.getInstance().removeAllItems();
            Cart.getInstance().setShippingAddress(null);
            CheckoutServer.stop(server);
        }
    }

    @Test
    public void returnedCartWithNoOrderIsReportedNotPaid() throws Exception {
        ShopServer server = CheckoutServer.startSignedIn();
        try {
            CheckoutServer.fillCart(server, 12);
            ShoppingCartActivity payer = CheckoutServer.openCart();
            TrustlyPayActivity.show(payer, "https://trustly.example/pay?id=7");
            ShadowActivity.IntentForResult started = shadowOf(payer).getNextStartedActivityForResult();
            // The bank's page sends the user back, but the shop placed no order for the cart.
            Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse("fpapp://trustly?cartId=" + Cart.getInstance().cartGuid
                    + "&message=cancelled"));
            back.setClass(RuntimeEnvironment.getApplication(), TrustlyPayActivity.class);
            TrustlyPayActivity returned = Robolectric.buildActivity(TrustlyPayActivity.class, back).setup().get();
            // RESULT_OK is delivered even so; the outcome depends only on whether the store holds
            // an order for the cart.
            shadowOf(payer).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(returned).getResultIntent());
            // Polls until a showing dialog with a message view appears, up to 40000 ms.
            CheckoutServer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null, 40000);
            // The dialog's message is the message parameter from the return link.
            assertEquals("cancelled", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        } finally {
            Cart.getInstance().removeAllItems();
            Cart.getInstance().setShippingAddress(null);
            CheckoutServer.stop(server);
        }
    }

    @Test
    public void idealOpensTheBankPageForTheCartsTotal() throws Exception {
        ShopServer server = CheckoutServer.startSignedIn();
        try {
            CheckoutServer.fillCart(server, 12);
            ShoppingCartActivity cart = CheckoutServer.openCart();
            // iDEAL is offered in the Netherlands
            SessionManager2.sharedManager().setRegion(Country.COUNTRY_NL, new Locale("nl", "NL"));
            ShopServerSession.useServer(server);
            Intent intent = new Intent(cart, PaymentActivity.class);
            // The cart screen's own summary is passed as the OrderSummary extra.
            intent.putExtra("OrderSummary", cart.shoppingCartFragment.cartSummary);
            PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
            // Clears earlier started intents so that the peek below can only see one started by
            // the tap.
            shadowOf(payment).clearNextStartedActivities();
            UserTap.tap(payment.findViewById(R.id.btn_ideal));
            // The page opens only after the shop answers, so the started intent is polled for up
            // to 40000 ms.
            CheckoutServer.await(() -> shadowOf(payment).peekNextStartedActivityForResult() != null, 40000);
            ShadowActivity.IntentForResult started = shadowOf(payment).getNextStartedActivityForResult();
            assertEquals(TrustlyPayActivity.class.getName(), started.intent.getComponent().getClassName());

            // the bank's page the shop answered opens in the page's web view, for the cart's total
            TrustlyPayActivity page = Robolectric.buildActivity(TrustlyPayActivity.class, started.intent).setup().get();
            WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.webView)).getChildAt(0);
            // getLastLoadedUrl gives the URL last passed to the WebView's loadUrl.
            String url = shadowOf(web).getLastLoadedUrl();
            // The page must be one the local server serves under its /trustly/ path.
            assertTrue(url, url.startsWith(server.url() + "/trustly/"));
            // The page is fetched directly with URL.openStream so that its text can be checked.
            String shown = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(shown, shown.contains("£2.37"));
            // nothing was paid, so no order was placed
            synchronized (server.store) {
                // Opening the bank's page must not create an order, since nothing was paid.
                assertTrue(server.store.orders.isEmpty());
            }
        } finally {
            // Puts the region back before the cart is emptied, so later tests start in the default
            // region.
            SessionManager2.sharedManager().applyDefaultRegion();
            Cart.getInstance().removeAllItems();
            Cart.getInstance().setShippingAddress(null);
            CheckoutServer.stop(server);
        }
    }
}
