package com.zalrolix.views.dialog.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * An image url plus the areas of its three buttons. Every field must itself be Serializable for
 * this Serializable item to serialize.
 */
data class PushOptInPOItem(
    @SerializedName("url") val url: String,
    // coordinates of enable button
    @SerializedName("enable") val enable: ButtonCoordinates,
    // coordinates of no-thanks button
    @SerializedName("noThanks") val noThanks: ButtonCoordinates,
    // coordinates of close (X) button
    @SerializedName("close") val close: ButtonCoordinates
) : Serializable
