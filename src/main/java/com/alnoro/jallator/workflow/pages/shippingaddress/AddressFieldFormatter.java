package com.alnoro.jallator.workflow.pages.shippingaddress;

import address.format.PhoneFormatter;
import address.format.PostalCodeFormatter;

import java.util.Locale;

/**
 * Formats and checks the address form's postcode and phone fields. The key is a country code
 * ("us", "gb"); with "ZIP" appended ("usZIP") it selects the postcode rules, otherwise the phone
 * rules.
 */
public class AddressFieldFormatter {
    private static final String ZIP_SUFFIX = "ZIP";

    private final PostalCodeFormatter postalCodeFormatter = new PostalCodeFormatter();
    private final PhoneFormatter phoneFormatter = new PhoneFormatter();

    private static boolean isZipKey(String key) {
        return key != null && key.endsWith(ZIP_SUFFIX);
    }

    private static String countryOf(String key) {
        String country = isZipKey(key) ? key.substring(0, key.length() - ZIP_SUFFIX.length()) : key;
        return country == null ? "" : country.toLowerCase(Locale.US);
    }

    public String format(String text, String key) {
        if (isZipKey(key)) {
            return postalCodeFormatter.formatPostalCode(text, countryOf(key));
        }
        return phoneFormatter.formatNumber(text, countryOf(key));
    }

    /** The longest text the field takes; 30 where the country has no rule. */
    public int getMaxLength(String key) {
        String country = countryOf(key);
        if (isZipKey(key)) {
            String[] patterns = postalCodeFormatter.patternsByCountry.get(country);
            int length = 0;
            if (patterns == null) {
                return 30;
            }
            for (String pattern : patterns) {
                length = Math.max(length, pattern.length());
            }
            return length;
        }
        return phoneFormatter.formatsByCountry.containsKey(country) ? phoneFormatter.getMaxLength(country) : 30;
    }

    /** Whether the text has a length that one of the country's formats has. */
    public boolean matchesFormat(String text, String key) {
        String country = countryOf(key);
        if (isZipKey(key)) {
            return postalCodeFormatter.hasLengthMatch(text, country);
        }
        String[] formats = phoneFormatter.formatsByCountry.get(country);
        if (formats == null) {
            return true;
        }
        for (String format : formats) {
            if (format.equals("@") || format.equals("&") || format.length() == text.length()) {
                return true;
            }
        }
        return false;
    }

    /** Whether the text fits the country's pattern (postcode) or is already in its format (phone). */
    public boolean isValid(String text, String key) {
        if (isZipKey(key)) {
            return postalCodeFormatter.matchesPattern(text.toUpperCase(Locale.US), countryOf(key));
        }
        return format(text, key).equals(text);
    }
}
