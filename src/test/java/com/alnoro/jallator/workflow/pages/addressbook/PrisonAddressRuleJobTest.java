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
}
