/*
 * A locale list holding only the standard Locale.ITALY.
 */
package app.product;

import java.util.ArrayList;
import java.util.Locale;

public final class Country$ItalyLocales extends ArrayList<Locale> {
    public Country$ItalyLocales() {
        add(Locale.ITALY);
    }
}
