/*
 * Turns category nodes into the row list for the nested-category screen: an optional banner row
 * first, then one category row per node. Each row is a TypedItem whose view type is its layout.
 */
package app.garlevel.seriespcu

import app.galnovio.TemplateNode
import app.log.AnalyticsEvents
import app.recycler.TypedItem
import com.zalrolix.fpuk.R

class CategoryItemBuilder(viewModel: SeriesPcuListViewModel) : SeriesPcuListStrategy(viewModel) {
  override fun buildContent(
    categories: ArrayList<TemplateNode>,
    banner: Any?
  ): ArrayList<TypedItem> {
    val items = ArrayList<TypedItem>()
    items.clear()

    if (banner != null) {
      val bannerItem = TypedItem(R.layout.md_adapter_series_pcu_list_banner).apply {
        data = banner
      }
      items.add(bannerItem)
    }

    val rawItems = categories.map {
      TypedItem(R.layout.md_adapter_category_series_pcu).apply {
        data = it
      }
    }
    items.addAll(rawItems)
    return items
  }

  override fun sendItemClick() {
    super.sendItemClick()
  }
  override fun sendItemView() {
    super.sendItemView()
    // Beyond the base view report, this also logs a Frame.Selection.View Amplitude event carrying
    // sourceJson.
    AnalyticsEvents.sendAmplitudeEvent("Frame.Selection.View", sourceJson)
  }
}
