/*
 * Keeps one lazily created shared instance, made on the first shareInstance call, and
 * clearAppUserId deletes the FB_AppUserID entry from PreferenceStore.
 */
package app.core;

import app.common.PreferenceStore;

public final class FacebookUserId {

    private static final String FB_USER_ID_KEY = "FB_AppUserID";

    public static FacebookUserId instance;

    public static FacebookUserId shareInstance() {
        if (instance == null) {
            instance = new FacebookUserId();
        }
        return instance;
    }

    public static void clearAppUserId() {
        PreferenceStore.instance().remove(FB_USER_ID_KEY);
    }

}
