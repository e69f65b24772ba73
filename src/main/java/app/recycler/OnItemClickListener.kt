package app.recycler

/**
 * Receives the clicked item, typed by the list that reports it.
 */
interface OnItemClickListener<in T> {
    fun onItemClick(item: T)
}
