/*
 * Builds request URLs against the configured server: getOverlayUrl moves relative and https URLs
 * under the server's /services path, and appendAdditionalParams then adds client id, locale and a
 * timestamp.
 */
package app.log;

import android.net.Uri;
import android.text.TextUtils;

import app.core3.AppState;
import app.core3.LocaleHelper;

public final class UrlUtils {
    public static String appendAdditionalParams(String url) {
        String urlRedirect = UrlUtils.getOverlayUrl(url);

        // Uses & when the redirected URL already has a query, e.g. /a?x=1 gives
        // <server>/services/a?x=1&_app=…&_language=…&<millis>; the bare millisecond value makes
        // each result distinct.
        if (urlRedirect.contains("?")) {
            return urlRedirect +  "&_app="
                    + AppState.getClientId() +
                    "&_language=" +
                    LocaleHelper.getLocaleString() + "&" + System.currentTimeMillis();
        } else {
            return urlRedirect + "?_app="
                    + AppState.getClientId() +
                    "&_language=" +
                    LocaleHelper.getLocaleString() + "&" + System.currentTimeMillis();
        }
    }

    public static String getOverlayUrl(String url) {
        String urlCombined;
        Uri uri = Uri.parse(url);
        String protocol = uri.getScheme();

        //url doesn't include protocol
        if (TextUtils.isEmpty(protocol)) {
            urlCombined = AppState.getServerUrl() + "/services" + url;
        }
        //url is full url
        else if (protocol.contains("https")) {
            String path = uri.getPath();
            String query = uri.getQuery();
            urlCombined = AppState.getServerUrl() + "/services" + path;
            if (!TextUtils.isEmpty(query)){
                urlCombined+="?" + query;
            }
        }else{
            urlCombined = url;
        }

        return urlCombined;
    }
}
