/*
 * Carries a nullable color value and a mutable color type preset to "HolidayCards".
 */
package app.event

class ColorEvent(var colorValue: Int?) : Event() {
    var colorType = "HolidayCards"
}
