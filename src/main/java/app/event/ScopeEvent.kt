/*
 * Event carrying a non-null scope string as a mutable property.
 */
package app.event

class ScopeEvent(var scope: String) : Event()
