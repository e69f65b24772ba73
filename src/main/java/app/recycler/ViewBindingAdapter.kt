/*
 * Narrows the base adapter so that its holder type is ViewBindingHolder parameterised by VB.
 */
package app.recycler

import androidx.viewbinding.ViewBinding

abstract class ViewBindingAdapter<VB : ViewBinding, T> : BaseRecyclerAdapter<ViewBindingHolder<VB>, T>()
