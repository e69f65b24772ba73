/*
 * Checks the correctional-facility rule. The NonPrisonAddressActivity dialog and its two buttons
 * are tested, along with the address flow's prison-rule hand-off and the cart and upsell paths
 * when the shipping address is a facility's. Four tests start their own server from
 * ShopServerSession and release it in finally; three of these set the US region and refresh
 * settings after signing in. The two that reach the facility list also reset
 * AddressStore.printSplitInfo in finally, because that static keeps the facility's print rule
 * after the test. shipToFacility is their shared step: it fills the address form with the
 * facility's address, saves it and taps the facility's ship button.
 */
package com.alnoro.jallator.workflow.pages.addressbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;
import android.widget.LinearLayout;
import android.app.Activity;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.alnoro.jallator.workflow.pages.shoppingcart.CheckoutServer;
import com.alnoro.jallator.workflow.pages.shoppingcart.ShoppingCartActivity;
import com.zalrolix.fp.commonbusiness.pornidentify.PornIdentifyActivity;
import com.jallator.shippingaddress.view.ShippingAddressActivity;
import com.zalrolix.fpuk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import address.AddressCallbackRegistry;
import address.AddressManager;
import address.ConfirmCallback;
import address.validation.AddressStore;
import com.alnoro.jallator.Cart;
import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.alnoro.jallator.workflow.pages.home.HomeBaseFragment;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import account.AccountManager;
import app.analytics.tracking.SessionManager2;
import app.product.Country;
import com.alnoro.jallator.UserTap;
import com.alnoro.jallator.workflow.pages.shippingaddress.ShippingAddressJobsTest;
import com.jallator.shippingaddress.view.addressview.AddressAutoCompleteTextView;
import com.jallator.shippingaddress.view.addressview.AddressEditView;
import com.jallator.shippingaddress.view.addressview.PhoneEditText;
import com.jallator.shippingaddress.view.addressview.StateSpinner;
import app.upsell2.GarleVelUpsellController;
import com.jallator.shippingaddress.entity.ShippingAddress;
import org.json.JSONObject;
import shopserver.ShopServer;

/**
 * Job 80: a correctional-facility address is refused with a blocking dialog (new address or start
 * over); job 35: the review of the photos of an order for a facility.
 */
@RunWith(RobolectricTestRunner.class)
public class PrisonAddressRuleJobTest {

