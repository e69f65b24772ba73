/*
 * Keeps an ordered history of chosen template nodes, one per label prefix, and loads a node and
 * its page data from JSON. Pushing a node overwrites its slot and drops every later entry, so the
 * history ends with the most recent choice.
 */
package app.seriesdetail

import app.galnovio.TemplateNode
import app.galnovio.TemplateNodeParser
import org.json.JSONObject

class SelectionHistoryHandler(viewModel: SeriesPcuDetailViewModel) : BaseItemHandler(viewModel) {
    /**
     * Built from the view model's entity map, which must be non-null or construction throws.
     */
    val history: OrderedKeyMap<String, TemplateNode> =
        OrderedKeyMap(viewModel.entitiesById.value!!)

    override fun pushItem(action: TemplateNode) {
        val actionKey = action.labelPrefix
        if (!history.keys.contains(actionKey)) {
            history.keys.add(actionKey)
        }
        history.map.put(actionKey, action)

        // remove all actions after the one just inserted
        val indexAfterActionAdded = history.keys.indexOf(actionKey)
        // For example, with keys A, B and C, pushing B removes C from both the map and the key
        // list.
        if (indexAfterActionAdded >= 0 && indexAfterActionAdded < history.keys.size - 1) {
            for (i in indexAfterActionAdded + 1 until history.keys.size) {
                // Map entries are removed before the key sublist is cleared, because this loop
                // reads keys from that range.
                history.map.remove(history.keys.get(i))
            }
            history.keys.subList(indexAfterActionAdded + 1, history.keys.size).clear()
        }

        action.clearVisited()
    }

    override fun loadFromJson(json: JSONObject) {
        val pageData: PageData = viewModel.pageData
        val pcu = TemplateNodeParser.fromJson(json)
        // The parsed node's fields are copied into page data: name as description, thumbnail as
        // price, and tag as product info.
        pcu.iconUrl = viewModel.config?.id?.value
        viewModel.currentItem = pcu
        pageData.pcuDes.value = pcu.name
        pageData.price.value = pcu.thumbnail
        pageData.productInfo.value = pcu.tag
        val thumbnails: MutableList<SampleImage> = ArrayList()
        val thumbsArray = json.optJSONArray("thumbnails")
        if (thumbsArray != null) {
            for (i in 0 until thumbsArray.length()) {
                val thumb = thumbsArray.optJSONObject(i).optString("url")
                thumbnails.add(SampleImage(thumb))
            }
        }
        pageData.samples.value = thumbnails

        // The options list holds only the parsed node.
        pageData.options.value = arrayListOf(pcu)
    }
}
