/*
 * A locale list holding only Country.SupportedLocale.CHINA.
 */
package app.product;

import java.util.ArrayList;
import java.util.Locale;

public final class Country$ChinaLocales extends ArrayList<Locale> {
    public Country$ChinaLocales() {
        add(Country.SupportedLocale.CHINA);
    }
}
