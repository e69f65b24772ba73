/*
 * Dialog for typing a free-text referral. The keyboard's send action and the enter button both
 * trim the text and save it to ReferralStore, while cancel closes without saving. A previously
 * saved value is prefilled. Every dismissal, whatever caused it, is forwarded to dismissListener
 * after the fragment's own handling, so the caller can read back whatever the store now holds.
 */
package com.jallator.shippingaddress.view.addressview;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;

import com.zalrolix.fpuk.R;

import address.validation.ReferralStore;
import app.display.ScreenUtils;

/**
 * 输入other项
 */
public class ReferralOtherDialog extends DialogFragment {
    public DialogInterface.OnDismissListener dismissListener;
    public EditText referralEdit;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.Theme_Dialog_NoActionBar);
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_referral_other, container, false);

        referralEdit = root.findViewById(R.id.text_referral_other);
        referralEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the send action saves and closes; other editor actions return false and get
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    ReferralStore.saveReferralOther(referralEdit.getEditableText().toString().trim());
                    dismiss();
                    handled = true;
                }
                return handled;
            }
        });

        // Prefills the earlier entry, so reopening the dialog shows what was saved before.
        String other = ReferralStore.getReferralOther();
        if (!TextUtils.isEmpty(other)) {
            referralEdit.setText(other);
        }

        AppCompatButton enterButton = root.findViewById(R.id.btnEnterPromoCode);
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ScreenUtils.hideSoftKeyboard(getContext(), referralEdit);
                // Trimmed, so text made only of spaces is saved as empty.
                ReferralStore.saveReferralOther(referralEdit.getEditableText().toString().trim());
                dismiss();
            }
        });
        AppCompatButton cancelButton = root.findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ScreenUtils.hideSoftKeyboard(getContext(), referralEdit);
                // Closes without saving, so the store keeps whatever text it already had.
                dismiss();
            }
        });

        return root;
    }

    @Override
    public final void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);

        // Runs after saves and cancels alike; the listener decides what the stored text means.
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }
}
