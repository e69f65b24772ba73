/*
 * Base for handlers that accept pushed template nodes and fill a view model from JSON.
 */
package app.seriesdetail

import app.galnovio.TemplateNode
import org.json.JSONObject

abstract class BaseItemHandler(val viewModel: SeriesPcuDetailViewModel) {
    abstract fun pushItem(item: TemplateNode)
    abstract fun loadFromJson(json: JSONObject)
}
