package com.alnoro.jallator.workflow.pages.shoppingcart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.DeepLinkManager;
import com.alnoro.jallator.GCMIntentService;
import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.UserTap;
import com.alnoro.jallator.workflow.bpages.shoppingcart.ShoppingCartOrderDetailView;
import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.alnoro.jallator.workflow.pages.payment.ELVInformationActivity;
import com.alnoro.jallator.workflow.pages.payment.PaymentDialogActivity;
import com.alnoro.jallator.workflow.pages.payment.ui.PaymentCardForm;
import com.google.android.material.textfield.TextInputLayout;
import com.jallator.shippingaddress.view.ShippingAddressActivity;
import com.zalrolix.fpuk.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.analytics.tracking.SizeTypesHelper;
import app.checkout.CheckoutFactory;
import app.common.PreferenceStore;
import app.core.PromoCodeController;
import app.core.PromoOverlayManager;
import app.core.CartUploadJobsTest;
import app.upsell4.MDProductFactory;
import app.upsell4.ProductType;
import shopserver.ShopServer;

/**
 * Jobs 68 (the cart quoted by the shop server, a promo code, check out to the payment sheet), 70
 * (pay: a free order is placed, a paid checkout is declined by the shop and the decline shown, a
 * typed card is sent, also when it is to be remembered), 76 (a promo code from a link or a push)
 * and 34 (photos uploaded while picking are ordered at the first checkout).
 */
