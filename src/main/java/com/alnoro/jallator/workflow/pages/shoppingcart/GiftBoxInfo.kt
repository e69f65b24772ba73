/*
 * Holds Gson-mapped, Serializable gift box data: an image URL, a photo image URL and the geometry
 * for placing the photo. The geometry can be rescaled so that its width matches a target size.
 */
package com.alnoro.jallator.workflow.pages.shoppingcart

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import kotlin.math.roundToInt

data class GiftBoxInfo(
    val url: String,
    @SerializedName("photo_img_url") val photoImgUrl: String,
    val points: Point
) : Serializable {

    data class Point(
        val width: Float,
        val height: Float,
        val top: Float,
        val right: Float,
        val bottom: Float,
        val left: Float,
        val margins: List<Float>
    ) : Serializable {

        fun getScaledPoints(factor: Float): Point {
            // Example: width 200 and factor 100 give a scale of 0.5, so left 20 becomes 10, right
            // 180 becomes 90 and the rect width becomes 80. A width of zero gives infinite or NaN
            // values.
            val scale = factor / width
            return copy(
                width = width * scale,
                height = height * scale,
                top = top * scale,
                right = right * scale,
                bottom = bottom * scale,
                left = left * scale,
                margins = margins.map { it * scale }
            )
        }

        fun getMarginArray() = margins.toFloatArray()

        /**
         * Rounds the edge difference to the nearest pixel; values are used as stored, unscaled
         * unless called on a scaled copy.
         */
        fun getRectWidth() = (right - left).roundToInt()

        fun getRectHeight() = (bottom - top).roundToInt()

    }

}
