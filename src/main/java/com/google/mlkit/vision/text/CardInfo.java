package com.google.mlkit.vision.text;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * What the card scanner read from a card: its number and expiry month and year (four digits).
 * It travels back to the payment screen as an Intent extra.
 */
public class CardInfo implements Serializable {
    private String cardNumber;
    private String expiryMonth;
    private String expiryYear;

    public CardInfo(String cardNumber, String expiryMonth, String expiryYear) {
        this.cardNumber = cardNumber;
        this.expiryMonth = expiryMonth;
        this.expiryYear = expiryYear;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getExpiryMonth() {
        return expiryMonth;
    }

    public void setExpiryMonth(String expiryMonth) {
        this.expiryMonth = expiryMonth;
    }

    public String getExpiryYear() {
        return expiryYear;
    }

    public void setExpiryYear(String expiryYear) {
        this.expiryYear = expiryYear;
    }

    /**
     * True once the number and both parts of the expiry date have been read.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(cardNumber) && !TextUtils.isEmpty(expiryMonth) && !TextUtils.isEmpty(expiryYear);
    }
}
