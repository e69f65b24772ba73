/*
 * Builds numbered language choices for a country and finds which choice matches the session's
 * language. Choice ids are one-based positions in the country's locale list, so LanguageList and
 * getCurrentLanguageID use the same numbering.
 */
package app.drawer;

import java.util.ArrayList;
import java.util.List;

import androidx.annotation.NonNull;

import com.zalrolix.fpuk.R;

import app.analytics.tracking.LocaleHelper;
import app.analytics.tracking.SessionManager2;
import app.product.Country;

public final class LanguageOption {
    /**
     * Overwritten by every LanguageList call, so it holds only the most recently built list.
     */
    public static ArrayList<LanguageOption> languageOptions;
    public String displayName;
    public int languageId;

    public LanguageOption(int id, String displayName) {
        this.languageId = id;
        this.displayName = displayName;
    }

    public static List<LanguageOption> LanguageList(Country selectedCountry) {
        languageOptions = new ArrayList<>();
        int i = 0;
        while (i < selectedCountry.locales.size()) {
            // Incrementing first makes ids start at 1 while index i - 1 still reads from 0; a
            // country with locales [nl, fr] gives ids 1 and 2.
            i++;
            languageOptions.add(new LanguageOption(i, getDisplayName(selectedCountry.locales.get(i - 1).getLanguage())));
        }
        return languageOptions;
    }

    public static String getDisplayName(@NonNull String language) {
        switch (language) {
            // gb and be map to country names rather than language names; any unmatched code,
            // including us, falls back to English.
            case "gb":
                return LocaleHelper.getString(R.string.TXT_COUNTRY_UK);
            case "be":
                return LocaleHelper.getString(R.string.TXT_COUNTRY_BE);
            case "nl":
                return LocaleHelper.getString(R.string.TXT_LANGUAGE_NL);
            case "fr":
                return LocaleHelper.getString(R.string.TXT_LANGUAGE_FR);
            case "es":
                return LocaleHelper.getString(R.string.TXT_LANGUAGE_ES);
            case "us":
            default:
                return LocaleHelper.getString(R.string.TXT_LANGUAGE_EN);
        }
    }

    public static int getCurrentLanguageID(Country selectedCountry) {
        String currentLanguage = SessionManager2.sharedManager().getLanguage();
        for (int i = 0; i < selectedCountry.locales.size(); i++) {
            if (currentLanguage.equalsIgnoreCase(selectedCountry.locales.get(i).getLanguage())) {
                return i + 1;
            }
        }
        // When nothing matches, the result defaults to the first choice, id 1, which is the same
        // id a match on the first locale gives.
        return 1;
    }
}
