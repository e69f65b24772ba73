/*
 * Retrofit endpoints that fetch whatever address the caller passes: each @Url argument replaces
 * the base URL, and @Streaming lets the body be read from the network instead of being buffered
 * whole.
 */
package com.alnoro.wrenda.commonlibrary.retrofit;

import io.reactivex.rxjava3.core.Observable;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ApiStores {

    @GET
    Call<okhttp3.ResponseBody> downloadFileSync(@Url String fileUrl);

    @Streaming
    @GET
    Observable<ResponseBody> downloadFileWithDynamicUrlSync(@Url String fileUrl);

    @GET
    Observable<JSONObject> getJSONFromUrl(@Url String url);
}
