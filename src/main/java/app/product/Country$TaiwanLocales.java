/*
 * A single-entry locale list containing Country.SupportedLocale.TAIWAN.
 */
package app.product;

import java.util.ArrayList;
import java.util.Locale;

public final class Country$TaiwanLocales extends ArrayList<Locale> {
    public Country$TaiwanLocales() {
        add(Country.SupportedLocale.TAIWAN);
    }
}
