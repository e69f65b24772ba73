package app.transform

/**
 * Turns a map around: each value becomes the key of its former key.
 */
object StringMapHelper {
    @JvmStatic
    fun revertStringMap(map: Map<String, String>): Map<String, String> {
        val reverted = LinkedHashMap<String, String>()
        for ((key, value) in map) {
            reverted[value] = key
        }
        return reverted
    }
}
