/*
 * Mutable data class that holds an optional x and y position.
 */
package app.analytics.model

data class AutofillItemCoordinate(
    var x: Double? = null,
    var y: Double? = null,
)
