/*
 * Wraps a SecurePreferences store behind a lazily created process-wide instance and passes each
 * lookup, write and removal straight through to it. The constructor takes the preference name and
 * the app context from AppController, so the first instance() call relies on the controller
 * already holding that context. Writes go through the store's putBoolean2, putString2 and remove2
 * methods.
 */
package app.util2;

import android.annotation.SuppressLint;
import android.content.Context;

import app.context.AppController;
import app.util6.SecKeyProvider;
import secure.SecurePreferences;

@SuppressLint({"ParserError", "WorldWriteableFiles"})
public final class SecurePrefs {

    public static SecurePrefs instance;

    public SecurePreferences store = null;

    @SuppressLint({"ParserError", "ParserError", "WorldReadableFiles"})
    public static SecurePrefs instance() {
        // Built only on the first call; every later call shares the same store.
        if (instance == null) {
            instance = new SecurePrefs();
        }
        return instance;
    }

    public SecurePrefs() {
        AppController controller = AppController.getInstance();
        String securePreferenceName = AppController.getSecurePreferenceName();
        Context context = controller.appContext;
        SecKeyProvider.getSecKey(context);
        store = new SecurePreferences(context, securePreferenceName);
    }

    public boolean contains(String key) {
        return store.contains(key);
    }

    public boolean getBoolean(String k, boolean d) {
        return store.getBoolean(k, d);
    }

    public String getString(String k, String d) {
        return store.getString(k, d);
    }

    public void putBoolean(String k, boolean v) {
        store.putBoolean2(k, v);
    }

    public void putString(String k, String v) {
        store.putString2(k, v);
    }

    public void remove(String k) {
        store.remove2(k);
    }

}
