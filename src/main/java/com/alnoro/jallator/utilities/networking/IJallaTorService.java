package com.alnoro.jallator.utilities.networking;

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

/**
   retrofit2 interface for the network calls
 */

public interface IJallaTorService {

    /**
     * Synchronous versions
     */
    @FormUrlEncoded
    @POST("/api/")
    Call<JSONObject> postRequestSync(@QueryMap HashMap<String, String> parameters, @FieldMap HashMap<String, String> fields);

    /**
     * The full server_url replaces the base URL, so the fixed "/api/" path does not apply. Callers
     * must pass the complete endpoint.
     */
    @FormUrlEncoded
        @POST
        Call<JSONObject> postRequestSync(@Url String server_url, @QueryMap HashMap<String, String> parameters, @FieldMap HashMap<String, String> fields);


    /**
     * This is the same request as the first postRequestSync. Whether it blocks depends on the
     * caller using execute() or enqueue() on the returned Call.
     */
    @FormUrlEncoded
    @POST("/api/")
    Call<JSONObject> postRequest(@QueryMap HashMap<String, String> parameters, @FieldMap HashMap<String, String> fields);

    /**
    Sends the option ids as a repeated optionIDs[] form field next to the field map,
     so the HashMap itself does not have to carry them.
    */
    @FormUrlEncoded
    @POST("/api/")
    Call<JSONObject> postRequest_withOptionIDs(@QueryMap HashMap<String, String> parameters, @FieldMap HashMap<String, String> fields, @Field("optionIDs[]") ArrayList<String> optionIDs);

    /**
     Form post whose field map takes values of any object type.
     */
    @FormUrlEncoded
    @POST("/api/")
    Call<JSONObject> postRequestCustomType(@QueryMap HashMap<String, String> parameters, @FieldMap HashMap<String, Object> fields);

    /**
     File Upload
     */
    @Multipart
    @POST("/api/")
    Call<JSONObject> postRequestUpload(@QueryMap HashMap<String, String> parameters, @PartMap HashMap<String, RequestBody> fields, @Part List<MultipartBody.Part> files);

    /**
     File Upload of a single file
     */
    @Multipart
    @POST("/api/")
    Call<JSONObject> postRequestTypedFileUpload(@QueryMap HashMap<String, String> parameters, @PartMap HashMap<String, RequestBody> fields, @Part MultipartBody.Part file);
    
    
    /**
     File Download
     */
    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String url);

    /**
     Generic GET call for retrieving _any_ kind of information from a server
     */
    @GET
    Call<JSONObject> getContentFromUrl(@Url String url);

    /**
     The same request as getContentFromUrl, with a different return type
     */
    @GET
    Observable<JSONObject> getJSONFromUrl(@Url String url);
}
