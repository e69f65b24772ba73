/*
 * Event carrying a non-null keywords string as a mutable property.
 */
package app.event

class KeywordEvent(var keywords: String) : Event()
