/*
 * Event with a required dieCut string and a category preset to "HolidayCards".
 */
package app.event

class DieCutEvent(var dieCut: String) : Event() {
    var category = "HolidayCards"
}
