/*
 * Event holding a mutable crop type string, preset to "HolidayCards".
 */
package app.event

class CropEvent : Event() {
    var cropType = "HolidayCards"
}
