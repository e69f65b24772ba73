/*
 * Mutable record of one spinner interaction: tap time, view and screen coordinates, selected index
 * and its time, element id and size, defaulting to zero or null.
 */
package app.analytics.model

data class SpinnerSession(
    var spinner_session_id: String? = null,
    var spinner_tap_timestamp: Long = 0L,
    var x_coordinate: Double? = null,
    var y_coordinate: Double? = null,
    var screen_x_coordinate: Double? = null,
    var screen_y_coordinate: Double? = null,
    var selected_item_index: Int = 0,
    var selected_item_timestamp: Long = 0L,
    var element_id: Int = 0,
    var height: Int? = null,
    var width: Int? = null
)
