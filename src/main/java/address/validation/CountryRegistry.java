/*
 * Builds the list of selectable countries from a JSON object keyed by country code. When parsing
 * yields nothing, it fills in defaults chosen from the current locale. The list is one static
 * instance that is cleared and refilled in place, so callers holding the result of
 * getCountryEntryList see each rebuild. getCountryName supplies the name for the single-entry
 * fallback.
 */
package address.validation;

import android.text.TextUtils;

import app.core3.LocaleHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import model.CountryEntry;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CountryRegistry {
    public static final ArrayList<CountryEntry> countryEntries = new ArrayList<>();

    public static List<CountryEntry> getCountryEntryList() {
        return countryEntries;
    }

    /**
     * Checks locales in a fixed order and returns the first match; any locale not listed,
     * including the US, gets "United States". For Belgium the name depends on whether the language
     * is French.
     */
    public static String getCountryName() {
        if (LocaleHelper.isFR()) {
            return "France";
        }
        if (LocaleHelper.isUK()) {
            return "United Kingdom";
        }
        if (LocaleHelper.isDE()) {
            return "Deutschland";
        }
        if (LocaleHelper.isIT()) {
            return "Italia";
        }
        if (LocaleHelper.isES()) {
            return "España";
        }
        if (LocaleHelper.isIE()) {
            return "Ireland";
        }
        if (LocaleHelper.isNL()) {
            return "Nederland";
        }
        if (LocaleHelper.isBE()) {
            return LocaleHelper.isLaunguageFR() ? "Belgique" : "België";
        }
        if (LocaleHelper.isPL()) {
            return "Polska";
        }
        if (LocaleHelper.isSE()) {
            return "Sverige";
        }
        if (LocaleHelper.isAT()) {
            return "Österreich";
        }
        return "United States";
    }

    public static void setCountryList(JSONObject json) {
        // The list is cleared even when json is null, so a null input goes straight to the
        // fallback below.
        countryEntries.clear();
        if (json != null) {
            Iterator<String> keyIterator = json.keys();
            while (keyIterator.hasNext()) {
                String key = keyIterator.next();
                // Keys that are empty, or whose value is not a JSON object, are skipped and never
                // become entries; a missing displayName becomes an empty string.
                if (!TextUtils.isEmpty(key)) {
                    JSONObject value = json.optJSONObject(key);
                    if (value != null) {
                        String displayName = value.optString("displayName");
                        ArrayList<String> blockZips = new ArrayList<>();
                        JSONArray jsonBlockZips = value.optJSONArray("blockZips");
                        if (jsonBlockZips != null) {
                            for (int i = 0; i < jsonBlockZips.length(); i++) {
                                String zip = jsonBlockZips.optString(i);
                                blockZips.add(zip);
                            }
                        }
                        CountryEntry country = new CountryEntry(key, displayName, blockZips);
                        countryEntries.add(country);
                    }
                }
            }
        }
        // Defaults apply only when nothing was parsed and the locale is neither US nor UK; those
        // two locales keep an empty list. Belgium and the Netherlands each get two entries with
        // their own country first. Any other locale gets one entry with an empty code and the
        // getCountryName label.
        if (countryEntries.size() == 0 && !(LocaleHelper.isUS() || LocaleHelper.isUK())) {
            if (LocaleHelper.isBE()) {
                if (LocaleHelper.isLaunguageFR()) {
                    countryEntries.add(new CountryEntry("be", "Belgique", null));
                    countryEntries.add(new CountryEntry("nl", "Pays-Bas", null));
                } else {
                    countryEntries.add(new CountryEntry("be", "België", null));
                    countryEntries.add(new CountryEntry("nl", "Nederland", null));
                }
            } else if (LocaleHelper.isNL()) {
                countryEntries.add(new CountryEntry("nl", "Nederland", null));
                countryEntries.add(new CountryEntry("be", "België", null));
            } else {
                countryEntries.add(new CountryEntry("", getCountryName(), null));
            }
        }
    }
}
