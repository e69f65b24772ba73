package app.log;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.List;
import java.util.Locale;

import app.core3.AppState;
import app.product.Country;

/**
 * The country and language the app runs in. Subclasses store the choice (savedCountry,
 * savedLanguage, saveCurrentLocale) and reset the session when it changes.
 */
public abstract class LocaleManager {

    /** The locale that applyLocale puts on screens. */
    public static Locale currentLocale;

    public static final Locale polishLocale = new Locale("pl", "PL");
    public static final Locale swedishLocale = new Locale("sv", "SE");
    public static final Locale austrianLocale = new Locale("de", "AT");

    public Context context;
    /** The language in use; null until a subclass or setRegion sets it. */
    public Locale locale;
    /** The first locale of the device's settings. */
    public Locale deviceLocale = Locale.getDefault();
    public String flavor;
    /** The countries this app sells in; the first is the default. */
    public List<Country> countries;
    public Country country;

    public abstract String savedCountry();

    public abstract String savedLanguage();

    public abstract void resetSession(boolean updateLanguage, boolean forceReset, boolean bypassCheck);

    public abstract void saveCurrentLocale();

    public abstract void syncUserProperties();

    public abstract void onLocaleChanged();

    /**
     * The saved country, else the device's country when the app sells there, else the first
     * country. The language follows the saved one, else the device's.
     */
    public Country getCurrentCountry() {
        if (country == null && countries != null && !countries.isEmpty()) {
            Country found = findCountry(savedCountry());
            if (found == null && deviceLocale != null) {
                found = findCountry(deviceLocale.getCountry());
            }
            country = found != null ? found : countries.get(0);
            String language = savedLanguage();
            locale = country.localeFor(TextUtils.isEmpty(language) ? deviceLocale : new Locale(language));
            currentLocale = locale;
        }
        return country;
    }

    /** The language code in use, such as "en". */
    public String getLanguage() {
        Country current = getCurrentCountry();
        Locale inUse = locale != null ? locale : (current != null ? current.locale : null);
        return inUse != null ? inUse.getLanguage() : "";
    }

    /**
     * Switches to the given country and language and stores them.
     */
    public void setRegion(Country newCountry, Locale newLocale) {
        country = newCountry;
        locale = newLocale != null ? newLocale : newCountry.locale;
        currentLocale = locale;
        AppState.setCountry(newCountry);
        saveCurrentLocale();
        onLocaleChanged();
    }

    /** Keeps the current (or default) country with its language. */
    public void applyDefaultRegion() {
        Country current = getCurrentCountry();
        setRegion(current, locale);
    }

    public void applyLocale() {
        applyLocale(context);
    }

    /** Puts the language in use on the resources of the given context. */
    public void applyLocale(Context target) {
        getCurrentCountry();
        if (target == null || locale == null) {
            return;
        }
        Resources resources = target.getResources();
        Configuration configuration = resources.getConfiguration();
        if (!locale.equals(configuration.locale)) {
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    private Country findCountry(String code) {
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        for (Country candidate : countries) {
            if (candidate.countryCode.equalsIgnoreCase(code)) {
                return candidate;
            }
        }
        return null;
    }
}
