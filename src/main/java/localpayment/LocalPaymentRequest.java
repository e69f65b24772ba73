/*
 * Mutable holder for a local payment's data: session token, payment method config, amount and
 * currency code as strings, and merchant id. It is built as a BaseFlag with value 1.
 */
package localpayment;

import flags.BaseFlag;
import payment.PaymentMethod;

public final class LocalPaymentRequest extends BaseFlag {

    public String sessionToken;
    public PaymentMethod config;
    public String amount;
    public String currencyCode;
    public String merchantId;

    public LocalPaymentRequest() {
        super(1);
    }
}
