/*
 * Handles the pay button of ELVInformationActivity: it disables the button, copies each non-null
 * text field into the activity's BankAccountInfo (creating it if needed), validates it, and then
 * either focuses the offending field with a toast or starts checkout via startElvCheckout. The
 * button is re-enabled on every failure path, including any exception, which is reported through
 * AppLog.
 */
package app.listeners;

import android.view.View;
import android.widget.TextView;

import com.alnoro.jallator.workflow.pages.payment.ELVInformationActivity;
import com.zalrolix.fpuk.R;
import app.common.AppLog;
import app.elrebex.CompatToast;
import android.widget.Toast;

public final class ElvPayClickListener implements View.OnClickListener {
    public final ELVInformationActivity activity;

    public ElvPayClickListener(ELVInformationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Disabled first to block repeated taps while the form is processed.
        activity.findViewById(R.id.btnCreditCardPay).setEnabled(false);
        int i = ELVInformationActivity.DEFAULT_VALUE;
        ELVInformationActivity activity = this.activity;
        try {
            if (activity.elvInfo == null) {
                activity.elvInfo = new BankAccountInfo();
            }
            // A null view leaves the matching field at its previous value, which is an empty
            // string for a new BankAccountInfo.
            TextView holderNameView = activity.accountHolderNameField;
            if (holderNameView != null) {
                activity.elvInfo.accountHolderName = holderNameView.getEditableText().toString();
            }
            TextView accountNumberView = activity.bankAccountNumberField;
            if (accountNumberView != null) {
                activity.elvInfo.accountNumber = accountNumberView.getEditableText().toString();
            }
            TextView accountNumberConfirmView = activity.bankAccountNumber2Field;
            if (accountNumberConfirmView != null) {
                activity.elvInfo.accountNumberConfirm = accountNumberConfirmView.getEditableText().toString();
            }
            TextView bankNameView = activity.bankNameField;
            if (bankNameView != null) {
                activity.elvInfo.bankName = bankNameView.getEditableText().toString();
            }
            TextView bankLocationIdView = activity.bankLocationIdField;
            if (bankLocationIdView != null) {
                activity.elvInfo.bankLocationId = bankLocationIdView.getEditableText().toString();
            }
            TextView bankLocationView = activity.bankLocationField;
            if (bankLocationView != null) {
                activity.elvInfo.bankLocation = bankLocationView.getEditableText().toString();
            }
            // hasSavedInfo relaxes the confirmation and length checks inside validationError.
            int validationError = activity.elvInfo.validationError(activity.hasSavedInfo);
            // Each error resource maps to one field to focus; for example, an empty bank location
            // ID and a 7-char ID both focus bankLocationIdField.
            if (validationError != 0) {
                if (validationError == R.string.elv_bankAccountNumber_invalid) {
                    activity.bankAccountNumberField.requestFocus();
                } else if (validationError == R.string.elv_accountHolderName_invalid) {
                    activity.accountHolderNameField.requestFocus();
                } else if (validationError == R.string.elv_bankName_invalid) {
                    activity.bankNameField.requestFocus();
                } else if (validationError == R.string.elv_bankLocationId_invalid || validationError == R.string.DLG_TEXT_Bank_LOCATION_ID_LENGTH_ERR) {
                    activity.bankLocationIdField.requestFocus();
                } else if (validationError == R.string.elv_bankLocation_invalid) {
                    activity.bankLocationField.requestFocus();
                } else if (validationError == R.string.DLG_TEXT_Bank_Account_Number_RE_INVALID) {
                    activity.bankAccountNumber2Field.requestFocus();
                }
                // The toast text is the same resource id that validation returned.
                CompatToast.makeText(activity, activity.getResources().getString(validationError), Toast.LENGTH_LONG).show();
                activity.findViewById(R.id.btnCreditCardPay).setEnabled(true);
                return;
            }
            // Runs only after validation passes, and the comparison ignores case, so "de12ab" and
            // "DE12AB" count as matching.
            TextView accountNumberField = activity.bankAccountNumberField;
            // If either field view is null, the match check is skipped entirely.
            if (accountNumberField != null && activity.bankAccountNumber2Field != null && accountNumberField.getEditableText().toString().compareToIgnoreCase(activity.bankAccountNumber2Field.getEditableText().toString()) != 0) {
                activity.bankAccountNumber2Field.requestFocus();
                CompatToast.makeText(activity, activity.getResources().getString(R.string.DLG_TEXT_Bank_Account_Number_NOT_MATCH), Toast.LENGTH_LONG).show();
                activity.findViewById(R.id.btnCreditCardPay).setEnabled(true);
                return;
            }
            // The button is not re-enabled on this path.
            activity.startElvCheckout();
        } catch (Exception e) {
            AppLog.sendExceptionToGA(e);
            activity.findViewById(R.id.btnCreditCardPay).setEnabled(true);
        }
    }
}
