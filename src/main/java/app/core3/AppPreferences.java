/*
 * Holds one process-wide SecurePreferences store, opened with the application and secure
 * preference name that AppState supplies, and forwards typed reads, writes and removals to it.
 * Callers reach it through instance(), which creates the object lazily on first use.
 */
package app.core3;

import com.alnoro.wrenda.commonlibrary.data.BaseApplication;

import app.security.prefs.SecurePreferences;
import app.util6.SecKeyProvider;

public final class AppPreferences {
    /**
     * Volatile so that a thread seeing a non-null value in the unlocked check of instance() also
     * sees the fully built storage.
     */
    public static volatile AppPreferences sharedInstance = null;
    public SecurePreferences storage;

    public static AppPreferences instance() {
        // The unlocked check skips the lock once the object exists. The second check, inside the
        // lock, stops two racing threads from each building a store.
        if (sharedInstance == null) {
            synchronized (AppPreferences.class) {
                if (sharedInstance == null) {
                    sharedInstance = new AppPreferences();
                }
            }
        }
        return sharedInstance;
    }

    public AppPreferences() {
        Object secureCache = SecurePreferences.moreSecureCache;
        BaseApplication application = AppState.getApplication();
        String securePreferenceName = AppState.getSecurePreferenceName();
        SecKeyProvider.getSecKey(AppState.getApplication());
        AppState.isSecurePreferenceUseRc4();
        this.storage = new SecurePreferences(application, securePreferenceName);
    }

    public final boolean getBoolean(String key, boolean defValue) {
        return this.storage.getBoolean(key, defValue);
    }

    public final int getInt(String key, int defValue) {
        return this.storage.getInt(key, defValue);
    }

    public final String getString(String key, String defValue) {
        return this.storage.getString(key, defValue);
    }

    public final void putBoolean(String key, boolean value) {
        SecurePreferences securePreferences = this.storage;
        securePreferences.putBoolean2(key, value);
    }

    /**
     * Takes the value before the key, unlike putBoolean and putString, and passes them to the
     * store in that order.
     */
    public final void putInt(int value, String key) {
        SecurePreferences securePreferences = this.storage;
        securePreferences.putInt2(value, key);
    }

    public final void putLong(long value, String key) {
        SecurePreferences securePreferences = this.storage;
        securePreferences.putLong2(value, key);
    }

    public final void putString(String key, String value) {
        SecurePreferences securePreferences = this.storage;
        securePreferences.putString2(key, value);
    }

    public final void remove(String key) {
        SecurePreferences securePreferences = this.storage;
        securePreferences.remove2(key);
    }
}
