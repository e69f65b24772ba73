/*
 * Declares the Retrofit endpoints for albums, shared albums and media items, each a suspend call
 * that returns the parsed body. Headers are passed as a map on every call, so the caller builds
 * any authorization headers. The list calls page with pageSize and a pageToken from the previous
 * response. Retrofit leaves out a null pageToken, which asks for the first page.
 */
package com.zalrolix.gallerylib.googlephoto.api

import com.zalrolix.gallerylib.api.GalleryApiService
import com.zalrolix.gallerylib.googlephoto.bean.Album
import com.zalrolix.gallerylib.googlephoto.bean.AlbumsResponseBody
import com.zalrolix.gallerylib.googlephoto.bean.BatchGetResult
import com.zalrolix.gallerylib.googlephoto.bean.GooglePhotoBean
import com.zalrolix.gallerylib.googlephoto.bean.SearchRequestBody
import com.zalrolix.gallerylib.googlephoto.bean.SearchResponseBody
import com.zalrolix.gallerylib.googlephoto.bean.SharedAlbumsResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface GooglePhotoApiService : GalleryApiService {

    @GET("v1/albums")
    suspend fun albums(
        @HeaderMap headers: Map<String, String>,
        @Query("pageSize") pageSize: Int,
        @Query("pageToken") pageToken: String?,
    ): AlbumsResponseBody<String?>

    @GET("v1/sharedAlbums")
    suspend fun sharedAlbums(
        @HeaderMap headers: Map<String, String>,
        @Query("pageSize") pageSize: Int,
        @Query("pageToken") pageToken: String?,
    ): SharedAlbumsResponseBody

    @GET("v1/albums/{albumId}")
    suspend fun album(
        @HeaderMap headers: Map<String, String>,
        @Path("albumId") albumId: String,
    ): Album

    @GET("v1/mediaItems/{mediaItemId}")
    suspend fun get(
        @HeaderMap headers: Map<String, String>,
        @Path("mediaItemId") mediaItemId: String,
    ): GooglePhotoBean

    /**
     * Retrofit repeats the mediaItemIds parameter once for each list element, and an empty list
     * sends none.
     */
    @GET("v1/mediaItems:batchGet")
    suspend fun batchGet(
        @HeaderMap headers: Map<String, String>,
        @Query("mediaItemIds") mediaItemIds: List<String>,
    ): BatchGetResult

    /**
     * Unlike the GET calls, the search filters travel in the request body rather than the query
     * string.
     */
    @POST("v1/mediaItems:search")
    suspend fun search(
        @HeaderMap headers: Map<String, String>,
        @Body searchRequestBody: SearchRequestBody,
    ): SearchResponseBody<GooglePhotoBean, String>

}