@RunWith(RobolectricTestRunner.class)
public class CartCheckoutJobsTest {

    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        // The shop's registration answer brings its first-order promo, whose popup code the cart
        // takes: as once that promo was applied in this launch, it is not taken again, so the
        // cart is quoted at its prices whenever the answer lands. The popup's own test lets it go.
        PromoOverlayManager.registerInProgress = true;
        server = CheckoutServer.startSignedIn();
        // The cart lives in a static of the app, which outlasts a test.
        Cart.getInstance().removeAllItems();
        Cart.getInstance().clearPromoCodes();
    }

    @After
    public void tearDown() {
        DeepLinkManager.sharedController().expireAllDeepLinks();
        PreferenceStore.instance().remove("kNotification_PromoCode_Data");
        PromoCodeController.sharedInstance = null;
        PreferenceStore.instance().remove("promo_overlay_info");
        PromoOverlayManager.sharedInstance = new PromoOverlayManager();
        PromoOverlayManager.registerInProgress = false;
        CheckoutServer.finish(server);
    }

    private static String text(ShoppingCartActivity cart, int id) {
        return text(cart.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void cartShowsServerQuote() {
        CheckoutServer.fillCart(server, 12);
        ShoppingCartActivity cart = CheckoutServer.openCart();
        // ten free prints, two at 0.19, standard shipping 1.99
        LinearLayout rows = cart.shoppingCartFragment.itemsLayout;
        assertEquals(2, rows.getChildCount());
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            assertEquals("4x6 Prints", text(row, R.id.lblCommonSizeTitle));
            String amount = text(row, R.id.lblCommonAmount);
            if (text(row, R.id.lbCommonCount).equals("10")) {
                assertEquals(cart.getString(R.string.strFREE), amount);
            } else {
                assertTrue(amount, amount.contains("0.38"));
            }
        }
        assertTrue(text(cart, R.id.lblSubtotal).contains("0.38"));
        assertTrue(text(cart, R.id.lblGrandtotal).contains("2.37"));
        // Check out opens the payment sheet with the quoted summary.
        UserTap.tap(cart.shoppingCartFragment.primaryButton);
        Intent pay = shadowOf(cart).getNextStartedActivity();
        assertEquals(PaymentDialogActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(cart.shoppingCartFragment.cartSummary.grandtotal,
                ((CartSummary) pay.getSerializableExtra("OrderSummary")).grandtotal, 0.001f);

        // The sheet offers the card; its form opens with Continue off until the card is valid,
        // Back returns to the methods and the close button leaves the sheet.
        PaymentDialogActivity sheet = Robolectric.buildActivity(PaymentDialogActivity.class, pay).setup().get();
        UserTap.tap(sheet.findViewById(R.id.credit_card));
        assertTrue(sheet.findViewById(R.id.pcf_payment_credit_card_form).isShown());
        assertTrue(sheet.findViewById(R.id.btn_payment_credit_continue).isShown());
        assertFalse(sheet.findViewById(R.id.btn_payment_credit_continue).isEnabled());
        UserTap.tap(sheet.findViewById(R.id.iv_back));
        assertTrue(sheet.findViewById(R.id.credit_card).isShown());
        UserTap.tap(sheet.findViewById(R.id.iv_close));
        assertTrue(sheet.isFinishing());
    }

    @Test
    public void orderSummaryHidesTheFreePrintsRowOnceNoneAreFree() {
        CheckoutServer.fillCart(server, 12);
        ShoppingCartActivity cart = CheckoutServer.openCart();
        ShoppingCartOrderDetailView summary = new ShoppingCartOrderDetailView(cart, null);
        CartSummary order = new CartSummary();
        CartSummaryItem free = new CartSummaryItem();
        free.item_size_mainkey = SizeTypesHelper.sharedController().getSelectedSize().sizeName;
        free.item_count = 10;
        order.items_map.put("Free" + free.item_size_mainkey, free);
        summary.setOrderInfo(order);
        summary.refreshSummary();
        View row = ((ViewGroup) summary.findViewById(R.id.cart_items_detail)).getChildAt(0);
        assertEquals(View.VISIBLE, row.getVisibility());
        // the free prints are used up elsewhere; the summary is refreshed
        free.item_count = 0;
        summary.refreshSummary();
        assertEquals(View.GONE, row.getVisibility());
    }

    @Test
    public void orderSummaryHidesTheGiftBoxRowOnceNoneAreLeft() {
        CheckoutServer.fillCart(server, 12);
        ShoppingCartActivity cart = CheckoutServer.openCart();
        ShoppingCartOrderDetailView summary = new ShoppingCartOrderDetailView(cart, null);
        CartSummary order = new CartSummary();
        CartSummaryItem box = new CartSummaryItem();
        box.item_size_mainkey = "giftbox_small";
        box.item_caption = "Gift box";
        box.item_upsold = true;
        box.item_count = 1;
        order.items_map.put(box.item_size_mainkey, box);
        summary.setOrderInfo(order);
        summary.refreshSummary();
        View row = ((ViewGroup) summary.findViewById(R.id.cart_items_detail)).getChildAt(0);
        assertEquals(View.VISIBLE, row.getVisibility());
        // the gift box is taken out elsewhere; the summary is refreshed
        box.item_count = 0;
        summary.refreshSummary();
        assertEquals(View.GONE, row.getVisibility());
    }

    @Test
    public void orderSummaryShowsAGiftBoxOnceOnEveryRefresh() {
        CheckoutServer.fillCart(server, 12);
        ShoppingCartActivity cart = CheckoutServer.openCart();
        ShopServerSession.loadShopProducts();
        // the box's deal was opened from the product list, which names the product
        MDProductFactory.Product product = MDProductFactory.getInstance().skus.get("gift_box");
        product.displayName = "Photo box";
        try {
            ShoppingCartOrderDetailView summary = new ShoppingCartOrderDetailView(cart, null);
            CartSummary order = new CartSummary();
            CartSummaryItem box = new CartSummaryItem();
            box.item_size_mainkey = "gift_box";
            box.item_caption = "Gift box";
            box.item_count = 1;
            order.items_map.put(box.item_size_mainkey, box);
            summary.setOrderInfo(order);
            summary.refreshSummary();
            summary.refreshSummary();
            ViewGroup rows = summary.findViewById(R.id.cart_items_detail);
            int shown = 0;
            for (int i = 0; i < rows.getChildCount(); i++) {
                if (rows.getChildAt(i).getVisibility() == View.VISIBLE) shown++;
            }
            assertEquals(1, shown);
        } finally {
            product.displayName = null;
        }
    }

    @Test
    public void quoteShowsItsShippingAndDiscountRows() {
        CheckoutServer.fillCart(server, 12);
        // the shop's 20% code: two prints at 0.19 less 0.08, with standard shipping at 1.99
        Cart.getInstance().setPromoCode("SAVE20");
        ShoppingCartActivity cart = CheckoutServer.openCart();
        assertTrue(text(cart, R.id.lblSubtotal).contains("0.38"));
        assertTrue(text(cart, R.id.lblShipping).contains("1.99"));
        assertTrue(cart.findViewById(R.id.layout_discount).isShown());
        assertTrue(text(cart, R.id.lblDiscounttotal), text(cart, R.id.lblDiscounttotal).matches("-.*0\\.08"));
        assertTrue(text(cart, R.id.lblGrandtotal).contains("2.29"));
        // the address the cart ships to, whose edit button opens the cart's address screens
        assertEquals("Cara Moss", text(cart, R.id.text_name));
        UserTap.tap(cart.findViewById(R.id.image_edit));
        assertEquals(ShippingAddressActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void promoFromThePopupIsTakenIntoTheQuote() {
        PromoOverlayManager.registerInProgress = false;
        CheckoutServer.fillCart(server);
        // The shop's registration answer brings its first-order promo, shown in the popup.
        Robolectric.buildActivity(StartActivity.class).setup();
        PurpleRainApp.deviceRegisterAndGetPromo();
        CheckoutServer.await(() -> "WELCOME".equals(PromoOverlayManager.getInstance().getPromoCode()));
        ShoppingCartActivity cart = CheckoutServer.openCart();
        assertEquals(cart.getString(R.string.strFREE), text(cart, R.id.lblGrandtotal));
        assertEquals(cart.getString(R.string.payment_promocode_info, "WELCOME"), text(cart, R.id.text_promo_code));
    }

    @Test
    public void promoFromALinkIsTakenIntoTheQuote() {
        CheckoutServer.fillCart(server);
        // The shop's first-order code (free shipping) comes with a link the user opened.
        ShoppingCartActivity cart = CheckoutServer.openCart(new Intent(Intent.ACTION_VIEW, Uri.parse("freeprintsapp://open?promo=WELCOME")));
        assertEquals(cart.getString(R.string.strFREE), text(cart, R.id.lblGrandtotal));
        assertEquals(cart.getString(R.string.payment_promocode_info, "WELCOME"), text(cart, R.id.text_promo_code));
    }

    @Test
    public void promoFromAPushIsTakenIntoTheQuote() throws Exception {
        CheckoutServer.fillCart(server);
        // The customer's last push carried the shop's first-order code; the app handles it at start.
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        GCMIntentService.processLastPushinPO(home, new JSONObject().put("msg_id", "m7").put("promo_code", "WELCOME"),
                "Free shipping on your first order", "Welcome");
        ShoppingCartActivity cart = CheckoutServer.openCart();
        assertEquals(cart.getString(R.string.strFREE), text(cart, R.id.lblGrandtotal));
        assertEquals(cart.getString(R.string.payment_promocode_info, "WELCOME"), text(cart, R.id.text_promo_code));
    }

    @Test
    public void refusedPromoFromALinkIsDropped() {
        CheckoutServer.fillCart(server, 12);
        // A code the shop doesn't know; the cart is quoted again without it and can be checked out.
        ShoppingCartActivity cart = CheckoutServer.openCart(new Intent(Intent.ACTION_VIEW, Uri.parse("freeprintsapp://open?promo=XMAS00")));
        assertTrue(text(cart, R.id.lblGrandtotal).contains("2.37"));
        assertFalse(text(cart, R.id.text_promo_code).contains("XMAS00"));
        UserTap.tap(cart.findViewById(R.id.btnEnterPromoCode));
        androidx.fragment.app.DialogFragment promo = (androidx.fragment.app.DialogFragment)
                cart.getSupportFragmentManager().findFragmentByTag("PromoCodeDialog");
        assertTrue(promo.requireView().findViewById(R.id.text_promo_code).isShown());
    }

    @Test
    public void cardTypedOnTheSheetIsSent() throws Exception {
        CheckoutServer.fillCart(server, 12);
        ShoppingCartActivity cart = CheckoutServer.openCart();
        UserTap.tap(cart.shoppingCartFragment.primaryButton);
        PaymentDialogActivity sheet = Robolectric.buildActivity(PaymentDialogActivity.class,
                shadowOf(cart).getNextStartedActivity()).setup().get();
        assertTrue(text(sheet.getWindow().getDecorView(), R.id.tv_payment_total).contains("2.37"));
        UserTap.tap(sheet.findViewById(R.id.credit_card));
        PaymentCardForm form = sheet.findViewById(R.id.pcf_payment_credit_card_form);
        assertEquals(sheet.getString(R.string.TXT_ENTER_CARD),
                String.valueOf(((TextInputLayout) form.findViewById(R.id.til_card_number_input_layout)).getHint()));
        JSONObject sent = payWithTypedCard(sheet, form, "4111111111111111");
        assertEquals("4111111111111111", sent.optString("cc_num"));
        assertEquals("12/2030", sent.optString("cc_exp"));
        assertEquals("123", sent.optString("cc_cvv2"));
    }

    @Test
    public void newCardWithRememberTickedIsSentAndRemembered() throws Exception {
        CheckoutServer.fillCart(server, 12);
        ShoppingCartActivity cart = CheckoutServer.openCart();
        UserTap.tap(cart.shoppingCartFragment.primaryButton);
        PaymentDialogActivity sheet = Robolectric.buildActivity(PaymentDialogActivity.class,
                shadowOf(cart).getNextStartedActivity()).setup().get();
        UserTap.tap(sheet.findViewById(R.id.credit_card));
        android.widget.CompoundButton remember = sheet.findViewById(R.id.sw_isRememberCard);
        if (!remember.isChecked()) {
            UserTap.tap(remember);
        }
        PaymentCardForm form = sheet.findViewById(R.id.pcf_payment_credit_card_form);
        JSONObject sent = payWithTypedCard(sheet, form, "5555555555554444");
        assertEquals("5555555555554444", sent.optString("cc_num"));
        assertEquals("12/2030", sent.optString("cc_exp"));
        assertEquals("1", sent.optString("remembered_for_user"));
    }

    @Test
    public void photosUploadedWhilePickingAreOrderedAtFirstCheckout() throws Exception {
        Robolectric.buildActivity(StartActivity.class).setup();
        // Two device photos picked in the picker go up to the shop while the user goes on.
        CartUploadJobsTest.pick("one.jpg");
        CartUploadJobsTest.pick("two.jpg");
        CheckoutServer.await(() -> Cart.getInstance().checkUploadComplete(), 40000);
        for (Cart.CartItem item : Cart.getInstance().getItems()) {
            item.setSizeCount(5, "4x6", false);
        }
        CheckoutServer.useSavedAddress();
        Cart.getInstance().setPromoCode("WELCOME");
        ShoppingCartActivity cart = CheckoutServer.openCart();
        // The free order is placed at the first checkout, without uploading the photos again.
        cart.shoppingCartFragment.startPayment();
        CheckoutServer.await(() -> shadowOf(cart).peekNextStartedActivity() != null, 40000);
        assertEquals("com.alnoro.jallator.workflow.pages.orderconfirm.OrderConfirmActivity",
                shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
        synchronized (server.store) {
            assertEquals(1, server.store.orders.size());
            assertEquals(2, server.store.uploads.size());
        }
    }

    @Test
    public void emptyCartGoesHome() {
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(home).clearNextStartedActivities();
        home.openCart();
        Intent intent = shadowOf(home).getNextStartedActivity();
        ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class, intent).setup().get();
        assertTrue(cart.isFinishing());
        assertEquals(null, cart.shoppingCartFragment);
        assertEquals(StartActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void promoCodeMakesOrderFreeAndItIsPlaced() {
        CheckoutServer.fillCart(server);
        ShoppingCartActivity cart = CheckoutServer.openCart();
        // the shop's first-order code (free shipping), typed into the cart's promo code dialog
        UserTap.tap(cart.findViewById(R.id.btnEnterPromoCode));
        androidx.fragment.app.DialogFragment promo = (androidx.fragment.app.DialogFragment)
                cart.getSupportFragmentManager().findFragmentByTag("PromoCodeDialog");
        ((android.widget.EditText) promo.requireView().findViewById(R.id.text_promo_code)).setText("WELCOME");
        UserTap.tap(promo.requireView().findViewById(R.id.btnEnterPromoCode));
        CheckoutServer.await(() -> text(cart, R.id.text_promo_code).contains("WELCOME"));
        assertEquals(cart.getString(R.string.payment_promocode_info, "WELCOME"), text(cart, R.id.text_promo_code));
        assertEquals(cart.getString(R.string.strFREE), text(cart, R.id.lblGrandtotal));
        // Check out places a free cart at once, without the payment sheet.
        UserTap.tap(cart.shoppingCartFragment.primaryButton);
        CheckoutServer.await(() -> shadowOf(cart).peekNextStartedActivity() != null, 40000);
        Intent confirm = shadowOf(cart).getNextStartedActivity();
        assertEquals("com.alnoro.jallator.workflow.pages.orderconfirm.OrderConfirmActivity", confirm.getComponent().getClassName());
        assertTrue(confirm.getStringExtra("orderInfo").contains("FP100001"));
        synchronized (server.store) {
            assertEquals(1, server.store.orders.size());
            assertEquals(0, server.store.orders.get(100001).quote.optDouble("total"), 0.001);
        }
    }

    @Test
    public void paidCheckoutDeclineIsShown() {
        CheckoutServer.fillCart(server);
        ShoppingCartActivity cart = CheckoutServer.openCart();
        // Direct debit (ELV) details for the quoted cart; the shop takes no payments and declines.
        Intent intent = new Intent(cart, ELVInformationActivity.class);
        intent.putExtra("OrderSummary", cart.shoppingCartFragment.cartSummary);
        intent.putExtra("policy_accepted", true);
        intent.putExtra("INTENT_PARAM_PRODUCT", ProductType.NORMAL_PRINT);
        intent.putExtra("INTENT_PARAM_CHECKOUT_WAY", CheckoutFactory.CheckoutType.NORMAL);
        ELVInformationActivity elv =
                Robolectric.buildActivity(ELVInformationActivity.class, intent).setup().get();
        elv.accountHolderNameField.setText("Cara Moss");
        elv.bankAccountNumberField.setText("1234567890");
        elv.bankAccountNumber2Field.setText("1234567890");
        elv.bankNameField.setText("Sparkasse");
        elv.bankLocationIdField.setText("12345678");
        elv.bankLocationField.setText("Berlin");
        UserTap.tap(elv.findViewById(R.id.btnCreditCardPay));
        // (the checkout waits for the device-data stand-in, which reports a failure, first)
        CheckoutServer.await(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog), 40000);
        String shown = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(shown, shown.contains("Payment declined") && shown.contains("takes no payments"));
        assertTrue(elv.findViewById(R.id.btnCreditCardPay).isEnabled());
        assertEquals(null, shadowOf(elv).peekNextStartedActivity());
        synchronized (server.store) {
            assertTrue(server.store.orders.isEmpty());
        }
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** Types the card on the sheet's form, continues, and returns the fields the shop received. */
    private JSONObject payWithTypedCard(PaymentDialogActivity sheet, PaymentCardForm form, String number) throws Exception {
        form.cardEditText.setText(number);
        form.expirationDateEditText.setText("1230");
        form.cvvEditText.setText("123");
        UserTap.tap(sheet.findViewById(R.id.btn_payment_credit_continue));
        // the shop declines the paid card; its answer is awaited so that it lands in this test
        CheckoutServer.await(() -> String.valueOf(ShopServerSession.dialogMessage()).contains("takes no payments"), 40000);
        synchronized (server.store) {
            return server.store.checkouts.get(0);
        }
    }
}
