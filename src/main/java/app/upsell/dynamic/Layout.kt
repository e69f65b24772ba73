package app.upsell.dynamic

/**
 * The two sides of a two-sided template, as positions in the template's layout list: the front
 * is its first layout and the back its second.
 */
internal object Layout {
    const val ID_FRONT_PAGE = 0
    const val ID_BACK_PAGE = 1
}
