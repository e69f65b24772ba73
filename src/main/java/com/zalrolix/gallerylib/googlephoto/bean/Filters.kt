/*
 * Holds optional search criteria as one value; unset filters stay null and both flags default to
 * false.
 */
package com.zalrolix.gallerylib.googlephoto.bean

data class Filters(
    val dateFilter: DateFilter? = null ,
    val contentFilter: ContentFilter? = null ,
    val mediaTypeFilter: MediaTypeFilter? = null,
    val featureFilter: FeatureFilter? = null ,
    val includeArchivedMedia:Boolean=false  ,
    val excludeNonAppCreatedData:Boolean=false
)
