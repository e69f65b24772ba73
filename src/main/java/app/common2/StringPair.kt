/*
 * Pairs two strings as Java-visible fields and defines two root id constants.
 */
package app.common2

class StringPair(
    @JvmField
    val first: String,
    @JvmField
    val second: String
) {
    companion object {
        val REAL_ROOT_ID = ""
        val ROOT_ID = "root"
    }
}
