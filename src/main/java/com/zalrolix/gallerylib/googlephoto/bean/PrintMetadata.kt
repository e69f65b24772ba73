/*
 * Flags high quality only when qualityScore exactly equals HIGH, so null gives false.
 */
package com.zalrolix.gallerylib.googlephoto.bean

data class PrintMetadata(
        val qualityScore: String?
){
    val isHighQuality: Boolean
    get() = qualityScore == "HIGH"
}
