/*
 * Maps roles to variant names; registered as "JournalPrice", its baseline feeds journal_price in
 * buildJson.
 */
package app.analytics4;

import java.util.HashMap;

public final class JournalPriceMap extends HashMap<String, String> {

    public JournalPriceMap() {
        put("default", "DefaultJournalPriceA");
        put("baseline", "JournalPriceA");
        put("variation1", "JournalPriceB");
    }
}
