/*
 * Robolectric tests of the shipping address screen against a test shop server that is started
 * signed in before each test and stopped after it. openAddresses builds the home screen, waits
 * until the signed-in account's preferred address is known, and asks the address book to show the
 * selection. It then builds ShippingAddressActivity from the intent that call started and polls
 * until the listed street is on screen. The tests tap a row and its ship button and compare the
 * cart's address, fill the new-address form and expect a progress dialog, and draw the Mexican
 * state dropdown's rows without picking one. shown and texts flatten the visible texts of a screen
 * into one string.
 */
package com.alnoro.jallator.workflow.pages.shippingaddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnoro.jallator.UserTap;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.alnoro.jallator.workflow.pages.shoppingcart.CheckoutServer;
import com.jallator.shippingaddress.entity.ShippingAddress;
import com.jallator.shippingaddress.view.ShippingAddressActivity;
import com.jallator.shippingaddress.view.addressview.AddressAutoCompleteTextView;
import com.jallator.shippingaddress.view.addressview.AddressEditView;
import com.jallator.shippingaddress.view.addressview.StateMXSpinner;
import com.alnoro.jallator.Cart;
import com.zalrolix.fpuk.R;

import androidx.recyclerview.widget.RecyclerView;

import address.AddressManager;
import shopserver.ShopServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


/** Job 77: picking the shipping address on the single-activity address screen. */
@RunWith(RobolectricTestRunner.class)
public class ShippingAddressJobsTest {

    /**
     * Set in setUp and handed back to CheckoutServer.stop in tearDown, so each test gets its own
     * server.
     */
    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = CheckoutServer.startSignedIn();
    }

    @After
    public void tearDown() {
        CheckoutServer.stop(server);
    }

    /** Lays the screen out (RecyclerView adds its rows only then) and reads its texts. */
    public static String shown(android.app.Activity activity) {
        // Runs main-looper tasks that fall due within the next 16 ms, so posted adapter work is
        // done before the layout pass.
        ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
        View decor = activity.getWindow().getDecorView();
        // Measures exactly at the decor's current size and lays it out at the same bounds, which
        // makes a RecyclerView bind its rows without a real frame.
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
        return texts(decor);
    }

    /**
     * Walks the tree depth first in child order, adding one line for each shown TextView, Buttons
     * and EditTexts included. A group holding a TextView with "A" and a hidden one with "B" yields
     * just "A\n".
     */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // isShown also needs every ancestor visible and the view attached, so text on hidden
        // panels is left out.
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

    /** The address screen as the cart's address step opens it, with the account's address listed. */
    private static ShippingAddressActivity openAddresses() {
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(home).clearNextStartedActivities();
        // Signing in loads the address book from the server (AccountManager -> requestAddressList).
        CheckoutServer.await(() -> AddressManager.findPreferredAddress(CheckoutServer.EMAIL) != null, 8000);
        account.AccountManager.getAddressBook().showAddressSelection(home, true);
        // Since the queue was cleared above, the next started intent is the one
        // showAddressSelection fired.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ShippingAddressActivity.class.getName(), intent.getComponent().getClassName());

        ShippingAddressActivity screen = Robolectric.buildActivity(ShippingAddressActivity.class, intent).setup().get();
        // Each poll calls shown, which lays the list out again, until the street appears.
        CheckoutServer.await(() -> shown(screen).contains("1 High Street"), 8000);
        return screen;
    }

    @Test
    public void pickedAddressBecomesTheCartsShippingAddress() {
        ShippingAddressActivity screen = openAddresses();
        RecyclerView list = screen.findViewById(R.id.recycleView);
        // The cart starts without an address, so any address found afterwards came from the taps
        // below.
        assertNull(Cart.getInstance().getShippingAddress());
        // the row is picked, then shipped to
        UserTap.tap(list.getChildAt(0));
        UserTap.tap(list.getChildAt(0).findViewById(R.id.btn_ship));

        ShippingAddress picked = Cart.getInstance().getShippingAddress();
        assertNotNull(picked);
        assertEquals("1 High Street", picked.address1);
        // Matching the preferred address's id ties the cart's address to the address book entry,
        // not just to equal street text.
        assertEquals(AddressManager.findPreferredAddress(CheckoutServer.EMAIL).id, picked.id);
    }

    @Test
    public void newAddressWithoutLinesTwoAndThreeGoesOnToTheAddressCheck() {
        ShippingAddressActivity screen = openAddresses();
        UserTap.tap(screen.findViewById(R.id.btn_add_new_address));
        // the form's fields say what goes in them
        AddressEditView street = screen.findViewById(R.id.edt_address1);
        // The hint is compared with the string resource, so a changed label resource still passes.
        assertEquals(screen.getString(R.string.TXT_ADDRESS), street.editText.getHint().toString());
        ((AddressEditView) screen.findViewById(R.id.edt_firstName)).setText("Dan");
        ((AddressEditView) screen.findViewById(R.id.edt_lastName)).setText("Hart");
        street.setText("2 Low Road");
        ((AddressEditView) screen.findViewById(R.id.edt_city)).setText("Leeds");
        ((AddressAutoCompleteTextView) screen.findViewById(R.id.autoEdt_zipCode)).setText("LS1 4AP");
        // (typing takes a while: the form ignores a second tap that follows the first at once)
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        UserTap.tap(screen.findViewById(R.id.btn_save));
        // the form passes its own checks and goes on to check the address with the shop, saying
        // so (an incomplete address shows its message instead)
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // The failure message carries the dialog and its texts, so an error popup shown in place
        // of progress is readable.
        android.app.Dialog latest = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(latest + " " + (latest == null ? "" : texts(latest.getWindow().getDecorView())), latest instanceof android.app.ProgressDialog);
    }

    @Test
    public void mexicanStateStaysEmptyOnceItsDropdownIsOpened() {
        ShippingAddressActivity screen = openAddresses();
        // Built in code with null attributes and made visible, apart from the screen's form.
        StateMXSpinner state = new StateMXSpinner(screen, null);
        state.setVisibility(View.VISIBLE);
        // the dropdown draws its rows when it opens; nothing is picked
        state.adapter.getDropDownView(0, null, state);
        state.adapter.getDropDownView(1, null, state);
        assertFalse(state.isValid());
    }
}
