/*
 * A locale list holding only Country.SupportedLocale.JAPAN.
 */
package app.product;

import java.util.ArrayList;
import java.util.Locale;

public final class Country$JapanLocales extends ArrayList<Locale> {
    public Country$JapanLocales() {
        add(Country.SupportedLocale.JAPAN);
    }
}
