/*
 * List of Country values that starts with only the UK entry.
 */
package app.log;

import java.util.ArrayList;

import app.product.Country;

public final class CountryList extends ArrayList<Country> {
    public CountryList() {
        add(Country.COUNTRY_UK);
    }
}
