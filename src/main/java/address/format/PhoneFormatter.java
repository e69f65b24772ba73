package address.format;

import java.util.HashMap;

import app.core3.LocaleHelper;

/**
 * Maps keys to lists of formats. formatNumber tries each format in order and returns the first one
 * that uses up the whole stripped input. The keys are country codes plus the card and SMS keys.
 */
public final class PhoneFormatter {
    // Define the phone formats used by different countries
    public String[] usPhoneFormats = { "(###) ###-####" };
    public String[] variableFormats = { "@" };
    public String[] frPhoneFormats = { "## ## ## ## ##" };
    public String[] luPhoneFormats = { "## ## ## ## ##" };
    public String[] dePhoneFormats = { "##########", "###########" };
    public String[] ampersandFormats = { "&" };
    public String[] itPhoneFormats = { "########", "#########", "##########", "###########" };
    public String[] esPhoneFormats = { "#########" };
    public String[] nlPhoneFormats = { "#########", "0#########" };
    public String[] bePhoneFormats = { "########", "#########", "##########" };
    public String[] plPhoneFormats = { "## ### ## ##" };
    public String[] sePhoneFormats = { "0#########" };
    public String[] amCardFormats = { "#### ###### ######" };
    public String[] euCardFormats = { "#### #### #### #######" };
    public String smsFormatsUs[] = { "(###) ###-####" };

    /*
     * Format wildcards: # (hash) matches only 0-9, * (asterisk) matches only A-Z, ? (question) matches A-Z and 0-9,
     * $ (dollar) matches any character and repeats, @ (at-sign) matches 0-9, '(', ')', '-', ' ' and '+' and repeats,
     * & (ampersand) leaves the value unformatted. Any other character is written as a literal.
     */
    public HashMap<String, String[]> formatsByCountry = new HashMap<String, String[]>();

    /**
     * Lookups use the exact key string, and "gb" and "ie" share the repeating '@' format. The key
     * "uk" has no entry here, although isAllowedChar tests for it.
     */
    public PhoneFormatter() {
        // Specify the mappings from country code to formats
        formatsByCountry.put("us", usPhoneFormats);
        formatsByCountry.put("fr", frPhoneFormats);
        formatsByCountry.put("lu", luPhoneFormats);
        formatsByCountry.put("gb", variableFormats);
        formatsByCountry.put("de", dePhoneFormats);
        formatsByCountry.put("it", itPhoneFormats);
        formatsByCountry.put("es", esPhoneFormats);
        formatsByCountry.put("ie", variableFormats);
        formatsByCountry.put("nl", nlPhoneFormats);
        formatsByCountry.put("be", bePhoneFormats);
        formatsByCountry.put("pl", plPhoneFormats);
        formatsByCountry.put("at", ampersandFormats); // USE CHAR '&' TO SKIP FORMATTING THE VALUE
        formatsByCountry.put("se", sePhoneFormats);

        // Card number and SMS formats
        formatsByCountry.put("ccFormatAM", amCardFormats);
        formatsByCountry.put("ccFormatEU", euCardFormats);
        formatsByCountry.put("smsFormatUS", smsFormatsUs);
    }

    /**
     * Check if the character passed is valid for the country code passed
     */
    public static boolean isAllowedChar(char c, String countryCode) {
        // For de and it every character passes, so stripping only uppercases the input, and every
        // format character counts as one the input must match.
        if (countryCode.equals("de") || countryCode.equals("it")) {
            return true;
        }

        // Spaces survive only for the codes "uk", "gb" and "ie".
        if (countryCode.equals("uk") || countryCode.equals("gb") || countryCode.equals("ie")) {
            if (c == ' ') {
                return true;
            }
        }

        // This depends on the device locale, not on countryCode, so the same input can strip
        // differently on different devices. It is skipped for us and smsFormatUS, whose formats
        // use '-', '(' and ')' as literals.
        if ((LocaleHelper.isUK() || LocaleHelper.isIE()) && !countryCode.equals("us")
                && countryCode.compareToIgnoreCase("smsFormatUS") != 0) {
            if (c == '-' || c == '(' || c == ')' || c == '+') {
                return true;
            }
        }

        if (countryCode.compareToIgnoreCase("smsFormatUS") == 0) {
            if (c == '-' || c == ' ' || c == '(' || c == ')') {
                return false;
            }
        }
        if (c == '+' || c == '*' || c == '#') {
            return true;
        }
        if (c >= '0' && c <= '9') {
            return true;
        }
        // Only uppercase letters pass, which is why stripDisallowedChars uppercases first.
        if (c >= 'A' && c <= 'Z') {
            return true;
        }
        return false;
    }

