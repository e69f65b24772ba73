package app.analytics.tracking;

import android.text.TextUtils;

import com.alnoro.jallator.PurpleRainApp;

import app.log.LocaleManager;
import app.product.Country;
import pricing.CurrencyFormat;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

/**
 * This class is a helper class to deal with different user locales.
 * Values returned by this class will be based on the current user's country.
 */
public final class LocaleHelper {

    /**
     * Locales for countries that have no java.util.Locale constant, used by getRegionPrice. They
     * are public and not final, so reassigning one changes every later price format.
     */
    public static Locale spanishLocale = new Locale("es", "ES");
    public static Locale irishLocale = new Locale("en", "IE");
    public static Locale dutchLocale = new Locale("nl", "NL");

    /**
     * Builds a language_COUNTRY tag from the current country. Only Belgium and the US look at the
     * language. Belgium gives fr_BE for French and nl_BE for any other language, including none.
     * The US gives es_US for Spanish. Every other case, including no current country, ends at
     * en_US. Each check compares the same single country code, so at most one matches and the
     * branch order has no effect.
     */
    public static String LocalIdentifier() {

        if (LocaleHelper.isFR()) {
            return "fr_FR";
        } else if (LocaleHelper.isUK()) {
            return "en_GB";
        } else if (LocaleHelper.isDE()) {
            return "de_DE";
        } else if (LocaleHelper.isIT()) {
            return "it_IT";
        } else if (LocaleHelper.isCA()) {
            return "en_CA";
        } else if (LocaleHelper.isES()) {
            return "es_ES";
        } else if (LocaleHelper.isIE()) {
            return "en_IE";
        } else if (LocaleHelper.isNL()) {
            return "nl_NL";
        } else if (LocaleHelper.isPL()) {
            return "pl_PL";
        } else if (LocaleHelper.isSE()) {
            return "sv_SE";
        } else if (LocaleHelper.isAT()) {
            return "de_AT";
        } else if (LocaleHelper.isBE()) {
            if (LocaleHelper.isLaunguageFR()) {
                return "fr_BE";
            } else {
                return "nl_BE";
            }

        } else if (LocaleHelper.isUS() && LocaleHelper.isLaunguageES()) {
            return "es_US";

        } else {
            return "en_US";
        }
    }
    /**
     * This method returns the current user's country based on user's region/country.
     * Will use device locale as default if cannot find user's country.
     * @return String Country code returns such as "US", "CA", "FR", "UK", etc.
     */
    public static String getCountry() {

        // With no selected country, the device locale decides, but only when its country is in the
        // supported list. Otherwise the first listed country is used, so the list must not be
        // empty or get(0) throws.
        if(TextUtils.isEmpty(SessionManager2.sharedManager().savedCountry())) {
            String defaultCountry = SessionManager2.sharedManager().countries.get(0).countryCode;
            String country = SessionManager2.sharedManager().deviceLocale.getCountry();
            if(TextUtils.isEmpty(country))
            {
                return defaultCountry;
            }

            //return the device country only if it is one of the supported countries
            List<Country> countryList = SessionManager2.sharedManager().countries; //all countries
            boolean bRet = false;
            for (Country c : countryList) {
                // Case-insensitive match, so "gb" and "GB" both count as supported.
                if (c.countryCode.equalsIgnoreCase(country)) {
                    bRet = true;
                    break;
                }
            }

            if (!bRet) {
                return defaultCountry;
            }

            // The device reports Britain as GB, but this method returns "UK", the same as the
            // selected-country branch below. Other codes come back in the device's own case.
            return country.equalsIgnoreCase("gb") ? "UK" : country;
        }  else {
            // isUK matches the stored code "GB" and yields "UK" here. A country outside this list,
            // or no current country, gives "US".
            if (LocaleHelper.isFR()) {
                return "FR";
            } else if (LocaleHelper.isUK()) {
                return "UK";
            } else if (LocaleHelper.isDE()) {
                return "DE";
            } else if (LocaleHelper.isIT()) {
                return "IT";
            } else if (LocaleHelper.isCA()) {
                return "CA";
            } else if (LocaleHelper.isES()) {
                return "ES";
            } else if (LocaleHelper.isIE()) {
                return "IE";
            } else if (LocaleHelper.isNL()) {
                return "NL";
            } else if (LocaleHelper.isBE()) {
                return "BE";
            } else if (LocaleHelper.isPL()) {
                return "PL";
            } else if (LocaleHelper.isSE()) {
                return "SE";
            } else if (LocaleHelper.isAT()) {
                return "AT";
            } else {
                return "US";
            }
        }
    }

