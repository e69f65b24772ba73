/*
 * Represents one node in a tree of templates, with parent and child links, display fields, and the
 * JSON it was built from. getAllLeafChildren walks the subtree depth-first and gathers each
 * descendant that has a link. clearVisited resets the visited flag on every descendant.
 */
package app.galnovio

import org.json.JSONObject
import app.text.notNullOrEmpty

class TemplateNode {
    var children: ArrayList<TemplateNode> = ArrayList()
    var id: String? = null
    var image: String? = null
    lateinit var json: JSONObject
    var keywords: List<String> = ArrayList()
    var label: String? = null
    var labelPrefix: String = ""
    var labelSuffix: String = ""
    var link: String? = null
    var name: String? = null

    var parent: TemplateNode? = null
    var path: String? = null

    var thumbnail: String? = null
    var iconUrl: String? = null

    var visited: Boolean = false

    var selectedIndex: Int = -1
    var tag: String? = null
    // The text a template request is made with.
    var text: String? = null
    var images: List<String>? = null
    var description: String? = null
    var detail: String? = null

    /**
     * Filled only by getAllLeafChildren.
     */
    val leafChildren: ArrayList<TemplateNode> = ArrayList()

    // children with a link are leaves; the others are searched recursively
    fun getAllLeafChildren(parentLeafChildren: MutableList<TemplateNode> = leafChildren): ArrayList<TemplateNode> {
        leafChildren.clear()
        for (child in children) {
            if (child.link.notNullOrEmpty()) {
                parentLeafChildren.add(child)
            } else {
                child.getAllLeafChildren(parentLeafChildren)
            }
        }
        return leafChildren
    }

    /**
     * Resets every descendant but leaves this node's own visited flag unchanged.
     */
    fun clearVisited() {
        for (sibling in children) {
            sibling.visited = false
            sibling.clearVisited()
        }
    }
}
