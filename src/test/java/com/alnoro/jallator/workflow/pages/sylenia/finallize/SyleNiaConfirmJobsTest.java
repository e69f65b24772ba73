/*
 * Tests the confirmation screen shown for several orders placed in one checkout. Each test fills
 * the static Cart.orderList with payment answers, opens the screen at a page index, checks the
 * "Order n of m" subtitle, and checks that the next menu item starts the order confirmation screen
 * for the following index with that order's stored answer. setUp marks the app as foregrounded and
 * applies the default region before any activity is built. tearDown empties the static list and
 * resets the flag so later tests start clean.
 */
package com.alnoro.jallator.workflow.pages.sylenia.finallize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.workflow.pages.orderconfirm.OrderConfirmActivity;
import com.alnoro.wrenda.commonlibrary.data.BaseApplication;
import com.zalrolix.fpuk.R;

import app.analytics.tracking.SessionManager2;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 75: stepping through the per-order confirmations of a holiday-card checkout. */
@RunWith(RobolectricTestRunner.class)
public class SyleNiaConfirmJobsTest {

    /** A placed order as the payment answer stores it in Cart.orderList. */
    private static Cart.OrderEntry order(String id) throws Exception {
        // The totals are fixed (2.5, with no shipping), so the id is the only thing that differs
        // between two entries.
        JSONObject info = new JSONObject().put("orderID", id).put("subtotal", 2.5).put("shipping", 0)
                .put("total", 2.5).put("thank_you", "Thank you for order " + id);
        Cart.OrderEntry entry = new Cart.OrderEntry();
        // The response is kept as a JSON string, which is why the test compares it with the string
        // extra "orderInfo".
        entry.response = new JSONObject().put("orderID", id).put("orderInfo", info).toString();
        return entry;
    }

    @Before
    public void setUp() {
        // These are statics, so each one set here stays set for the next test unless tearDown puts
        // it back.
        BaseApplication.isForeground = true;
        SessionManager2.sharedManager().applyDefaultRegion();
    }

    @After
    public void tearDown() {
        // Without this, orders added by one test would still be in the list and change the counts
        // the next test sees.
        Cart.orderList.clear();
        BaseApplication.isForeground = false;
    }

    @Test
    public void firstOfTwoOrdersShowsPositionAndNextOpensSecond() throws Exception {
        Cart.orderList.add(order("HC100001"));
        Cart.orderList.add(order("HC100002"));
        // Index 0 picks the first of the two entries, so the subtitle reads index + 1 over the
        // list size: "Order 1 of 2".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FPSyleNiaConfirmActivity.class)
                .putExtra("INTENT_PAGE_INDEX", 0);
        FPSyleNiaConfirmActivity confirm = Robolectric.buildActivity(FPSyleNiaConfirmActivity.class, intent).setup().get();
        assertEquals("Order 1 of 2", ((TextView) confirm.findViewById(R.id.home_subtitle)).getText().toString());

        shadowOf(confirm).clickMenuItem(R.id.navigate_next);
        Intent next = shadowOf(confirm).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(OrderConfirmActivity.class.getName(), next.getComponent().getClassName());
        // Next moves the index from 0 to 1 and passes on the second entry's raw response.
        assertEquals(1, next.getIntExtra("INTENT_PAGE_INDEX", -1));
        assertEquals(Cart.orderList.get(1).response, next.getStringExtra("orderInfo"));
    }
}
