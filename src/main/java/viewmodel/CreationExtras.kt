package viewmodel

/**
 * Key-value data handed to a view model factory when it creates a view model.
 */
abstract class CreationExtras {
    /**
     * Shared with subclasses; MutableCreationExtras copies entries from another instance's map.
     */
    val map: MutableMap<ExtrasKey<*>, Any?> = mutableMapOf()

    abstract operator fun <T> get(key: ExtrasKey<T>): T?

    interface ExtrasKey<T>
    /**
     * Holds no entries and answers null for every key. EMPTY is the shared instance.
     */
    class EmptyCreationExtras private constructor() : CreationExtras() {
        override fun <T> get(key: ExtrasKey<T>): T? = null
        companion object {
            val EMPTY = EmptyCreationExtras()
        }
    }
}