    /**
     * Clears earlier starts so the intent read is the one showNonPrisonDialog starts, then builds
     * the rule screen from it; the rule's dialog shows as that screen is set up.
     */
    private static NonPrisonAddressActivity openRule(StartActivity home) {
        shadowOf(home).clearNextStartedActivities();
        AddressNavigator.showNonPrisonDialog(home);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(NonPrisonAddressActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(NonPrisonAddressActivity.class, intent).setup().get();
    }

    @Test
    public void prisonRuleOffersNewAddressOrStartOver() {
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        NonPrisonAddressActivity rule = openRule(home);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(rule.getString(R.string.txt_message_correctional_facility),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // The negative button leads to a new address: it opens the address book with
        // ACTION_NEW_ADDRESS and finishes the rule screen.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent manage = shadowOf(rule).getNextStartedActivity();
        assertEquals(ManageAddressActivity.class.getName(), manage.getComponent().getClassName());
        assertEquals(ManageAddressActivity.ACTION_NEW_ADDRESS, manage.getAction());
        assertTrue(rule.isFinishing());

        // A second rule screen from the same home tests the positive button, which returns to
        // StartActivity and finishes.
        rule = openRule(home);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(StartActivity.class.getName(), shadowOf(rule).getNextStartedActivity().getComponent().getClassName());
        assertTrue(rule.isFinishing());
    }

    @Test
    public void prisonRuleOfTheAddressFlow() {
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(home).clearNextStartedActivities();
        // The registry must keep this very instance; the empty lambda has no equals of its own, so
        // the check compares identity.
        ConfirmCallback agreed = () -> { };
        AddressManager.showPrisonRule(home, agreed);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ShippingAddressActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("showPrisonRule", false));
        assertEquals(agreed, AddressCallbackRegistry.getPrisonRuleAgreedListener());
    }

    /**
     * Job 35: the address check answers a correctional facility's address with the facilities at
     * it (prison_map_addrs); the address form of a US customer opens the facility list, and the
     * facility the customer ships to brings the print sizes it refuses, so a photo at a size that
     * may ship there goes to the content check instead of the size review.
     */
    @Test
    public void facilityAddressBringsItsPrintSizeRule() throws Exception {
        ShopServer server = ShopServerSession.start();
        try {
            // The region is set before sign-in and the settings refresh, so a US customer's
            // address form is used.
            SessionManager2.sharedManager().setRegion(Country.COUNTRY_US, Locale.US);
            ShopServerSession.useServer(server);
            ShopServerSession.signIn(server);
            ShopServerSession.refreshSettings();
            PurpleRainApp.getLastInstance().handleCartAction(1);
            StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
            // A local 600x400 photo goes through the home picker's listener, which adds one item
            // to the cart.
            Photo photo = new Photo();
            photo.id = "p1";
            photo.from = Source.Local;
            photo.path = "/sdcard/DCIM/p1.jpg";
            photo.width = 600;
            photo.height = 400;
            HomeBaseFragment.pickerListener.photoSelected(null, photo, null, null, false);
            assertEquals(1, Cart.getSelectableItems().size());

            shadowOf(home).clearNextStartedActivities();
            // Starts the address screen from home, which shipToFacility reads back through
            // ShopServerSession.started.
            AccountManager.getAddressBook().showAddressSelection(home, true);
            shipToFacility(home);
            // The facility's name comes from the server's answer to the address check and is
            // stored in printSplitInfo.
            assertEquals("Lakeside Correctional Center", AddressStore.printSplitInfo.facilityName);
            // the facility refuses 8x10 prints and posters: the photo's 4x6 goes on to the content check, none to the size review
            assertEquals(1, Cart.getSelectableItems().size());
            assertTrue(Cart.getInstance().getUnblockedItemIds(false).isEmpty());
        } finally {
            // Cleared even when an assertion fails, so no later test inherits this facility's
            // rule.
            AddressStore.printSplitInfo = null;
            ShopServerSession.stop(server);
        }
    }

    /** On the address screen that from opened, the customer saves the store's facility's address and ships to it. */
    private static ShippingAddressActivity shipToFacility(Activity from) {
        // Takes the intent `from` started for ShippingAddressActivity and builds that screen from
        // it.
        Intent intent = ShopServerSession.started(from, ShippingAddressActivity.class);
        ShippingAddressActivity screen = Robolectric.buildActivity(ShippingAddressActivity.class, intent).setup().get();
        ShippingAddressJobsTest.shown(screen);
        // Add New is tapped only when it exists and is shown, so the same steps work on a list of
        // saved addresses and on an empty form.
        if (screen.findViewById(R.id.btn_add_new_address) != null && screen.findViewById(R.id.btn_add_new_address).isShown()) {
            UserTap.tap(screen.findViewById(R.id.btn_add_new_address));
        }
        ((AddressEditView) screen.findViewById(R.id.edt_firstName)).setText("Sam");
        ((AddressEditView) screen.findViewById(R.id.edt_lastName)).setText("Reed");
        ((AddressAutoCompleteTextView) screen.findViewById(R.id.autoEdt_address1)).setText("500 Lake Rd");
        ((AddressEditView) screen.findViewById(R.id.edt_city)).setText("Springfield");
        ((StateSpinner) screen.findViewById(R.id.spinner_state)).setData("IL");
        ((AddressAutoCompleteTextView) screen.findViewById(R.id.autoEdt_zipCode)).setText("62702");
        ((PhoneEditText) screen.findViewById(R.id.edt_phone)).setText("2175550100");
        // Two seconds of simulated time let posted work from the typed fields run before the form
        // is saved.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        ShippingAddressJobsTest.shown(screen);
        UserTap.tap(screen.findViewById(R.id.btn_save));

        // the facility list opens with the facility at the address, and its ship button
        ShopServerSession.await(() -> ShippingAddressJobsTest.shown(screen).contains("Lakeside Correctional Center"));
        // Shipping to the listed facility carries its print-size rule on to the order.
        UserTap.tap(screen.findViewById(R.id.btn_ship));
        return screen;
    }

    /**
     * Job 35: a customer with no saved address opens the cart for ten 4x6 prints and an 8x10 of a
     * photo, and on the cart's address screens ships to a facility; the facility refuses 8x10
     * prints, so the photo review opens, and its Continue, with those prints ticked for removal,
     * leaves the 4x6 prints in the cart's quote.
     */
    @Test
    public void facilityAddressOpensThePhotoReviewAndContinueKeepsTheSizesItTakes() throws Exception {
        ShopServer server = ShopServerSession.start();
        try {
            SessionManager2.sharedManager().setRegion(Country.COUNTRY_US, Locale.US);
            ShopServerSession.useServer(server);
            ShopServerSession.signIn(server);
            ShopServerSession.refreshSettings();
            // Fills the cart with ten prints; the first item then gets one 8x10 as well.
            CheckoutServer.fillCart(server, 10);
            Cart.getInstance().getItems().get(0).setSizeCount(1, "8x10", false);
            // With no shipping address, the cart sends the customer through the address screens.
            Cart.getInstance().shippingAddress = null;
            StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
            shadowOf(home).clearNextStartedActivities();
            // The cart is built from the intent openCart started, so the address screens are
            // started from the cart and not from home.
            home.openCart();
            ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class,
                    ShopServerSession.started(home, ShoppingCartActivity.class)).setup().get();
            ShippingAddressActivity screen = shipToFacility(cart);
            // the inmate's number, on the page the facility's address goes on to
            ShopServerSession.await(() -> screen.findViewById(R.id.edt_inmateNumber) != null
                    && screen.findViewById(R.id.edt_inmateNumber).isShown());
            ((AddressEditView) screen.findViewById(R.id.edt_inmateNumber)).setText("A123");
            UserTap.tap(screen.findViewById(R.id.btn_save));

            // Waits until the cart starts something, then takes the photo review's intent from
            // what it started.
            ShopServerSession.await(() -> shadowOf(cart).peekNextStartedActivity() != null);
            Intent reviewIntent = ShopServerSession.started(cart, PornIdentifyActivity.class);
            assertNotNull(reviewIntent);
            PornIdentifyActivity review = Robolectric.buildActivity(PornIdentifyActivity.class, reviewIntent).setup().get();
            // Continue is tapped only once the review's loading dialog has closed.
            ShopServerSession.await(() -> !review.loadingDialog.isShowing());
            UserTap.tap(review.findViewById(R.id.btn_save));
            assertTrue(review.isFinishing());
            // Every row left in the cart must be the 4x6 prints, which shows that the refused 8x10
            // was removed.
            LinearLayout rows = cart.shoppingCartFragment.itemsLayout;
            ShopServerSession.await(() -> rows.getChildCount() > 0);
            for (int i = 0; i < rows.getChildCount(); i++) {
                assertEquals("4x6 Prints", ((TextView) rows.getChildAt(i).findViewById(R.id.lblCommonSizeTitle)).getText().toString());
            }
        } finally {
            AddressStore.printSplitInfo = null;
            CheckoutServer.finish(server);
        }
    }

