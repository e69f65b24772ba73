/*
 * Covers the ELV bank details form and the activity that receives the return from a browser
 * payment. The form tests open ELVInformationActivity with the policy accepted and a normal
 * checkout type, fill its fields, tap pay and read the validation toast and focus. The routing
 * test sets the last activity name and checks where the bounce activity forwards the return URI.
 * Valid ELV details are checked only as far as the pay button turning off and the location id
 * being stored.
 */
package com.alnoro.jallator.workflow.pages.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.alnoro.jallator.UserTap;
import com.alnoro.jallator.workflow.pages.shoppingcart.ShoppingCartActivity;
import com.alnoro.wrenda.commonlibrary.base.BaseActivity;
import com.zalrolix.fpuk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.checkout.CheckoutFactory;

/** Jobs 71 (ELV bank details) and 73 (return from a browser payment). */
@RunWith(RobolectricTestRunner.class)
public class PaymentPagesJobsTest {

    private static ELVInformationActivity openElv() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ELVInformationActivity.class);
        // Starts the form as it appears after the policy has been accepted, for a normal checkout.
        intent.putExtra("policy_accepted", true);
        intent.putExtra("INTENT_PARAM_CHECKOUT_WAY", CheckoutFactory.CheckoutType.NORMAL);
        return Robolectric.buildActivity(ELVInformationActivity.class, intent).setup().get();
    }

    /** The text of the last toast (the app's toasts carry the platform's message view). */
    private static String toastText() {
        // Returns null when no toast has been shown yet. Otherwise it reads the platform message
        // TextView inside the toast's view.
        android.widget.Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((android.widget.TextView) toast.getView().findViewById(
                android.R.id.message)).getText().toString();
    }

    private static void fill(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Between calls, only the repeated account number and the location id change; the other four
     * fields keep the same valid values.
     */
    private static void fillAll(Activity elv, String number2, String locationId) {
        fill(elv, R.id.elv_account_holder_name, "Max Muster");
        fill(elv, R.id.elv_bank_account_number, "1234567890");
        fill(elv, R.id.elv_bank_account_number2, number2);
        fill(elv, R.id.elv_bank_name, "Sparkasse");
        fill(elv, R.id.elv_bank_location_id, locationId);
        fill(elv, R.id.elv_bank_location, "Berlin");
    }

    @Test
    public void elvFormAsksForMissingHolderFirst() {
        ELVInformationActivity elv = openElv();
        // With every field empty, the holder name is the first rule checked, so its message is
        // expected.
        UserTap.tap(elv.findViewById(R.id.btnCreditCardPay));
        assertEquals(elv.getString(R.string.elv_accountHolderName_invalid), toastText());
        assertTrue(elv.findViewById(R.id.btnCreditCardPay).isEnabled());
        // A failed rule moves focus to the field it names, and the pay button stays enabled.
        assertTrue(elv.accountHolderNameField.hasFocus());
    }

    @Test
    public void elvFormRules() {
        ELVInformationActivity elv = openElv();
        // the bank location id (BLZ) has 8 digits
        fillAll(elv, "1234567890", "1234567");
        UserTap.tap(elv.findViewById(R.id.btnCreditCardPay));
        assertEquals(elv.getString(R.string.DLG_TEXT_Bank_LOCATION_ID_LENGTH_ERR), toastText());
        assertTrue(elv.bankLocationIdField.hasFocus());
        // the account number is typed twice and both must match
        fillAll(elv, "1234567899", "12345678");
        UserTap.tap(elv.findViewById(R.id.btnCreditCardPay));
        assertEquals(elv.getString(R.string.DLG_TEXT_Bank_Account_Number_NOT_MATCH), toastText());
        assertTrue(elv.findViewById(R.id.btnCreditCardPay).isEnabled());
        // complete details start the checkout: the pay button stays off meanwhile
        fillAll(elv, "1234567890", "12345678");
        UserTap.tap(elv.findViewById(R.id.btnCreditCardPay));
        // A disabled button after the tap shows that every rule passed and the checkout began.
        assertFalse(elv.findViewById(R.id.btnCreditCardPay).isEnabled());
        // The form's values are copied into elvInfo when the checkout starts.
        assertEquals("12345678", elv.elvInfo.bankLocationId);
    }

    /**
     * Sets the static last-activity name, then opens the bounce activity with a view intent on the
     * app's return URI. It must finish at once and forward an intent with the same data; the
     * forwarded intent is returned for its target to be checked.
     */
    private static Intent routed(String lastActivity) {
        BaseActivity.setLastActivityName(lastActivity);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("com.zalrolix.fpuk.braintree://return?status=ok"));
        view.setClass(RuntimeEnvironment.getApplication(), PaymentBrowserSwitchActivity.class);
        PaymentBrowserSwitchActivity bounce = Robolectric.buildActivity(PaymentBrowserSwitchActivity.class, view).setup().get();
        assertTrue(bounce.isFinishing());
        Intent next = shadowOf(bounce).getNextStartedActivity();
        assertNotNull(next);
        // The return URI is passed on unchanged, so the target screen can read the payment status
        // from it.
        assertEquals(view.getData(), next.getData());
        return next;
    }

    @Test
    public void browserReturnGoesBackToLastPaymentScreen() {
        // A cart or payment-sheet name set as the last activity comes back as the forward target.
        assertEquals(ShoppingCartActivity.class.getName(),
                routed(ShoppingCartActivity.class.getName()).getComponent().getClassName());
        assertEquals(PaymentDialogActivity.class.getName(),
                routed(PaymentDialogActivity.class.getName()).getComponent().getClassName());
        // any other screen: the payment screen
        assertEquals(PaymentActivity.class.getName(), routed("other.Screen").getComponent().getClassName());
    }
}
