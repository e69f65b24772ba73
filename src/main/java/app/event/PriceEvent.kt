/*
 * Event carrying an optional price as a nullable Double.
 */
package app.event

class PriceEvent(var price: Double?) : Event()
