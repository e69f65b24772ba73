/*
 * Maps the country held by AppState to country strings, currency codes and symbols, and formats
 * prices for it. Each country test compares the country code, and the string and currency methods
 * chain those tests, so at most one branch can match. The price methods choose a java.text Locale
 * per country and let NumberFormat produce the text. The UK and Italy get hand-built DecimalFormat
 * output when the device default locale matches, and Austria is handed to CurrencyFormat.
 * fixLocale separately pushes a locale into the JVM default and the app resources.
 */
package app.core3;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.zalrolix.fpuk.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

import app.log.LocaleManager;
import pricing.CurrencyFormat;

/**
 * Every country check reads AppState.getCountry().countryCode. With a null country all the isXX
 * methods return false, so getCountry gives "US" and getCurrencyCode gives "USD".
 */
public final class LocaleHelper {
    public static Locale spanishLocale = new Locale("es", "ES");
    public static Locale irishLocale = new Locale("en", "IE");
    public static Locale dutchLocale = new Locale("nl", "NL");

    /**
     * Does nothing when the resources already use the locale. Otherwise it changes the JVM default
     * and applies the new locale through a copy of the current configuration.
     */
    public static void fixLocale(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        if (!resources.getConfiguration().locale.equals(locale)) {
            Locale.setDefault(locale);
            Configuration updatedConfiguration = new Configuration(configuration);
            updatedConfiguration.setLocale(locale);
            resources.updateConfiguration(updatedConfiguration, resources.getDisplayMetrics());
        }
    }

    public static String getCountry() {
        // Returns "UK" for a country code of GB, while getCountryCode returns "gb". Countries that
        // have an isXX test but are not listed here, such as IN, also fall to "US".
        return isFR() ? "FR" : isUK() ? "UK" : isDE() ? "DE" : isIT() ? "IT" : isCA() ? "CA" : isES() ? "ES" : isIE() ? "IE" : isNL() ? "NL" : isBE() ? "BE" : isPL() ? "PL" : isSE() ? "SE" : isAT() ? "AT" : "US";
    }

    public static String getCountryCode() {
        return isFR() ? "fr" : isUK() ? "gb" : isDE() ? "de" : isIT() ? "it" : isCA() ? "ca" : isES() ? "es" : isIE() ? "ie" : isNL() ? "nl" : isBE() ? "be" : isPL() ? "pl" : isSE() ? "se" : isAT() ? "at" : "us";
    }

    public static String getCurrencyCode() {
        if (isFR() || isDE() || isIT() || isES() || isIE() || isNL() || isBE() || isAT()) {
            return "EUR";
        }
        if (isUS()) {
            return "USD";
        }
        if (isUK()) {
            return "GBP";
        }
        // IN and any other unlisted code get "USD".
        return isCA() ? "CAD" : isPL() ? "PLN" : isSE() ? "SEK" : "USD";
    }

    public static String getCurrencySymbol() {
        if (isFR() || isDE() || isIT() || isES() || isIE() || isNL() || isBE() || isAT()) {
            return "€";
        }
        if (isUS()) {
            return "$";
        }
        if (isUK()) {
            return "£";
        }
        // Unlisted countries, and a null country, get the text "TBD" rather than a symbol.
        return isCA() ? "$" : isPL() ? "zł" : isSE() ? "kr" : "TBD";
    }

    public static Locale getCurrentLocale() {
        // Reads the country without a null check, so a country must be set. The same holds for
        // getLocaleString and the two language tests.
        return AppState.getCountry().locale;
    }

    public static String getLocaleString() {
        // %S upper-cases the country code, so language fr with code BE gives "fr-BE".
        return String.format("%s-%S", new Object[]{AppState.getCountry().locale.getLanguage(), AppState.getCountry().countryCode});
    }

    public static String getString(int resId) {
        // Null when no language resources are loaded.
        if (AppState.getCurrentLanguageResources() != null) {
            return AppState.getCurrentLanguageResources().getString(resId);
        }
        return null;
    }

    public static boolean isAT() {
        return AppState.getCountry() != null && AppState.getCountry().countryCode.equals("AT");
    }

    public static boolean isBE() {
        return AppState.getCountry() != null && AppState.getCountry().countryCode.equals("BE");
    }

    public static boolean isCA() {
        return AppState.getCountry() != null && AppState.getCountry().countryCode.equals("CA");
    }

