package app.gif

/**
 * Whether the photo bundle's GIF tip counts as already shown; set when a bundle comes back from
 * the cart, so the tip is not offered again for it.
 */
object GifSettings {
    @JvmStatic
    var hasShownGif = false
        private set

    @JvmStatic
    fun setHasShowGif(shown: Boolean) {
        hasShownGif = shown
    }
}
