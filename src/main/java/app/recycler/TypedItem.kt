package app.recycler

/** Arbitrary data tagged with the view type it is shown with. */
class TypedItem (val viewType: Int ) {
    /**
     * Must be assigned before it is read, otherwise access throws
     * UninitializedPropertyAccessException.
     */
    lateinit var data: Any
}
