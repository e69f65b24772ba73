/*
 * Shared, insertion-ordered, duplicate-free set of Clearable items, exposed as a static field.
 */
package app.gallery.util

object SelectionStore {
    @JvmField
    val selectedItems = LinkedHashSet<Clearable>()
}
