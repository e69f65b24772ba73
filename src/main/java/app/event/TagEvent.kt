/*
 * Event carrying a tag string that may be null.
 */
package app.event

class TagEvent(var tag: String?) : Event()
