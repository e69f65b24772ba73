/*
 * Event subclass that carries no data of its own.
 */
package app.event

class CheckoutEvent : Event()
