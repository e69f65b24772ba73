/*
 * Declares Retrofit HTTP calls against the client's base URL, each returning an RxJava Observable.
 * renderPng sends size, text and handwriting id as query parameters.
 * downloadFileWithDynamicUrlSync fetches an absolute URL given at call time and attaches the
 * listener as a request tag for ProgressInterceptor. fontDetail puts the id in the path.
 */
package com.zalrolix.handwriting.renderlibrary.network;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Tag;
import retrofit2.http.Url;

public interface RSAPIService {
    @Streaming
    @GET(value="/render/png")
    Observable<ResponseBody> renderPng(@Query("handwriting_size") String size, @Query("text") String text, @Query("handwriting_id") String fontId);
    /**
     * 同步下载文件,并可附带进度回调
     */
    @Streaming
    @GET
    Observable<ResponseBody> downloadFileWithDynamicUrlSync(@Url String fileUrl, @Tag ProgressResponseBody.ProgressListener progressListener);

    /**
     * Whether the body becomes a JSONObject depends on the converter factory installed by
     * RetrofitClient.
     */
    @GET("/handwritings/{id}")
    Observable<JSONObject> fontDetail(@Path("id") String fntId);

}
