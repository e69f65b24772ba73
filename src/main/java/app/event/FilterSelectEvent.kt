/*
 * Event carrying the selected filter as a non-null string.
 */
package app.event

class FilterSelectEvent(var filter: String) : Event()
