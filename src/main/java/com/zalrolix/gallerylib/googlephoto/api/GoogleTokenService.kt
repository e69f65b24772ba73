/*
 * Declares Retrofit calls against an OAuth2 token endpoint and a user-info endpoint. All three
 * token calls post form-encoded fields to the same path. requestToken trades an authorization
 * code, and the two refresh variants trade a refresh token, one as a suspend call and one
 * returning a Call for the caller to execute or enqueue.
 */
package com.zalrolix.gallerylib.googlephoto.api

import com.zalrolix.gallerylib.googlephoto.bean.GoogleAccount
import com.zalrolix.gallerylib.googlephoto.bean.UserInfo
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface GoogleTokenService {

    @FormUrlEncoded
    @POST("oauth2/v4/token")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    suspend fun requestToken(
        @Field("code") code: String,
        @Field("client_id") clientId: String,
        @Field("client_secret") clientSecret: String,
        @Field("grant_type") grantType: String = "authorization_code"
    ): GoogleAccount

    @FormUrlEncoded
    @POST("oauth2/v4/token")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    suspend fun refreshToken(
        @Field("client_id") clientId: String,
        @Field("client_secret") clientSecret: String,
        @Field("refresh_token") refreshToken: String,
        @Field("grant_type") grantType: String
    ): GoogleAccount

    @FormUrlEncoded
    @POST("oauth2/v4/token")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    fun refreshTokenSync(
        @Field("client_id") clientId: String,
        @Field("client_secret") clientSecret: String,
        @Field("refresh_token") refreshToken: String,
        @Field("grant_type") grantType: String = "refresh_token"
    ): Call<GoogleAccount>

    /**
     * The access token is sent as a query parameter, not as a header.
     */
    @GET("oauth2/v1/userinfo")
    suspend fun userinfo(
        @Query("alt") alt: String,
        @Query("access_token") accessToken: String
    ): UserInfo

}
