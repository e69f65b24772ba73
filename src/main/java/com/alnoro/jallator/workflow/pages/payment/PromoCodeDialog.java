/*
 * Shows a dialog that either applies a typed promo code to the shared cart or removes the one
 * already applied. The mode comes from the "hasPromoCode" argument read in onCreate, and
 * onCreateView uses it to pick the hint text, input visibility and button label. The action button
 * and the keyboard send action both call applyCode, which updates the cart, notifies the optional
 * step listener and dismisses.
 */
package com.alnoro.jallator.workflow.pages.payment;

import account.AccountManager;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;

import app.common.AppLog;

import app.listeners.PaymentStepListener;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.workflow.pages.shoppingcart.CartSummary;
import com.zalrolix.fpuk.R;

public class PromoCodeDialog extends DialogFragment {

    public EditText codeInput;
    public TextView hintText;
    /**
     * Set by the caller; when null the cart still changes but no step is reported.
     */
    public PaymentStepListener listener = null;
    public boolean hasPromoCode = false;
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        try {
            CartSummary order = (CartSummary)getArguments().getSerializable("OrderSummary");
            // If the arguments are missing or unreadable, the exception is logged and hasPromoCode
            // stays false, so the dialog opens in apply mode.
            hasPromoCode = (boolean)getArguments().getBoolean("hasPromoCode");
        } catch (Exception e) {
            AppLog.sendExceptionToGA(e);
        }
        super.onCreate(savedInstanceState);
        // Set here, before the dialog is created, so the no-title theme applies to it.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Dialog_NoActionBar);
        // Keeps the soft keyboard hidden on the host activity's window when the dialog opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View retView = inflater.inflate(R.layout.dialog_promo_code, container, false);
        hintText = retView.findViewById(R.id.editText1);
        codeInput = retView.findViewById(R.id.text_promo_code);
        codeInput.setEnabled(!hasPromoCode);

        codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the send action; other actions fall through to the
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {                       // apply
                    applyCode();
                    return true;
                }
                return false;
            }
        });



        if (hasPromoCode) {
            hintText.setText(getString(R.string.TXT_REMOVECODE, Cart.getInstance().getPromoCode()));
            codeInput.setVisibility(View.GONE);
        } else {
            // Users with neither a referral invite code nor a previous order number get the
            // invite-code wording; anyone with either gets the plain promo hint.
            if (TextUtils.isEmpty(AccountManager.getRefInviteCode()) && TextUtils.isEmpty(AccountManager.getLastOrderNo())) {
                hintText.setText(getString(R.string.DLG_TXT_PROMO_INVITE_CODE));
            } else {
                hintText.setText(getString(R.string.promo_code_hint));
            }
            codeInput.setVisibility(View.VISIBLE);

        }

        AppCompatButton btnUse = retView.findViewById(R.id.btnEnterPromoCode);

        if (btnUse != null) {
            if (!hasPromoCode) {
                btnUse.setText(R.string.apply);

            } else {
                btnUse.setText(R.string.str_remove);
            }
            btnUse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyCode();
                }
            });
        }

        AppCompatButton btnCancel = retView.findViewById(R.id.btnCancel);

        if (btnCancel != null) {
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        return retView;
    }

    public final void applyCode() {
        if (hasPromoCode) {
            Cart.getInstance().setPromoCode("");
            if (listener != null) {
                listener.onStepFinished();
            }
        } else {
            // Trimming turns input "  ABC " into "ABC". Whitespace-only input becomes empty and
            // leaves the cart and listener untouched, though the dialog still closes below.
            final String promoCode = codeInput.getEditableText().toString().trim();

            if (!promoCode.isEmpty()) {
                Cart.getInstance().setPromoCode(promoCode);
                // Hides the keyboard through the application-level input service, using the input
                // field's window token.
                InputMethodManager imm = (InputMethodManager) PurpleRainApp.getLastInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
                if (listener != null) {
                    listener.onStepFinished();
                }
            }
        }
        // Runs in every branch; any exception from dismiss is printed instead of propagated.
        try {
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
