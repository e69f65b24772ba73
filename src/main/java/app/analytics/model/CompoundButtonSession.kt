/*
 * Mutable record of one tap on a compound button, keeping an initial and a current state, the
 * element id, the view type, two coordinate pairs and the size. equals and hashCode cover all
 * thirteen properties in one shared order, and toString prints each under a snake_case key, so
 * adding a property means updating all three.
 */
package app.analytics.model

class CompoundButtonSession {
    var compoundButtonSessionId: String? = null
    var compoundButtonTitle: String? = null
    /**
     * Non-null with a default of 0, as is elementId, so an unset value matches a real 0 in equals
     * and hashCode.
     */
    var compoundButtonTapTimestamp: Long = 0L
    /**
     * Both states are nullable, so an unknown state stays null and differs from false in equals.
     */
    var initialState: Boolean? = null
    var currentState: Boolean? = null
    var elementId: Int = 0
    var viewType: String? = null
    var xCoordinate: Double? = null
    var yCoordinate: Double? = null
    /**
     * The screen coordinates are kept apart from xCoordinate and yCoordinate and count in equality
     * on their own.
     */
    var screenXCoordinate: Double? = null
    var screenYCoordinate: Double? = null
    var height: Int? = null
    var width: Int? = null

    override fun hashCode(): Int {
        // Null properties add 0, and each step multiplies the running value by 31: a null id and a
        // null title give 0 * 31 + 0 = 0.
        var result = compoundButtonSessionId?.hashCode() ?: 0
        result = result * 31 + (compoundButtonTitle?.hashCode() ?: 0)
        result = result * 31 + compoundButtonTapTimestamp.hashCode()
        result = result * 31 + (initialState?.hashCode() ?: 0)
        result = result * 31 + (currentState?.hashCode() ?: 0)
        result = result * 31 + elementId
        result = result * 31 + (viewType?.hashCode() ?: 0)
        result = result * 31 + (xCoordinate?.hashCode() ?: 0)
        result = result * 31 + (yCoordinate?.hashCode() ?: 0)
        result = result * 31 + (screenXCoordinate?.hashCode() ?: 0)
        result = result * 31 + (screenYCoordinate?.hashCode() ?: 0)
        result = result * 31 + (height?.hashCode() ?: 0)
        result = result * 31 + (width?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String =
        "CompoundButtonSession(compound_button_session_id=$compoundButtonSessionId, " +
                "compound_button_title=$compoundButtonTitle, " +
                "compound_button_tap_timestamp=$compoundButtonTapTimestamp, " +
                "initial_state=$initialState, " +
                "current_state=$currentState, " +
                "element_id=$elementId, " +
                "view_type=$viewType, " +
                "x_coordinate=$xCoordinate, " +
                "y_coordinate=$yCoordinate, " +
                "screen_x_coordinate=$screenXCoordinate, " +
                "screen_y_coordinate=$screenYCoordinate, " +
                "height=$height, " +
                "width=$width" +
                ")"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CompoundButtonSession) return false
        return compoundButtonSessionId == other.compoundButtonSessionId &&
                compoundButtonTitle == other.compoundButtonTitle &&
                compoundButtonTapTimestamp == other.compoundButtonTapTimestamp &&
                initialState == other.initialState &&
                currentState == other.currentState &&
                elementId == other.elementId &&
                viewType == other.viewType &&
                xCoordinate == other.xCoordinate &&
                yCoordinate == other.yCoordinate &&
                screenXCoordinate == other.screenXCoordinate &&
                screenYCoordinate == other.screenYCoordinate &&
                height == other.height &&
                width == other.width
    }
}
