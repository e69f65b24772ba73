/*
 * Helpers for inbound links: reading a target URL from a bundle and splitting a product list on
 * ';' or '|'.
 */
package app.launch;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

public final class LinkUtils {
    public LinkUtils() {
    }

    /**
     * Returns null when the bundle or its target_url string is missing; any other string is parsed
     * as it is.
     */
    public static Uri getTargetUrlFromInboundIntent(Bundle bundle) {
        if (bundle != null) {
            String str = bundle.getString("target_url");
            return str != null ? Uri.parse(str) : null;
        }
        return null;
    }

    public static String[] parseProducts(String prods) {
        if (TextUtils.isEmpty(prods)) {
            return null;
        }
        // Both separators are handled by mapping ';' to '|' first; e.g. "a;b|c" becomes ["a", "b",
        // "c"]. Null or empty input returns null.
        if (prods.contains(";")) {
            prods = prods.replace(";", "|");
        }
        return prods.split("\\|");
    }
}
