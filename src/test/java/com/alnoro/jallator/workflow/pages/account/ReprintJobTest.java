package com.alnoro.jallator.workflow.pages.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.alnoro.jallator.UserTap;
import com.alnoro.jallator.workflow.pages.orderconfirm.SelfServiceReprintOrderConfirmActivity;
import com.alnoro.jallator.workflow.pages.shippingaddress.SelfServiceReviewAddressActivity;
import com.zalrolix.fpuk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


import account.AccountManager;
import app.common.OrderDialogs;
import app.common.PreferenceStore;
import shopserver.ShopServer;
import shopserver.ShopStore;

/** Job 93: reprint items of a shipped order (item picker, address review, reprint order). */
@RunWith(RobolectricTestRunner.class)
public class ReprintJobTest {

    private ShopServer server;
    private ShopStore.Order order;

    @Before
    public void setUp() throws Exception {
        server = ShopServerSession.start();
        PreferenceStore.instance().putBoolean("first_launch", false);
        ShopServerSession.account(server);
        order = ShopServerSession.order(server, 6);
        // The account's other address, which the address book offers first.
        synchronized (server.store) {
            ShopStore.Account account = server.store.findAccount(ShopServerSession.EMAIL);
            ShopStore.Address home = new ShopStore.Address();
            home.id = server.store.nextAddressId();
            home.firstName = "Ann";
            home.lastName = "Lee";
            home.addr1 = "9 Mill Lane";
            home.addr2 = home.addr3 = home.via = home.numeroCivico = home.county = home.state = home.phone = home.inmate = "";
            home.city = "Leeds";
            home.zip = "LS1 1AA";
            home.country = "GB";
            home.isDefault = true;
            account.addresses.get(order.addressId).isDefault = false;
            account.addresses.put(home.id, home);
        }
        ShopServerSession.signIn(server); // loads the address book with both addresses
    }

    @After
    public void tearDown() {
        ShopServerSession.stop(server);
    }

    @Test
    public void reprintAShippedOrder() {
        // The item picker gets the order as the order list hands it on.
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        MyOrdersFragment orders = OrderJobsTest.openMyOrders(home);
        Intent pick = new Intent(home, ItemPickerActivity.class);
        pick.putExtra("selected_order", orders.orderInfos.get(0).json);
        ItemPickerActivity picker = ShopServerSession.open(ItemPickerActivity.class, pick);
        assertEquals(1, picker.pendingItems.size());
        String option = picker.pendingItems.get(0).optionId;
        assertEquals(order.id() + "-4x6", option);
        // the item shows as a row with its title under the picker's header
        androidx.recyclerview.widget.RecyclerView rows = picker.findViewById(R.id.recycleview);
        ShadowLooper.idleMainLooper();
        View row = rows.getChildAt(1);
        assertTrue(row.isShown() && row.getHeight() > 0);
        TextView title = row.findViewById(R.id.purchased_info_gene);
        assertTrue(title.isShown() && title.getText().length() > 0);

        // Next with nothing picked only asks to pick.
        shadowOf(picker).clickMenuItem(R.string.TXT_NEXT);
        assertEquals(picker.getString(R.string.ITEMPICKER_ALERT_MSG), ShopServerSession.dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        // A picked item (only a very late shipment can be picked) goes to the address review.
        OrderDialogs.getInstance().openSelfServiceReview(picker, picker.orderId, picker.orderCode, new String[]{option});
        Intent review = shadowOf(picker).getNextStartedActivity();
        assertEquals(SelfServiceReviewAddressActivity.class.getName(), review.getComponent().getClassName());
        SelfServiceReprintOrderConfirmActivity confirm = keepAddressAndReprint(ShopServerSession.open(SelfServiceReviewAddressActivity.class, review));
        ShopStore.Order reprint = server.store.orders.get(order.number + 1);
        // the confirmation heads the reprint with its order number
        TextView number = confirm.findViewById(R.id.order_id);
        assertTrue(number.isShown());
        assertTrue(number.getText().toString(), number.getText().toString().contains(reprint.id()));
    }

    /** Keeps the order's address on the review and confirms: the shop places the reprint; returns its confirmation. */
    private SelfServiceReprintOrderConfirmActivity keepAddressAndReprint(SelfServiceReviewAddressActivity address) {
        UserTap.tap(address.findViewById(R.id.btn_keep_address));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        ShopServerSession.awaitStore(server, () -> server.store.orders.size() == 2);
        ShopStore.Order reprint = server.store.orders.get(order.number + 1);
        assertEquals(order.number, reprint.reprintOf);
        // The reprint goes where the order went.
        assertEquals(order.addressId, reprint.addressId);
        ShopServerSession.await(() -> {
            Intent next = shadowOf(address).peekNextStartedActivity();
            return next != null && SelfServiceReprintOrderConfirmActivity.class.getName().equals(next.getComponent().getClassName());
        });
        Intent done = shadowOf(address).getNextStartedActivity();
        assertTrue(done.getStringExtra("orderComplateMessage").contains(reprint.id()));
        return ShopServerSession.open(SelfServiceReprintOrderConfirmActivity.class, done);
    }

    /**
     * The late-order row of a shipped order's details leads to the reprint while the account has free reprints left;
     * the reprint's confirmation lists what is reprinted.
     */
    @Test
    public void lateOrderRowLeadsToTheReprintWhileReprintsAreLeft() {
        // The account refresh (as the home page and the cart run it) brings the free reprints left.
        AccountManager.requestUpdate(null);
        ShopServerSession.await(() -> AccountManager.getRemainReprintCount() == server.store.freeReprints);
        MyOrderDetailActivity page = OrderJobsTest.openDetails();
        UserTap.tap(OrderJobsTest.actionRow(page, R.string.CONTACT_US_ORDER_LATE));
        ShopServerSession.await(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent review = shadowOf(page).getNextStartedActivity();
        assertEquals(SelfServiceReviewAddressActivity.class.getName(), review.getComponent().getClassName());

        // The confirmation lists the reprinted prints, being reprinted, with their new arrival day.
        SelfServiceReprintOrderConfirmActivity confirm = keepAddressAndReprint(ShopServerSession.open(SelfServiceReviewAddressActivity.class, review));
        ViewGroup rows = confirm.findViewById(R.id.purchased_list);
        assertEquals(1, rows.getChildCount());
        TextView item = rows.getChildAt(0).findViewById(R.id.purchased_info_gene);
        assertTrue(item.isShown());
        assertEquals("4x6  Prints", item.getText().toString());
        assertEquals(confirm.getString(R.string.TXT_REPRINTING),
                ((TextView) rows.getChildAt(0).findViewById(R.id.purchased_info_shipping_date)).getText().toString());
        TextView arrives = rows.getChildAt(0).findViewById(R.id.purchased_info_arrive_date);
        assertTrue(arrives.getText().toString(), arrives.getText().toString().matches(".*\\d+/\\d+.*"));
    }
}
