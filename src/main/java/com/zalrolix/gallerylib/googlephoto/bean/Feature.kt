/*
 * Lists the features a FeatureFilter can include: NONE or FAVORITES.
 */
package com.zalrolix.gallerylib.googlephoto.bean

enum class Feature {
    NONE, FAVORITES
}
