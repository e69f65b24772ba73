/*
 * Event subclass whose constructor takes a single item string argument.
 */
package app.event

class ItemEvent(item: String) : Event()
