package flags;

import java.math.BigDecimal;

/**
 * A payment request handed to BraintreeClientHolder once its client is ready: the amount and
 * currency to charge, and a flag the payment method reads (PayPal: offer Pay Later). The subclass
 * says which payment method runs.
 */
public class BaseFlag {
    public final int kind;
    public BigDecimal amount;
    public String currencyCode;
    public boolean flagged;

    public BaseFlag(int kind) {
        this.kind = kind;
    }
}
