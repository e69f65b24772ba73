/*
 * Maps a UI type string to a page listener, installs it on the fragment and swaps the fragment's
 * content. Null or unrecognised types throw. The steps run in order: clear the container, call
 * getLayout, add the view, call onShown, then call reset.
 */
package app.garlevel.seriespcu

import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.list.SeriesPcuListFragment

class UiTypeSelector(private val fragment: SeriesPcuListFragment) : (String?) -> Unit {
  override fun invoke(type: String?) {
    val uiType = when (type) {
      "2up" -> {
        PcuListPage(fragment)
      }
      "netflix" -> {
        NetflixUiType(fragment)
      }
      "carousel" -> {
        CarouselPage(fragment)
      }
      else -> {
        throw Exception("Unknown UIType")
      }
    }
    fragment.listener = uiType
    fragment.contentContainer.removeAllViews()
    val layout = fragment.listener!!.getLayout()
    fragment.contentContainer.addView(layout)
    fragment.listener?.onShown()
    fragment.listener!!.reset()
  }
}