    public static boolean isDE() {
        return AppState.getCountry() != null && AppState.getCountry().countryCode.equals("DE");
    }

    public static boolean isES() {
        return AppState.getCountry() != null && AppState.getCountry().countryCode.equals("ES");
    }

    public static boolean isFR() {
        return AppState.getCountry() != null && AppState.getCountry().countryCode.equals("FR");
    }

    public static boolean isIE() {
        return AppState.getCountry() != null && AppState.getCountry().countryCode.equals("IE");
    }

    public static boolean isIN() {
        return AppState.getCountry() != null && AppState.getCountry().countryCode.equals("IN");
    }

    public static boolean isIT() {
        return AppState.getCountry() != null && AppState.getCountry().countryCode.equals("IT");
    }

    public static boolean isLaunguageFR() {
        // Tests the language of the country's locale, ignoring case, independently of the country
        // code.
        return !TextUtils.isEmpty(AppState.getCountry().locale.getLanguage()) && AppState.getCountry().locale.getLanguage().equalsIgnoreCase("fr");
    }

    public static boolean isLaunguageNL() {
        return !TextUtils.isEmpty(AppState.getCountry().locale.getLanguage()) && AppState.getCountry().locale.getLanguage().equalsIgnoreCase("nl");
    }

    public static boolean isNL() {
        return AppState.getCountry() != null && AppState.getCountry().countryCode.equals("NL");
    }

    public static boolean isPL() {
        return AppState.getCountry() != null && AppState.getCountry().countryCode.equals("PL");
    }

    public static boolean isSE() {
        return AppState.getCountry() != null && AppState.getCountry().countryCode.equals("SE");
    }

    public static boolean isUK() {
        return AppState.getCountry() != null && AppState.getCountry().countryCode.equals("GB");
    }

    public static boolean isUS() {
        return AppState.getCountry() != null && AppState.getCountry().countryCode.equals("US");
    }

    public static String getRegionPrice(float price) {
        // Widens to double, so float prices take the two-decimal path and never show the free
        // text.
        return getRegionPrice((double) price, false);
    }

    public static String getRegionPrice(int price) {
        return getRegionPrice(price, false);
    }

    public static String getRegionPrice(int price, boolean showFree) {
        // The free text appears only for exactly 0 with showFree set. This int path never shows
        // decimals.
        if (price == 0 && showFree) {
            return getString(R.string.TXT_FREE);
        }
        Locale locale = Locale.US;
        String symbol = "";
        if (isFR()) {
            locale = Locale.FRANCE;
        } else if (isUK()) {
            locale = Locale.UK;
            // The hand-built UK format is used only when the device default locale is exactly
            // Locale.UK. It puts the symbol first and groups thousands with commas, so 1500
            // becomes £1,500. Otherwise the shared NumberFormat path at the end is used.
            if (Locale.getDefault().equals(Locale.UK)) {
                NumberFormat currencyInstance = NumberFormat.getCurrencyInstance(locale);
                if (currencyInstance.getCurrency() != null) {
                    symbol = currencyInstance.getCurrency().getSymbol();
                }
                DecimalFormat decimalFormat = new DecimalFormat("#,##0");
                DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(locale);
                decimalFormatSymbols.setDecimalSeparator('.');
                decimalFormatSymbols.setGroupingSeparator(',');
                decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
                StringBuilder sb = new StringBuilder();
                sb.append(symbol);
                sb.append(decimalFormat.format(price));
                return sb.toString();
            }
        } else if (isDE()) {
            locale = Locale.GERMANY;
        } else if (isIT()) {
            locale = Locale.ITALY;
            // Same idea for Italy, but the amount comes first, followed by a space and the symbol,
            // with dots for thousands: 1500 becomes "1.500 €".
            if (Locale.getDefault().equals(Locale.ITALY)) {
                NumberFormat currencyInstance = NumberFormat.getCurrencyInstance(locale);
                if (currencyInstance.getCurrency() != null) {
                    symbol = currencyInstance.getCurrency().getSymbol();
                }
                DecimalFormat decimalFormat = new DecimalFormat("#,##0");
                DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(locale);
                decimalFormatSymbols.setDecimalSeparator(',');
                decimalFormatSymbols.setGroupingSeparator('.');
                decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
                StringBuilder sb = new StringBuilder();
                sb.append(decimalFormat.format(price));
                sb.append(" ");
                sb.append(symbol);
                return sb.toString();
            }
        } else if (isCA()) {
            locale = Locale.CANADA;
        } else if (isES()) {
            locale = spanishLocale;
        } else if (isIE()) {
            locale = irishLocale;
        } else if (isNL()) {
            locale = dutchLocale;
        } else if (isBE()) {
            // Belgium formats with the country's own locale from AppState rather than a fixed one.
            locale = getCurrentLocale();
        } else if (isPL()) {
            locale = LocaleManager.polishLocale;
        } else if (isSE()) {
            locale = LocaleManager.swedishLocale;
        } else if (isAT()) {
            // Austria skips NumberFormat and hands the price to CurrencyFormat.
            return CurrencyFormat.getRegionPrice(LocaleManager.austrianLocale, price, false, false, false);
        }
        NumberFormat currencyInstance = NumberFormat.getCurrencyInstance(locale);
        // Zero fraction digits give whole-number output; for example, 1500 for the US gives
        // "$1,500".
        currencyInstance.setMaximumFractionDigits(0);
        return currencyInstance.format(price);
    }

