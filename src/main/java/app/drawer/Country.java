/*
 * Turns the session's list of country codes into display entries whose IDs are 1-based list
 * positions, and finds the ID of the session's current country. CountryList rebuilds the shared
 * static list on each call, getCurrentCountryID replaces the session's list before searching it,
 * and getDisplayName maps a two-letter code to a localized name.
 */
package app.drawer;

import android.text.TextUtils;

import com.zalrolix.fpuk.R;

import java.util.ArrayList;
import java.util.List;

import app.analytics.tracking.LocaleHelper;
import app.analytics.tracking.SessionManager2;

public final class Country {

    /**
     * Replaced by a new list on every CountryList call, so a list returned earlier is not updated
     * afterwards.
     */
    public static ArrayList<Country> countries;

    public String name;
    public String code;

    public Country(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public static List<Country> CountryList(String str) {
        countries = new ArrayList<>();

        for (int i = 0; i < SessionManager2.sharedManager().countries.size(); i++) {
            // Position i becomes ID i + 1, so the first session country gets "1"; adding at index
            // i appends, as the list grows in step with i.
            countries.add(i, new Country(String.valueOf(i + 1), getDisplayName(SessionManager2.sharedManager().countries.get(i).countryCode)));
        }

        return countries;
    }

    public static int getCurrentCountryID() {
        int id = 1;
        String code = SessionManager2.sharedManager().getCurrentCountry().countryCode;
        if (TextUtils.isEmpty(code)) {
            return id;
        }

        // The session list is swapped for a fresh CountryList before the search, so the ID is a
        // position in that new list; if its third entry matches, the result is 3.
        SessionManager2.sharedManager().countries = new app.log.CountryList();

        for (int i = 0; i < SessionManager2.sharedManager().countries.size(); i++) {
            if (code.equalsIgnoreCase(
                    SessionManager2.sharedManager().countries.get(i).countryCode)) {
                id = i + 1;
                break;
            }
        }

        return id;
    }

    public static String getDisplayName(String str) {
        // Matching here is case-sensitive, unlike getCurrentCountryID, so "gb" falls to the US
        // default; a null code throws NullPointerException from the String switch.
        switch (str) {
            case "AT":
                return LocaleHelper.getString(R.string.TXT_COUNTRY_AT);

            case "BE":
                return LocaleHelper.getString(R.string.TXT_COUNTRY_BE);

            case "DE":
                return LocaleHelper.getString(R.string.TXT_COUNTRY_DE);

            case "FR":
                return LocaleHelper.getString(R.string.TXT_COUNTRY_FR);

            case "GB":
                return LocaleHelper.getString(R.string.TXT_COUNTRY_UK);

            case "NL":
                return LocaleHelper.getString(R.string.TXT_COUNTRY_NL);

            case "PL":
                return LocaleHelper.getString(R.string.TXT_COUNTRY_PL);

            case "SE":
                return LocaleHelper.getString(R.string.TXT_COUNTRY_SE);

            case "US":
                return LocaleHelper.getString(R.string.TXT_COUNTRY_US);

            default:
                return LocaleHelper.getString(R.string.TXT_COUNTRY_US);
        }
    }
}
