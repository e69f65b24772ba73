/*
 * Tests that changing the address of an already placed order opens the address screen in edit mode
 * and then, once an address is chosen, moves the order to it on the shop server and opens the
 * self-service confirmation. Each test gets its own checkout server from setUp, and tearDown stops
 * it. The placed order is seeded straight into the server's store. The app is then driven through
 * OrderDialogs.changeShippingAddress with the order id and its current address id. The first test
 * hands a picked address to the callback registry by hand, while the second edits the street on
 * the real address form and taps save.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.alnoro.jallator.workflow.pages.orderconfirm.SelfServiceOrderConfirmActivity;
import com.alnoro.jallator.workflow.pages.shoppingcart.CheckoutServer;
import com.alnoro.wrenda.commonlibrary.data.BaseApplication;
import com.jallator.shippingaddress.entity.ShippingAddress;
import com.jallator.shippingaddress.view.ShippingAddressActivity;

import com.alnoro.jallator.UserTap;
import com.jallator.shippingaddress.view.addressview.AddressEditView;
import com.zalrolix.fpuk.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import address.AddressCallbackRegistry;
import address.AddressManager;
import app.analytics.tracking.SessionManager2;
import shopserver.ShopServer;
import shopserver.ShopStore;

/** Job 81: change the shipping address of a placed order (self-service). */
@RunWith(RobolectricTestRunner.class)
public class ChangeOrderAddressJobTest {

    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        // Static app state is set before each test, ahead of starting the server.
        BaseApplication.isForeground = true;
        SessionManager2.sharedManager().applyDefaultRegion();
        // A fresh server per test, so orders and addresses seeded in one test never reach another.
        server = CheckoutServer.start();
    }

    @After
    public void tearDown() {
        CheckoutServer.stop(server);
    }

    @Test
    public void newAddressGoesToPlacedOrder() throws Exception {
        ShopStore.Account account = CheckoutServer.signIn(server);
        ShopStore.Order order;
        ShopStore.Address moved = new ShopStore.Address();
        // The order and the new address are added while holding the store's monitor, so both
        // appear as one step to any other code that locks the store.
        synchronized (server.store) {
            order = server.store.newOrder();
            order.email = account.email;
            order.placed = System.currentTimeMillis();
            // The order starts on address id "1", the id later passed as its current address. The
            // new address takes its id from nextAddressId, so the check against order.addressId
            // can tell the two apart.
            order.addressId = "1";
            // An empty item list with zero subtotal and total is enough for an order to exist and
            // be confirmed.
            order.quote = new JSONObject().put("items", new JSONObject()).put("subtotal", 0).put("total", 0);
            moved.id = server.store.nextAddressId();
            moved.firstName = "Cara";
            moved.lastName = "Moss";
            moved.addr1 = "9 Park Lane";
            moved.city = "Leeds";
            moved.zip = "LS1 1AA";
            moved.country = "GB";
            // The new address goes into the signed-in account's address book under its own id,
            // where the server can find it when the order is moved.
            account.addresses.put(moved.id, moved);
        }
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Anything home launched at startup is dropped here, so the next started activity is the
        // one opened by changeShippingAddress.
        shadowOf(home).clearNextStartedActivities();
        OrderDialogs.getInstance().changeShippingAddress(home, order.id(), "1");
        Intent picker = shadowOf(home).getNextStartedActivity();
        assertEquals(ShippingAddressActivity.class.getName(), picker.getComponent().getClassName());
        assertTrue(picker.getBooleanExtra("editAddress", false));

        // The address flow hands the picked address to the caller's callback.
        ShippingAddress picked = ShippingAddress.obtain();
        // Only the id is set, because the picked address is matched to the seeded one by id alone.
        picked.id = moved.id;
        // The contextTag extra ties this result to the callback registered when the picker was
        // opened. Without it the order would not be updated.
        AddressCallbackRegistry.onAddressGot(picker.getStringExtra("contextTag"), picked);
        // The order object is the server's own record, so this wait ends only once the server has
        // switched the order to the moved address.
        CheckoutServer.await(() -> moved.id.equals(order.addressId));
        CheckoutServer.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent confirm = shadowOf(home).getNextStartedActivity();
        assertEquals(SelfServiceOrderConfirmActivity.class.getName(), confirm.getComponent().getClassName());
    }

    @Test
    public void changedStreetIsShownOnTheConfirmation() throws Exception {
        ShopStore.Account account = CheckoutServer.signIn(server);
        ShopStore.Order order;
        synchronized (server.store) {
            order = server.store.newOrder();
            order.email = account.email;
            order.placed = System.currentTimeMillis();
            order.addressId = "1";
            order.quote = new JSONObject().put("items", new JSONObject()).put("subtotal", 0).put("total", 0);
        }
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(home).clearNextStartedActivities();
        // Waits until a preferred address exists for the signed-in email before starting the
        // change, with 8000 as the wait's bound.
        CheckoutServer.await(() -> AddressManager.findPreferredAddress(CheckoutServer.EMAIL) != null, 8000);
        OrderDialogs.getInstance().changeShippingAddress(home, order.id(), "1");
        // The address screen is built from the intent home started, so it receives the order's
        // extras.
        ShippingAddressActivity picker = Robolectric.buildActivity(ShippingAddressActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // Posted work runs here, before the form is touched.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // the street of the order's address is changed on the address form and saved
        ((AddressEditView) picker.findViewById(R.id.edt_address1)).setText("5 New Street");
        // Lets the edit settle before save is tapped.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        UserTap.tap(picker.findViewById(R.id.btn_save));
        CheckoutServer.await(() -> shadowOf(home).peekNextStartedActivity() != null, 20000);
        Intent confirm = shadowOf(home).getNextStartedActivity();
        assertEquals(SelfServiceOrderConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        // The confirmation is built from its launch intent, and its address lines must include the
        // new street; the assertion message prints the text shown.
        SelfServiceOrderConfirmActivity shown = Robolectric.buildActivity(SelfServiceOrderConfirmActivity.class, confirm).setup().get();
        String lines = ((android.widget.TextView) shown.findViewById(R.id.txtAddressLines)).getText().toString();
        assertTrue(lines, lines.contains("5 New Street"));
    }
}
