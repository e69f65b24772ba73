/*
 * Declares the Retrofit HTTP calls the app makes, for Retrofit to turn into a working client. The
 * GETs and the streaming download take a full URL at call time. Most POSTs go to the fixed path
 * "/api/": app parameters go in the query string, and the payload goes as form fields or multipart
 * parts. Non-body return types such as JSONObject and Observable only work if the Retrofit
 * instance has a matching converter and an RxJava 3 call adapter.
 */
package com.zalrolix.retrofit;

import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface IMDJallaTorService {

    @GET
    Call<JSONObject> getContentFromUrl(@Url String url);

    @GET
    Observable<JSONObject> getJSONFromUrl(@Url String url);

    /**
     * Retrofit sends each list element as its own "optionIDs[]" pair, so a list of three IDs gives
     * three repeated form fields.
     */
    @FormUrlEncoded
    @POST("/api/")
    Call<JSONObject> postRequest_withOptionIDs(@QueryMap HashMap<String, String> appParams, @FieldMap HashMap<String, String> fieldMap, @Field("optionIDs[]") ArrayList<String> options);

    @FormUrlEncoded
    @POST("/api/")
    Call<JSONObject> postRequest(@QueryMap HashMap<String, String> appParams, @FieldMap HashMap<String, String> fieldMap);

    /**
     * Retrofit turns each Object value into a string with its string converter before
     * form-encoding it.
     */
    @FormUrlEncoded
    @POST("/api/")
    Call<JSONObject> postRequestCustomType(@QueryMap HashMap<String, String> appParams, @FieldMap HashMap<String, Object> fieldMap);

    @Multipart
    @POST("/api/")
    Call<JSONObject> postRequestUpload(@QueryMap HashMap<String, String> appParams, @PartMap HashMap<String, RequestBody> fileMap, @Part List<MultipartBody.Part> fileList);

    /**
     * Unlike the other multipart call, this one takes its target from the URL argument rather than
     * "/api/".
     */
    @Multipart
    @POST
    Call<JSONObject> postRequestTypedFileUpload(@Url String url, @QueryMap HashMap<String, String> appParams, @PartMap HashMap<String, RequestBody> fileMap, @Part MultipartBody.Part typedFile);

    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String fileUrl);

    /**
     * Overloaded with the variant below; this one posts to any URL, and the other always posts to
     * "/api/".
     */
    @FormUrlEncoded
    @POST
    Call<JSONObject> postRequestSync(@Url String url, @QueryMap HashMap<String, String> appParams, @FieldMap HashMap<String, String> fieldMap);

    /**
     * Because "/api/" starts with a slash, Retrofit resolves it against the host root of the base
     * URL and drops any path the base URL has.
     */
    @FormUrlEncoded
    @POST("/api/")
    Call<JSONObject> postRequestSync(@QueryMap HashMap<String, String> appParams, @FieldMap HashMap<String, String> fieldMap);
}
