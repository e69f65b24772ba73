/*
 * Nullable service reply: a raw Gson JsonObject, message, result flag and ts.
 */
package com.zalrolix.gallerylib.bean.zalrolix

import com.google.gson.JsonObject

data class ZalroLixServiceBean(
    val jsonObj: JsonObject?,
    val message: String?,
    val result: Boolean?,
    val ts: Long?
)
