/*
 * Serializable pair of optional gift-box and storage-box upsell items.
 */
package banner.upsell

import java.io.Serializable

data class BannerUpsell(
    val giftBox: BannerUpsellItem?,
    val storageBox: BannerUpsellItem?
) : Serializable
