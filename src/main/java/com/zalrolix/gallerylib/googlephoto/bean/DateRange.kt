/*
 * Pairs a non-null start and end Date; construction does not check their order.
 */
package com.zalrolix.gallerylib.googlephoto.bean

data class DateRange(
    val startDate: Date,
    val endDate: Date
)
