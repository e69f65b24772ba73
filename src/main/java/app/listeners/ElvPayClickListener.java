package app.listeners;

import android.view.View;
import android.widget.TextView;

import com.alnoro.jallator.workflow.pages.payment.ELVInformationActivity;
import com.zalrolix.fpuk.R;
import app.common.AppLog;
import app.elrebex.CompatToast;

/**
 * Copies the ELV form into elvInfo, validates it and starts checkout.
 */
public final class ElvPayClickListener implements View.OnClickListener {
    public final ELVInformationActivity activity;

    public ElvPayClickListener(ELVInformationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Disables the pay button against repeat taps. Both validation failure paths below enable
        // it again before returning.
        activity.findViewById(R.id.btnCreditCardPay).setEnabled(false);
        int i = ELVInformationActivity.DEFAULT_VALUE;
        ELVInformationActivity activity = this.activity;
        try {
            // Created lazily so a fresh screen has an object to fill.
            if (activity.elvInfo == null) {
                activity.elvInfo = new BankAccountInfo();
            }
            // A null field is skipped and keeps its previous value in elvInfo, which is an empty
            // string for a new object.
            TextView textView = activity.accountHolderNameField;
            if (textView != null) {
                activity.elvInfo.accountHolderName = textView.getEditableText().toString();
            }
            TextView textView2 = activity.bankAccountNumberField;
            if (textView2 != null) {
                activity.elvInfo.accountNumber = textView2.getEditableText().toString();
            }
            TextView textView3 = activity.bankAccountNumber2Field;
            if (textView3 != null) {
                activity.elvInfo.accountNumberConfirm = textView3.getEditableText().toString();
            }
            TextView textView4 = activity.bankNameField;
            if (textView4 != null) {
                activity.elvInfo.bankName = textView4.getEditableText().toString();
            }
            TextView textView5 = activity.bankLocationIdField;
            if (textView5 != null) {
                activity.elvInfo.bankLocationId = textView5.getEditableText().toString();
            }
            TextView textView6 = activity.bankLocationField;
            if (textView6 != null) {
                activity.elvInfo.bankLocation = textView6.getEditableText().toString();
            }
            int validationError = activity.elvInfo.validationError(activity.hasSavedInfo);
            // Focus moves to the failing field before the toast shows that field's message.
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
                CompatToast.makeText(activity, activity.getResources().getString(validationError), 1).show();
                activity.findViewById(R.id.btnCreditCardPay).setEnabled(true);
                return;
            }
            TextView textView7 = activity.bankAccountNumberField;
            // Runs only after validation passes and compares without regard to case. It also runs
            // with saved info when both fields exist.
            if (textView7 != null && activity.bankAccountNumber2Field != null && textView7.getEditableText().toString().compareToIgnoreCase(activity.bankAccountNumber2Field.getEditableText().toString()) != 0) {
                activity.bankAccountNumber2Field.requestFocus();
                CompatToast.makeText(activity, activity.getResources().getString(R.string.DLG_TEXT_Bank_Account_Number_NOT_MATCH), 1).show();
                activity.findViewById(R.id.btnCreditCardPay).setEnabled(true);
                return;
            }
            // The pay button stays disabled on this path.
            activity.startElvCheckout();
        } catch (Exception e) {
            // Exceptions are only reported through AppLog and not rethrown.
            AppLog.sendExceptionToGA(e);
            activity.findViewById(R.id.btnCreditCardPay).setEnabled(true);
        }
    }
}
