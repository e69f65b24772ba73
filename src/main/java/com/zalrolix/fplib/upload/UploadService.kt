/*
 * Retrofit interface with two POST calls whose target URL is passed in on each call, both
 * answering with a JSONObject. The multipart call sends the part map plus one optional file part.
 * It attaches the progress listener as a request tag rather than as body content. The form call
 * sends its fields url-encoded.
 */
package com.zalrolix.fplib.upload

import java.util.HashMap

import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.json.JSONObject

import requestbody.ProgressRequestBody

import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.QueryMap
import retrofit2.http.Tag
import retrofit2.http.Url

interface UploadService {
    @POST
    @Multipart
    fun postRequestTypedFileUpload(@Url url: String,
                                   @QueryMap queryParams: HashMap<String, String>,
                                   @PartMap partParams: HashMap<String, RequestBody>,
                                   @Part filePart: MultipartBody.Part?,
                                   @Tag progressListener: ProgressRequestBody.ProgressListener?): Call<JSONObject>

    @POST
    @FormUrlEncoded
    fun postRequestSync(@Url url: String?,
                        @QueryMap queryParams: HashMap<String, String>,
                        @FieldMap formEncodedFields: HashMap<String, String>): Call<JSONObject>
}
