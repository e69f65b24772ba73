/*
 * Covers the order screens reached from the drawer: the order list, an order's detail page with
 * its action rows, the order summary, both reorders and cancellation. Each test seeds one order
 * through ShopServerSession.order, in state 16 (submitted) or 6 (shipped), and often edits it
 * under the store's lock. openMyOrders opens the list and waits for the loaded orders. openDetails
 * clicks the first item row and builds the MyOrderDetailActivity it started. actionRow finds a
 * detail action by its title and returns null when absent, so tests can assert both which actions
 * a state offers and which it withholds.
 */
package com.alnoro.jallator.workflow.pages.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.UserTap;
import com.alnoro.jallator.workflow.pages.home.FeedbackCancelOrderQuestionActivity;
import com.alnoro.jallator.workflow.pages.home.WebViewActivity;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.alnoro.jallator.workflow.pages.orderconfirm.SelfServiceOrderConfirmActivity;
import com.zalrolix.common.MDCart;
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellActivity;
import com.zalrolix.fpuk.R;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.common.PreferenceStore;
import shopserver.ShopServer;
import shopserver.ShopStore;

/** Jobs 89-91 and 94: order history from the drawer, an order's details and summary, cancel with a reason. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = ShopServerSession.start();
        // Set before any screen is built so StartActivity sees the first launch as already done,
        // as a returning user would have it.
        PreferenceStore.instance().putBoolean("first_launch", false);
        ShopServerSession.signIn(server);
    }

    @After
    public void tearDown() {
        ShopServerSession.stop(server);
    }

    static MyOrdersFragment openMyOrders(StartActivity home) {
        home.findViewById(R.id.drawer_my_orders).performClick();
        // Runs main-thread work the drawer click posted, including work delayed up to one second,
        // so the fragment switch has happened before currentFragment is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(home.currentFragment instanceof MyOrdersFragment);
        MyOrdersFragment orders = (MyOrdersFragment) home.currentFragment;
        // The orders come from a server request answered on the main looper, so the list is polled
        // until it is non-empty rather than read right after the fragment appears.
        ShopServerSession.await(() -> !orders.orderInfos.isEmpty());
        return orders;
    }

    @Test
    public void orderHistoryFromDrawerOpensDetails() throws Exception {
        ShopStore.Order order = ShopServerSession.order(server, 16);
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        MyOrdersFragment orders = openMyOrders(home);
        // Exactly the one order seeded above is expected, matched by its id.
        assertEquals(1, orders.orderInfos.size());
        assertEquals(order.id(), orders.orderInfos.get(0).id);

        ExpandableListView list = orders.getView().findViewById(R.id.purchased_list);
        // Idling lets the expandable list lay out its rows and the pinned header before their
        // visibility and size are checked.
        ShadowLooper.idleMainLooper();
        // The order's number is pinned over the list; its item shows as a row with its title.
        TextView pinned = orders.getView().findViewById(R.id.stickyHeaderView).findViewById(R.id.order_id);
        assertTrue(pinned.isShown());
        assertTrue(pinned.getText().toString(), pinned.getText().toString().contains(order.id()));
        // Position 0 of the expanded list is the order's group row, so position 1 is its first
        // item; the click passes that position's id as a real tap would.
        View row = list.getChildAt(1);
        assertTrue(row.isShown() && row.getWidth() > 0 && row.getHeight() > 0);
        TextView title = row.findViewById(R.id.purchased_info_gene);
        assertTrue(title.isShown() && title.getHeight() > 0 && title.getText().length() > 0);
        // performItemClick returns true only when a click listener handled it; the started Intent
        // is read from home, the activity hosting the fragment.
        assertTrue(list.performItemClick(row, 1, list.getItemIdAtPosition(1)));
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertNotNull(detail);
        assertEquals(MyOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail page gets the order as a string extra that contains its id.
        assertTrue(detail.getStringExtra("selected_order").contains(order.id()));

        MyOrderDetailActivity page = ShopServerSession.open(MyOrderDetailActivity.class, detail);
        assertNotNull(actionRow(page, R.string.TXT_VIEW_INVOICE));
        assertNotNull(actionRow(page, R.string.TXT_CANCEL_MY_ORDER)); // a submitted order can be cancelled
    }

    /** Opens the details of the order's first item, as the order list does. */
    static MyOrderDetailActivity openDetails() {
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        MyOrdersFragment orders = openMyOrders(home);
        ExpandableListView list = orders.getView().findViewById(R.id.purchased_list);
        ShadowLooper.idleMainLooper();
        // Uses the same first-item position as the history test; the started Intent is taken
        // straight from home's queue, so a different screen started first would be opened instead.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        return ShopServerSession.open(MyOrderDetailActivity.class, shadowOf(home).getNextStartedActivity());
    }

    /** The action row of the details page titled by the text, or null. */
    static View actionRow(MyOrderDetailActivity page, int text) {
        // Each child of container_btns2 is one action titled in contactUsQuestionText; the first
        // child whose title equals the string is returned.
        ViewGroup rows = page.findViewById(R.id.container_btns2);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = rows.getChildAt(i).findViewById(R.id.contactUsQuestionText);
            if (page.getString(text).equals(title.getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void reorderPromptPutsTheOrdersItemsInACart() throws Exception {
        ShopServerSession.loadShopProducts();
        ShopStore.Order order = ShopServerSession.order(server, 16);
        // The lock keeps the server thread from reading the cart while its first item is rewritten
        // with an upload time, a Local source and a single poster_12x18 size of count 1.
        synchronized (server.store) {
            // a poster of the shop's, ordered earlier (the item as the app's cart sends it)
            order.cart.getJSONArray("items").getJSONObject(0).put("itemUploadTime", "20240101120000").put("itemSource", "Local")
                    .put("sizes", new JSONObject().put("poster_12x18", new JSONObject().put("count", 1)));
        }
        MyOrderDetailActivity page = openDetails();
        UserTap.tap(actionRow(page, R.string.TXT_REORDER_GARLEVEL));
        // The prompt appears after an asynchronous step, so the wait holds until the newest dialog
        // is that prompt and is showing; the cart is still empty then, so nothing is added before
        // the choice.
        ShopServerSession.await(() -> ShadowDialog.getLatestDialog() instanceof MyOrderDetailActivity.ReorderPromptDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(MDCart.getInstance().cartItems.isEmpty());

        // Keeping the order's items closes the prompt and puts one cart item with the poster size
        // count of 1.
        UserTap.tap(prompt.findViewById(R.id.tv_keep));
        ShadowLooper.idleMainLooper();
        assertFalse(prompt.isShowing());
        assertEquals(1, MDCart.getInstance().cartItems.size());
        assertEquals(1, MDCart.getInstance().cartItems.get(0).getCount("poster_12x18"));
        // the poster's page opens on the order's photo
        MDUpsellActivity product = ShopServerSession.open(MDUpsellActivity.class, ShopServerSession.started(page, MDUpsellActivity.class));
        assertFalse(product.isFinishing());
        // The item's uri is built from the server's address, /files/, and the order's first upload
        // guid.
        assertEquals(server.url() + "/files/" + order.guids.get(0), MDCart.getInstance().cartItems.get(0).uri);
    }

    @Test
    public void reorderOfPrintsPutsThePrintsInTheCart() throws Exception {
        ShopServerSession.order(server, 16);
        MyOrderDetailActivity page = openDetails();
        UserTap.tap(actionRow(page, R.string.TXT_REORDER_PRINTS));
        // The prints reorder fills Cart, a different cart from MDCart; the one item carries the
        // 4x6 count of 2 that order() seeded.
        ShopServerSession.await(() -> !Cart.getInstance().getItems().isEmpty());
        assertEquals(1, Cart.getInstance().getItems().size());
        assertEquals(2, Cart.getInstance().getItems().get(0).getSizeCount("4x6"));
    }

    @Test
    public void shipmentDueLongAgoShowsAsVeryLate() throws Exception {
        ShopStore.Order order = ShopServerSession.order(server, 6);
        synchronized (server.store) {
            // shipped three weeks ago, due two weeks ago
            order.shipped -= 21L * 24 * 60 * 60 * 1000;
            order.placed = order.shipped;
        }
        MyOrderDetailActivity page = openDetails();
        // Such an order shows the very-late row and not the plain late row.
        assertNotNull(actionRow(page, R.string.TXT_MYORDER_LATE));
        assertNull(actionRow(page, R.string.CONTACT_US_ORDER_LATE));
    }

    @Test
    public void orderSummaryFromDetails() throws Exception {
        ShopStore.Order order = ShopServerSession.order(server, 16);
        MyOrderDetailActivity page = openDetails();
        UserTap.tap(actionRow(page, R.string.TXT_VIEW_INVOICE));
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(OrderSummaryActivity.class.getName(), intent.getComponent().getClassName());

        OrderSummaryActivity summary = ShopServerSession.open(OrderSummaryActivity.class, intent);
        TextView orderId = summary.findViewById(R.id.lblOrderID);
        // The summary fills its order id from a server answer, so the text is awaited rather than
        // read at once.
        ShopServerSession.await(() -> orderId.getText().toString().contains(order.id()));
        // the order's items, its totals and the invoice button show under it
        TextView total = summary.findViewById(R.id.lblGrandtotal);
        ShopServerSession.await(() -> total.getText().length() > 0);
        assertTrue(total.isShown());
        // the shipping row is labelled as the shipping cost (not as the address)
        TextView shippingLabel = (TextView) ((ViewGroup) summary.findViewById(R.id.lblShipping).getParent()).getChildAt(0);
        assertEquals("Shipping", shippingLabel.getText().toString());
        assertTrue(((ViewGroup) summary.findViewById(R.id.cart_items_detail)).getChildCount() > 0);
        // The invoice button opens the invoice in a web view screen.
        UserTap.tap(summary.findViewById(R.id.save_invoice));
        assertEquals(WebViewActivity.class.getName(), shadowOf(summary).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelOrderWithReason() throws Exception {
        ShopStore.Order order = ShopServerSession.order(server, 16);
        MyOrderDetailActivity page = openDetails();
        UserTap.tap(actionRow(page, R.string.TXT_CANCEL_MY_ORDER));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(FeedbackCancelOrderQuestionActivity.class.getName(), intent.getComponent().getClassName());

        FeedbackCancelOrderQuestionActivity reasons = ShopServerSession.open(FeedbackCancelOrderQuestionActivity.class, intent);
        ViewGroup list = reasons.findViewById(R.id.contactUsQuestionContainer);
        View faster = null;
        // Children without a question text are skipped by the null check; if several match, the
        // last one is kept.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.contactUsQuestionText);
            if (text != null && reasons.getString(R.string.CANCEL_ORDER_QUESTION_FASTER).equals(text.getText().toString())) {
                faster = list.getChildAt(i);
            }
        }
        UserTap.tap(faster);
        // Picking the reason makes the server set the order to state 9 and record reason code 203,
        // read under the store's lock.
        ShopServerSession.awaitStore(server, () -> order.state == 9);
        assertEquals("203", order.cancelReason);
        // peek leaves the Intent queued, so getNextStartedActivity below still returns it.
        ShopServerSession.await(() -> {
            Intent next = shadowOf(reasons).peekNextStartedActivity();
            return next != null && SelfServiceOrderConfirmActivity.class.getName().equals(next.getComponent().getClassName());
        });
        // the confirmation says the order is cancelled, above the order's items
        SelfServiceOrderConfirmActivity confirm = ShopServerSession.open(SelfServiceOrderConfirmActivity.class,
                shadowOf(reasons).getNextStartedActivity());
        TextView cancelled = confirm.findViewById(R.id.order_confirme_thankyou);
        assertTrue(cancelled.isShown());
        // The heading above the items is the cancelled message rather than a thank-you.
        assertEquals(confirm.getString(R.string.TXT_SELF_SERVICE_ORDER_CANCELLED), cancelled.getText().toString());
    }

    @Test
    public void shippedOrderCannotBeCancelled() throws Exception {
        // A shipped order (state 6), which the server does not let the app cancel.
        ShopStore.Order order = ShopServerSession.order(server, 6);
        MyOrderDetailActivity page = openDetails();
        UserTap.tap(actionRow(page, R.string.TXT_CANCEL_MY_ORDER));
        // The refusal dialog shows at once, no screen is started, and the order's state read under
        // the lock stays 6.
        assertEquals(page.getString(R.string.SS_CANNOT_CANCEL_BODY), ShopServerSession.dialogMessage());
        assertNull(shadowOf(page).getNextStartedActivity());
        synchronized (server.store) {
            assertEquals(6, order.state);
        }
    }
}
