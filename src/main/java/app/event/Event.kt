/*
 * Open base type with no members, extended by every event class shown here.
 */
package app.event

open class Event