    /**
     * Remove any characters that are not valid
     */
    public static String stripDisallowedChars(String s, String countryCode) {
        // Uppercase first so that lowercase letters survive isAllowedChar.
        s = s.toUpperCase();
        String result = "";

        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);

            if (isAllowedChar(c, countryCode)) {
                result = result + c;
            }
        }

        return result;
    }

    /**
     * Format a telephone number
     */
    public final String formatNumber(String number, String countryCode) {
        // Any exception, such as one from a null number, gives back the input unchanged.
        try {
            String[] formats = formatsByCountry.get(countryCode);

            // An unknown key returns the input untouched, not stripped.
            if (formats == null) {
                return number;
            }

            String codeToUse = countryCode;

            String numberStripped = stripDisallowedChars(number, codeToUse);

            for (int i = 0; i < formats.length; i++) {
                String format = formats[i];
                String result = "";
                int formatPos = 0;
                int numberPos = 0;

                // '&' returns the raw input and skips even the stripping.
                if (format.equals("&")) {
                    return number;
                }

                while (numberPos < numberStripped.length() && formatPos < format.length()) {
                    char fc = format.charAt(formatPos);
                    // Format characters that isAllowedChar rejects are written as literals. Format
                    // characters it accepts must equal the input character. So which characters
                    // count as literals follows its locale check too.
                    boolean isFormatCharAllowed = isAllowedChar(fc, countryCode);
                    char nc = numberStripped.charAt(numberPos);

                    // The decrement cancels the increment at the end of the loop, so '$' stays
                    // current and takes all remaining input.
                    if (fc == '$') {
                        result = result + nc;
                        numberPos++;
                        formatPos--;
                    } else if (fc == '#') {
                        if (nc < '0' || nc > '9') {
                            // the rejected character still counts as consumed
                            numberPos++;
                            break;
                        }
                        result = result + nc;
                        numberPos++;
                    } else if (fc == '*') {
                        // Unlike '#', a non-letter here is not consumed, so this format fails
                        // unless that character is the last one.
                        if (nc < 'A' || nc > 'Z') {
                            break;
                        }
                        result = result + nc;
                        numberPos++;
                    } else if (fc == '?') {
                        // A character that is neither digit nor letter ends this format and counts
                        // as consumed.
                        boolean isNumber = (nc >= '0' && nc <= '9');
                        boolean isLetter = (nc >= 'A' && nc <= 'Z');
                        if (!isNumber && !isLetter) {
                            if (!isNumber) {
                                numberPos++;
                                break;
                            } else if (!isLetter) {
                                break;
                            }
                        }
                        result = result + nc;
                        numberPos++;
                    } else if (fc == '@') {
                        boolean isCharOk = false;
                        if ((nc >= '0' && nc <= '9') || (nc == '(') || (nc == ')') || (nc == '-') || (nc == ' ')
                                || (nc == '+')) {
                            isCharOk = true;
                        }
                        if (isCharOk) {
                            // account for more than one character to match
                            formatPos--;
                            result = result + nc;
                            numberPos++;
                        } else {
                            break;
                        }
                    } else if (!isFormatCharAllowed) {
                        result = result + fc;
                        if (nc == fc) {
                            numberPos++;
                        }
                    } else {
                        // An accepted format character must equal the input character. A mismatch
                        // ends this format.
                        if (nc == fc) {
                            result = result + nc;
                            numberPos++;
                        } else {
                            break;
                        }
                    }
                    formatPos++;
                }

                // Only the input has to be used up, so short input returns a partial result
                // without the trailing literals. For example, "12" gives "(12" for us.
                if (numberPos == numberStripped.length()) {
                    // the format fit!
                    return result;
                }

            }
            // none of the formats fit, just return the stripped value
            return numberStripped;
        } catch (Exception x) {
            return number;
        }
    }

    /**
     * The key must be mapped, since an unknown key throws at formats.length. '@' allows 30 and '&'
     * allows 50. Otherwise the limit is the longest format including literals, e.g. 14 for us and
     * 11 for de.
     */
    public final int getMaxLength(String countryCode) {
        String[] formats = formatsByCountry.get(countryCode);
        int len = 0;
        for (int i = 0; i < formats.length; i++) {
            String format = formats[i];
            if (format.equals("@")) {
                // allow up to 30 characters
                if (30 > len) {
                    len = 30;
                }
            } else if (format.equals("&")) {
                // allow up to 50 characters
                if (50 > len) {
                    len = 50;
                }
            } else {
                if (format.length() > len) {
                    len = format.length();
                }
            }
        }
        return len;
    }

}
