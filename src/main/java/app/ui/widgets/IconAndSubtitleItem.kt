/*
 * An option row with an icon URL and an optional subtitle. Equality and hashing cover only these
 * two fields, so items that differ only in the inherited selected, payload or enabled flags
 * compare equal.
 */
package app.ui.widgets

class IconAndSubtitleItem(
  var iconUrl: String
) : OptionItem() {
  var subtitle: String? = null

  override fun toString(): String {
    return "IconAndSubtitleItem(iconUrl=$iconUrl, subtitlle=$subtitle)"
  }


  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is IconAndSubtitleItem) return false

    if (iconUrl != other.iconUrl) return false
    if (subtitle != other.subtitle) return false

    return true
  }

  override fun hashCode(): Int {
    var result = iconUrl.hashCode()
    result = 31 * result + (subtitle?.hashCode() ?: 0)
    return result
  }
}
