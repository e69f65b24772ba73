/*
 * Holds banner style names: a default starting as "default" and an optional fallback.
 */
package app.valrebex.banner

object BannerDefaults {
    @JvmField var defaultStyle = "default"
    var fallbackStyle : String? = null
}
