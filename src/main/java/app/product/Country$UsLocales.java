/*
 * A locale list of Locale.US followed by Country.SupportedLocale.ENGLISH.
 */
package app.product;

import java.util.ArrayList;
import java.util.Locale;

public final class Country$UsLocales extends ArrayList<Locale> {
    public Country$UsLocales() {
        add(Locale.US);
        add(Country.SupportedLocale.ENGLISH);
    }
}
