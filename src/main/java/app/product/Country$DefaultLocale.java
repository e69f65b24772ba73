/*
 * A single-entry locale list containing Country.SupportedLocale.DEFAULT.
 */
package app.product;

import java.util.ArrayList;
import java.util.Locale;

public final class Country$DefaultLocale extends ArrayList<Locale> {
    public Country$DefaultLocale() {
        add(Country.SupportedLocale.DEFAULT);
    }
}
