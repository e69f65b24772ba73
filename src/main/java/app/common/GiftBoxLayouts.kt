package app.common

import com.zalrolix.fpuk.R

/**
 * Gift box pictures bundled with the app, by the file name the server's thumbnail URLs end in, so
 * the cart's gift box row can show them without a download.
 */
object GiftBoxLayouts {
    @JvmStatic
    val drawableByFileName: Lazy<Map<String, Int>> = lazy {
        mapOf(
            "gift_box_bg_img.png" to R.drawable.gift_box_bg_img,
            "gift_box_bg_giftbox_ui.png" to R.drawable.gift_box_bg_giftbox_ui
        )
    }
}
