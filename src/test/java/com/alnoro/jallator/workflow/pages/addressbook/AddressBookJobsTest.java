/*
 * Checks the address book against a checkout server that starts with a signed-in account. Picking
 * an address must start ShippingAddressActivity with the selection extras. The older
 * ManageAddressActivity must list the account's addresses, and a row's edit button must pass that
 * row's address id. texts flattens the visible text of a view tree, and both the waits and the row
 * search rely on it.
 */
package com.alnoro.jallator.workflow.pages.addressbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alnoro.jallator.UserTap;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.alnoro.jallator.workflow.pages.shoppingcart.CheckoutServer;
import com.jallator.shippingaddress.view.ShippingAddressActivity;
import com.zalrolix.fpuk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import address.AddressManager;
import shopserver.ShopServer;
import shopserver.ShopStore;

/** Jobs 77 (pick the shipping address, Navigation flow) and 78 (legacy address book). */
@RunWith(RobolectricTestRunner.class)
public class AddressBookJobsTest {

    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = CheckoutServer.startSignedIn();
    }

    @After
    public void tearDown() {
        CheckoutServer.stop(server);
    }

    /**
     * Walks the tree depth first and appends each shown TextView's text plus a newline. isShown
     * also checks ancestors, so text inside hidden groups is left out even though those groups are
     * still walked.
     */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && view.isShown()) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    @Test
    public void pickAddressOpensAddressFlow() {
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Clears the intents the home screen started while it was set up, so the next one read is
        // the address flow's.
        shadowOf(home).clearNextStartedActivities();
        AddressManager.getInstance().openManageAddress(home, null, true, false,
                account.AccountManager.getAddressBook().createSelectionCallback(home, true));
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ShippingAddressActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("selectAddress", false));
        assertTrue(intent.getBooleanExtra("needCheckCancelAddress", false));
        // The tag is the Class's toString, which is "class " followed by the name, so it must
        // match that exact form.
        assertEquals(home.getClass().toString(), intent.getStringExtra("contextTag"));
    }

    @Test
    public void legacyAddressBookListsAddresses() {
        Robolectric.buildActivity(StartActivity.class).setup();
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ManageAddressActivity.class);
        intent.setAction(ManageAddressActivity.normalAction);
        Activity book = Robolectric.buildActivity(ManageAddressActivity.class, intent).setup().get();
        // Waits until the address the signed-in account already holds appears anywhere on the
        // book's screen.
        CheckoutServer.await(() -> texts(book.getWindow().getDecorView()).contains("1 High Street"));
        assertFalse(book.isFinishing());
    }

    @Test
    public void editOnAnotherRowOpensThatRowsAddress() {
        ShopStore.Address second = new ShopStore.Address();
        // The store is changed under its own lock, and nextAddressId gives the new address an id
        // no other address has.
        synchronized (server.store) {
            second.id = server.store.nextAddressId();
            second.addr1 = "2 Mill Lane";
            second.city = "Leeds";
            second.zip = "LS1 4AP";
            second.country = "GB";
            server.store.findAccount(CheckoutServer.EMAIL).addresses.put(second.id, second);
        }
        // the book as a sign-in loads it
        AddressManager.requestAddressList(CheckoutServer.EMAIL);
        // Waits until the client's address cache holds the new address, so the book opened next
        // can show it.
        CheckoutServer.await(() -> AddressManager.getAddressById(second.id) != null);
        Robolectric.buildActivity(StartActivity.class).setup();
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ManageAddressActivity.class);
        intent.setAction(ManageAddressActivity.normalAction);
        Activity book = Robolectric.buildActivity(ManageAddressActivity.class, intent).setup().get();
        CheckoutServer.await(() -> texts(book.getWindow().getDecorView()).contains("2 Mill Lane"));
        ListView list = book.findViewById(R.id.addressList);
        View row = null;
        // Only rows the ListView has laid out are its children; the last child whose text contains
        // the street becomes the row.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains("2 Mill Lane")) {
                row = list.getChildAt(i);
            }
        }
        UserTap.tap(row.findViewById(R.id.btn_edit));
        Intent edit = shadowOf(book).getNextStartedActivity();
        // The edit screen receives the store id of the row that was tapped, here the second
        // address and not the first.
        assertEquals(second.id, edit.getStringExtra("AddressIndex"));
    }
}
