package com.alnoro.jallator.workflow.pages.addressbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.helper.SmartyStreetsAPIHelper;
import com.alnoro.jallator.workflow.bpages.common.CommonEditLayout;
import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.jallator.shippingaddress.entity.ShippingAddress;
import com.zalrolix.fpuk.R;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import account.AccountManager;
import app.analytics.tracking.LocaleHelper;
import app.analytics.tracking.SessionManager2;
import app.product.Country;
import shopserver.ShopServer;
import shopserver.ShopStore;

/** Job 79: a US address is checked; a corrected one is shown on the verify page and accepted. */
@RunWith(RobolectricTestRunner.class)
public class VerifyAddressJobTest {

    private ShopServer server;

    @After
    public void tearDown() {
        ShopServerSession.stop(server);
    }

    @Test
    public void correctedAddressIsShownAndAccepted() throws Exception {
        server = ShopServerSession.start();
        // The address check is for US addresses; this build sells in the UK only, so the session
        // is switched the way the server's region answer switches it (RegionResponseCallback).
        SessionManager2.sharedManager().setRegion(Country.COUNTRY_US, Locale.US);
        assertTrue(LocaleHelper.isUS());
        ShopServerSession.useServer(server);
        // A customer who has ordered before: VerifyAddressActivity saves a returning user's
        // confirmed address to the server as well as putting it on the cart.
        ShopStore.Account account = ShopServerSession.account(server);
        synchronized (server.store) {
            account.lastOrderNo = "1001";
        }
        ShopServerSession.signIn(server);
        assertTrue(AccountManager.isReturningUser());
        // The shop's settings turn its US address check on and show a corrected city to the
        // customer.
        ShopServerSession.refreshSettings();

        Intent newAddress = new Intent(RuntimeEnvironment.getApplication(), EditAddressActivity.class);
        newAddress.setAction(EditAddressActivity.INTENT_ACTION_NEW_ADDRESS);
        EditAddressActivity edit = Robolectric.buildActivity(EditAddressActivity.class, newAddress).setup().get();
        ShippingAddress entered = new ShippingAddress();
        entered.firstName = "Ann";
        entered.lastName = "Lee";
        entered.address1 = "1 main st";
        entered.address2 = "";
        entered.city = "Springfeld";
        entered.state = "IL";
        entered.zipCode = "62701";
        entered.phone = "2175550100";
        edit.onNextClicked(false, "", entered);

        ShopServerSession.await(() -> shadowOf(edit).peekNextStartedActivity() != null);
        Intent verifyIntent = shadowOf(edit).getNextStartedActivity();
        assertEquals(VerifyAddressActivity.class.getName(), verifyIntent.getComponent().getClassName());
        assertEquals(VerifyAddressActivity.VerifyAddressMode.VERIFY_ADDRESS, verifyIntent.getSerializableExtra("VerifyAddressMode"));

        VerifyAddressActivity verify = Robolectric.buildActivity(VerifyAddressActivity.class, verifyIntent).setup().get();
        CommonEditLayout city = verify.findViewById(R.id.shippingaddress_city);
        assertEquals("Springfield", city.getText().toString());

        verify.findViewById(R.id.shipping_address_newaddress_continue).performClick();
        ShopServerSession.await(() -> Cart.getInstance().getShippingAddress() != null
                && "Springfield".equals(Cart.getInstance().getShippingAddress().city));
        assertEquals("62701-1234", Cart.getInstance().getShippingAddress().zipCode);
        ShopServerSession.awaitStore(server, () -> account.addresses.values().stream().anyMatch(a -> "Springfield".equals(a.city)));
    }

