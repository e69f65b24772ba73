/*
 * Event carrying a layout string that may be null.
 */
package app.event

class LayoutEvent(var layout: String?) : Event()
