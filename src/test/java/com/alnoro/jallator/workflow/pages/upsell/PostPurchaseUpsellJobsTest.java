package com.alnoro.jallator.workflow.pages.upsell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.workflow.pages.orderconfirm.OrderConfirmActivity;
import com.alnoro.jallator.workflow.pages.payment.ELVInformationActivity;
import com.alnoro.jallator.workflow.pages.shoppingcart.CartSummary;
import com.alnoro.wrenda.commonlibrary.data.BaseApplication;
import com.zalrolix.fpuk.R;

import account.RemoteConfig;
import app.checkout.CheckoutFactory;
import app.upsell4.MDProductFactory;
import payment.PaymentMethod;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Job 62 (post-purchase upsell after paying): the paid order's answer offers a gift box, the
 * payment screen opens the gift box upsell screen, and No thanks goes on to the order confirmation.
 */
@RunWith(RobolectricTestRunner.class)
public class PostPurchaseUpsellJobsTest {

    /** Braintree's analytics, created by the upsell payment screens, need WorkManager; Robolectric starts none. */
    static void initWorkManager() {
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(RuntimeEnvironment.getApplication(),
                    new Configuration.Builder().build());
        }
    }

    /** The shop's preferences answer with one product, as the app takes it in. */
    static void loadShopProduct(String sku, String type) throws Exception {
        JSONObject products = new JSONObject().put(sku, new JSONObject().put("type", type));
        RemoteConfig.onUpdateSuccess(new JSONObject().put("products", products), false);
        for (int i = 0; i < 200 && !MDProductFactory.getInstance().hasProducts(); i++) {
            Thread.sleep(25);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(MDProductFactory.getInstance().hasProducts());
    }

    @Test
    public void paidOrderOffersGiftBox() throws Exception {
        initWorkManager();
        // Robolectric starts no ProcessLifecycleOwner, which tells the app it is in the foreground.
        BaseApplication.isForeground = true;
        loadShopProduct("giftbox_pcu", "giftbox");

        Intent pay = new Intent(RuntimeEnvironment.getApplication(), ELVInformationActivity.class);
        pay.putExtra("policy_accepted", true);
        pay.putExtra("INTENT_PARAM_CHECKOUT_WAY", CheckoutFactory.CheckoutType.NORMAL);
        ELVInformationActivity elv = Robolectric.buildActivity(ELVInformationActivity.class, pay).setup().get();
        JSONObject response = new JSONObject()
                .put("orderInfo", new JSONObject().put("orderID", "FP100001"))
                .put("post_upsell", new JSONObject().put("products", new JSONArray().put("giftbox_pcu")));
        // the paid order, as the payment screen records it
        Cart.OrderEntry order = new Cart.OrderEntry();
        order.summary = new CartSummary();
        order.summary.orderId = "FP100001";
        order.response = response.toString();
        order.paymentType = "elv";
        Cart.addOrder(order);
        elv.handlePaymentResult(response, "elv", PaymentMethod.CREDIT_CARD);

        Intent next = shadowOf(elv).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(FPUpsellActivity.class.getName(), next.getComponent().getClassName());
        FPUpsellActivity upsell = Robolectric.buildActivity(FPUpsellActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        assertNotNull(upsell.giftBoxFragment);
        assertEquals("FP100001", upsell.checkoutReference);
        assertEquals(upsell.getString(R.string.TXT_CHECKOUT), upsell.checkoutButton.getText().toString());
        assertTrue(upsell.giftBoxFragment.isAdded());
        // No thanks declines the gift box and goes on to the paid order's confirmation.
        TextView noThanks = upsell.findViewById(R.id.txt_nothanks);
        assertEquals(upsell.getString(R.string.TXT_NO_THANKS), noThanks.getText().toString());
        noThanks.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(upsell.isFinishing());
        Intent confirm = shadowOf(upsell).getNextStartedActivity();
        assertEquals(OrderConfirmActivity.class.getName(), confirm.getComponent().getClassName());
    }
}
