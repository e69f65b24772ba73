package app.event

/**
 * The prison map page opened; count is the number of addresses it lists.
 */
class SmartStreetPageLoadEvent(var count: Double?) : Event()
