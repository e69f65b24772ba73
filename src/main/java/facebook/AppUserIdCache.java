package facebook;

import app.util2.SecurePrefs;

/**
 * Checks whether a Facebook app user ID has been stored.
 */

public final class AppUserIdCache {

    //region "Singleton"

    public static AppUserIdCache instance;

    /**
     * Lazily creates one shared instance on first call and returns it afterwards.
     */
    public static AppUserIdCache shareInstance() {

        if(instance == null) {

            instance = new AppUserIdCache();

        }

        return instance;

    }

    //endregion

    public static boolean hasAppUserId() {

        if (SecurePrefs.instance().contains("FB_AppUserID")) {

            String appUserId = SecurePrefs.instance().getString("FB_AppUserID", null);

            // A stored empty string counts as having no ID.
            return appUserId != null && !appUserId.isEmpty();

        }

        return false;

    }

}
