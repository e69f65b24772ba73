/*
 * Maps a font key to the scale values that fit checks step through.
 */
package app.util4

object FontSizeRegistry {
    @JvmField
    val fontSizes: HashMap<String?, ArrayList<Int>?> = HashMap<String?, ArrayList<Int>?>()
}
