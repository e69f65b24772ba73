/*
 * Builds API URLs from the app's configured server name. urlServer adds an http or https scheme
 * when the name lacks one, urlEndPoint appends "/api/", and urlMethod adds the params as a query
 * string. The remaining three methods return fixed method names.
 */
package app.holiday.network;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.core3.AppState;
import app.log.Logger;
import text.MessageBuilder;

import java.util.HashMap;

public final class UrlBuilder {
    public static String serverName() {
        return AppState.getSyleNiaServerUrl();
    }

    public static String urlServer(final boolean secure) {
        String server = serverName();
        if (TextUtils.isEmpty(server) || !server.startsWith("http")) {
            server = MessageBuilder.newBuilder("http").append(secure ? "s" : "").append("://").append(serverName()).toString();
        }
        return server;
    }

    public static String urlEndPoint() {
        return UrlBuilder.urlServer(true)
                + "/api/";
    }

    public static String urlMethod(@NonNull final HashMap<String, String> params) {
        final StringBuilder sb = new StringBuilder(urlEndPoint());
        for (final String key : params.keySet()) {
            // The first key gets "?" and later keys get "&", in HashMap iteration order. Example:
            // a single entry method=cart.create gives the endpoint followed by
            // "?method=cart.create". Keys and values are appended as given.
            if (sb.indexOf("?") < 0) {
                sb.append("?");
            } else {
                sb.append("&");
            }
            sb.append(key);
            sb.append("=");
            sb.append(params.get(key));
        }
        Logger.s("", sb.toString());
        return sb.toString();
    }

    public static String urlCheckout() {
        return "checkout.checkout";
    }

    public static String urlGetPrice() {
        return "checkout.preview";
    }

    public static String urlCreateCart() {
        return "cart.create";
    }
}
