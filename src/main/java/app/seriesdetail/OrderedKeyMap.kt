/*
 * Pairs a caller-supplied mutable map with a separate, initially empty key list.
 */
package app.seriesdetail

class OrderedKeyMap<K : Any, V : Any>(val map: MutableMap<K, V>) {
    val keys = arrayListOf<K>()
}
