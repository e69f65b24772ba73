package com.alnoro.wrenda.commonlibrary.view.payment;

import android.content.Context;
import android.util.AttributeSet;

import com.braintreepayments.cardform.view.CardEditText;

/**
 * Card number field of FBYCreditCardForm. A masked saved number (with bullets) always counts as
 * valid; while test-card checks are on, the test numbers pass as well.
 */
public class FBYCardEditText extends CardEditText {
    public boolean testCardVerifyDisabled = false;

    public FBYCardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FBYCardEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDisableTestCardVerify(boolean disabled) {
        testCardVerifyDisabled = disabled;
    }

    @Override
    public boolean isValid() {
        String cardNo = getText() != null ? getText().toString() : "";
        if (cardNo.contains("\u2022") || super.isValid()) {
            return true;
        }
        return !testCardVerifyDisabled && (cardNo.equalsIgnoreCase("TEST")
                || cardNo.equalsIgnoreCase("11223344") || cardNo.equalsIgnoreCase("44332211"));
    }
}
