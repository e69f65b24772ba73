/*
 * Mutable holder of card entry fields that passes 1 to the BaseFlag constructor.
 */
package payment.card;

import flags.BaseFlag;

public final class CardInfo2 extends BaseFlag {
    public String cardNumber;
    public String cardholderName;
    public String expiryDate;
    public String cvv;

    public CardInfo2() {
        super(1);
    }
}
