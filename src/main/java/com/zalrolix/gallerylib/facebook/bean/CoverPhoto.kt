/*
 * Nullable cover photo id and time, fed into Album thumbnail URLs.
 */
package com.zalrolix.gallerylib.facebook.bean

data class CoverPhoto(val id: String?, val created_time: String?)
