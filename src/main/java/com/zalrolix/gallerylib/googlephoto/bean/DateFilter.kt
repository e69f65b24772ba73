/*
 * Holds specific dates and date ranges; both default to null when unset.
 */
package com.zalrolix.gallerylib.googlephoto.bean

data class DateFilter(
    val dates: List<Date>? = null,
    val ranges: List<DateRange>? = null,
)
