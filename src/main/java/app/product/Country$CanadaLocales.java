/*
 * A locale list holding only the standard Locale.CANADA.
 */
package app.product;

import java.util.ArrayList;
import java.util.Locale;

public final class Country$CanadaLocales extends ArrayList<Locale> {
    public Country$CanadaLocales() {
        add(Locale.CANADA);
    }
}
