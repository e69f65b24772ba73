/*
 * Forwards system-property lookups to ControllerHub and SelectSizeController as Int, Long, Boolean
 * or nullable String. The numeric forms pass a default value plus min and max bounds.
 */
package app.core2

/**
 * Read through a getter on every access rather than cached here.
 */
internal val AVAILABLE_PROCESSORS get() = ControllerHub.AVAILABLE_PROCESSORS

internal inline fun systemProp(
    propertyName: String,
    defaultValue: Int,
    min: Int,
    max: Int
): Int = SelectSizeController.systemProp(propertyName, defaultValue, min, max)

internal inline fun systemProp(
    propertyName: String,
    defaultValue: Long,
    min: Long,
    max: Long
): Long = SelectSizeController.systemProp(propertyName, defaultValue, min, max)

internal inline fun systemProp(
    propertyName: String
): String? = ControllerHub.systemProp(propertyName)

internal inline fun systemProp(
    propertyName: String,
    defaultValue: Boolean
): Boolean = SelectSizeController.systemProp(propertyName, defaultValue)
