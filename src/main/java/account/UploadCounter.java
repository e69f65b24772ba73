/*
 * Saves local and server upload counts in PreferenceStore, whose putInt here takes the value
 * before the key.
 */
package account;

import app.common.PreferenceStore;

public final class UploadCounter {
    public static void setLocalUploadNumber(int count) {
        PreferenceStore.instance().putInt(count, "LocalUploadNum");
    }

    public static void setServerUploadNumber(int count) {
        PreferenceStore.instance().putInt(count, "ServerUploadNum");
    }
}
