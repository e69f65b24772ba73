package com.alnoro.jallator.workflow.pages.upsell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.alnoro.jallator.workflow.pages.payment.PaymentActivity;
import com.alnoro.jallator.workflow.pages.shoppingcart.CartSummary;
import com.alnoro.jallator.workflow.pages.payment.PaymentBrowserSwitchActivity;
import com.alnoro.jallator.workflow.pages.shoppingcart.CheckoutServer;
import com.alnoro.wrenda.commonlibrary.base.BaseActivity;
import com.alnoro.wrenda.commonlibrary.data.BaseApplication;
import com.alnoro.jallator.UserTap;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellTemplateActivity;

import account.AccountManager;
import app.config.PromoWebDialog;
import app.upsell4.MDProductFactory;
import app.upsell4.ProductType;
import app.upsell4.UpsellWorkflow;
import shopserver.ShopServer;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 66 (the upsell/deals cart): coming back from the payment browser while the upsell cart was
 * the last screen reopens the upsell cart (its only starter in the tree), which shows the shop's
 * quote of the designed mask, with the shop's banner and its promo page (job 111), and offers to
 * add another mask and to go on to pay.
 */
@RunWith(RobolectricTestRunner.class)
public class UpsellCartJobsTest {

    @Test
    public void upsellCartReopensAndAddsAnotherMask() throws Exception {
        PostPurchaseUpsellJobsTest.initWorkManager();
        BaseApplication.isForeground = true;
        ShopServer server = CheckoutServer.start();
        try {
            CheckoutServer.signIn(server);
            // the customer's card on file, as the account answer carries it
            AccountManager.updateDirectly(new JSONObject().put("email", CheckoutServer.EMAIL).put("cc_num", "4111111111111111"));
            // the shop's products, with the mask deal that the upsell is for
            ShopServerSession.loadShopProducts();
            MDProductFactory.setCurrentUpsell(app.upsell4.UpsellManager.parseUpsellGroup(
                    new JSONObject().put("products", new JSONArray().put("mask_pcu"))));
            // the mask the customer designed from the deals list, in the cart with its photo
            app.upsell4.UpsellManager.getInstance().changeUpsellMode(UpsellWorkflow.PCU_FROM_DRAWER_LIST);
            CheckoutServer.fillCart(server, 0);
            Cart.getInstance().getItems().get(0).upsellCounts.put("mask_pcu", 1);

            BaseActivity.setLastActivityName(UpsellShoppingCartActivity.class.getName());
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("com.zalrolix.fpuk.braintree://return?status=ok"));
            view.setClass(RuntimeEnvironment.getApplication(), PaymentBrowserSwitchActivity.class);
            view.putExtra("INTENT_PARAM_PRODUCT", ProductType.MASK);
            PaymentBrowserSwitchActivity bounce = Robolectric.buildActivity(PaymentBrowserSwitchActivity.class, view).setup().get();
            Intent next = shadowOf(bounce).getNextStartedActivity();
            assertEquals(UpsellShoppingCartActivity.class.getName(), next.getComponent().getClassName());

            UpsellShoppingCartActivity cart = ShopServerSession.openQuotedCart(server, next);
            ViewGroup rows = cart.findViewById(R.id.cart_items_datail);
            assertFalse(cart.isFinishing());
            assertEquals(View.VISIBLE, cart.continueButton.getVisibility());
            assertEquals(View.GONE, cart.submitButton.getVisibility());
            // the shop's quote of the cart: the mask's row and the total with shipping
            assertEquals(1, rows.getChildCount());
            assertEquals("Face mask", ((TextView) rows.getChildAt(0).findViewById(R.id.lblCommonSizeTitle)).getText().toString());
            assertEquals("£14.98", ((TextView) cart.findViewById(R.id.lblGrandtotal)).getText().toString());
            // The shop's banner over the cart; its link opens the offer's promo page.
            TextView banner = cart.findViewById(R.id.shoppingCartTitleBanner);
            assertTrue(banner.isShown());
            assertEquals("Free shipping on your first order with code WELCOME", banner.getText().toString());
            ((Spanned) banner.getText()).getSpans(0, banner.length(), ClickableSpan.class)[0].onClick(banner);
            PromoWebDialog promo = (PromoWebDialog) ShadowDialog.getLatestDialog();
            assertTrue(promo.isShowing());
            assertTrue(shadowOf(promo.webView).getLastLoadedUrl().startsWith(server.url() + "/art/cart_promo.png"));
            // Its close button shows and closes it.
            UserTap.tap(promo.closeButton);
            assertFalse(promo.isShowing());
            // Add another mask opens the mask designer.
            TextView addAnother = cart.findViewById(R.id.tvAddMask);
            assertEquals(View.VISIBLE, cart.findViewById(R.id.llAddMask).getVisibility());
            assertEquals(cart.getString(R.string.TXT_ADD_ANOTHER_MASK), addAnother.getText().toString());
            assertTrue(cart.continueButton.isShown() && cart.continueButton.getText().length() > 0);
            UserTap.tap(addAnother);
            assertEquals(MDUpsellTemplateActivity.class.getName(),
                    shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
            // Continue goes on to pay the quoted total.
            UserTap.tap(cart.continueButton);
            Intent pay = shadowOf(cart).getNextStartedActivity();
            assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
            assertEquals(14.98f, ((CartSummary) pay.getSerializableExtra("OrderSummary")).grandtotal, 0.001f);
        } finally {
            CheckoutServer.stop(server);
        }
    }

