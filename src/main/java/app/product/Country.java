package app.product;

import java.util.List;
import java.util.Locale;

/**
 * The countries the shop sells in: the country code (ISO, "GB" for the UK) and the languages that
 * the app offers there, the first being the default.
 */
public enum Country {
    COUNTRY_US("US", new Country$UsLocales()),
    COUNTRY_UK("GB", new Country$UkLocales()),
    COUNTRY_IE("IE", new Country$EnglishLocales()),
    COUNTRY_CA("CA", new Country$CanadaLocales()),
    COUNTRY_IN("IN", new Country$EnglishLocales()),
    COUNTRY_FR("FR", new Country$FranceLocales()),
    COUNTRY_DE("DE", new Country$GermanyLocales()),
    COUNTRY_AT("AT", new Country$GermanyLocales()),
    COUNTRY_IT("IT", new Country$ItalyLocales()),
    COUNTRY_ES("ES", new Country$SpainLocales()),
    COUNTRY_BE("BE", new Country$EuropeanLocales()),
    COUNTRY_NL("NL", new Country$DefaultLocale()),
    COUNTRY_PL("PL", new Country$DefaultLocale()),
    COUNTRY_SE("SE", new Country$DefaultLocale());

    /**
     * Locales that the country lists name, beside the platform's own constants.
     */
    public static final class SupportedLocale {
        public static final Locale DEFAULT = Locale.ENGLISH;
        public static final Locale ENGLISH = Locale.ENGLISH;
        public static final Locale EUROPEAN_PRIMARY = new Locale("nl", "BE");
        public static final Locale EUROPEAN_SECONDARY = new Locale("fr", "BE");
        public static final Locale SPAIN = new Locale("es", "ES");
        public static final Locale BRAZIL = new Locale("pt", "BR");
        public static final Locale CHINA = Locale.SIMPLIFIED_CHINESE;
        public static final Locale TAIWAN = Locale.TRADITIONAL_CHINESE;
        public static final Locale JAPAN = Locale.JAPAN;
        public static final Locale KOREA = Locale.KOREA;

        private SupportedLocale() {
        }
    }

    public final String countryCode;
    public final List<Locale> locales;
    /** The default language of the country. */
    public final Locale locale;

    Country(String countryCode, List<Locale> locales) {
        this.countryCode = countryCode;
        this.locales = locales;
        this.locale = locales.get(0);
    }

    /**
     * The country's locale in the language of the given one, or the country's default.
     */
    public Locale localeFor(Locale preferred) {
        if (preferred != null) {
            for (Locale candidate : locales) {
                if (candidate.getLanguage().equals(preferred.getLanguage())) {
                    return candidate;
                }
            }
        }
        return locale;
    }
}
