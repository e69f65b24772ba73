/*
 * Performs HTTP GETs: createConnection builds an encoded, Firebase-instrumented connection with
 * fixed timeouts, getStreamFromNetwork follows redirects on top of it, and getDebugMenuPW and pull
 * read their bodies through that stream. get_clouddrive sends a bearer token and parses the body
 * as JSON. Most failures are printed and swallowed, so callers get an empty string, false, or the
 * error object from handleJsonException, which reports a network or server error depending on
 * current connectivity. getVersionName caches the package version name in a static field. Only
 * getStreamFromNetwork leaves its stream for the caller to close.
 */
package app.analytics4;

import android.content.pm.PackageInfo;
import android.net.Uri;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.alnoro.jallator.PurpleRainApp;
import com.zalrolix.fplib.workflow.selectphoto.clouddrive.IHttpErrorReciever;
import com.zalrolix.fpuk.R;

import app.analytics.tracking.LocaleHelper;
import app.common.AppUtils;
import app.log.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public final class DynamicLayoutConsumer {

    /**
     * Filled lazily by getVersionName; it is public, so any code can overwrite the cached value.
     */
    public static String versionName;

    /**
     * Returns an opened but unconnected connection with a 5 s connect timeout and a 20 s read
     * timeout. Uri.encode keeps letters, digits and the listed characters and percent-encodes the
     * rest. For example, a space becomes %20, and because '%' is allowed, an existing %20 is left
     * as it is.
     */
    public static HttpURLConnection createConnection(final String s) throws IOException {

        final String encode = Uri.encode(s, "@#&=*+-_.,:!?()/~'%");
        final URL url = new URL(encode);
        final HttpURLConnection httpURLConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        httpURLConnection.setConnectTimeout(5000);
        httpURLConnection.setReadTimeout(20000);
        return httpURLConnection;
    }

    /**
     * Reads the whole stream in 1024-char chunks with the platform default charset, and returns ""
     * for an empty stream. Closing the reader in finally also closes the given stream, even when a
     * read throws.
     */
    public static String fromStream(final InputStream inputStream) throws IOException {
        final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        final StringBuilder sb = new StringBuilder();
        int read;
        try {
            final char[] array = new char[1024];
            while (true) {
                read = bufferedReader.read(array);
                if (read == -1) {
                    break;
                }
                sb.append(array, 0, read);
            }
        } finally {
            bufferedReader.close();
        }
        return sb.toString();
    }

    /**
     * Returns the response body with its lines joined without separators and then trimmed, or ""
     * on any exception. The body is read from a second connection made by getStreamFromNetwork,
     * which uses its own timeouts and follows redirects. The connection configured here is only
     * connected and then disconnected.
     */
    public static String getDebugMenuPW(final String s) {
        InputStream streamFromNetwork = null;
        HttpURLConnection httpURLConnection = null;
        BufferedReader bufferedReader = null;
        try {
            httpURLConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(s).openConnection());
            httpURLConnection.setConnectTimeout(10000);
            httpURLConnection.setReadTimeout(10000);
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(false);
            httpURLConnection.connect();
            streamFromNetwork = getStreamFromNetwork(s);
            bufferedReader = new BufferedReader(new InputStreamReader(streamFromNetwork, "utf-8"));
            final StringBuilder sb = new StringBuilder();
            while (true) {
                final String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                sb.append(line);
            }
            return sb.toString().trim();
        } catch (final Exception ex) {
            ex.printStackTrace();
            return "";
        } finally {
            IOUtils.closeQuietly(streamFromNetwork);
            IOUtils.closeQuietly(bufferedReader);
            try {
                // If new URL or openConnection threw, httpURLConnection is still null and this
                // call throws NullPointerException, which the catch below prints.
                httpURLConnection.disconnect();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns a 32 KB buffered stream over the final response. The caller must close it, and the
     * connection is never disconnected here. Each redirect target from Location goes back through
     * createConnection, so it is encoded and given the same timeouts.
     */
    public static InputStream getStreamFromNetwork(final String s) throws IOException {
        final HttpURLConnection connection = createConnection(s);
        int n = 0;
        HttpURLConnection createConnection = connection;
        // Follow up to 5 redirects
        while (createConnection.getResponseCode() / 100 == 3 && n < 5) {
            final String location = createConnection.getHeaderField("Location");
            createConnection.disconnect();
            createConnection = createConnection(location);
            ++n;
        }
        return new BufferedInputStream(createConnection.getInputStream(), 32768);
    }

    /**
     * Returns the cached name. "0.1.0" is stored before the lookup, so any exception leaves that
     * fallback in place. If the package reports a null versionName, the field becomes null and the
     * next call looks it up again.
     */
    public static String getVersionName() {
        if (versionName == null) {
            versionName = "0.1.0";
            try {
                final PackageInfo packageInfo = PurpleRainApp.getLastInstance().getPackageManager()
                        .getPackageInfo(PurpleRainApp.getLastInstance()
                                .getPackageName(), 16384);
                versionName = packageInfo.versionName;
            } catch (Exception ex) {
            }
        }
        return versionName;
    }

    /**
     * Sends a GET with token as the bearer token; the body must be a JSON object. Never returns null:
     * any failure yields the handleJsonException result.
     */
    public static JSONObject get_clouddrive(final String url, final String token, final IHttpErrorReciever httpErrorReciever) {
        HttpURLConnection httpURLConnection = null;
        try {
            final HttpURLConnection createConnection = createConnection(url);
            httpURLConnection = createConnection;
            // The token is sent after the "Bearer " prefix. A null token is sent as "Bearer null".
            createConnection.setRequestProperty("Authorization", "Bearer " + token);
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.connect();
            // A body that is not a JSON object makes the JSONObject constructor throw, which falls
            // into the error path below.
            return new JSONObject(fromStream(httpURLConnection.getInputStream()));
        } catch (Exception ex) {
            ex.printStackTrace();
            // The receiver is skipped when createConnection threw, because httpURLConnection was
            // never assigned.
            if (httpErrorReciever != null && httpURLConnection != null) {
                try {
                    final int responseCode = httpURLConnection.getResponseCode();
                    // The receiver is only told of 400, 401 and codes whose remainder mod 500 is
                    // below 100. For example, 503 % 500 = 3 passes, while 404 % 500 = 404 does
                    // not. getResponseCode can itself throw IOException when no response arrived.
                    if (responseCode == 401 || responseCode == 400 || responseCode % 500 < 100) {
                        Logger.e("get_clouddrive", "error_code = " + responseCode);
                        httpErrorReciever.OnHttpError(responseCode, httpURLConnection.getResponseMessage());
                    }
                } catch (IOException ex2) {
                    ex2.printStackTrace();
                }
            }
            return handleJsonException();
        } finally {
            if (httpURLConnection != null) {
                // Runs on success too, after the body has been fully read by fromStream.
                httpURLConnection.disconnect();
            }
        }
    }

    /**
     * Builds an error object with result false, network_error or frserver_error set to true, and
     * the same localized text in both message and reason. Which case applies is decided by
     * checking connectivity now, not by the failure that led here. If a put or string lookup
     * throws, the empty object created first is returned.
     */
    public static JSONObject handleJsonException() {
        JSONObject jsonObject = new JSONObject();
        try {
            final JSONObject result;
            if (!AppUtils.isNetworkAvailable(PurpleRainApp.getLastInstance())) {
                result = new JSONObject();
                result.put("result", false);
                result.put("network_error", true);
                final String message = LocaleHelper.getString(R.string.DLG_TEXT_PAYPAL_NETWORK_ERROR);
                result.put("message", message);
                result.put("reason", message);
            } else {
                result = new JSONObject();
                result.put("result", false);
                result.put("frserver_error", true);
                final String message = LocaleHelper.getString(R.string.DLG_TEXT_JALLATOR_SERVER_ERROR);
                result.put("message", message);
                result.put("reason", message);
            }
            jsonObject = result;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Downloads url to the file at path, replacing any existing file. Returns false on any failure; a
     * partly written file may be left behind.
     */
    public static boolean pull(final String url, final String path) {
        InputStream streamFromNetwork = null;
        FileOutputStream fileOutputStream = null;
        try {
            streamFromNetwork = getStreamFromNetwork(url);
            fileOutputStream = new FileOutputStream(path);
            IOUtils.copy(streamFromNetwork, fileOutputStream);
            fileOutputStream.flush();
            // Closed explicitly so that a failing close returns false. The closeQuietly in finally
            // then closes it a second time, which has no effect.
            fileOutputStream.close();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            IOUtils.closeQuietly(streamFromNetwork);
            IOUtils.closeQuietly(fileOutputStream);
        }
    }
}
