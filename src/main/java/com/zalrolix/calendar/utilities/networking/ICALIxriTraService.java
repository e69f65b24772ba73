/*
 * Retrofit interface for the app's HTTP API. Retrofit generates the implementation from the
 * annotations. Most methods POST to "/api/", with the query map appended to the URL and either
 * form fields or multipart parts as the body. Call variants send when executed or enqueued, and
 * Observable variants send through RxJava 3. Most methods return JSONObject, so the Retrofit
 * instance needs a converter that produces that type; downloadFile instead returns the raw
 * ResponseBody.
 */
package com.zalrolix.calendar.utilities.networking;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import io.reactivex.rxjava3.core.Observable;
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
import retrofit2.http.Url;

/**
 * The photo book service
 */
public interface ICALIxriTraService {

    //post request
    @FormUrlEncoded
    @POST("/api/")
    Observable<JSONObject> postRequest_RX(@QueryMap HashMap<String, String> params
            , @FieldMap HashMap<String, String> body);

    /**
     * Same request as postRequest_RX, but as a Call; a Retrofit Call runs once, and clone() is
     * needed to send it again.
     */
    @FormUrlEncoded
    @POST("/api/")
    Call<JSONObject> postRequest(@QueryMap HashMap<String, String> params, @FieldMap HashMap<String, String> body);

    /**
     * Field values are Objects, which Retrofit turns into strings with its string converter
     * (toString by default) before form-encoding.
     */
    @FormUrlEncoded
    @POST("/api/")
    Call<JSONObject> postRequestCustomType(@QueryMap HashMap<String, String> params, @FieldMap HashMap<String, Object> body);

    /**
     * Same request and signature shape as postRequest; it runs synchronously only if the caller
     * uses execute() rather than enqueue().
     */
    @FormUrlEncoded
    @POST("/api/")
    Call<JSONObject> postRequestSync(@QueryMap HashMap<String, String> params, @FieldMap HashMap<String, String> body);

    @FormUrlEncoded
    @POST
    Call<JSONObject> postRequestSync(@Url String url, @QueryMap HashMap<String, String> params,
                                     @FieldMap HashMap<String, String> body);

    /**
     * Same request as postRequest_RX; the request is sent each time the Observable is subscribed.
     */
    @FormUrlEncoded
    @POST("/api/")
    Observable<JSONObject> postRequestSync_RX(@QueryMap HashMap<String, String> params, @FieldMap HashMap<String, String> body);

    //post request to upload files
    @Multipart
    @POST("/api/")
    Call<JSONObject> postRequestUpload(@QueryMap HashMap<String, String> params,
                                       @PartMap HashMap<String, RequestBody> requestBodyMap,
                                       @Part List<MultipartBody.Part> partMapList);

    //post request with typed data
    @Multipart
    @POST("/api/")
    Call<JSONObject> postRequestTypedFileUpload(@QueryMap HashMap<String, String> params,
                                                @PartMap HashMap<String, RequestBody> requestBodyMap,
                                                @Part MultipartBody.Part file);

    //post request to upload files
    @Multipart
    @POST("/api/")
    Observable<JSONObject> postRequestUpload_RX(@QueryMap HashMap<String, String> params,
                                                 @PartMap HashMap<String, RequestBody> requestBodyMap,
                                                 @Part List<MultipartBody.Part> partMapList);

    //post request to upload files
    @Multipart
    @POST("/api/")
    Observable<JSONObject> postRequestTypedFileUpload_RX(@QueryMap HashMap<String, String> params,
                                               @PartMap HashMap<String, RequestBody> requestBodyMap,
                                               @Part MultipartBody.Part file);

    @GET
    Call<ResponseBody> downloadFile(@Url String fileUrl);

    /**
     * GET to any URL, with the response parsed into a JSONObject by the converter.
     */
    @GET
    Call<JSONObject> getContentFromUrl(@Url String fileUrl);

    /**
     * Observable form of getContentFromUrl; each subscription sends a new request.
     */
    @GET
    Observable<JSONObject> getContentFromUrl_RX(@Url String fileUrl);

    @FormUrlEncoded
    @POST("/api/")
    Call<JSONObject> postRequest_withBookIDs(@QueryMap HashMap<String, String> params,
                                             @FieldMap HashMap<String, String> body,
                                             @Field("book_ids[]") ArrayList<String> bookIDs);

    /**
     * Observable form of postRequest_withBookIDs, with the same repeated book_ids[] fields.
     */
    @FormUrlEncoded
    @POST("/api/")
    Observable<JSONObject> postRequest_withBookIDs_RX(@QueryMap HashMap<String, String> params,
                                                       @FieldMap HashMap<String, String> body,
                                                       @Field("book_ids[]") ArrayList<String> bookIDs);

}
