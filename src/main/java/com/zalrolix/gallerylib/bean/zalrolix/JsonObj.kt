/*
 * Holds nullable token response fields whose snake_case names match JSON keys directly.
 */
package com.zalrolix.gallerylib.bean.zalrolix

data class JsonObj(
    val access_token: String?,
    val user_id: Long?,
    val expires_in: Long?,
    val scope: String?,
    val token_type: String?,
    val id_token: String?,
    val refresh_token: String?
)
