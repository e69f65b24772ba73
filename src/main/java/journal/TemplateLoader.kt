/*
 * Builds a JournalSlot from the JSON object stored under a template id, sets that id on it,
 * records it in the map it was given, and returns it.
 */
package journal

import app.log.Logger
import org.json.JSONObject

class TemplateLoader(
    private val templateJson: JSONObject,
    private val templateMap: HashMap<String, JournalSlot>
) : (String) -> JournalSlot{
    override fun invoke(tempId: String): JournalSlot {
        val jsonObject = templateJson.optJSONObject(tempId)
        val journalSlot = JournalSlot(jsonObject)
        journalSlot.id = tempId
        // put replaces any slot already stored under the same id.
        templateMap.put(tempId, journalSlot)
        Logger.d("JournalTemplate", String.format("template id--->%s, template json %s", tempId, journalSlot.json.toString()))
        return journalSlot
    }
}
