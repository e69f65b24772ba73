/*
 * A horizontally scrolled card entry row with number, expiry and CVV fields and a card-type icon,
 * which tells an OnCardFormValidListener about overall validity only when it flips. In normal
 * entry the form itself is the TextWatcher on all three fields and recomputes validity through
 * isFormValid after every edit. setSavedCardNumber swaps in maskWatcher and fills the fields with
 * bullets. That watcher wipes all three fields and restores the form's own watcher once any field
 * gets shorter while a bullet remains. Focus on the card number sets the scroll position, and
 * onSizeChanged resizes that field to the space beside the icon.
 */
package com.alnoro.wrenda.commonlibrary.view.payment;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.braintreepayments.cardform.OnCardFormValidListener;

import com.zalrolix.fpuk.R;

import app.dispatch2.CallbackDispatcher;
import app.dispatch2.DispatchAdapter;

import app.display.ScreenUtils;

import java.util.Arrays;


import cardinput.NoTouchListener;

import app.log.Logger;

public class FBYCreditCardForm extends LinearLayout implements View.OnFocusChangeListener, View.OnClickListener, TextWatcher {
    public FBYCardEditText cardNumberEdt;
    public FBYExpirationDateEditText expiryDateEdt;
    public FBYCVVEditText cvvEdt;
    public HorizontalScrollView cardFormScroll;
    public ImageView cardIcon;
    public LinearLayout parentLayout;

    /**
     * Last validity sent to the listener; both watchers compare against it, so onCardFormValid
     * fires only when validity changes from false to true or back.
     */
    public boolean formValid = false;
    public OnCardFormValidListener cardFormListener;
    public static final int DEFAULT_VALUE = 0;
    /**
     * When false, isFormValid ignores the CVV field entirely.
     */
    public boolean showCvv = true;


    public FBYCreditCardForm(Context context, AttributeSet attrs ) {
        this(context, attrs, DEFAULT_VALUE);
    }

    public FBYCreditCardForm(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.credit_card_form, this);

        cardNumberEdt = findViewById(R.id.edt_credit_number);
        expiryDateEdt = findViewById(R.id.edt_expiry_date);
        cvvEdt = findViewById(R.id.edt_cvv);
        parentLayout = findViewById(R.id.edt_parent);
        // Each field gets this form as focus, click and text listener; the text listener role is
        // the one the mask watcher later removes and puts back.
        setListeners(cardNumberEdt);
        setListeners(expiryDateEdt);
        setListeners(cvvEdt);

