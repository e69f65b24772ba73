package app.scroller

/**
 * Names the section that a list position belongs to; the fast scroller shows it in its popup.
 */
interface SectionNameProvider {
    fun getSectionName(position: Int): String
}
