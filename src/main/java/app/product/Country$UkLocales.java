/*
 * A locale list holding only the standard Locale.UK.
 */
package app.product;

import java.util.ArrayList;
import java.util.Locale;

public final class Country$UkLocales extends ArrayList<Locale> {
    public Country$UkLocales() {
        add(Locale.UK);
    }
}
