/*
 * Passes both constructors straight through, so this CVV field of the card form behaves exactly
 * like CvvEditText wherever it is used.
 */
package com.alnoro.wrenda.commonlibrary.view.payment;

import android.content.Context;
import android.util.AttributeSet;

import com.braintreepayments.cardform.view.CvvEditText;

/**
 * CVV field of FBYCreditCardForm.
 */
public class FBYCVVEditText extends CvvEditText {
    public FBYCVVEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FBYCVVEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