        // The form shows the card type in its own icon.
        cardNumberEdt.displayCardTypeIcon(false);
        cardNumberEdt.setMask(true);
        cardNumberEdt.setOnCardTypeChangedListener(new CallbackDispatcher(this, 24));
        cardFormScroll = findViewById(R.id.container_card_form);
        cardFormScroll.setOnTouchListener(new NoTouchListener());
        cardIcon = findViewById(R.id.iv_card_icon);
    }

    private void setListeners(EditText editText) {
        editText.setOnFocusChangeListener(this);
        editText.setOnClickListener(this);
        editText.addTextChangedListener(this);
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        Logger.d("FBYCreditCardForm", "onFocusChange: " + "hasFocus ");
        // Only the card number field changes layout on focus: leaving it scrolls the row to its
        // right end and right-aligns the number, entering it scrolls back to the start and
        // left-aligns it.
        if (v.getId() == R.id.edt_credit_number) {
            if (!hasFocus) {
                cardFormScroll.smoothScrollTo(cardFormScroll.getWidth(), 0);
                cardNumberEdt.setGravity(Gravity.RIGHT);
            } else {
                cardFormScroll.smoothScrollTo(0, 0);
                cardNumberEdt.setGravity(Gravity.LEFT);
            }
        }
    }

    /**
     * Fits the card number field to the width left beside the card icon.
     */
    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Height-only changes skip the resize. For example, a width of 1080 px with a 120 px icon
        // gives the number field 960 px.
        if (w != oldw) {
            final int editWidth = w - cardIcon.getMeasuredWidth();
            LayoutParams lp = (LayoutParams) cardNumberEdt.getLayoutParams();
            lp.width = editWidth;
            // The new params are applied from a posted runnable, after the current layout pass,
            // because setLayoutParams requests another layout.
            parentLayout.post(() -> cardNumberEdt.setLayoutParams(lp));
        }
    }

    @Override
    public final void onClick(View view) {

    }

    @Override
    public final void afterTextChanged(Editable text) {
        // Runs after an edit in any of the three fields, since the form is registered as watcher
        // on each of them.
        boolean validForm = isFormValid();
        if (formValid != validForm) {
            formValid = validForm;

            if (cardFormListener != null) {
                cardFormListener.onCardFormValid(formValid);
            }
        }
    }

    /**
     * Checks short-circuit in field order: an invalid card number returns false without consulting
     * expiry or CVV, and with showCvv false a valid number and date are enough.
     */
    public final boolean isFormValid() {
        boolean validForm = false;
        validForm = cardNumberEdt.isValid();
        if (validForm) {
            validForm = expiryDateEdt.isValid();
            if (validForm) {
                if (showCvv) {
                    validForm = cvvEdt.isValid();
                }
            }
        }
        return validForm;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    public void setOnCardFormValidListener(OnCardFormValidListener formListener) {
        cardFormListener = formListener;
    }

    /**
     * Passes the flag to the card number and expiry fields only; the CVV field is not given it.
     */
    public void setDisableTestCardVerify(boolean disabled) {
        cardNumberEdt.setDisableTestCardVerify(disabled);
        expiryDateEdt.setDisableTestCardVerify(disabled);
    }

    /**
     * One instance serves all three fields, so before and after hold snapshots of whichever field
     * changed last; both start null and then count as length 0.
     */
    public TextWatcher maskWatcher = new TextWatcher() {
        private StringBuilder before;
        private StringBuilder after;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            before = new StringBuilder(s);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            after = new StringBuilder(s);
        }

        @Override
        public void afterTextChanged(Editable s) {
            int beforeLength = before == null ? 0 : before.length();
            int afterLength = after == null ? 0 : after.length();
            //Clear all fields when masked text gets shorter
            if (afterLength < beforeLength && (getCardNumber().contains("•") || getCvv().contains("•") || ("" + getExpiryDateEdt().getText()).contains("•"))) {
                // The watchers come off before the clearing setText calls, so those edits trigger
                // neither watcher; the form's own watcher is then put back, returning the fields
                // to normal entry.
                cvvEdt.removeTextChangedListener(this);
                expiryDateEdt.removeTextChangedListener(this);
                cardNumberEdt.removeTextChangedListener(this);
                cardNumberEdt.setText("");
                cvvEdt.setText("");
                expiryDateEdt.setText("");
                cvvEdt.addTextChangedListener(FBYCreditCardForm.this);
                expiryDateEdt.addTextChangedListener(FBYCreditCardForm.this);
                cardNumberEdt.addTextChangedListener(FBYCreditCardForm.this);
                cardNumberEdt.setMask(true);
                cvvEdt.setMask(true);
            }

            // Validity is recomputed whether or not the fields were cleared, because this watcher
            // stands in for the form's afterTextChanged while masking is active.
            boolean validForm = isFormValid();
            if (formValid != validForm) {
                formValid = validForm;

                if (cardFormListener != null) {
                    cardFormListener.onCardFormValid(formValid);
                }
            }
        }
    };

    /**
     * returns the current value of the card number field
     */
    public String getCardNumber() {
        // Concatenating with "" turns the Editable into a String, and null text yields "", so
        // callers such as maskWatcher can call contains on the result directly.
        return cardNumberEdt.getText() != null ? "" + cardNumberEdt.getText() : "";
    }

    /**
     * returns the month of the expiration date field
     */
    public String getExpirationMonth() {
        return expiryDateEdt.getMonth();
    }

    /**
     * returns the year of the expiration date field
     */
    public String getExpirationYear() {
        return expiryDateEdt.getYear();
    }

    /**
     * returns the current value of the CVV field
     */
    public String getCvv() {
        return cvvEdt.getText() != null ? "" + cvvEdt.getText() : "";
    }

    /**
     * Width in pixels the row needs to show a masked card number plus the expiry and CVV fields at
     * their measured widths, with 20 dp added.
     */
    public int getBestWidth() {
        String cardNumber = "9999999999999999";
        if (cardNumber.length() >= 9) {
            final char DOT = '\u2022';
            final char SPACE = '\u0020';
            final int START = 0;
            /*
             Four dots, a space and the last four digits,
             padded at the start to the full card number length
             */
            int NOT_MASKED_DIGITS = 4;
            StringBuilder maskedNumber = new StringBuilder();
            for (int i = 0; i < NOT_MASKED_DIGITS; i++) {
                maskedNumber.append(DOT);
            }
            maskedNumber.append(SPACE);
            maskedNumber.append(cardNumber.subSequence(cardNumber.length() - NOT_MASKED_DIGITS, cardNumber.length()));
            // With the fixed 16-character sample, the mask "•••• 9999" is 9 characters long, so 7
            // characters of value 0 are inserted at the start to bring it back to 16 before it is
            // measured.
            char[] tailEmpty = new char[cardNumber.length() - maskedNumber.length()];
            Arrays.fill(tailEmpty, (char) START);
            maskedNumber.insert(START, tailEmpty);
            cardNumber = maskedNumber.toString();
        }
        return (int) (ScreenUtils.dipToPixels(getContext(), 20.0F) + cardNumberEdt.getPaint().measureText(cardNumber + "")
                + expiryDateEdt.getMeasuredWidth() + cvvEdt.getMeasuredWidth());
    }

    public FBYExpirationDateEditText getExpiryDateEdt() {
        return expiryDateEdt;
    }

    public FBYCVVEditText getCVVEdt() {
        return cvvEdt;
    }

    public FBYCardEditText getCardEdt() {
        return cardNumberEdt;
    }

    public void setShowCvv(boolean showCvv) {
        this.showCvv = showCvv;
    }

    /**
     * Shows the account's saved card masked in all three fields. maskWatcher then watches them in
     * place of the form, so shortening any masked field clears the whole form.
     */
    public void setSavedCardNumber(String savedNumber) {
        // Null or empty input returns before any watcher is touched, leaving the form in normal
        // entry.
        if (TextUtils.isEmpty(savedNumber)) {
            return;
        }
        cardNumberEdt.removeTextChangedListener(this);
        expiryDateEdt.removeTextChangedListener(this);
        cvvEdt.removeTextChangedListener(this);
        // maskWatcher is removed before it is added, so repeated calls leave it registered only
        // once per field.
        cardNumberEdt.removeTextChangedListener(maskWatcher);
        expiryDateEdt.removeTextChangedListener(maskWatcher);
        cvvEdt.removeTextChangedListener(maskWatcher);
        cardNumberEdt.addTextChangedListener(maskWatcher);
        expiryDateEdt.addTextChangedListener(maskWatcher);
        cvvEdt.addTextChangedListener(maskWatcher);
        // Each setText below runs through maskWatcher, which also refreshes validity; the
        // bullet-filled expiry passes its own isValid.
        cardNumberEdt.setText(restoreCardNumber(savedNumber));
        expiryDateEdt.setText("\u2022\u2022\u2022\u2022");
        cvvEdt.setText("\u2022\u2022\u2022");
    }

    /**
     * The saved card as it is submitted: masked, ending in its last four digits, e.g. "1111" gives
     * "•••• •••• •••• 1111".
     */
    public String restoreCardNumber(String savedNumber) {
        // Inputs of four characters or fewer are used whole, so "12" gives "•••• •••• •••• 12".
        String lastFour = savedNumber.length() > 4 ? savedNumber.substring(savedNumber.length() - 4) : savedNumber;
        return "\u2022\u2022\u2022\u2022 \u2022\u2022\u2022\u2022 \u2022\u2022\u2022\u2022 " + lastFour;
    }
}
