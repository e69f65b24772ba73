/*
 * Downloads a URL to a local file over HttpURLConnection and follows redirects by hand. pull
 * returns true only when the copy and the close finish without an exception; any failure returns
 * false.
 */
package app.upsell3;

import android.net.Uri;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;

public class HttpDownloader {

    public static HttpURLConnection createConnection(String url) throws IOException {
        // Characters in the second argument are left as they are, so an already formed URL keeps
        // its structure and its existing percent escapes, while other characters such as spaces
        // are escaped.
        String encodedUrl = Uri.encode(url, "@#&=*+-_.,:!?()/~'%");
        HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(encodedUrl).openConnection());
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(20000);
        return conn;
    }

    public static InputStream getStreamFromNetwork(String imageUrl) throws IOException {
        HttpURLConnection conn = createConnection(imageUrl);
        int redirectCount = 0;
        // Follows at most five redirects. Example: a 301, then a 302, then a 200 makes two hops
        // and streams the third connection. After five hops the last response is read whatever its
        // code.
        while (conn.getResponseCode() / 100 == 3 && redirectCount < 5) {
            String location = conn.getHeaderField("Location");
            conn.disconnect();
            conn = createConnection(location);
            redirectCount++;
        }
        return new BufferedInputStream(conn.getInputStream(), 32 * 1024);
    }

    public static boolean pull(String url, String localFilename) {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = getStreamFromNetwork(url);
            outputStream = new FileOutputStream(localFilename);
            IOUtils.copy(inputStream, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (final Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            IOUtils.closeQuietly(inputStream);
            IOUtils.closeQuietly(outputStream);
        }

        return true;
    }
}
