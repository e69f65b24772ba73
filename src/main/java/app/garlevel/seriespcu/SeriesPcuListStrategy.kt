/*
 * Base class for the per-UI-type strategies. Each subclass builds list items from parsed nodes,
 * and this class supplies the upsell tracking. Each event takes a fresh map from eventParams, gets
 * an event_type tag, and is sent only when the upsell mode is not deals. The companion derives the
 * "source" value, which is "drawer" or "pcu".
 */
package app.garlevel.seriespcu

import app.galnovio.TemplateNode
import app.recycler.TypedItem
import app.text.notNullOrEmpty
import app.toggle.EventTracker
import app.upsell4.UpsellManager
import app.upsell4.buildTrackingParams
import app.upsell4.UpsellWorkflow
import org.json.JSONObject

/**
 * UI-type specific item building and tracking for [SeriesPcuListViewModel].
 */
abstract class SeriesPcuListStrategy(viewModel: SeriesPcuListViewModel) {
    /**
     * Called inside the init coroutine's IO block, and its return value becomes the view model's
     * items.
     */
    abstract fun buildContent(nodes: ArrayList<TemplateNode>, extra: Any?): ArrayList<TypedItem>

    /**
     * The getter builds a new map on every access, so the event methods can add keys without
     * affecting each other.
     */
    val eventParams: HashMap<String, Any>
        get() {
            val hashMap = HashMap<String, Any>(buildTrackingParams())
            hashMap["screen_id"] = "series_list"
            // orig_order is filled from the upsell source through notNullOrEmpty.
            UpsellManager.getInstance().source.notNullOrEmpty { hashMap["orig_order"] = it }
            return hashMap
        }

    open fun sendItemClick() {
        val params = eventParams
        params["event_type"] = "item_click"
        // In deals mode nothing is tracked, although the params are still built.
        if (!UpsellWorkflow.isDeals(UpsellManager.getInstance().upsellMode)) {
            EventTracker.trackUpsell(params)
        }
    }

    open fun sendItemView() {
        val params = eventParams
        params["event_type"] = "item_view"
        if (!UpsellWorkflow.isDeals(UpsellManager.getInstance().upsellMode)) {
            EventTracker.trackUpsell(params)
        }
    }

    companion object {
        /**
         * A new object is built on every access, holding one of only two values.
         */
        val sourceJson: JSONObject
            get() {
                val json = JSONObject()
                if (UpsellWorkflow.isFromDrawer(UpsellManager.getInstance().upsellMode)) {
                    json.put("source", "drawer")
                } else {
                    json.put("source", "pcu")
                }
                return json
            }

        /**
         * The same source as [sourceJson], as a map for EventTracker.
         */
        @JvmStatic
        fun buildSourceMap(): HashMap<String, String> {
            val map = HashMap<String, String>()
            // For example, drawer mode yields {"source":"drawer"}.
            map["source"] = sourceJson.optString("source")
            return map
        }
    }
}
