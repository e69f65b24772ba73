/*
 * Cell dimensions that the photo binders pass to Glide as target sizes.
 */
package app.gallery.adapter2

sealed class SizeConfig {
    abstract val width: Int
    abstract val columnWidth: Int
}