    /** A poster and a tote designed on one photo of a print order before checkout: the cart lists and prices both. */
    @Test
    public void upsellCartListsPosterAndToteOfOnePhoto() throws Exception {
        PostPurchaseUpsellJobsTest.initWorkManager();
        BaseApplication.isForeground = true;
        ShopServer server = CheckoutServer.start();
        try {
            CheckoutServer.signIn(server);
            ShopServerSession.loadShopProducts();
            MDProductFactory.setCurrentUpsell(app.upsell4.UpsellManager.parseUpsellGroup(
                    new JSONObject().put("products", new JSONArray().put("poster_12x18"))));
            app.upsell4.UpsellManager.getInstance().changeUpsellMode(UpsellWorkflow.DEALS_BEFORE_CHECKOUT);
            UpsellManager.getInstance().setWorkflowMode(UpsellWorkflow.DEALS_BEFORE_CHECKOUT);
            Cart.getInstance().removeAllItems();
            CheckoutServer.fillCart(server, 1);
            Cart.getInstance().getItems().get(0).upsellCounts.put("poster_12x18", 1);
            Cart.getInstance().getItems().get(0).upsellCounts.put("tote_16x16", 1);

            BaseActivity.setLastActivityName(UpsellShoppingCartActivity.class.getName());
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("com.zalrolix.fpuk.braintree://return?status=ok"));
            view.setClass(RuntimeEnvironment.getApplication(), PaymentBrowserSwitchActivity.class);
            view.putExtra("INTENT_PARAM_PRODUCT", ProductType.POSTER);
            PaymentBrowserSwitchActivity bounce = Robolectric.buildActivity(PaymentBrowserSwitchActivity.class, view).setup().get();
            UpsellShoppingCartActivity cart = ShopServerSession.openQuotedCart(server, shadowOf(bounce).getNextStartedActivity());
            ViewGroup rows = cart.findViewById(R.id.cart_items_datail);
            // the shop's quote of what it was sent: a row for the poster and one for the tote
            java.util.List<String> titles = new java.util.ArrayList<>();
            for (int i = 0; i < rows.getChildCount(); i++) {
                titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.lblCommonSizeTitle)).getText().toString());
            }
            assertTrue(titles.toString(), titles.contains("Poster") && titles.contains("Tote bag"));
            assertFalse(cart.isFinishing());
        } finally {
            UpsellManager.getInstance().resetWorkflowMode();
            CheckoutServer.finish(server);
        }
    }

    /** A product whose name runs over 21 letters: its row shows the name on up to three lines, and the total shows. */
    @Test
    public void upsellCartShowsLongProductName() throws Exception {
        PostPurchaseUpsellJobsTest.initWorkManager();
        BaseApplication.isForeground = true;
        ShopServer server = CheckoutServer.start();
        try {
            CheckoutServer.signIn(server);
            ShopServerSession.loadShopProducts();
            server.store.products.get("poster_12x18").put("title", "Poster of your holiday photos");
            MDProductFactory.setCurrentUpsell(app.upsell4.UpsellManager.parseUpsellGroup(
                    new JSONObject().put("products", new JSONArray().put("poster_12x18"))));
            app.upsell4.UpsellManager.getInstance().changeUpsellMode(UpsellWorkflow.DEALS_BEFORE_CHECKOUT);
            UpsellManager.getInstance().setWorkflowMode(UpsellWorkflow.DEALS_BEFORE_CHECKOUT);
            Cart.getInstance().removeAllItems();
            CheckoutServer.fillCart(server, 1);
            Cart.getInstance().getItems().get(0).upsellCounts.put("poster_12x18", 1);
            UpsellShoppingCartActivity cart = ShopServerSession.openQuotedCart(server,
                    new Intent(RuntimeEnvironment.getApplication(), UpsellShoppingCartActivity.class).putExtra("INTENT_PARAM_PRODUCT", ProductType.POSTER));
            ViewGroup rows = cart.findViewById(R.id.cart_items_datail);
            TextView title = null;
            for (int i = 0; i < rows.getChildCount(); i++) {
                TextView row = rows.getChildAt(i).findViewById(R.id.lblCommonSizeTitle);
                if (row.getText().toString().startsWith("Poster")) title = row;
            }
            assertEquals("Poster of your holiday photos", title.getText().toString());
            assertEquals(3, title.getMaxLines());
            assertTrue(((TextView) cart.findViewById(R.id.lblGrandtotal)).getText().toString().startsWith("£"));
        } finally {
            UpsellManager.getInstance().resetWorkflowMode();
            CheckoutServer.finish(server);
        }
    }
}