    /** A customer with no saved address backs out of the address screens the cart opened: the cart stays open. */
    @Test
    public void backFromTheCartsAddressScreensLeavesTheCartOpen() throws Exception {
        ShopServer server = ShopServerSession.start();
        try {
            ShopServerSession.useServer(server);
            ShopServerSession.signIn(server);
            CheckoutServer.fillCart(server, 10);
            // No address is saved, so the cart opens the address screens; back is pressed on the
            // first of them.
            Cart.getInstance().shippingAddress = null;
            StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
            shadowOf(home).clearNextStartedActivities();
            home.openCart();
            ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class,
                    ShopServerSession.started(home, ShoppingCartActivity.class)).setup().get();
            Robolectric.buildActivity(ShippingAddressActivity.class,
                    ShopServerSession.started(cart, ShippingAddressActivity.class)).setup().get().onBackPressed();
            assertFalse(cart.isFinishing());
        } finally {
            CheckoutServer.finish(server);
        }
    }

    /** Job 35: the cart's check of a saved facility address goes on to the address screen. */
    @Test
    public void checkoutWithASavedFacilityAddressGoesOn() throws Exception {
        ShopServer server = ShopServerSession.start();
        try {
            SessionManager2.sharedManager().setRegion(Country.COUNTRY_US, Locale.US);
            ShopServerSession.useServer(server);
            ShopServerSession.signIn(server);
            ShopServerSession.refreshSettings();
            StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
            shadowOf(home).clearNextStartedActivities();
            // a saved address the shop marked as a correctional facility's
            Cart.getInstance().shippingAddress = ShippingAddress.obtain(ShopServerSession.EMAIL, new JSONObject()
                    .put("id", "7").put("first_name", "Sam").put("last_name", "Reed").put("addr1", "500 Lake Rd")
                    .put("city", "Springfield").put("state", "IL").put("zip", "62702").put("country", "US")
                    .put("inmate", "A123").put("is_prison", "1"));
            GarleVelUpsellController.proceedToShippingAddress(home, false);
            // The check answers later, so the test waits for a start and then expects the address
            // screen.
            ShopServerSession.await(() -> shadowOf(home).peekNextStartedActivity() != null);
            assertEquals(ShippingAddressActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        } finally {
            ShopServerSession.stop(server);
        }
    }
}
