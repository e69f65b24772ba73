/*
 * Event with a mutable rotation string preset to "HolidayCards".
 */
package app.event

class RotateEvent : Event() {
    var rotation = "HolidayCards"
}
