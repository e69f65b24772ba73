/*
 * Lazily creates one shared Retrofit instance with a fixed base URL, a custom converter factory
 * and the RxJava2 call adapter. Its OkHttp client includes ProgressInterceptor, so requests tagged
 * with a ProgressListener report download progress.
 */
package com.zalrolix.handwriting.renderlibrary.network;

import app.ui.MultiplexCallback;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public final class RetrofitClient {
    public static volatile RetrofitClient instance;
    public Retrofit retrofit = null;

    public RetrofitClient() {
        String url= "https://api.example";

        retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(new ResponseConverterFactory(0))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(new OkHttpClient.Builder().addInterceptor(new ProgressResponseBody.ProgressInterceptor()).build())
                .build();

    }

    /**
     * Double-checked locking: the second null check inside the lock stops two racing threads from
     * each building a client, and volatile makes the fully built instance visible to threads that
     * skip the lock.
     */
    public static RetrofitClient getInstance() {
        if (instance == null) {
            synchronized (RetrofitClient.class) {
                if (instance == null) {
                    instance = new RetrofitClient();
                }
            }
        }
        return instance;
    }

    public static final class ResponseConverterFactory extends Converter.Factory {
        public ResponseConverterFactory(int i) {}

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            // Every response body gets this same kind of converter, whatever the declared return
            // type or annotations.
            return new MultiplexCallback(16);
        }
    }

}
