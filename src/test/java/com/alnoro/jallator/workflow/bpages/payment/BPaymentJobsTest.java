/*
 * Drives the B payment screen under Robolectric, with a checkout server started before each test
 * and stopped after it. The open helper builds the launching Intent with a cart summary whose
 * grand total is 12.5 and with the method the cart already chose. It takes the activity through
 * its lifecycle and drains the main looper so the method list is laid out. row then finds a list
 * row by its visible name. The test checks the preselection mark and the inline card form with its
 * back button, then picks PayPal and expects the activity to finish with RESULT_OK and that method
 * in its result Intent.
 */
package com.alnoro.jallator.workflow.bpages.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnoro.jallator.workflow.pages.shoppingcart.CartSummary;
import com.alnoro.jallator.UserTap;
import com.zalrolix.fpuk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.alnoro.jallator.workflow.pages.shoppingcart.CheckoutServer;

import payment.PaymentMethod;
import shopserver.ShopServer;

/** Job 69: choose a payment method on the B payment page and hand it back to the cart. */
@RunWith(RobolectricTestRunner.class)
public class BPaymentJobsTest {

    /**
     * Kept in a field so tearDown stops the same server instance that setUp started.
     */
    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = CheckoutServer.start();
    }

    @After
    public void tearDown() {
        CheckoutServer.stop(server);
    }

    /** The Intent the B cart's openPaymentForResult builds (request 1021). */
    private static BPaymentActivity open(PaymentMethod selected) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BPaymentActivity.class);
        CartSummary orderSummary = new CartSummary();
        orderSummary.grandtotal = 12.5f;
        intent.putExtra("OrderSummary", orderSummary);
        intent.putExtra("payment_method", selected);
        // setup() runs create, start and resume so the views exist; idling the main looper
        // afterwards runs the work they posted, such as the list's layout, without which row would
        // find no children.
        BPaymentActivity activity = Robolectric.buildActivity(BPaymentActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static View row(Activity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.rcv_payment_methods);
        // Only rows attached as children are searched, so a method scrolled out of view is not
        // found; names are compared exactly, and a miss fails the test with the missing name
        // instead of returning null.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (name.equals(((TextView) child.findViewById(R.id.tv_method_name)).getText().toString())) {
                return child;
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void pickedMethodGoesBackToTheCart() {
        BPaymentActivity activity = open(PaymentMethod.CREDIT_CARD);
        // the cart's choice is checked: the add-card row
        View card = row(activity, activity.getString(R.string.TXT_ADD_CREDIT_CARD));
        assertEquals(View.VISIBLE, card.findViewById(R.id.iv_check).getVisibility());

        // the card row opens the inline card form; back returns to the list
        UserTap.tap(card);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container_credit_card).getVisibility());
        assertEquals(activity.getString(R.string.TXT_ENTER_CREDIT),
                ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        UserTap.tap(activity.findViewById(R.id.container_back));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container_payment_methods).getVisibility());

        UserTap.tap(row(activity, activity.getString(R.string.TXT_PAYPAL_NAME)));
        UserTap.tap(activity.findViewById(R.id.btn_continue));

        // The result code and Intent are read from the activity's shadow, since no calling
        // activity exists to receive them.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(PaymentMethod.PAYPAL,
                shadowOf(activity).getResultIntent().getSerializableExtra("payment_method"));
    }
}
