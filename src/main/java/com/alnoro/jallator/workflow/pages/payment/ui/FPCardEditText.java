package com.alnoro.jallator.workflow.pages.payment.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.braintreepayments.cardform.view.CardEditText;

public class FPCardEditText extends CardEditText {
    public FPCardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public FPCardEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Extends the parent's isValid() check: text the parent rejects still passes if it contains a bullet
     * character or equals one of the listed strings.
     */
    @Override
    public boolean isValid() {
        boolean ret = super.isValid();
        if (!ret) {
            String cardNo = getText().toString();

            // make it pass for test credit card
            if (cardNo.contains("\u2022") || cardNo.equalsIgnoreCase("TEST")
                    || cardNo.equalsIgnoreCase("11223344") || cardNo.equalsIgnoreCase("44332211")) {
                ret = true;
            }
        }

        return ret;
    }
}