    /**
     * This method returns the current user's country code based on user's region/country.
     * @return String Country code returns "fr", "gb", "us", etc.
     */
    public static String getCountryCode() {

        // Unlike getCountry, Britain is "gb" here. An unknown or missing country gives "us".
        if (LocaleHelper.isFR()) {
            return "fr";
        } else if (LocaleHelper.isUK()) {
            return "gb";
        }else if (LocaleHelper.isDE()) {
            return "de";
        }else if (LocaleHelper.isIT()) {
            return "it";
        }else if (LocaleHelper.isCA()) {
            return "ca";
        }else if (LocaleHelper.isES()) {
            return "es";
        }else if (LocaleHelper.isIE()) {
            return "ie";
        }else if (LocaleHelper.isNL()) {
            return "nl";
        }else if (LocaleHelper.isBE()) {
            return "be";
        }else if (LocaleHelper.isPL()) {
            return "pl";
        }else if (LocaleHelper.isSE()) {
            return "se";
        }else if (LocaleHelper.isAT()) {
            return "at";
        } else {
            return "us";
        }
    }

    /**
     * This method returns the supported currency code for the current user's country.
     * @return String The supported currency code such as "USD", "CAD", "EUR", or "GBP"
     */
    public static String getCurrencyCode() {

        // All euro countries share this one branch. An unknown or missing country falls through to
        // USD in the last branch.
        if (LocaleHelper.isFR() || LocaleHelper.isDE() || LocaleHelper.isIT() || LocaleHelper.isES() || LocaleHelper.isIE() || LocaleHelper.isNL() ||
                isBE()|| isAT()) {
            return "EUR";
        } else if (LocaleHelper.isUS()) {
            return "USD";
        } else if (LocaleHelper.isUK()) {
            return "GBP";
        } else if (LocaleHelper.isCA()) {
            return "CAD";
        } else if (LocaleHelper.isPL()) {
            return "PLN";
        } else if (LocaleHelper.isSE()) {
            return "SEK";
        } else {
            return "USD";
        }
    }

    /**
     * This method returns the current Locale of the current user.
     * @return Locale The Locale of the current user
     */
    public static Locale getCurrentLocale() {
        // There is no null guard, unlike the isXX checks, so a current country must be set before
        // calling this.
        return SessionManager2.sharedManager().getCurrentCountry().locale;
    }

