/*
 * Turns a series-list JSON object into a TemplateNode tree. Each known key is read into the node,
 * and parsing recurses into "children", linking each child back to its parent. Parsing is depth
 * first, so a child's whole subtree is built before the child is added. parse only delegates to
 * fromJson.
 */
package app.galnovio

import org.json.JSONObject

/**
 * Builds TemplateNode trees from the series list JSON: one object per node, its sub-nodes under
 * "children". The whole object is kept in the node's json for the fields read elsewhere.
 */
object TemplateNodeParser {

    @JvmStatic
    fun parse(json: JSONObject): TemplateNode = fromJson(json)

    @JvmStatic
    fun fromJson(json: JSONObject): TemplateNode {
        val node = TemplateNode()
        node.json = json
        // Missing string keys give null, except label_prefix and label_suffix, which take
        // optString's default instead.
        node.id = json.optString("id", null)
        node.text = json.optString("text", null)
        node.name = json.optString("name", null)
        node.image = json.optString("image", null)
        node.link = json.optString("link", null)
        node.label = json.optString("label", null)
        node.labelPrefix = json.optString("label_prefix")
        node.labelSuffix = json.optString("label_suffix")
        node.path = json.optString("path", null)
        node.thumbnail = json.optString("thumbnail", null)
        node.iconUrl = json.optString("icon_url", null)
        node.tag = json.optString("tag", null)
        // -1 when selected_index is absent or not a number.
        node.selectedIndex = json.optInt("selected_index", -1)
        val keywords = ArrayList<String>()
        // keywords is always set, empty when the key is missing; images is left untouched when its
        // key is absent.
        json.optJSONArray("keywords")?.let { array ->
            for (i in 0 until array.length()) {
                keywords.add(array.optString(i))
            }
        }
        node.keywords = keywords
        node.description = json.optString("description", null)
        node.detail = json.optString("detail", null)
        json.optJSONArray("images")?.let { array ->
            val images = ArrayList<String>()
            for (i in 0 until array.length()) {
                images.add(array.optString(i))
            }
            node.images = images
        }
        json.optJSONArray("children")?.let { array ->
            for (i in 0 until array.length()) {
                // Entries that aren't JSON objects are skipped rather than failing the parse.
                val childJson = array.optJSONObject(i) ?: continue
                val child = fromJson(childJson)
                child.parent = node
                node.children.add(child)
            }
        }
        return node
    }
}
