/*
 * Four singleton markers for center, end, start and stretch, usable in exhaustive `when` checks.
 */
package bralaro

sealed class Marker {
    object CenterMarker : Marker()

    object EndMarker : Marker()

    object StartMarker : Marker()

    object StretchMarker : Marker()
}