    /**
     * This method returns the price formatted for the current user's country.
     * @param regionPrice The price value to be formatted.
     * @return String The formatted price value for the current user's country.
     */
    public static String getRegionPrice(float regionPrice) {
        // US formatting applies when no country matches.
        Locale locale = Locale.US;

        if (LocaleHelper.isFR()) {
            locale = Locale.FRANCE;
        } else if (LocaleHelper.isUK()) {
            locale = Locale.UK;
        } else if (LocaleHelper.isDE()) {
            locale = Locale.GERMANY;
        } else if (LocaleHelper.isIT()) {
            locale = Locale.ITALY;
            // The price is formatted by hand only when the device default locale is exactly it_IT.
            // Otherwise Locale.ITALY goes through the generic currency formatter at the end.
            boolean bDefaultLocal = Locale.getDefault().equals(Locale.ITALY);
            if (bDefaultLocal) {
                Currency currency = NumberFormat.getCurrencyInstance(locale).getCurrency();
                String currencySymmol = currency.getSymbol();

                // Fixed two decimals, '.' grouping and ',' decimal, with the symbol after a space.
                // For example, 1234.5f becomes "1.234,50", then a space and the symbol.
                DecimalFormat df = new DecimalFormat("#,##0.00");
                DecimalFormatSymbols custom = new DecimalFormatSymbols(locale);
                custom.setDecimalSeparator(',');
                custom.setGroupingSeparator('.');
                df.setDecimalFormatSymbols(custom);
                return df.format(regionPrice) + " " + currencySymmol;
            }

        } else if (LocaleHelper.isCA()) {
            locale = Locale.CANADA;
        } else if (LocaleHelper.isES()) {
            locale = spanishLocale;
        } else if (LocaleHelper.isIE()) {
            locale = irishLocale;
        } else if (LocaleHelper.isNL()) {
            locale = dutchLocale;
        } else if (LocaleHelper.isBE()) {
            // Belgium takes the locale stored on the current country entry rather than a fixed
            // one.
            locale = getCurrentLocale();
        } else if (LocaleHelper.isPL()) {
            locale = LocaleManager.polishLocale;
        } else if (LocaleHelper.isSE()) {
            locale = LocaleManager.swedishLocale;
        } else if (LocaleHelper.isAT()) {
            // Austria is the only country routed through CurrencyFormat instead of NumberFormat.
            return CurrencyFormat.getRegionPrice(LocaleManager.austrianLocale, regionPrice, false, false, false);
        }

        return NumberFormat.getCurrencyInstance(locale).format(regionPrice);
    }

    /**
     * This method returns the app's package name.
     * @return String The app's package name.
     */
    public static String getFPPackageName() {

        // Constant; it does not depend on the current country.
        return "com.example.printsuk";
    }

    /**
     * This method returns the album app's package name for the current user country.
     * @return String The album app's package name.
     */
    public static String getPBPackageName() {

        // Several countries share one package: DE with AT, and NL with BE, PL and SE. Anything
        // unmatched, including no current country, gets the US package.
        if (LocaleHelper.isUS()) {
            return "com.example.albumsus";
        } else if (LocaleHelper.isUK()) {
            return "com.example.albumsuk";
        } else if(isDE() || isAT()){
            return "com.example.albumsde";
        } else if(LocaleHelper.isFR()){
            return "com.example.albumsfr";
        }
        else if(LocaleHelper.isIT()){
            return "com.example.albumsit";
        }
        else if(LocaleHelper.isCA()){
            return "com.example.albumsca";
        }
        else if(LocaleHelper.isES()){
            return "com.example.albumses";
        }
        else if(LocaleHelper.isIE()){
            return "com.example.albumsie";
        }
        else if(LocaleHelper.isNL() || LocaleHelper.isBE() || LocaleHelper.isPL() || LocaleHelper.isSE()){
            return "com.example.albumsnl";
        }
        else {
            return "com.example.albumsus";
        }
    }

    public static String getString(int resId) {
        // The instance from getLastInstance is used without a null check.
        PurpleRainApp app = PurpleRainApp.getLastInstance();
        return app.getString(resId);
    }

    /**
     * Used to check if current user is from Germany
     * @return boolean
     */
    public static boolean isDE() {
        // Every isXX check returns false when no current country is set. The code is compared
        // case-sensitively with equals, unlike the case-insensitive match in getCountry.
        if (SessionManager2.sharedManager().getCurrentCountry() == null) {
            return false;
        }
        return SessionManager2.sharedManager().getCurrentCountry().countryCode.equals("DE");
    }

    /**
     * Used to check if current user is from Italy
     * @return boolean
     */
    public static boolean isIT() {
        if (SessionManager2.sharedManager().getCurrentCountry() == null) {
            return false;
        }
        return SessionManager2.sharedManager().getCurrentCountry().countryCode.equals("IT");
    }

