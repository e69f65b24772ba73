package app.colors

/**
 * The color as "#RRGGBB" text (alpha dropped), as ColorUtils.hexStringForColor writes it.
 */
fun Int.hexStringForColor(): String = ColorUtils.hexStringForColor(this)
