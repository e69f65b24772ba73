/*
 * Declares a Retrofit interface with two form-encoded POST calls to the base URL itself, each
 * sending query parameters, headers and form fields from three maps.
 */
package com.zalrolix.gallerylib.api

import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface GalleryApiService {

    @POST(".")
    @FormUrlEncoded
    suspend fun getService(@QueryMap fixedParams: Map<String, String>,
                           @HeaderMap headers: Map<String, String>,
                           @FieldMap dynamicParams: Map<String, String>): JsonObject

    /**
     * This blocking variant returns a Call, which the caller must execute or enqueue instead of
     * suspending.
     */
    @POST(".")
    @FormUrlEncoded
    fun getServiceSync(@QueryMap fixedParams: Map<String, String>,
                    @HeaderMap headers: Map<String, String>,
                    @FieldMap dynamicParams: Map<String, String>): Call<JsonObject>
}
