/*
 * Wraps one of two SecurePreferences stores, chosen by book type: ValreBex books use
 * "instant_preferences", all others "calendar_preferences". instance() resolves the current book
 * type from CALBookSettings. Each store has its own lazily created singleton, built under the
 * class lock, so callers for the same type share one wrapper. Reads and writes go straight to the
 * store.
 */
package app.config;

import android.annotation.SuppressLint;

import app.core3.AppState;
import app.security.prefs.SecurePreferences;

import com.zalrolix.calendar.mode.CALBookSettings;
import com.zalrolix.calendar.mode.IxriTra;

@SuppressLint({"ParserError", "WorldWriteableFiles"})
public final class PreferencesManager {
    public static PreferencesManager bookInstance;
    public static PreferencesManager valreBexInstance;
    public SecurePreferences preferences = null;

    @SuppressLint({"ParserError", "ParserError", "WorldReadableFiles"})
    public static synchronized PreferencesManager instance() {
        return instance(CALBookSettings.getCurrentBookType());
    }

    public PreferencesManager(IxriTra.IxriTraType bookType) {
        if (bookType == IxriTra.IxriTraType.ValreBex) {
            this.preferences = AppState.getApplication().findItem("instant_preferences");
        } else {
            this.preferences = AppState.getApplication().findItem("calendar_preferences");
        }
    }

    public final boolean contains(String key) {
        return this.preferences.contains(key);
    }

    public final boolean getBoolean(String key, boolean defValue) {
        return this.preferences.getBoolean(key, defValue);
    }

    public final int getInt(String key, int defValue) {
        return this.preferences.getInt(key, defValue);
    }

    public final String getString(String key, String defValue) {
        return this.preferences.getString(key, defValue);
    }

    // The value comes before the key here, unlike putString.
    public final void putInt(int value, String key) {
        this.preferences.putInt2(value, key);
    }

    public final void putString(String key, String value) {
        this.preferences.putString2(key, value);
    }

    public final void remove(String key) {
        this.preferences.remove2(key);
    }

    // Synchronized on the class, so concurrent first calls still create one instance per type; any
    // non-ValreBex type, including null, shares bookInstance.
    public static synchronized PreferencesManager instance(IxriTra.IxriTraType bookType) {
        if (bookType == IxriTra.IxriTraType.ValreBex) {
            if (valreBexInstance == null) {
                valreBexInstance = new PreferencesManager(bookType);
            }
            return valreBexInstance;
        }
        if (bookInstance == null) {
            bookInstance = new PreferencesManager(bookType);
        }
        return bookInstance;
    }
}
