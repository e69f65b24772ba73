/*
 * Holds a token and its lifetime; only expiration_time can change.
 */
package com.zalrolix.gallerylib.instagram.bean

data class InstagramAccount(
    val access_token : String?,
    val token_type : String? = null,
    val expires_in : Int = 60,
    var expiration_time : Long,
)
