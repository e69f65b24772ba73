/*
 * Declares a read-only display name that implementing items expose.
 */
package app.gallery.albums

interface NamedItem {
    val displayName: String
}
