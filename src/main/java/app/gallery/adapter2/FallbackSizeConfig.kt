/*
 * Size settings for when no activity is available; both sizes report Int.MIN_VALUE.
 */
package app.gallery.adapter2

class FallbackSizeConfig : SizeConfig() {
    override val width: Int
        get() = Int.MIN_VALUE
    override val columnWidth: Int
        get() = Int.MIN_VALUE

}
