/*
 * Single-method contract for objects that can be cleared, as PreferencesCleaner is.
 */
package app.gallery.util

interface Clearable {
    fun clear()
}