    public static String getRegionPrice(double price, boolean showFree) {
        // The float literal 0.001f is widened, so 0, tiny positive amounts and negatives all count
        // as free when showFree is set.
        if (price <= 0.001f && showFree) {
            return getString(R.string.TXT_FREE);
        }
        Locale locale = Locale.US;
        String symbol = "";
        if (isFR()) {
            locale = Locale.FRANCE;
        } else if (isUK()) {
            locale = Locale.UK;
        } else if (isDE()) {
            locale = Locale.GERMANY;
        } else if (isIT()) {
            locale = Locale.ITALY;
            // Only Italy has a hand-built format here. The UK uses the shared NumberFormat path
            // whatever the default locale is.
            if (Locale.getDefault().equals(Locale.ITALY)) {
                NumberFormat currencyInstance = NumberFormat.getCurrencyInstance(locale);
                if (currencyInstance.getCurrency() != null) {
                    symbol = currencyInstance.getCurrency().getSymbol();
                }
                // Two fixed decimals, so 12.5 becomes "12,50 €".
                DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");
                DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(locale);
                decimalFormatSymbols.setDecimalSeparator(',');
                decimalFormatSymbols.setGroupingSeparator('.');
                decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
                StringBuilder sb = new StringBuilder();
                sb.append(decimalFormat.format(price));
                sb.append(" ");
                sb.append(symbol);
                return sb.toString();
            }
        } else if (isCA()) {
            locale = Locale.CANADA;
        } else if (isES()) {
            locale = spanishLocale;
        } else if (isIE()) {
            locale = irishLocale;
        } else if (isNL()) {
            locale = dutchLocale;
        } else if (isBE()) {
            locale = getCurrentLocale();
        } else if (isPL()) {
            locale = LocaleManager.polishLocale;
        } else if (isSE()) {
            locale = LocaleManager.swedishLocale;
        } else if (isAT()) {
            return CurrencyFormat.getRegionPrice(LocaleManager.austrianLocale, price, false, false, false);
        }
        // Keeps the currency's usual fraction digits, so 12.5 for the US gives "$12.50".
        return NumberFormat.getCurrencyInstance(locale).format(price);
    }

    // Drops a zero fraction such as ".00" or ",00" from the formatted price.
    public static String getRegionPrice_EffectiveInteger(double price, boolean showFree) {
        // ".00" is removed only when the string ends with it. ",00" is removed wherever it
        // is not followed by another digit. For example, "1.000,00 €" becomes "1.000
        // €".
        String regionPrice = getRegionPrice(price, showFree);
        // String.replace drops every ".00", not just the last. "$12.00" becomes "$12", while
        // "$12.50" is left as it is.
        if (regionPrice.endsWith(".00")) {
            regionPrice = regionPrice.replace(".00", "");
        } else if (regionPrice.contains(",00")) {
            regionPrice = regionPrice.replaceAll(",00(?!\\d)", "");
        }
        return regionPrice;
    }

    public static String getRegionPrice_EffectiveInteger(double price) {
        return getRegionPrice_EffectiveInteger(price, false);
    }
}
