/*
 * Holds HTTP helpers for downloads, cloud-drive requests and a cover upload. createConnection
 * encodes a URL and opens an instrumented connection with timeouts; getStreamFromNetwork follows
 * redirects on top of it, and pull copies that stream into a file. get_clouddrive sends a
 * bearer-authenticated GET and parses the body as JSON, replacing any failure with the error
 * object from handleJsonException. uploadCoverThumbnail writes a bitmap to a temp JPEG, builds
 * multipart fields plus a tail hash, and posts them through Retrofit; the response callback
 * decides whether the temp file is removed.
 */
package app.media;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import app.calendar.ServerUrls;
import app.colors.BitmapUtils;
import app.core3.AppState;
import app.core3.LocaleHelper;
import app.log.HashUtils;
import app.log.Logger;
import app.network.ApiClient;
import app.resources.CurrencyFormatter;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.alnoro.wrenda.commonlibrary.tools.network.WebUtils;
import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.utilities.networking.ICALIxriTraService;
import com.zalrolix.fplib.workflow.selectphoto.clouddrive.IHttpErrorReciever;
import com.zalrolix.fpuk.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

import retrofit2.Call;

public final class NetworkHelper {
    public static final int defaultFlag = 0;

    public static InputStream getStreamFromNetwork(String url) throws IOException {
        HttpURLConnection conn = createConnection(url);

        int redirectCount = 0;
        // Follows 3xx replies by reconnecting to their Location, at most five times. For example
        // 302, then 301, then 200 takes two passes; after five hops the last connection is used
        // whatever its status.
        while ((conn.getResponseCode() / 100) == 3 && redirectCount < 5) {
            String location = conn.getHeaderField("Location");
            conn.disconnect();
            conn = createConnection(location);
            redirectCount++;
        }
        // getInputStream throws IOException for status 400 and above, and it reaches the caller.
        // The caller owns the 32768-byte buffered stream and has to close it.
        return new BufferedInputStream(conn.getInputStream(), 32768);
    }

    public static HttpURLConnection createConnection(String urlString) throws IOException {
        // Percent-encodes everything outside the allowed set, such as a space into %20, while
        // keeping URL delimiters and '%' so an already-encoded URL is not encoded twice.
        String encodedUrl = Uri.encode(urlString, "@#&=*+-_.,:!?()/~'%");

        URL url = new URL(encodedUrl);

        // Wraps the connection for Firebase Performance monitoring, then allows 5 s to connect and
        // 20 s between reads.
        HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(20000);
        return conn;
    }
    public static String fromStream(InputStream in) throws IOException {
        // The reader uses the platform default charset and keeps the whole body in memory, read in
        // 1024-char chunks; closing it also closes the given stream.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder out = new StringBuilder();
        try {
            char[] buffer = new char[1024];
            for (int len; (len = reader.read(buffer)) != -1; ) {
                out.append(buffer, 0, len);
            }
        } finally {
            reader.close();
        }

        return out.toString();
    }

