/*
 * A locale list with two entries: EUROPEAN_PRIMARY first, then EUROPEAN_SECONDARY.
 */
package app.product;

import java.util.ArrayList;
import java.util.Locale;

public final class Country$EuropeanLocales extends ArrayList<Locale> {
    public Country$EuropeanLocales() {
        add(Country.SupportedLocale.EUROPEAN_PRIMARY);
        add(Country.SupportedLocale.EUROPEAN_SECONDARY);
    }
}
