package viewmodel

/**
 * Creation extras whose entries can be set after construction; starts as a copy of the given extras.
 */
class MutableCreationExtras(initialExtras: CreationExtras = CreationExtras.EmptyCreationExtras.EMPTY) :
    CreationExtras() {
    init {
        // The entries are copied, so later set calls do not change initialExtras.
        this.map.putAll(initialExtras.map)
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T> get(key: ExtrasKey<T>): T? {
        // Unchecked cast: a missing key gives null, and a wrongly typed value fails only where the
        // caller uses it.
        return (map[key] as T)
    }

    fun <T> set(key: ExtrasKey<T>, p: T) {
        map[key] = p
    }
}
