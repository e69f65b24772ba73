/*
 * Process-wide key-value store that forwards typed reads and writes to the SecurePreferences
 * object held by a PreferenceHolder created with the singleton. Reads take a default that is
 * returned when the key is absent. Writes go through the wrapper's putX2 methods. getStringSet
 * does not use the wrapper: it reads straight from one of the wrapper's two backing preference
 * objects, picked by its encrypted flag, and falls back to the default when that object is null.
 */
package app.common;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import app.security.prefs.SecurePreferences;

import com.zalrolix.gallerylib.tools.MoreSecurePreferences;

import java.util.HashSet;
import java.util.Set;

@SuppressLint({"ParserError", "WorldWriteableFiles"})
public final class PreferenceStore {

    // Created on the first instance() call; every later caller shares the same store.
    public static PreferenceStore sInstance;

    public PreferenceHolder store = null;

    @SuppressLint({"ParserError", "ParserError", "WorldReadableFiles"})
    public static PreferenceStore instance() {
        if (sInstance == null) {
            sInstance = new PreferenceStore();
        }
        return sInstance;
    }

    public PreferenceStore() {
        store = new PreferenceHolder();
    }


    public boolean hasKey(String key) {
        return store.preferences.contains(key);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return store.preferences.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return store.preferences.getInt(key, defaultValue);
    }

    // The argument order differs from the other getters: default first, key second. The primitive
    // result is boxed to Long.
    public Long getLong(long defaultValue, String key) {
        return store.preferences.getLong(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return store.preferences.getString(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        store.preferences.putBoolean2(key, value);
    }

    // Value comes before key here and in putLong, unlike putBoolean and putString. Callers must
    // follow this order.
    public void putInt(int value, String key) {
        store.preferences.putInt2(value, key);
    }

    public void putLong(long value, String key) {
        store.preferences.putLong2(value, key);
    }

    public void putString(String key, String value) {
        store.preferences.putString2(key, value);
    }

    // The contains check means a missing key triggers no write at all.
    public void remove(String key) {
        if (store.preferences.contains(key)) {
            store.preferences.remove2(key);
        }
    }

    // Returns defaultValue in two cases: the key is absent, or the chosen backing object is null.
    public Set getStringSet(String key, HashSet defaultValue) {
        SecurePreferences preferences = store.preferences;
        if (preferences.encrypted) {
            SharedPreferences sharedPrefs = preferences.sharedPrefs;
            if (sharedPrefs != null) {
                Set stringSet = sharedPrefs.getStringSet(key, defaultValue);
                return stringSet;
            }
        } else {
            MoreSecurePreferences securePrefs = preferences.moreSecurePrefs;
            if (securePrefs != null) {
                Set stringSet = securePrefs.prefs.getStringSet(key, defaultValue);
                return stringSet;
            }
        }
        return defaultValue;
    }

}
