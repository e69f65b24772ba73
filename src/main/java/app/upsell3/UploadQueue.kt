/*
 * Process-wide mutable list of CartItemInfo entries, shared through this singleton.
 */
package app.upsell3

import app.garlevel.GarleVelHelper.CartItemInfo

object UploadQueue {
    val items = arrayListOf<CartItemInfo>()
}
