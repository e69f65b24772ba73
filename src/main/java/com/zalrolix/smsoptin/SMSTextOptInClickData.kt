/*
 * Pairs a key with a link, mapped by Gson from JSON fields of the same names.
 */
package com.zalrolix.smsoptin

import com.google.gson.annotations.SerializedName

data class SMSTextOptInClickData(
    @SerializedName("key") var key: String,
    @SerializedName("link") var link: String
)
