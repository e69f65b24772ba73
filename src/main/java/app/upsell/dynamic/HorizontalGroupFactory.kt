/*
 * Builds a horizontal LinearLayout of child cells whose factories come from the "childs" JSON
 * object in this cell's own uiparam addition. The init block fills childFactories, createView
 * builds and records the child views, and refresh then adjusts them, so createView must run before
 * refresh: refresh reads the lateinit layout and the childViews map, keyed by the same child keys.
 * With "center" alignment the children wrap their content and are separated by " | " divider
 * views; otherwise they share the width by weight. Each refresh also picks one text size for all
 * children and decides whether the whole group is shown.
 */
package app.upsell.dynamic

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.ui3.toVisibility
import app.layout3.ScreenConfig
import com.zalrolix.fpuk.R

class HorizontalGroupFactory(factoryProperties: DynamicCellFactory.Properties) :
    DynamicCellFactory(factoryProperties) {
    /**
     * Both maps are keyed by the child key from the "childs" JSON; childViews only gains entries
     * once createView has run.
     */
    private val childFactories: MutableMap<String, DynamicCellFactory> = HashMap()
    private val childViews: MutableMap<String, View> = HashMap()
    private lateinit var layout: LinearLayout
    /**
     * Set in init only when the addition's "alignment" string equals "center"; it changes both how
     * children are laid out and the group's own width.
     */
    private var centered = false
    override fun createView(parent: LinearLayout?): View {
        layout = LinearLayout(parent!!.context)
        layout.id = R.id.horizontal_compose
        // The entries are sorted by uiParam index, because HashMap iteration order is arbitrary;
        // entries with no index come first.
        for (entry in childFactories.entries.sortedWith(ChildOrderComparator())) {
            val childView = entry.value.createView(parent)
            childViews[entry.key] = childView
            if (centered) {
                val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
                )
                // A divider is added only when a child is already in the layout, so dividers sit
                // between children and never before the first one.
                if (layout.childCount > 0) {
                    val divider = TextView(parent.context)
                    divider.text = " | "
                    divider.tag = "divider"
                    divider.textSize = 18f
                    divider.setTextColor(
                        fragment.requireActivity().getColor(R.color.colorPrimary)
                    )
                    divider.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    layout.addView(divider)
                }
                layout.addView(childView, params)
            } else {
                // A width of 0 plus a weight makes children split the row, e.g. weights 2 and 1
                // give two thirds and one third; a missing weight counts as 1.
                val params = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT
                )
                params.weight= entry.value.uiParam?.weight ?: 1f
                layout.addView(childView, params)
            }
        }
        return layout
    }

    override fun refresh() {
        var hideAll = true
        var totalChars = 0
        for ((key, value) in childFactories) {
            value.refresh()
            totalChars += value.label?.length ?: 0
            val view = childViews[key]
            if (view != null) {
                val params = view.layoutParams as LinearLayout.LayoutParams
                // A GONE child gets weight 0 so it takes no share of the row; a shown child gets
                // its configured weight back, and one shown child keeps the group visible.
                if (view.visibility == View.GONE) {
                    params.weight = 0f
                } else {
                    params.weight = value.uiParam?.weight ?: 1f
                    hideAll = false
                }
                view.layoutParams = params
            }
        }
        // longer labels in total get a smaller text size
        val textSize = when {
            // For example, labels totalling 32 characters fail the first check, pass "> 30" and
            // get size 14, while a total of 25 or less gets 18.
            totalChars > 35 -> 12
            totalChars > 30 -> 14
            totalChars > 25 -> 16
            else -> 18
        }
        // Every child receives the same size through onSelectionChanged, so all labels in the row
        // match.
        for (it in childFactories.values) {
            it.onSelectionChanged(textSize)
        }
        // a divider shows only with a visible child before it and a visible child after it
        val group = layout as ViewGroup
        val cnt = group.childCount
        for (i in 0 until cnt) {
            val child = group.getChildAt(i)
            if (child.tag != "divider")continue
            // Dividers alternate with children, so i-1 is the child placed just before this
            // divider.
            val prevChild = layout.getChildAt(i-1)
            val prev = (prevChild != null && prevChild.visibility == View.VISIBLE)
            var next = false
            val childCount = layout.childCount
            // The scan starts at the divider itself, which its tag skips, and looks for any later
            // visible child, not only the adjacent one.
            for (j in i until childCount) {
                val v = layout.getChildAt(j)
                if (v.tag != "divider" && v.visibility == View.VISIBLE) {
                    next = true
                    break
                }
            }
            child.visibility = toVisibility(prev && next)
        }
        // The group is hidden when no recorded child view is visible, and also when there are no
        // children at all, since hideAll then stays true.
        layout.visibility= if(hideAll) View.GONE else View.VISIBLE
    }

    init {
        // Each key in "childs" is passed to FactoryRegistry.createFactory along with its JSON;
        // values that are not objects and keys with no factory are skipped.
        val children = properties.uiparam?.addition?.optJSONObject("childs")
        val addition = properties.uiparam?.addition
        if (null != addition) centered = addition.optString("alignment") == "center"
        if (children != null) {
            val keys = children.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                val child = children.optJSONObject(key) ?: continue
                val childUIParam = ScreenConfig.BannerConfig(child)
                val factory = FactoryRegistry.createFactory(
                        fragment,
                        key,
                        childUIParam
                    )
                if (factory != null) {
                    childFactories[key] = factory
                }
            }
        }
    }

    override fun createLayoutParams(): LinearLayout.LayoutParams {
        val params = super.createLayoutParams()
        // A centered group wraps its content instead of taking the base width, so the divided
        // children stay together in the middle.
        if (centered) params.width = ViewGroup.LayoutParams.WRAP_CONTENT
        return params
    }
}
