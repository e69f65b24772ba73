/*
 * Wraps an OkHttp response body so that reading it reports download progress. ProgressInterceptor
 * looks for a ProgressListener stored as the request's tag. If it finds one, it swaps the response
 * body for a ProgressResponseBody, whose source() wraps the original source in a ProgressSource
 * and buffers it. Length and media type are passed through from the original body.
 */
package com.zalrolix.handwriting.renderlibrary.network;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.Okio;

public final class ProgressResponseBody extends ResponseBody {
    public final ResponseBody responseBody;
    public final ProgressListener listener;
    public BufferedSource source;

    public ProgressResponseBody(ResponseBody responseBody, ProgressListener listener) {
        this.responseBody = responseBody;
        this.listener = listener;
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @NonNull
    @Override
    public BufferedSource source() {

        // Built once and cached, so repeated calls share one buffered stream and one byte count;
        // building a new wrapper on each call would restart the count and drop bytes already
        // buffered.
        if (source == null) {
            BufferedSource source = responseBody.source();
            this.source = Okio.buffer(new ProgressSource(this, source));
        }

        return source;
    }

    public interface ProgressListener {
        void onStart();

        /**
         * Receives a whole-number percentage computed by ProgressSource.
         */
        void onProgress(int progress);

        void onError();

        void onFinish();
    }

    public static final class ProgressInterceptor implements Interceptor {
        @NonNull
        @Override
        public Response intercept(@NonNull Chain chain) throws IOException {
            Request request = chain.request();
            Response response = chain.proceed(request);
            Class<ProgressListener> adviseClass = ProgressListener.class;
            // request.tag(Class) returns the tag stored under that type, such as the listener
            // passed through Retrofit's @Tag parameter in RSAPIService.
            ProgressListener progressListener = request.tag(adviseClass);
            if (progressListener == null) {
                return response;
            } else {
                return response.newBuilder()
                        .body(new ProgressResponseBody(response.body(), progressListener))
                        .build();
            }
        }
    }

}
