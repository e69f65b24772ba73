/*
 * Event carrying an optional maxPrice as a nullable Double.
 */
package app.event

class PriceFilterEvent(var maxPrice: Double?) : Event()
