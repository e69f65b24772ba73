package app.recycler

import q3.a_2

/**
 * Adapter whose holders are ViewBindingHolder instances wrapping a VB binding.
 */
abstract class ViewBindingAdapter<VB : a_2, T> : BaseRecyclerAdapter<ViewBindingHolder<VB>, T>()
