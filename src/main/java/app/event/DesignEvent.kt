/*
 * Event carrying a design string that may be null.
 */
package app.event

class DesignEvent(var design: String?) : Event()
