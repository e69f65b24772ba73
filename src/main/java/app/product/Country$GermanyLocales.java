/*
 * A locale list holding only the standard Locale.GERMANY.
 */
package app.product;

import java.util.ArrayList;
import java.util.Locale;

public final class Country$GermanyLocales extends ArrayList<Locale> {
    public Country$GermanyLocales() {
        add(Locale.GERMANY);
    }
}
