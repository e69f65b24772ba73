package app.recycler

import androidx.viewbinding.ViewBinding

/**
 * Holder for a ViewBinding that adds no state of its own.
 */
class BingItemHolder(bing: ViewBinding) : ViewBindingHolder<ViewBinding>(bing)
