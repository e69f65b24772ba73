package pricing;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public final class CurrencyFormat {

    /**
     * @param omitWholeCents        Omit whole cents values e.g. "30,00" will become "30"
     * @param hasSpacesBetweenParts Puts a space between the price and the currency symbol
     * @param putCurrencyTextAtEnd  Places the currency symbol after the price rather than before it
     *                              e.g. 30€ instead of €30
     */
    public static String getRegionPrice(Locale locale, double price, boolean omitWholeCents, boolean hasSpacesBetweenParts, boolean putCurrencyTextAtEnd) {
        // Currency formatter for the given locale
        DecimalFormat euroFormat = (DecimalFormat) NumberFormat.getCurrencyInstance(locale);

        if (omitWholeCents) {
            // The price is rounded to cents with the formatter's own rounding mode first. For
            // example, 30.004 becomes 30.00 and is shown as "30", while 30.5 still shows as
            // "30,50".
            BigDecimal scaledPrice = BigDecimal.valueOf(price).setScale(2, euroFormat.getRoundingMode());
            if (scaledPrice.subtract(BigDecimal.valueOf(scaledPrice.intValue())).compareTo(BigDecimal.ZERO) == 0) {
                euroFormat.setMaximumFractionDigits(0);
            }
        }

        // Retrieve the format symbols so we can extract the currency symbol:
        DecimalFormatSymbols symbols = euroFormat.getDecimalFormatSymbols();
        // The cast to DecimalFormat is what gives access to these symbols.
        String currencySymbol = symbols.getCurrencySymbol(); // e.g. "€"
        // Set the symbol to empty to avoid double output of same:
        symbols.setCurrencySymbol("");
        // The symbols object has to be set back for the empty symbol to take effect on the
        // formatter.
        euroFormat.setDecimalFormatSymbols(symbols);

        String separator = "";
        if (hasSpacesBetweenParts) {
            separator = " ";
        }

        // Format the price using the modified format and drop all space separators:
        String priceStr = euroFormat.format(price).replaceAll("\\p{Z}", "");

        if (putCurrencyTextAtEnd) {
            // Append the currency text (e.g. "€"):
            priceStr += (separator + currencySymbol);
        } else {
            // Prepend the currency text (e.g. "€"):
            priceStr = (currencySymbol + separator + priceStr);
        }

        return priceStr;
    }
}
