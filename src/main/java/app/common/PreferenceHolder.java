/*
 * Wraps a SecurePreferences object fetched once, in the constructor, from the last PurpleRainApp
 * instance under the key secure_purlerain_perferences.
 */
package app.common;

import android.annotation.SuppressLint;

import com.alnoro.jallator.PurpleRainApp;

import app.security.prefs.SecurePreferences;

/**
 * Helper class to access preferences.
 */
@SuppressLint({"ParserError", "WorldWriteableFiles"})
public final class PreferenceHolder {
    public SecurePreferences preferences = null;

    public PreferenceHolder() {
        preferences = PurpleRainApp.getLastInstance().findItem("secure_purlerain_perferences");
    }
}
