/*
 * Mutable record of one battery reading, with every property nullable and starting as null.
 * toString, equals and hashCode each go through all fifteen properties in the same order, so a new
 * property must be added to all three. Equality and hash depend on mutable properties, so changing
 * one after the object is stored in a HashSet or used as a HashMap key leaves it filed under its
 * old hash.
 */
package app.analytics.model

class BatterySession {
    var sessionId: String? = null
    var timestamp: Long? = null
    var health: String? = null
    var state: String? = null
    var source: String? = null
    var level: Float? = null
    var voltageMillivolts: Int? = null
    var temperatureDegreesCelsius: Float? = null
    var technology: String? = null
    var capacityMilliampHour: Double? = null
    var chargeTimeRemainingMs: Int? = null
    var isBatterySaverMode: Boolean? = null
    var scale: Int? = null
    var currentNowMicroamps: Int? = null
    var chargeCounterMicroampHour: Int? = null

    /**
     * Prints snake_case keys rather than property names: level appears as battery_level and
     * isBatterySaverMode as is_battery_saver_mode. A null property prints as null.
     */
    override fun toString(): String =
        "BatterySession(battery_session_id=$sessionId, battery_timestamp=$timestamp, " +
                "battery_health=$health, battery_state=$state, battery_source=$source, " +
                "battery_level=$level, battery_voltage_millivolts=$voltageMillivolts, " +
                "battery_temperature_degrees_celsius=$temperatureDegreesCelsius, " +
                "battery_technology=$technology, " +
                "battery_capacity_milliamp_hour=$capacityMilliampHour, " +
                "battery_charge_time_remaining_ms=$chargeTimeRemainingMs, " +
                "is_battery_saver_mode=$isBatterySaverMode, " +
                "battery_scale=$scale, " +
                "battery_property_current_now_microamps=$currentNowMicroamps, " +
                "battery_property_charge_counter_microamp_hour=$chargeCounterMicroampHour" +
                ")"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The class is final, so this check admits only BatterySession instances.
        if (other !is BatterySession) return false
        // Two nulls compare equal, so two freshly created sessions are equal.
        return sessionId == other.sessionId &&
                timestamp == other.timestamp &&
                health == other.health &&
                state == other.state &&
                source == other.source &&
                level == other.level &&
                voltageMillivolts == other.voltageMillivolts &&
                temperatureDegreesCelsius == other.temperatureDegreesCelsius &&
                technology == other.technology &&
                capacityMilliampHour == other.capacityMilliampHour &&
                chargeTimeRemainingMs == other.chargeTimeRemainingMs &&
                isBatterySaverMode == other.isBatterySaverMode &&
                scale == other.scale &&
                currentNowMicroamps == other.currentNowMicroamps &&
                chargeCounterMicroampHour == other.chargeCounterMicroampHour
    }

    override fun hashCode(): Int {
        // Null properties contribute 0, so the result is 0 when every property is null.
        var result = sessionId?.hashCode() ?: 0
        // Each step multiplies by 31 before adding: sessionId "a" (hash 97) with a null timestamp
        // gives 97 * 31 + 0 = 3007.
        result = result * 31 + (timestamp?.hashCode() ?: 0)
        result = result * 31 + (health?.hashCode() ?: 0)
        result = result * 31 + (state?.hashCode() ?: 0)
        result = result * 31 + (source?.hashCode() ?: 0)
        result = result * 31 + (level?.hashCode() ?: 0)
        result = result * 31 + (voltageMillivolts?.hashCode() ?: 0)
        result = result * 31 + (temperatureDegreesCelsius?.hashCode() ?: 0)
        result = result * 31 + (technology?.hashCode() ?: 0)
        result = result * 31 + (capacityMilliampHour?.hashCode() ?: 0)
        result = result * 31 + (chargeTimeRemainingMs?.hashCode() ?: 0)
        result = result * 31 + (isBatterySaverMode?.hashCode() ?: 0)
        result = result * 31 + (scale?.hashCode() ?: 0)
        result = result * 31 + (currentNowMicroamps?.hashCode() ?: 0)
        result = result * 31 + (chargeCounterMicroampHour?.hashCode() ?: 0)
        // Int arithmetic wraps on overflow, so the result may be negative.
        return result
    }
}
