/*
 * Event holding a mutable product type string, preset to "HolidayCards".
 */
package app.event

class CoverEvent : Event() {
    var productType = "HolidayCards"
}
