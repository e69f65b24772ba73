/*
 * Event carrying a required, non-null design string as a mutable property.
 */
package app.event

class DesignPickEvent(var design: String) : Event()
