/*
 * An option row with a required title and subtitle. equals and hashCode use only these two
 * strings, not the selected, payload or enabled state inherited from OptionItem.
 */
package app.ui.widgets

class TitleAndSubtitleItem(
	var title: String,
	var subtitle: String
) : OptionItem()
{
	
	override fun toString(): String {
		return "TitleAndSubtitleItem(title=$title, subtitle=$subtitle)"
	}
	
	
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is TitleAndSubtitleItem) return false
		
		if (title != other.title) return false
		if (subtitle != other.subtitle) return false
		
		return true
	}
	
	override fun hashCode(): Int {
		var result = title.hashCode()
		result = 31 * result + subtitle.hashCode()
		return result
	}
}
