/*
 * Mutable record of one touch: timestamp, x and y, height and width.
 */
package app.analytics.model

data class TouchCoordinate(
    var timeStamp: Long = 0L,
    var x: Double? = null,
    var y: Double? = null,
    var height: Int? = null,
    var width: Int? = null
)
