/*
 * Adapter over TypedItem rows, where each item's own viewType is both the RecyclerView view type
 * and the key for choosing its click listener. Binding runs bindCallback, then onBindItem, then
 * attaches a debounced listener when one is registered for that type. Bind and view-type lookup
 * are final.
 */
package app.recycler

import android.annotation.SuppressLint
import android.view.View
import app.ui3.DebouncedClickListener
import java.util.HashMap

abstract class TypedItemAdapter<VH : BaseViewHolder2> : BaseRecyclerAdapter<VH, TypedItem>() {


    /**
     * Holds one listener per view type, so registering a type again replaces its previous
     * listener.
     */
    val clickListenersByType = HashMap<Int, ItemClickListener<TypedItem>>()

    open fun setOnItemClick(viewType: Int, onItemClick: ItemClickListener<TypedItem>, throttle: Int = 0) {
        clickListenersByType[viewType] = onItemClick
    }

    private class TypedClickListener(
        private val listener: ItemClickListener<TypedItem>,
        private val position: Int,
        private val item: TypedItem,
        throttle: Int
    ) : DebouncedClickListener(throttle) {
        override fun onDebouncedClick(v: View) {
            listener.onClick(v, position, item)
        }
    }

    final override fun onBindViewHolder(holder: VH, @SuppressLint("RecyclerView") position: Int) {
        bindCallback?.invoke(holder, position)
        val item: TypedItem = getItem(position)
        onBindItem(holder, position, getItem(position))
        // Types with no registered listener get no new listener, and this override never consults
        // the base itemClickListener.
        clickListenersByType[item.viewType]?.let { listener ->
            holder.itemView.setOnClickListener(TypedClickListener(listener, position, item, listener.throttleMillis))
        }

    }

    final override fun getItemViewType(position: Int): Int = getItem(position).viewType

}
