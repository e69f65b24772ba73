/*
 * Event with a mutable text string preset to "HolidayCards".
 */
package app.event

class TextEvent : Event() {
    var text = "HolidayCards"
}
