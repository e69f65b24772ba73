package payment.card;

import o4.BaseFlag;

public final class CardInfo2 extends BaseFlag {
    public String cardNumber;
    public String cardholderName;
    public String expiryDate;

    public CardInfo2() {
        // The card fields start null until the caller sets them.
        super(1);
    }
}
