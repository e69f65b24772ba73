/*
 * A locale list holding only Country.SupportedLocale.SPAIN.
 */
package app.product;

import java.util.ArrayList;
import java.util.Locale;

public final class Country$SpainLocales extends ArrayList<Locale> {
    public Country$SpainLocales() {
        add(Country.SupportedLocale.SPAIN);
    }
}