    /**
     * Used to check if current user is from Canada
     * @return boolean
     */
    public static boolean isCA() {
        if (SessionManager2.sharedManager().getCurrentCountry() == null) {
            return false;
        }
        return SessionManager2.sharedManager().getCurrentCountry().countryCode.equals("CA");
    }

    /**
     * Used to check if current user is from Spain
     * @return boolean
     */
    public static boolean isES() {
        if (SessionManager2.sharedManager().getCurrentCountry() == null) {
            return false;
        }
        return SessionManager2.sharedManager().getCurrentCountry().countryCode.equals("ES");
    }

    /**
     * Used to check if current user is from Ireland
     * @return boolean
     */
    public static boolean isIE() {
        if (SessionManager2.sharedManager().getCurrentCountry() == null) {
            return false;
        }
        return SessionManager2.sharedManager().getCurrentCountry().countryCode.equals("IE");
    }

    /**
     * Used to check if current user is from Netherlands
     * @return boolean
     */
    public static boolean isNL() {
        if (SessionManager2.sharedManager().getCurrentCountry() == null) {
            return false;
        }
        return SessionManager2.sharedManager().getCurrentCountry().countryCode.equals("NL");

    }

    /**
     * Used to check if current user is from Belgium
     * @return boolean
     */
    public static boolean isBE() {
        if (SessionManager2.sharedManager().getCurrentCountry() == null) {
            return false;
        }
        return SessionManager2.sharedManager().getCurrentCountry().countryCode.equals("BE");

    }

    /**
     * Used to check if current user is from Poland
     * @return boolean
     */
    public static boolean isPL() {
        if (SessionManager2.sharedManager().getCurrentCountry() == null) {
            return false;
        }
        return SessionManager2.sharedManager().getCurrentCountry().countryCode.equals("PL");
    }

    /**
     * Used to check if current user is from Sweden
     * @return boolean
     */
    public static boolean isSE() {
        if (SessionManager2.sharedManager().getCurrentCountry() == null) {
            return false;
        }
        return SessionManager2.sharedManager().getCurrentCountry().countryCode.equals("SE");
    }

    /**
     * Used to check if current user is from Austria
     * @return boolean
     */
    public static boolean isAT() {
        if (SessionManager2.sharedManager().getCurrentCountry() == null) {
            return false;
        }
        return SessionManager2.sharedManager().getCurrentCountry().countryCode.equals("AT");
    }

    /**
     * Used to check if current user is from US
     * @return boolean
     */
    public static boolean isUS() {
        if (SessionManager2.sharedManager().getCurrentCountry() == null) {
            return false;
        }
        return SessionManager2.sharedManager().getCurrentCountry().countryCode.equals("US");
    }

    /**
     * Used to check if current user is from France
     * @return boolean
     */
    public static boolean isFR() {
        if (SessionManager2.sharedManager().getCurrentCountry() == null) {
            return false;
        }
        return SessionManager2.sharedManager().getCurrentCountry().countryCode.equals("FR");
    }

    /**
     * Used to check if current user is from UK
     * @return boolean
     */
    public static boolean isUK() {
        if (SessionManager2.sharedManager().getCurrentCountry() == null) {
            return false;
        }
        // Britain is stored as "GB", not "UK".
        return SessionManager2.sharedManager().getCurrentCountry().countryCode.equals("GB");
    }

