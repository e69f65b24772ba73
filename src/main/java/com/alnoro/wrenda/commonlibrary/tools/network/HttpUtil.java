/*
 * Network helpers that build a JSON error object whose kind depends on whether a network is up,
 * and open HTTP connections with fixed timeouts; getStreamFromNetwork uses those connections to
 * follow redirects, and pull writes the response body to a file.
 */
package com.alnoro.wrenda.commonlibrary.tools.network;

import android.net.Uri;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.zalrolix.fpuk.R;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.core3.AppState;
import app.core3.LocaleHelper;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public final class HttpUtil {

    /**
     * Sets result false, a frserver_error or network_error flag, and the same localized text under
     * both message and reason; if building fails, an empty object is returned.
     */
    public static JSONObject handleJsonException() {
        JSONObject jsErrorObj = new JSONObject();
        try {
            JSONObject errorObj;
            if (WebUtils.isNetworkAvailable(AppState.getApplication())) {
                errorObj = new JSONObject();
                errorObj.put("result", false);
                errorObj.put("frserver_error", true);
                String msg = LocaleHelper.getString(R.string.DLG_TEXT_JALLATOR_SERVER_ERROR);
                errorObj.put("message", msg);
                errorObj.put("reason", msg);

            } else {
                errorObj = new JSONObject();
                errorObj.put("result", false);
                errorObj.put("network_error", true);
                String msg = LocaleHelper.getString(R.string.DLG_TEXT_PAYPAL_NETWORK_ERROR);
                errorObj.put("message", msg);
                errorObj.put("reason", msg);
            }
            jsErrorObj = errorObj;
        } catch (final Exception e) {
            e.printStackTrace();
        }

        return jsErrorObj;
    }

    public static HttpURLConnection createConnection(String strUrl) throws IOException {
        // Characters in the second argument are left as they are, which keeps the scheme, path,
        // query separators and existing % escapes intact, while spaces and other characters are
        // percent-encoded.
        String url = Uri.encode(strUrl, "@#&=*+-_.,:!?()/~'%");
        HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
        // The limits are 5 000 ms to connect and 20 000 ms per read, and either one expiring
        // throws an IOException.
        conn.setConnectTimeout(5 * 1000);
        conn.setReadTimeout(20 * 1000);
        return conn;
    }

    public static InputStream getStreamFromNetwork(String imageUrl) throws IOException {
        HttpURLConnection conn = createConnection(imageUrl);
        int redirectCount = 0;
        // Any 3xx status is followed through its Location header, at most five times; after that,
        // the last response's body is returned whatever its status.
        while (conn.getResponseCode() / 100 == 3 && redirectCount < 5) {
            String location = conn.getHeaderField("Location");
            conn.disconnect();
            conn = createConnection(location);
            redirectCount++;
        }
        return new BufferedInputStream(conn.getInputStream(), 32768);
    }

    /**
     * Downloads the url into the file at the given absolute path.
     */
    public static boolean pull(String url, String dstPathAbsolute) {
        // result turns true only after the copy, flush and close all finish; any failure is
        // printed and gives false, and closeQuietly releases whatever streams were opened.
        InputStream istream = null;
        FileOutputStream ostream = null;
        boolean result = false;
        try {
            istream = getStreamFromNetwork(url);
            ostream = new FileOutputStream(dstPathAbsolute);
            IOUtils.copyLarge(istream, ostream);
            ostream.flush();
            ostream.close();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(istream);
            IOUtils.closeQuietly(ostream);
        }

        return result;
    }
}
