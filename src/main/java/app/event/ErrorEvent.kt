/*
 * Event subclass with no fields beyond its base type.
 */
package app.event

class ErrorEvent : Event()
