/*
 * A locale list holding only Country.SupportedLocale.KOREA.
 */
package app.product;

import java.util.ArrayList;
import java.util.Locale;

public final class Country$KoreaLocales extends ArrayList<Locale> {
    public Country$KoreaLocales() {
        add(Country.SupportedLocale.KOREA);
    }
}
