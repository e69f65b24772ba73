/*
 * A single-entry locale list containing Country.SupportedLocale.ENGLISH.
 */
package app.product;

import java.util.ArrayList;
import java.util.Locale;

public final class Country$EnglishLocales extends ArrayList<Locale> {
    public Country$EnglishLocales() {
        add(Country.SupportedLocale.ENGLISH);
    }
}
