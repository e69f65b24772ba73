/*
 * Event carrying a non-null scope string as a mutable property.
 */
package app.event

class ScopeChangeEvent(var scope: String) : Event()
