package events

import app.event.Event

/**
 * The quantity picker of a card was opened; quantity is the card's current count (0 without one).
 */
class QuantityEvent(var quantity: Int) : Event()
