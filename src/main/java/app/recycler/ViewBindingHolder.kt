package app.recycler

import androidx.viewbinding.ViewBinding

/**
 * Holder of one row's view binding; the row view is the binding's root.
 */
open class ViewBindingHolder<VB : ViewBinding>(val binding: VB) : BaseViewHolder2(binding.root)
