package data.photos.group

/**
 * A group of photos, identified by a string key.
 */
interface PhotoGroup {
    /**
     * Each type uses its own key prefix, so keys of different types differ.
     */
    fun key(): String
}