    @Test
    public void addressCheckFromTheEditPageOpensTheVerifyPage() throws Exception {
        server = ShopServerSession.start();
        SessionManager2.sharedManager().setRegion(Country.COUNTRY_US, Locale.US);
        ShopServerSession.useServer(server);
        ShopServerSession.signIn(server);
        ShopServerSession.refreshSettings();

        Intent newAddress = new Intent(RuntimeEnvironment.getApplication(), EditAddressActivity.class);
        newAddress.setAction(EditAddressActivity.INTENT_ACTION_NEW_ADDRESS);
        EditAddressActivity edit = Robolectric.buildActivity(EditAddressActivity.class, newAddress).setup().get();
        ShippingAddress entered = new ShippingAddress();
        entered.firstName = "Ann";
        entered.lastName = "Lee";
        entered.address1 = "9 nowhere rd";
        entered.address2 = "";
        entered.city = "Springfield";
        entered.state = "IL";
        entered.zipCode = "62701";
        entered.phone = "2175550100";
        // an address the shop doesn't know (no delivery point match), then one it corrects, checked
        // again from the edit page
        edit.onNextClicked(false, "", entered);
        ShopServerSession.await(() -> "N".equals(SmartyStreetsAPIHelper.getsInstance().getDpvMatchCode()));
        shadowOf(edit).clearNextStartedActivities();
        entered.address1 = "1 main st";
        entered.city = "Springfeld";
        SmartyStreetsAPIHelper.getsInstance().loopValidateAddress(edit, () -> { }, entered, false, false);

        ShopServerSession.await(() -> shadowOf(edit).peekNextStartedActivity() != null);
        assertEquals(VerifyAddressActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void address2NoticeStaysAfterAnAddressWithoutAddress2() throws Exception {
        server = ShopServerSession.start();
        SessionManager2.sharedManager().setRegion(Country.COUNTRY_US, Locale.US);
        ShopServerSession.useServer(server);
        ShopServerSession.signIn(server);
        ShopServerSession.refreshSettings();
        // the shop's rule for a corrected ZIP code also shows the apartment line, where there is one
        SmartyStreetsAPIHelper.getsInstance().updateAddressValidationMap(new org.json.JSONObject()
                .put("A#", new org.json.JSONObject().put("action", 2).put("opt_idx", new org.json.JSONArray().put(5).put(6))));
        Intent newAddress = new Intent(RuntimeEnvironment.getApplication(), EditAddressActivity.class);
        newAddress.setAction(EditAddressActivity.INTENT_ACTION_NEW_ADDRESS);
        EditAddressActivity edit = Robolectric.buildActivity(EditAddressActivity.class, newAddress).setup().get();
        ShippingAddress entered = new ShippingAddress();
        entered.firstName = "Ann";
        entered.lastName = "Lee";
        entered.phone = "2175550100";
        // a wrong ZIP code without an apartment line, then one with an apartment line
        for (String[] address : new String[][] {{"1 main st", "", "Springfield", "IL", "62700"}, {"200 elm ave", "Apt 4", "Portland", "OR", "97200"}}) {
            shadowOf(edit).clearNextStartedActivities();
            entered.address1 = address[0];
            entered.address2 = address[1];
            entered.city = address[2];
            entered.state = address[3];
            entered.zipCode = address[4];
            edit.onNextClicked(false, "", entered);
            ShopServerSession.await(() -> shadowOf(edit).peekNextStartedActivity() != null);
        }
        VerifyAddressActivity verify = Robolectric.buildActivity(VerifyAddressActivity.class, shadowOf(edit).getNextStartedActivity()).setup().get();
        // the apartment line is flagged as corrected (the shop folds it into the street line)
        CommonEditLayout address2 = verify.findViewById(R.id.shippingaddress_address2);
        assertEquals(2, address2.getEditText().getTag());
    }

    @Test
    public void failedSaveTakesTheLoadingDialogDown() throws Exception {
        server = ShopServerSession.start();
        ShopServerSession.useServer(server);
        ShopServerSession.signIn(server);
        VerifyAddressActivity verify = Robolectric.buildActivity(VerifyAddressActivity.class).setup().get();
        // an address of the book that was deleted meanwhile: the shop refuses to update it
        ShippingAddress gone = new ShippingAddress();
        gone.id = "999";
        gone.firstName = "Ann";
        gone.lastName = "Lee";
        gone.address1 = "1 Main St";
        gone.city = "Springfield";
        gone.zipCode = "62701";
        verify.saveAddress(gone);
        assertTrue(verify.loadingDialog.isShowing());
        ShopServerSession.await(() -> !verify.loadingDialog.isShowing());
    }
}
