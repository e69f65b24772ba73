/*
 * Holds exactly one included Feature, not a list, and it is never null.
 */
package com.zalrolix.gallerylib.googlephoto.bean

data class FeatureFilter(
    val includedFeatures: Feature
)
