/*
 * A locale list whose only entry is Country.SupportedLocale.BRAZIL.
 */
package app.product;

import java.util.ArrayList;
import java.util.Locale;

public final class Country$BrazilLocales extends ArrayList<Locale> {
    public Country$BrazilLocales() {
        add(Country.SupportedLocale.BRAZIL);
    }
}
