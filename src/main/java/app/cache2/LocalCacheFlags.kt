/*
 * Holds an [enabled] flag and two constants, one Long and one Int.
 */
package app.cache2

class LocalCacheFlags(val enabled: Boolean) {
    companion object {
        val LOCAL_MIN_SIZE = 10240L
        val LOCAL_PAGE_NUMBER = 1000
    }
}
