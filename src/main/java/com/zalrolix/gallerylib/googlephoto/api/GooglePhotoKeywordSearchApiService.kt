/*
 * Declares a single Retrofit GET for keyword search over media items, paged by pageSize and
 * pageToken and returning the same response type as the search endpoint.
 */
package com.zalrolix.gallerylib.googlephoto.api

import com.zalrolix.gallerylib.googlephoto.bean.GooglePhotoBean
import com.zalrolix.gallerylib.googlephoto.bean.SearchResponseBody
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Query

interface GooglePhotoKeywordSearchApiService {

    @GET("v1/mediaItems:keywordSearch")
    suspend fun keywordSearch(
        @HeaderMap headers: Map<String, String>,
        @Query("query") query: String,
        @Query("pageSize") pageSize: Int,
        @Query("pageToken") pageToken: String?,
    ): SearchResponseBody<GooglePhotoBean, String>
}
