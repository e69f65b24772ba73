/*
 * Formats a price as currency text for the app's current country. Both getRegionPrice overloads
 * walk the same CountryCheck chain in a fixed order, and the first matching country picks the
 * locale, with Locale.US when none matches. The int overload drops decimals on its generic path,
 * while the float one keeps the locale's currency decimals. Italy, and the UK for whole amounts,
 * get hand-built formatting only when the device default locale matches too, and Austria goes
 * through CurrencyFormat instead. getRegionPrice_EffectiveInteger then strips zero cents from the
 * float form.
 */
package pricing;

import app.core3.AppState;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public final class RegionPrice {

    /**
     * Locales for countries that java.util.Locale has no constant for, built from language and
     * country codes.
     */
    public static Locale polandLocale = new Locale("pl", "PL");
    public static Locale spainLocale = new Locale("es", "ES");
    public static Locale irelandLocale = new Locale("en", "IE");
    public static Locale netherlandsLocale = new Locale("nl", "NL");
    public static Locale austriaLocale = new Locale("de", "AT");

    public static Locale getCurrentLocale() {
        // Used for Belgium, whose locale comes from the current Country value rather than from a
        // field here.
        return AppState.getCountry().locale;
    }

    public static String getRegionPrice(int priceInt) {
        Locale currentLocale = Locale.US;
        if (CountryCheck.isFR()) {
            currentLocale = Locale.FRANCE;
        } else if (CountryCheck.isUK()) {
            currentLocale = Locale.UK;
            // The hand-built UK format applies only when the device default is also Locale.UK;
            // otherwise the UK locale falls through to the generic formatter below, with decimals
            // removed.
            if (Locale.getDefault().equals(Locale.UK)) {
                Currency currency = NumberFormat.getCurrencyInstance(currentLocale).getCurrency();
                String symbol = currency.getSymbol();
                DecimalFormat formatter = new DecimalFormat("#,##0");
                DecimalFormatSymbols symbols = new DecimalFormatSymbols(currentLocale);
                // This sets ',' as the grouping separator, so 1234 gives the symbol followed by
                // "1,234".
                symbols.setDecimalSeparator('.');
                symbols.setGroupingSeparator(',');
                formatter.setDecimalFormatSymbols(symbols);
                return symbol + (formatter.format(priceInt));
            }
        } else if (CountryCheck.isDE()) {
            currentLocale = Locale.GERMANY;
        } else if (CountryCheck.isIT()) {
            currentLocale = Locale.ITALY;
            // Same idea for Italy: with an Italian device default, 1234 gives "1.234", a space,
            // then the currency symbol, or nothing after the space if the format has no currency.
            if (Locale.getDefault().equals(Locale.ITALY)) {
                NumberFormat nf = NumberFormat.getCurrencyInstance(currentLocale);
                String symbol = nf.getCurrency() != null ? nf.getCurrency().getSymbol() : "";
                DecimalFormat formatter = new DecimalFormat("#,##0");
                // set the formatting object to IT rules
                DecimalFormatSymbols symbols = new DecimalFormatSymbols(currentLocale);
                symbols.setDecimalSeparator(',');
                symbols.setGroupingSeparator('.');
                formatter.setDecimalFormatSymbols(symbols);
                return formatter.format(priceInt) + " " + symbol;
            }
        } else if (CountryCheck.isCA()) {
            currentLocale = Locale.CANADA;
        } else if (CountryCheck.isES()) {
            currentLocale = spainLocale;
        } else if (CountryCheck.isIE()) {
            currentLocale = irelandLocale;
        } else if (CountryCheck.isNL()) {
            currentLocale = netherlandsLocale;
        } else if (CountryCheck.isBE()) {
            currentLocale = getCurrentLocale();
        } else if (CountryCheck.isPL()) {
            currentLocale = polandLocale;
        } else if (CountryCheck.isAT()) {
            // Austria returns early through CurrencyFormat with every flag off, so the symbol is
            // prepended with no space, whole cents are not omitted, and the zero-decimal cap below
            // does not apply.
            return CurrencyFormat.getRegionPrice(austriaLocale, priceInt, false, false, false);
        }

        // Unknown countries default to US
        NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(currentLocale);
        // Whole numbers only: 5 in Locale.US becomes "$5" rather than "$5.00".
        currencyFormatter.setMaximumFractionDigits(0);
        return currencyFormatter.format(priceInt);
    }

    /**
     * Formats the price for the current region and strips zero decimal places
     * (".00" at the end, or ",00" as the decimal part).
     */
    public static String getRegionPrice_EffectiveInteger(float priceFloat) {
        // Builds on the float overload, so country selection and the Italian and Austrian special
        // cases come from there.
        String regionPrice = getRegionPrice(priceFloat);
        // replace removes every ".00", though it runs only when the text ends in one: "$1,200.00"
        // becomes "$1,200".
        if (regionPrice.endsWith(".00")) {
            regionPrice = regionPrice.replace(".00", "");
        } else if (regionPrice.contains(",00")) {
            // The lookahead removes ",00" only when no digit follows, so "12,00 €" becomes "12 €"
            // while the grouping in "$1,005.50" is left as it is.
            regionPrice = regionPrice.replaceAll(",00(?!\\d)", "");
        }
        return regionPrice;
    }

    /**
     * Same chain as the int overload but with no UK special case and no zero-decimal cap, and
     * Italy uses a two-decimal pattern: 1234.5 gives "1.234,50" followed by a space and the
     * symbol.
     */
    public static String getRegionPrice(float priceFloat) {
        Locale currentLocale = Locale.US;
        if (CountryCheck.isFR()) {
            currentLocale = Locale.FRANCE;
        } else if (CountryCheck.isUK()) {
            currentLocale = Locale.UK;
        } else if (CountryCheck.isDE()) {
            currentLocale = Locale.GERMANY;
        } else if (CountryCheck.isIT()) {
            currentLocale = Locale.ITALY;
            if (Locale.getDefault().equals(Locale.ITALY)) {
                NumberFormat nf = NumberFormat.getCurrencyInstance(currentLocale);
                String symbol = nf.getCurrency() != null ? nf.getCurrency().getSymbol() : "";
                DecimalFormat formatter = new DecimalFormat("#,##0.00");
                // set the formatting object to IT rules
                DecimalFormatSymbols symbols = new DecimalFormatSymbols(currentLocale);
                symbols.setDecimalSeparator(',');
                symbols.setGroupingSeparator('.');
                formatter.setDecimalFormatSymbols(symbols);
                return formatter.format(priceFloat) + " " + symbol;
            }
        } else if (CountryCheck.isCA()) {
            currentLocale = Locale.CANADA;
        } else if (CountryCheck.isES()) {
            currentLocale = spainLocale;
        } else if (CountryCheck.isIE()) {
            currentLocale = irelandLocale;
        } else if (CountryCheck.isNL()) {
            currentLocale = netherlandsLocale;
        } else if (CountryCheck.isBE()) {
            currentLocale = getCurrentLocale();
        } else if (CountryCheck.isPL()) {
            currentLocale = polandLocale;
        } else if (CountryCheck.isAT()) {
            return CurrencyFormat.getRegionPrice(austriaLocale, priceFloat, false, false, false);
        }

        // If we aren't in one of the above countries then we default to US
        NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(currentLocale);

        // Fraction digits follow the currency instance's defaults for the locale, so 12.5 in
        // Locale.US gives "$12.50".
        return currencyFormatter.format(priceFloat);
    }
}
