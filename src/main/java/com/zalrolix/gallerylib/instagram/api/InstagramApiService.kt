/*
 * Declares the Retrofit endpoints for getting and refreshing an access token and for reading a
 * user's media. The token calls return raw JsonObject values. The media calls return
 * SearchResponseBody pages, except mediaInfo, which returns a single item. Later pages come
 * through next, and children lists the items of one media id.
 */
package com.zalrolix.gallerylib.instagram.api

import com.google.gson.JsonObject
import com.zalrolix.gallerylib.api.GalleryApiService
import com.zalrolix.gallerylib.instagram.bean.InstagramBean
import com.zalrolix.gallerylib.instagram.bean.SearchResponseBody
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface InstagramApiService : GalleryApiService {

    /**
     * Fields travel form-encoded in the POST body, not in the query string.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("/oauth/access_token")
    suspend fun token(@FieldMap fields: Map<String, String>): JsonObject

    @GET("/access_token")
    suspend fun exchangeToken(@QueryMap params: MutableMap<String, String>): JsonObject

    @GET("/refresh_access_token")
    suspend fun refreshToken(@QueryMap params: MutableMap<String, String>): JsonObject

    @GET("/me/media")
    suspend fun media(
        @Query("fields") fields: String,
        @Query("limit") limit: Int,
        @Query("access_token") access_token: String,
    ): SearchResponseBody

    @GET
    suspend fun next(@Url url: String): SearchResponseBody

    @GET("/{id}/children")
    suspend fun children(
        @Path("id") id: String,
        @Query("fields") fields: String,
        @Query("access_token") access_token: String,
    ): SearchResponseBody

    /**
     * Unlike the list endpoints, this decodes straight into one InstagramBean rather than a page
     * wrapper.
     */
    @GET("/{ig_media_id}")
    suspend fun mediaInfo(
        @Path("ig_media_id") igMediaId: String,
        @Query("fields") fields: String,
        @Query("access_token") access_token: String,
    ): InstagramBean

    /**
     * Same endpoint as refreshToken, but the returned Call must be executed or enqueued by the
     * caller, so it works outside coroutines.
     */
    @GET("/refresh_access_token")
    fun refreshTokenSync(@QueryMap params: MutableMap<String, String>): Call<JsonObject>
}