    /**
     * Used to check if current user's language is Spanish
     * @return boolean
     */
    public static boolean isLaunguageES() {
        // A null or empty language counts as not Spanish; the match ignores case.
        if (TextUtils.isEmpty(SessionManager2.sharedManager().getLanguage())) {
            return false;
        }
        if (SessionManager2.sharedManager().getLanguage().equalsIgnoreCase("es")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Used to check if current user's language is French
     * @return boolean
     */
    public static boolean isLaunguageFR() {
        if (TextUtils.isEmpty(SessionManager2.sharedManager().getLanguage())) {
            return false;
        }
        if (SessionManager2.sharedManager().getLanguage().equalsIgnoreCase("fr")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Used to check if current user's language is Dutch
     * @return boolean
     */
    public static boolean isLaunguageNL() {
        if (TextUtils.isEmpty(SessionManager2.sharedManager().getLanguage())) {
            return false;
        }
        if (SessionManager2.sharedManager().getLanguage().equalsIgnoreCase("nl")) {
            return true;
        } else {
            return false;
        }
    }
    public static String getLocaleString() {
        // %S upper-cases the country code, so language "fr" with code "be" gives "fr-BE". A null
        // language prints as "null". A missing current country throws.
        return String.format("%s-%S", SessionManager2.sharedManager().getLanguage(),
                SessionManager2.sharedManager().getCurrentCountry().countryCode);
    }

    /**
     * Each getDefault...Link method returns an empty string for countries it has no link for, so
     * "" means no link.
     */
    public static String getDefaultFCLinkClassifiedByLocale() {
        if(isUK()){
            return "https://greetings-app.example/springboard_d";
        }
        else return "";
    }

    public static String getDefaultINKLinkClassifiedByLocale() {
        if(isUS()){
            return "https://stationery-app.example/springboard_d";
        }
        else return "";
    }
    public static String getDefaultFGLinkClassifiedByLocale() {
        if(isUS()){
            return "https://presents-app.example/APP_LINK_ID/springboard";
        }
        else return "";
    }

    /**
     * NL, BE, CA and unmatched countries get "".
     */
    public static String getDefaultPTLinkClassifiedByLocale() {
        if(isUS()){
            return "https://decor-app.example/APP_LINK_ID/ussb";
        }
        else if(isUK()){
            return "https://decor-app.example/APP_LINK_ID/uksb";
        }
        else if(isIE()){
            return "https://decor-app.example/APP_LINK_ID/iesb";
        }
        else if(isFR()){
            return "https://decor-app.example/APP_LINK_ID/frsb";
        }
        else if(isIT()){
            return "https://decor-app.example/APP_LINK_ID/itsb";
        }
        else if(isPL()){
            return "https://decor-app.example/APP_LINK_ID/plsb";
        }
        else if(isSE()){
            return "https://decor-app.example/APP_LINK_ID/plsb";
        }
        else if(isAT()){
            return "https://decor-app.example/APP_LINK_ID/atsb";
        }
        else if(isDE()){
            return "https://decor-app.example/APP_LINK_ID/desb";
        }
        else if(isES()){
            return "https://decor-app.example/APP_LINK_ID/essb";
        }
        else return "";
    }

    /**
     * CA and unmatched countries get "".
     */
    public static String getDefaultPBLinkClassifiedByLocale() {
        if(isUS()){
            return "https://albums-us.example/APP_LINK_ID/ussb";
        }
        else if(isUK()){
            return "https://albums-uk.example/APP_LINK_ID/uksb";
        }
        else if(isIE()){
            return "https://albums-ie.example/APP_LINK_ID/iesb";
        }
        else if(isFR()){
            return "https://albums-fr.example/APP_LINK_ID/frsb";
        }
        else if(isIT()){
            return "https://albums-it.example/APP_LINK_ID/itsb";
        }
        else if(isNL()){
            return "https://albums-nl.example/APP_LINK_ID/nlsb";
        }
        else if(isBE()){
            return "https://albums-nl.example/APP_LINK_ID/besb";
        }
        else if(isPL()){
            return "https://albums-nl.example/APP_LINK_ID/plsb";
        }
        else if(isSE()){
            return "https://albums-nl.example/APP_LINK_ID/plsb";
        }
        else if(isAT()){
            return "https://albums-de.example/APP_LINK_ID/atsb";
        }
        else if(isDE()){
            return "https://albums-de.example/APP_LINK_ID/desb";
        }
        else if(isES()){
            return "https://albums-es.example/APP_LINK_ID/essb";
        }
        else return "";
    }
}
