/*
 * Downloads an image URL asynchronously with OkHttp and hands Glide a stream whose EXIF
 * orientation comes from the URL's orientation query parameter. loadData stores the callback and
 * enqueues the call through the Firebase Performance wrapper, and onResponse or onFailure then
 * reports through that stored callback. cleanup closes the stream and body and clears the
 * callback, so a response arriving afterwards is only closed. cancel aborts the call in flight.
 */
package com.zalrolix.fplib.workflow.selectphoto.imagelib;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.ExifOrientationStream;
import com.bumptech.glide.util.ContentLengthInputStream;
import com.bumptech.glide.util.Preconditions;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

public class FPOnlineSourceFetcher implements DataFetcher<InputStream>, Callback {

    /**
     * The stream last handed to Glide, wrapped for content length and orientation; cleanup closes
     * it.
     */
    private InputStream inputStream = null;
    private Call call;
    private String model;
    @NonNull
    private Call.Factory client;
    /**
     * Kept so cleanup can close the response body once Glide has read the stream.
     */
    private ResponseBody responseBody;
    /**
     * Null after cleanup. The handlers copy it to a local first, so the null check and the call
     * use the same value.
     */
    private DataFetcher.DataCallback<? super InputStream> callback;

    public FPOnlineSourceFetcher(String model, @NonNull Call.Factory client) {
        this.model = model;
        this.client = client;
    }

    @Override
    public void cancel() {
        // The local copy makes the null check and cancel act on the same call.
        Call local = call;
        if (local != null) {
            local.cancel();
        }
    }
    /**
     * Just to free up resources
     */
    @Override
    public void cleanup() {
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (Exception ignored) {
        }
        if (responseBody != null) {
            responseBody.close();
        }
        // Clearing the callback makes a late onResponse close its response instead of reporting to
        // a finished load.
        callback = null;
    }

    @NonNull
    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        return DataSource.REMOTE;
    }

    @Override
    public void loadData(@NonNull Priority options, final @NonNull DataFetcher.DataCallback<? super InputStream> callback) {
        Request.Builder requestBuilder = new Request.Builder().url(model);
        Request request = requestBuilder.build();
        this.callback = callback;

        //Lets start making the call
        call = client.newCall(request);
        // enqueue returns at once, and the result arrives later through onResponse or onFailure.
        FirebasePerfOkHttpClient.enqueue(call, this);
    }

    @Override
    public void onFailure(@NotNull Call call, @NotNull IOException e) {
        DataFetcher.DataCallback<? super InputStream> localCallback = callback;
        if (localCallback != null) {
            localCallback.onLoadFailed(e);
        }
    }

    @Override
    public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
        DataFetcher.DataCallback<? super InputStream> localCallback = callback;
        if (localCallback == null) {
            response.close();
            return;
        }
        responseBody = response.body();
        // Only a successful status counts; any other code fails with the response message and
        // code.
        if (response.isSuccessful()) {
            long contentLength = Preconditions.checkNotNull(responseBody).contentLength();
            // ContentLengthInputStream carries the reported length. The EXIF wrapper then applies
            // the URL's orientation, for example 6 for the query "size=800&orientation=6".
            inputStream = ContentLengthInputStream.obtain(responseBody.byteStream(), contentLength);
            ExifOrientationStream exifInputStream = new ExifOrientationStream(inputStream, defineExifOrientationWithException(model));
            inputStream = exifInputStream;
            localCallback.onDataReady(exifInputStream);
        } else {
            localCallback.onLoadFailed(new HttpException(response.message(), response.code()));
        }
    }

    /**
     * Returns the orientation query value, or 0 when the URL has no parameters or holds a
     * non-number. A missing orientation key gives parseInt a null, which throws
     * NumberFormatException and also ends in 0.
     */
    public int defineExifOrientationWithException(@NonNull String url) throws IOException {
        HashMap<String, String> queryMap = urlGetParameters(url);
        if (queryMap != null && queryMap.size() > 0) {
            int ori;
            try {
                ori = Integer.parseInt(queryMap.get("orientation"));
            } catch (NumberFormatException e) {
                ori = 0;
                e.printStackTrace();
            }
            return ori;
        }
        return 0;
    }

    public HashMap<String, String> urlGetParameters(@NonNull String uri) {
        HashMap<String, String> parameters = new HashMap<>();
        if (TextUtils.isEmpty(uri)) {
            return parameters;
        }

        // Everything after the last "?" is treated as the query, and a URL with no "?" is scanned
        // whole.
        String[] split = uri.split("\\?");
        String query = split[split.length - 1];
        String[] QueryParam = query.split("&");
        for (int i = 0; i < QueryParam.length; i++) {
            // Only pieces with exactly one "=" are kept: "size=800" maps size to 800, while
            // "a=b=c" and "flag" are dropped. "key=" is dropped too, because split discards the
            // trailing empty string.
            String[] param = QueryParam[i].split("=");
            if (param.length == 2) {
                String value = null;

                try {
                    // Values are URL-decoded as UTF-8, so "a%20b" becomes "a b"; a malformed
                    // escape keeps the raw value.
                    value = URLDecoder.decode(param[1], "UTF-8");
                } catch (Exception e) {
                    value = param[1];
                    e.printStackTrace();
                }

                // A repeated key keeps its last value.
                parameters.put(param[0], value);
            }
        }
        return parameters;
    }
}
