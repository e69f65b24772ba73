/*
 * Forwards a click on a series card to the owning SeriesCategoryAdapter's itemClickListener2, and
 * does nothing while that listener is null.
 */
package app.garlevel.seriespcu

import android.view.View
import app.recycler.ItemClickListener
import app.recycler.TypedItem

class CategoryClickListener(private val adapter: SeriesCategoryAdapter) : ItemClickListener<TypedItem>(0) {
  override fun onClick(
    view: View,
    position: Int,
    data: TypedItem
  ) {
    adapter.itemClickListener2?.onItemClick(data)
  }

}
