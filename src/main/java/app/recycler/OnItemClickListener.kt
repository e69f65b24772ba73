package app.recycler

/**
 * Receives the clicked item untyped, so callers must cast it themselves.
 */
interface OnItemClickListener {
    fun onItemClick(item: Any)
}
