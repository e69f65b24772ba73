package com.google.mlkit.vision.text;

import android.graphics.Rect;

/**
 * Helpers for reading a payment card from recognized text.
 */
public final class CardUtils {
    /** Width over height of a payment card (ISO/IEC 7810 ID-1: 85.60 x 53.98 mm). */
    private static final float CARD_ASPECT_RATIO = 85.60f / 53.98f;

    private CardUtils() {
    }

    /**
     * The area of the overlay in which a card is read: a card-shaped frame, 90% of the overlay's
     * width, centred.
     */
    public static Rect getScanRect(int width, int height) {
        int frameWidth = (int) (width * 0.9f);
        int frameHeight = (int) (frameWidth / CARD_ASPECT_RATIO);
        int left = (width - frameWidth) / 2;
        int top = (height - frameHeight) / 2;
        return new Rect(left, top, left + frameWidth, top + frameHeight);
    }

    /**
     * True for 13 to 19 digits (spaces between them allowed) that pass the Luhn check.
     */
    public static boolean isCreditCardNumber(String text) {
        String digits = removeSpaces(text);
        if (!digits.matches("\\d{13,19}")) {
            return false;
        }
        int sum = 0;
        boolean doubled = false;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int digit = digits.charAt(i) - '0';
            if (doubled) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }

    public static String removeSpaces(String text) {
        return text.replaceAll("\\s", "");
    }

    public static String replaceNewlineWithSpace(String text) {
        return text.replace('\n', ' ');
    }

    /**
     * True for an expiry date written MM/YY.
     */
    public static boolean validateCardExpiryDate(String text) {
        return text.matches("(0[1-9]|1[0-2])/\\d{2}");
    }
}
