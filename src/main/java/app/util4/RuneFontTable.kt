/*
 * Builds per-font tables from FontConfig lists: the characters each font id can draw and a
 * character substitution map, and it also registers font sizes for the fit check. checkById keeps
 * only drawable characters, while getRSString rewrites characters through the map. An id never
 * added makes checkById return an empty string and getRSString return the input unchanged.
 */
package app.util4

import app.font2.FontConfig

object RuneFontTable {
    val messageFontFilterMap: HashMap<String?, List<Char>> = HashMap()
    val messageFontAcssiiMap: HashMap<String?, Map<Int, Int>> = HashMap()

    @JvmStatic
    fun addFontHelper(list: List<FontConfig>?) {
        if (list == null) {
            return
        }
        for (item in list) {
            // runesString holds comma-separated decimal character codes, so "65,66" gives 'A' and
            // 'B'; a non-numeric entry makes toInt throw.
            val split: List<String> = item.runesString!!.split(",")
            val arrayList: MutableList<Char> = ArrayList<Char>(split.size)
            for (str in split) {
                arrayList.add(str.toInt().toChar())
            }
            arrayList.add('\n')
            arrayList.add(' ') // Add space support
            // A repeated id overwrites the earlier tables.
            messageFontFilterMap.put(item.id, arrayList)
            this.messageFontAcssiiMap.put(item.id, item.acssiiMap.toMutableMap())
            if (item.fontSizes != null) {
                FontSizeRegistry.fontSizes.put(item.id, item.fontSizes)
            }
        }
    }

    @JvmStatic
    fun checkById(str: String?, inputString: String): String {
        val list = messageFontFilterMap.get(str)
        val sb = StringBuilder()
        for (element in inputString.toCharArray()) {
            if (list != null && list.contains(element)) {
                sb.append(element)
            }
        }
        return sb.toString()
    }

    @JvmStatic
    fun getRSString(str: String?, content: String?): String {
        var str2: String = content ?: ""
        val map = this.messageFontAcssiiMap.get(str)
        if (map != null) {
            for (entry in map.entries) {
                // Replacements run in map order, so a character produced by one entry can be
                // replaced again by a later entry.
                str2 = str2.replace(
                    entry.key.toChar(), entry.value.toChar()
                )
            }
        }
        return str2
    }
}
