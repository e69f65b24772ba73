/*
 * Holds one button's x, y, w and h as doubles, which Gson reads from the same-named JSON keys.
 */
package com.zalrolix.views.dialog.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ButtonCoordinates(
    @SerializedName("x")
    val x: Double,
    @SerializedName("y")
    val y: Double,
    @SerializedName("w")
    val w: Double,
    @SerializedName("h")
    val h: Double
) : Serializable
