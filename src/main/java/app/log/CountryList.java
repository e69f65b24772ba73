package app.log;

import java.util.ArrayList;

/**
 * By construction it holds only COUNTRY_UK.
 */
public final class CountryList extends ArrayList<LocaleManager.Country> {
    public CountryList() {
        add(LocaleManager.Country.COUNTRY_UK);
    }
}
