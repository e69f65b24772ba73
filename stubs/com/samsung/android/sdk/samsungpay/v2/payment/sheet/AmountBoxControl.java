// Stand-in for the Samsung Pay SDK (shipped with Braintree samsung-pay, not served): the amount shown
// on a payment sheet.
package com.samsung.android.sdk.samsungpay.v2.payment.sheet;

public class AmountBoxControl {
    private final String controlId;
    private String currencyCode;
    private double amountTotal;
    private String amountFormat;

    public AmountBoxControl(String controlId, String currencyCode) {
        this.controlId = controlId;
        this.currencyCode = currencyCode;
    }

    public void setAmountTotal(double amountTotal, String amountFormat) {
        this.amountTotal = amountTotal;
        this.amountFormat = amountFormat;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }
}
