package store;

import java.util.HashMap;

/**
 * Process-wide product data entries and their groups, keyed by id. PreferencesRepository empties
 * both when all product data is cleared.
 */
public final class DataStore {
    public static final HashMap<String, Object> entries = new HashMap<>();
    public static final HashMap<String, Object> groups = new HashMap<>();
}
