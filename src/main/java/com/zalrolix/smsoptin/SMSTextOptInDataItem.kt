/*
 * Gson maps each JSON key named in @SerializedName onto the matching property; click is a
 * read-only list of click entries, while the text fields are var and can be reassigned after
 * parsing.
 */
package com.zalrolix.smsoptin

import com.google.gson.annotations.SerializedName

data class SMSTextOptInDataItem(
    @SerializedName("header_url")
    var headerUrl: String,
    @SerializedName("header_url_large")
    var headerUrlLarge: String,
    @SerializedName("placeholder")
    var placeHolder: String,
    @SerializedName("footer")
    var footer: String,
    @SerializedName("click")
    val click: List<SMSTextOptInClickData>,
    @SerializedName("personalize_btn")
    var personalizedBtnText: String,
    @SerializedName("no_thanks_btn")
    var noThanksBtnText: String,
)
