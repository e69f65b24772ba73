package app.validation;

import android.text.TextUtils;

public final class LuhnValidator {

    // Check if a credit card number is valid or not
    // Pass String of credit card digits to check
    // Returns true if the given String is valid credit card number according to LUHN algorithm
    public static boolean isValidLuhnCreditCard(String cardNumber) {

        // Null, empty and strings shorter than nine characters are rejected before any digit is
        // read.
        if (TextUtils.isEmpty(cardNumber) || cardNumber.length() < 9) {
            return false;
        }

        // Reversing puts the check digit at index 0, so every second digit counted from the right
        // lands on an odd index.
        String creditCardNumber = new StringBuffer(cardNumber).reverse().toString();
        int even = 0;
        int odd = 0;

        for (int i = 0; i < creditCardNumber.length(); i++) {
            int digit = Character.digit(creditCardNumber.charAt(i), 10);

            // The digits in the odd positions are doubled and added up.
            // A doubled digit of 5 or more exceeds 9, so 9 is subtracted from it.
            if (i % 2 == 0) {
                even += digit;
            } else {
                odd += 2 * digit;
                if (digit >= 5) {
                    // Example: digit 7 doubles to 14, and 14 - 9 = 5, the same as 1 + 4.
                    odd -= 9;
                }
            }
        }

        // Add them all up to an integer.
        // If result divides by 10 without remainder, then return true
        // else return false
        int checksum = odd + even;
        return checksum % 10 == 0;
    }
}
