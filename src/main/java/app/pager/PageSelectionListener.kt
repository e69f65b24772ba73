package app.pager

/**
 * Callback that receives the index of the page that became selected.
 */
interface PageSelectionListener {
    fun onPageSelected2(position: Int)
}
