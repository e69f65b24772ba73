package com.alnoro.jallator.workflow.pages.payment.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.braintreepayments.cardform.view.ExpirationDateEditText;

public class FPExpirationDateEditText extends ExpirationDateEditText {
    public FPExpirationDateEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public FPExpirationDateEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Extends the parent's isValid() check: any text containing a bullet character passes even when the
     * parent rejects it.
     */
    @Override
    public boolean isValid() {
        boolean ret = super.isValid();
        if (!ret) {
            String expDate = getText().toString();

            if (expDate.contains("\u2022")) {
                ret = true;
            }
        }

        return ret;
    }
}
