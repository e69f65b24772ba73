/*
 * Holds process-wide template state; getTemplate returns null for a null or empty id or while
 * templates is empty, and otherwise does a map lookup.
 */
package journal

import android.text.TextUtils

object TemplateRegistry {
    @JvmField
    val templates = HashMap<String, JournalSlot>()
    @JvmField
    val templateNames = HashMap<String, String>()
    @JvmField
    val pendingIds = ArrayList<String>()

    @JvmStatic
    fun getTemplate(id: String?): JournalSlot? {
        if(TextUtils.isEmpty(id) || templates.size <= 0) return null
        return id?.run {
            templates[this]
        }
    }
}
