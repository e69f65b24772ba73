/*
 * Process-wide, replaceable HashMap holding a PhotoEditState per string key.
 */
package app.upsell3

import app.cart.drarino.PhotoEditState

object PhotoSessionRegistry {
    var sessions = HashMap<String, PhotoEditState>()
}
