/*
 * Shows a dialog without a title, holding a text field plus OK and Cancel buttons. The IME send
 * action, OK and Cancel each end in dismiss(), and Cancel also hides the soft keyboard first. The
 * field itself stays reachable through the public countryInput member.
 */
package com.jallator.shippingaddress.view.addressview;

import android.content.DialogInterface;
import android.os.Bundle;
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

import app.display.ScreenUtils;
import com.zalrolix.fpuk.R;
import com.zalrolix.fpuk.R;

public class SuggestCountryDialog extends DialogFragment {

    public EditText countryInput;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The style has to be set in onCreate, before the dialog is built, or it does not take
        // effect.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Dialog_NoActionBar);
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_suggest_country, container, false);

        countryInput = view.findViewById(R.id.text_referral_other);
        countryInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the send action closes the dialog. Returning false for any other action
                // lets the keyboard handle it as usual.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });

        AppCompatButton sendButton = view.findViewById(R.id.btn_OK);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                dismiss();
            }
        });

        AppCompatButton cancelButton = view.findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The keyboard is hidden explicitly only here; the OK and send paths dismiss
                // without this call.
                ScreenUtils.hideSoftKeyboard(getContext(), countryInput);
                dismiss();
            }
        });

        return view;
    }



    @Override
    public final void onDismiss(@NonNull DialogInterface dialog) {
        // Adds nothing beyond the default dismissal handling.
        super.onDismiss(dialog);
    }

}
