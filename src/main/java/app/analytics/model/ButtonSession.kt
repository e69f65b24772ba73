/*
 * Mutable record of one button tap with its timing, title, element id, long-press flag, position
 * and size. equals and hashCode cover all ten properties in the same order, and toString prints
 * them under snake_case keys, so a new property belongs in all three.
 */
package app.analytics.model

class ButtonSession {
    var buttonSessionId: String? = null
    /**
     * The timestamps and elementId are non-null and start at 0, so an unset value cannot be told
     * apart from a real 0.
     */
    var tapBeginTimestamp: Long = 0L
    var tapEndTimestamp: Long = 0L
    var buttonTitle: String? = null
    var elementId: Int = 0
    /**
     * Nullable but starting as false, so it is null only when null is assigned. equals treats null
     * and false as different.
     */
    var isLongPressed: Boolean? = false
    var xCoordinate: Double? = null
    var yCoordinate: Double? = null
    var height: Int? = null
    var width: Int? = null

    override fun hashCode(): Int {
        var result = buttonSessionId?.hashCode() ?: 0
        result = result * 31 + tapBeginTimestamp.hashCode()
        result = result * 31 + tapEndTimestamp.hashCode()
        result = result * 31 + (buttonTitle?.hashCode() ?: 0)
        // An Int is its own hash, so elementId is added directly.
        result = result * 31 + elementId
        result = result * 31 + (isLongPressed?.hashCode() ?: 0)
        result = result * 31 + (xCoordinate?.hashCode() ?: 0)
        result = result * 31 + (yCoordinate?.hashCode() ?: 0)
        result = result * 31 + (height?.hashCode() ?: 0)
        result = result * 31 + (width?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String =
        "ButtonSession(button_session_id=$buttonSessionId, " +
                "button_tap_begin_timestamp=$tapBeginTimestamp, " +
                "button_tap_end_timestamp=$tapEndTimestamp, " +
                "button_title=$buttonTitle, " +
                "element_id=$elementId, " +
                "is_long_pressed=$isLongPressed, " +
                "x_coordinate=$xCoordinate, " +
                "y_coordinate=$yCoordinate, " +
                "height=$height, " +
                "width=$width" +
                ")"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ButtonSession) return false
        // Nullable properties match when both are null.
        return buttonSessionId == other.buttonSessionId &&
                tapBeginTimestamp == other.tapBeginTimestamp &&
                tapEndTimestamp == other.tapEndTimestamp &&
                buttonTitle == other.buttonTitle &&
                elementId == other.elementId &&
                isLongPressed == other.isLongPressed &&
                xCoordinate == other.xCoordinate &&
                yCoordinate == other.yCoordinate &&
                height == other.height &&
                width == other.width
    }
}
