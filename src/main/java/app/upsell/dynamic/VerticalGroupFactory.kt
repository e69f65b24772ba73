/*
 * Stacks child cells vertically and centers them horizontally; the children come from the "childs"
 * JSON object through FactoryRegistry.createTopFactory. The layout starts GONE in createView and
 * becomes visible on the first refresh or onBind, each of which then passes the call on to every
 * child. Both calls need createView to have run first, because layout is lateinit.
 */
package app.upsell.dynamic

import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import app.display.ScreenUtils
import app.layout3.ScreenConfig

class VerticalGroupFactory(factoryProperties: DynamicCellFactory.Properties) : DynamicCellFactory(factoryProperties) {
    private val childFactories: MutableMap<String, DynamicCellFactory> = HashMap()
    private val childViews: MutableMap<String, View> = HashMap()
    private lateinit var layout: LinearLayout
    override fun createView(parent: LinearLayout?): View {
        layout = LinearLayout(parent!!.context)
        layout.visibility = View.GONE
        layout.gravity = Gravity.CENTER_HORIZONTAL
        layout.orientation = LinearLayout.VERTICAL

        // Children follow HashMap iteration order; unlike the horizontal group, they are not
        // sorted by index.
        for ((idx, entry) in childFactories.entries.withIndex()) {
            // An 8dp gap goes above every child except the first, e.g. three children get 0, 8dp
            // and 8dp added to their own top margins.
            val spacing = ScreenUtils.dp2px(8f).takeIf { idx != 0 } ?: 0
            val childView = entry.value.createView(parent)
            childViews[entry.key] = childView
            // Each child's own layout params are used, so a child's width and gravity settings,
            // such as wrap_content or centering, apply here.
            val params = entry.value.createLayoutParams()
            params.topMargin += spacing
            layout.addView(childView, params)
        }
        return layout
    }

    override fun refresh() {
        // The group stays hidden until the first refresh or bind, so it never shows before its
        // children have been updated.
        if (layout.visibility != View.VISIBLE) layout.visibility = View.VISIBLE
        for ((key, value) in childFactories) {
            value.refresh()
        }
    }

    override fun onBind() {
        if (layout.visibility != View.VISIBLE) layout.visibility = View.VISIBLE
        for ((key, value) in childFactories) {
            value.onBind()
        }
    }

    init {
        val children = properties.uiparam?.addition?.optJSONObject("childs")
        if (children != null) {
            val keys = children.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                // Values that are not JSON objects are skipped, and so are keys for which
                // createTopFactory returns null.
                val child = children.optJSONObject(key) ?: continue
                val childUIParam = ScreenConfig.BannerConfig(child)
                val factory =
                    FactoryRegistry.createTopFactory(fragment, key, childUIParam)
                if (factory != null) {
                    childFactories[key] = factory
                }
            }
        }
    }
}
