/*
 * A locale list holding only the standard Locale.FRANCE.
 */
package app.product;

import java.util.ArrayList;
import java.util.Locale;

public final class Country$FranceLocales extends ArrayList<Locale> {
    public Country$FranceLocales() {
        add(Locale.FRANCE);
    }
}
