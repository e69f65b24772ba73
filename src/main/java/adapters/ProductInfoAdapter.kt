/*
 * Feeds an ExpandableListView from groups, where each pair's first string is a section title and
 * its second list holds the lines under it. Group and child rows are both drawn by textView, so
 * titles and lines share one plain TextView look.
 */
package adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.TextView

/**
 * Sections of further product information: a title each, opening to its lines.
 */
class ProductInfoAdapter(val context: Context?) : BaseExpandableListAdapter() {
    /**
     * The adapter reads this list on every call and keeps no copy of it, so a change to it shows
     * only after notifyDataSetChanged.
     */
    val groups = ArrayList<Pair<String, List<String>>>()

    override fun getGroupCount(): Int = groups.size

    override fun getChildrenCount(groupPosition: Int): Int = groups[groupPosition].second.size

    override fun getGroup(groupPosition: Int): Any = groups[groupPosition].first

    override fun getChild(groupPosition: Int, childPosition: Int): Any = groups[groupPosition].second[childPosition]

    /**
     * Ids are plain positions; with hasStableIds false the list does not expect an id to stay with
     * its item.
     */
    override fun getGroupId(groupPosition: Int): Long = groupPosition.toLong()

    override fun getChildId(groupPosition: Int, childPosition: Int): Long = childPosition.toLong()

    override fun hasStableIds(): Boolean = false

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View =
        textView(convertView, parent, groups[groupPosition].first)

    override fun getChildView(
        groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup
    ): View = textView(convertView, parent, groups[groupPosition].second[childPosition])

    /**
     * Lines only show text and do not respond as selectable items.
     */
    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean = false

    fun textView(convertView: View?, parent: ViewGroup, text: String): View {
        // A recycled view is reused only if it is a TextView; any other view is replaced by a new
        // one.
        val view = convertView as? TextView ?: TextView(parent.context)
        view.text = text
        return view
    }
}
