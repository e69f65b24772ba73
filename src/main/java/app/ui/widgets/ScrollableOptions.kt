/*
 * Pairs a title with a list of option items. Equality and hashing use the title and the list's
 * element-by-element equality, so each item's own equals decides whether two lists match.
 */
package app.ui.widgets

class ScrollableOptions(
  val title: String,
  datas: ArrayList<OptionItem>
) {
  /**
   * The constructor's ArrayList is exposed as a read-only List that refers to the same object.
   */
  val options: List<OptionItem> = datas

  override fun toString(): String {
    return "ScrollableOptionsEntity(title=$title, datas=$options)"
  }


  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is ScrollableOptions) return false

    if (title != other.title) return false
    if (options != other.options) return false

    return true
  }

  override fun hashCode(): Int {
    var result = title.hashCode()
    result = 31 * result + options.hashCode()
    return result
  }
}
