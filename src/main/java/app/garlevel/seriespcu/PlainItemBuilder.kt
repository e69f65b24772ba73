/*
 * Builds a flat list for the plain UI: an optional banner row, then every node as a single series
 * card using the md_adapter_series_pcu_list layout, so no category grouping appears. With no
 * banner and no nodes the result is empty.
 */
package app.garlevel.seriespcu

import app.galnovio.TemplateNode
import app.recycler.TypedItem
import com.zalrolix.fpuk.R

class PlainItemBuilder(viewModel: SeriesPcuListViewModel) : SeriesPcuListStrategy(viewModel) {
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
      TypedItem(R.layout.md_adapter_series_pcu_list).apply {
        data = it
      }
    }
    items.addAll(rawItems)
    return items
  }

}
