/*
 * Lazily made singleton holder plus a static helper that prefixes keys.
 */
package selbedex.ui;

import android.text.TextUtils;

public final class SessionKeyHelper {
    public static SessionKeyHelper instance;

    public SessionKeyHelper() {

    }

    public static SessionKeyHelper getInstance() {
        if (instance == null) {
            instance = new SessionKeyHelper();
        }
        return instance;
    }

    public static String addSisPrefix(String key) {
        // For "abc" this gives "sis_abc"; the trailing empty string adds nothing.
        return TextUtils.concat("sis_", key, "").toString();
    }
}
