/*
 * Builds the shop's checkout answer as hand-made JSON and passes it to
 * OrderConfirmActivity.actionStart from a home activity. It then opens the confirmation from the
 * recorded intent and checks its text, the send-copy dialog and the way home from the done button.
 * Setup marks the app as in the foreground and applies the default region. Teardown clears the
 * static order list and the foreground flag, since both are static and would otherwise carry over
 * to the next test in the same process.
 */
package com.alnoro.jallator.workflow.pages.orderconfirm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.zalrolix.fpuk.R;

import com.alnoro.wrenda.commonlibrary.data.BaseApplication;

import app.analytics.tracking.SessionManager2;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Job 74: the order confirmation, sending a copy, and done. */
@RunWith(RobolectricTestRunner.class)
public class OrderConfirmJobsTest {

    /** The checkout answer of the shop server for a placed order of ten 4x6 prints. */
    private static String placedOrder() throws Exception {
        // One item line keyed by its size: qty 10 with free 10 is why its amount and the totals
        // below are all 0.
        JSONObject line = new JSONObject().put("size", "4x6").put("caption", "4x6 Prints").put("qty", 10).put("free", 10)
                .put("price", 0.19).put("amount", 0).put("discount_price", 0.19).put("discount_amount", 0).put("item_sort_index", 0);
        JSONObject info = new JSONObject().put("items", new JSONObject().put("4x6", line)).put("subtotal", 0).put("discount", 0)
                .put("shipping", 0).put("total", 0).put("orderID", "FP100001").put("shipping_name", "Standard shipping");
        // orderID appears both at the top level and inside orderInfo. The completion message is
        // the text expected later in the shipping-info view.
        return new JSONObject().put("orderID", "FP100001").put("orderInfo", info)
                .put("order_complete_message", "Your order FP100001 has been placed.").toString();
    }

    /**
     * Runs the given activity class through create, start and resume with the intent, and returns
     * the instance.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The app's start as on a device: the app is in the foreground (Robolectric starts no
     * ProcessLifecycleOwner, which tells the app so), and its region is set (the default region,
     * as the app applies it when the region request gives none).
     */
    @Before
    public void setUp() {
        BaseApplication.isForeground = true;
        SessionManager2.sharedManager().applyDefaultRegion();
    }

    @After
    public void tearDown() {
        // The static order list is emptied so that orders left by this test do not reach the next
        // one.
        Cart.orderList.clear();
        BaseApplication.isForeground = false;
    }

    private static StartActivity home() {
        StartActivity home = open(StartActivity.class, new Intent(RuntimeEnvironment.getApplication(), StartActivity.class));
        // Clears the intents the home screen started at launch, so the next read returns the one
        // from actionStart.
        shadowOf(home).clearNextStartedActivities();
        return home;
    }

    @Test
    public void confirmationShowsOrderAndDoneGoesHome() throws Exception {
        StartActivity home = home();
        // The third argument is passed as null, so the confirmation is tested without it.
        OrderConfirmActivity.actionStart(home, placedOrder(), null);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(OrderConfirmActivity.class.getName(), intent.getComponent().getClassName());

        OrderConfirmActivity confirm = open(OrderConfirmActivity.class, intent);
        // A contains check, because the label puts other text around the order id.
        assertTrue(((TextView) confirm.findViewById(R.id.lblOrderID)).getText().toString().contains("FP100001"));
        assertEquals("Your order FP100001 has been placed.",
                ((TextView) confirm.findViewById(R.id.order_summary_shippinginfo)).getText().toString());
        // Item captions are found by collecting every text in the window, not by a single view id.
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("4x6 Prints"));

        // Send a copy asks first.
        confirm.findViewById(R.id.btn_send_copy).performClick();
        // The dialog is only checked as showing; it is left unanswered, and done is clicked while
        // it is still up.
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        confirm.findViewById(R.id.btn_done).performClick();
        // Drains the main looper so that the activity started by done is recorded before it is
        // read.
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(confirm).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Walks the view tree depth first and adds each TextView's text followed by a newline. For a
     * layout holding a label "A" and a button "B", the result is "A\nB\n". Layouts add only their
     * children's text.
     */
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
}