    /**
     * Never returns null: any failure while connecting, on a non-2xx status or on unparsable JSON
     * yields the fallback object instead of throwing.
     */
    public static JSONObject get_clouddrive(String url, String token, IHttpErrorReciever error_reciever) {
        JSONObject ret_json = null;
        HttpURLConnection urlConnection = null;
        String html = null;
        try {
            urlConnection = createConnection(url);
            urlConnection.setRequestProperty("Authorization", "Bearer " + token);
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            html = fromStream(urlConnection.getInputStream());
            ret_json = new JSONObject(html);
        } catch (Exception e) {
            e.printStackTrace();
            if(error_reciever!=null && urlConnection != null){
            try {
                // getResponseCode can itself throw, for example when no connection was made, and
                // that is only logged by the inner catch.
                int error_code = urlConnection.getResponseCode();
                // 401 and 400 are reported, as is any code whose remainder by 500 is below 100. So
                // 503 (remainder 3) and -1 (remainder -1) are reported, while 404 (remainder 404)
                // is not.
                if(error_code == HttpURLConnection.HTTP_UNAUTHORIZED || error_code == HttpURLConnection.HTTP_BAD_REQUEST || (error_code%500 < 100)){
                    Logger.e("get_clouddrive", "error_code = "+ error_code );
                    error_reciever.OnHttpError(error_code, urlConnection.getResponseMessage());
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            }
            // The fallback JSON is returned even after error_reciever has been notified.
            ret_json = handleJsonException();
        } finally {
            // Disconnecting in finally releases the connection on both the success and failure
            // paths.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return ret_json;
    }

    public static JSONObject handleJsonException() {
        JSONObject json_ = new JSONObject();
        try {
            JSONObject errorJson;
            // Both branches set result to false and put the same localized text under message and
            // reason. Only the flag differs: network_error when the device is offline,
            // frserver_error otherwise. If a put throws, an empty object is returned.
            if(!WebUtils.isNetworkAvailable(AppState.getApplication()) ) {
                errorJson = new JSONObject();
                errorJson.put("result", false);
                errorJson.put("network_error", true);
                final String errString = CurrencyFormatter.getString(R.string.cal_DLG_TEXT_PAYPAL_NETWORK_ERROR);
                errorJson.put("message", errString);
                errorJson.put("reason", errString);
            } else {
                errorJson = new JSONObject();
                errorJson.put("result", false);
                errorJson.put("frserver_error", true);
                final String errString = CurrencyFormatter.getString(R.string.cal_DLG_TEXT_JALLATOR_SERVER_ERROR);
                errorJson.put("message", errString);
                errorJson.put("reason", errString);
            }
            json_ = errorJson;
        }  catch (Exception e) {
            e.printStackTrace();
        }
        return json_;
    }

    /**
     * Returns true only after the whole body has been copied and closed. On any failure it returns
     * false, and bytes already written stay at fpath.
     */
    public static boolean pull(String url, String fpath){
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = getStreamFromNetwork(url);
            out = new FileOutputStream(fpath);
            IOUtils.copy(in, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally{
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }
        return true;
    }

    /**
     * A null ixriTra is only logged. Otherwise the bitmap is saved to a temp JPEG and uploaded
     * with name, size and hash fields. The file is deleted only after a successful response.
     */
    public static void uploadCoverThumbnail(Bitmap bmp,final IxriTra ixriTra){
        if(null==ixriTra){
            Logger.e(NetworkHelper.class.getSimpleName(),"uploadCoverThumbnail: ixritra == null");
            return;
        }
        // The temp file sits in the ixriTra cache path, named from bookUuid.
        String fpath = ixriTra.getCacheFilePath(ixriTra.bookUuid+"_temp_cover_image");
        BitmapUtils.convertBitmapToJpgFile(bmp,fpath);
        final Map<String, String> dataMap = new HashMap<String, String>();
        // The fileName field carries bookUuid.jpg, but the file part below carries the local temp
        // file's own name.
        final String fileName = ixriTra.bookUuid+".jpg";
        dataMap.put("fileName", fileName);
        dataMap.put("CartID", ixriTra.bookUuid);
        final File coverFile = new File(fpath);
        // File.length gives 0 when the JPEG was not written; the file part is then skipped because
        // the file does not exist.
        final long lfileSize = coverFile.length();
        dataMap.put("fileSize", lfileSize+"");
        // hash of the last 4096 bytes
        String streamString = "";
        java.io.FileInputStream fi = null;
        FileInputStream hashStream = null;
        try {
            fi = new FileInputStream(fpath);
            try {
                int byteCount = 4096;
                // available() is the bytes left to read, so a 10000-byte file skips 5904 and
                // hashes the last 4096, while a file of 4096 bytes or fewer is hashed whole.
                int skipBytes = fi.available() - byteCount;
                if (skipBytes > 0) {
                    fi.skip(skipBytes);
                }
                hashStream = fi;
            } catch (IOException e) {
                e.printStackTrace();
            }
            // hashStream stays null when the skip failed
            streamString = HashUtils.getStreamHash(hashStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(fi!=null) {
                try {
                    fi.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // streamString remains empty when the file could not be opened or hashing threw.
        dataMap.put("hash", streamString);
        dataMap.put("hashType", "md5_4096");

        final Map<String, File> fileMap = new HashMap<String, File>();
        fileMap.put("Filedata", coverFile);

        ApiClient.JsonResponseCallback callback = new ApiClient.JsonResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                Logger.d("c", "onSuccess: response = " + response);
                ixriTra.tempCoverUploaded = true;
                ixriTra.toJson();
                if (coverFile != null && coverFile.exists()) {
                    coverFile.delete();
                }
            }

            @Override
            public void onError(JSONObject json) {
                Logger.e("c", "onFailed: json == " + json);
            }
        };
        ApiClient.getsInstance();
        HashMap<String, String> methodNameQueryMap = ApiClient.getMethodNameQueryMap(ServerUrls.urlLocalUpload());
        HashMap<String, RequestBody> partMap = new HashMap<>();
        // Each text field becomes its own text/plain part.
        for (String key : dataMap.keySet()) {
            String value = dataMap.get(key);
            partMap.put(key, RequestBody.create(MediaType.parse("text/plain"), value));
        }
        // The session key is added only when it is non-empty.
        if (!TextUtils.isEmpty(AppState.getSessionKey())) {
            String sessionKey = AppState.getSessionKey();
            partMap.put("_sessionKey", RequestBody.create(MediaType.parse("text/plain"), sessionKey));
        }
        // Sent as "1" when the application's initialized flag is true and "0" otherwise.
        String firstLaunch = AppState.getApplication().initialized ? "1" : "0";
        partMap.put("first_launch", RequestBody.create(MediaType.parse("text/plain"), firstLaunch));
        ArrayList<MultipartBody.Part> parts = new ArrayList<>();
        // Only files that exist become parts. Both branches build the same form-data part, named
        // by its key and carrying the file's own name.
        for (String key : fileMap.keySet()) {
            if (fileMap.get(key) != null && fileMap.get(key).exists()) {
                MultipartBody.Part part;
                if (key.equals("Filedata")) {
                    String name = fileMap.get(key).getName();
                    File file = fileMap.get(key);
                    part = MultipartBody.Part.createFormData("Filedata", name,
                            RequestBody.create(MediaType.parse("multipart/form-data"), file));
                } else {
                    String name = fileMap.get(key).getName();
                    File file = fileMap.get(key);
                    part = MultipartBody.Part.createFormData(key, name,
                            RequestBody.create(MediaType.parse("multipart/form-data"), file));
                }
                parts.add(part);
            }
        }
        // With no country the request is not sent: onError gets the fallback JSON at once and the
        // temp file is kept.
        if (TextUtils.isEmpty(LocaleHelper.getCountry())) {
            callback.onError(handleJsonException());
        } else {
            try {
                // enqueue runs the request in the background and calls back later. Exceptions
                // while building the call are only logged, and a null call means nothing is sent
                // and no callback fires.
                Call<JSONObject> call = apiclient.ApiClient.getService(apiclient.ApiClient.ServerType.OldAPI_Normal, ICALIxriTraService.class)
                        .postRequestUpload(methodNameQueryMap, partMap, parts);
                if (call != null) {
                    call.enqueue(callback);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
