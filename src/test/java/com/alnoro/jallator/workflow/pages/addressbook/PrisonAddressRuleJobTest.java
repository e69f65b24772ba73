package com.alnoro.jallator.workflow.pages.addressbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.alnoro.jallator.workflow.pages.home.StartActivity;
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
import com.jallator.shippingaddress.entity.ShippingAddress;
import com.jallator.shippingaddress.view.ShippingAddressManager;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import java.util.ArrayList;
import model.AddressItem;
import model.AddressValidationResult;
import shopserver.ShopServer;

/** Job 80: a correctional-facility address is refused with a blocking dialog (new address or start over). */
@RunWith(RobolectricTestRunner.class)
public class PrisonAddressRuleJobTest {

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

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent manage = shadowOf(rule).getNextStartedActivity();
        assertEquals(ManageAddressActivity.class.getName(), manage.getComponent().getClassName());
        assertEquals(ManageAddressActivity.ACTION_NEW_ADDRESS, manage.getAction());
        assertTrue(rule.isFinishing());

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
        ConfirmCallback agreed = () -> { };
        AddressManager.showPrisonRule(home, agreed);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ShippingAddressActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("showPrisonRule", false));
        assertEquals(agreed, AddressCallbackRegistry.getPrisonRuleAgreedListener());
    }

    /**
     * Job 35: the address check answers a correctional facility's address with the facilities at
     * it (prison_map_addrs); the facility the customer ships to brings its print sizes, so a photo
     * at a size that may ship there goes to the content check instead of the size review.
     */
    @Test
    public void facilityAddressBringsItsPrintSizeRule() throws Exception {
        ShopServer server = ShopServerSession.start();
        try {
            PurpleRainApp.getLastInstance().handleCartAction(1);
            Robolectric.buildActivity(StartActivity.class).setup();
            Photo photo = new Photo();
            photo.id = "p1";
            photo.from = Source.Local;
            photo.path = "/sdcard/DCIM/p1.jpg";
            photo.width = 600;
            photo.height = 400;
            HomeBaseFragment.pickerListener.photoSelected(null, photo, null, null, false);
            ShippingAddress address = new ShippingAddress();
            address.firstName = "Sam";
            address.lastName = "Reed";
            address.address1 = "500 Lake Rd";
            address.address2 = "";
            address.city = "Springfield";
            address.state = "IL";
            address.zipCode = "62702";
            address.country = "US";
            address.isPrisonAddress = true;
            ArrayList<Object> loaded = new ArrayList<>();
            ShippingAddressManager.getInstance().validateAddress(address, new AddressStore.AddressValidationListener() {
                @Override
                public void onError(String errMsg) {
                }

                @Override
                public void onValidated(ShippingAddress shippingAddress, AddressValidationResult validationResult) {
                }
            }, loaded::addAll, true);
            ShopServerSession.await(() -> !loaded.isEmpty());
            AddressItem facility = (AddressItem) loaded.get(0);
            assertEquals("Lakeside Correctional Center", facility.facilityName);
            assertEquals(30, facility.printSplitCount);
            // shipping to it (the facility list's ship button) makes its print sizes the cart's rule
            AddressStore.printSplitInfo = facility;
            assertEquals(1, Cart.getInstance().getUnblockedItemIds(false).size());
            assertTrue(Cart.getSelectableItems().isEmpty());
        } finally {
            AddressStore.printSplitInfo = null;
            ShopServerSession.stop(server);
        }
    }
}
