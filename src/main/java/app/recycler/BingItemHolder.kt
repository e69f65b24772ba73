package app.recycler

import q3.a_2

/**
 * Holder for an a_2 binding that adds no state of its own.
 */
class BingItemHolder(bing: a_2) : ViewBindingHolder<a_2>(bing)
