/*
 * Mutable record of one text view interaction: id, title, tap time, element id, view type, initial
 * and current boolean state, view and screen coordinates and size.
 */
package app.analytics.model

data class TextViewSession(
    var text_session_id: String? = null,
    var text_title: String? = null,

    var text_tap_timestamp: Long = 0L,
    var element_id: Int = 0,
    var view_type: String? = null,

    var initial_state: Boolean? = null,
    var current_state: Boolean? = null,

    var x_coordinate: Double? = null,
    var y_coordinate: Double? = null,

    var screen_x_coordinate: Double? = null,
    var screen_y_coordinate: Double? = null,

    var height: Int? = null,
    var width: Int? = null
)
