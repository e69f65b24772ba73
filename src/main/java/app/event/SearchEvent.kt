/*
 * Event carrying a search query string that may be null.
 */
package app.event

class SearchEvent(var query: String?) : Event()
