/*
 * Base RecyclerView adapter that keeps its rows in an ArrayList. Binding a row calls the optional
 * bindCallback first, then attaches a debounced click listener when itemClickListener is set, then
 * delegates to onBindItem. The attached RecyclerView is stored in recyclerView, which is lateinit
 * and readable only after attachment.
 */
package app.recycler

import android.annotation.SuppressLint
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ui3.DebouncedClickListener

abstract class BaseRecyclerAdapter<VH : BaseViewHolder2, DATA> : RecyclerView.Adapter<VH>() {

    var bindCallback: ((VH, Int) -> Unit)? = null
    var items = ArrayList<DATA>()
    lateinit var recyclerView: RecyclerView
    var itemClickListener: ItemClickListener<DATA> ? = null

    open fun getItem(position: Int) = items[position]
    fun setItems(newDatas: List<DATA>) {
        items.clear()
        items.addAll(newDatas)
        // The whole list is replaced with no per-item diff, so a full refresh is needed.
        notifyDataSetChanged()
    }

    private class BindClickListener<T>(private val listener: ItemClickListener<T>, private val position: Int, private val data: T, throttle: Int): DebouncedClickListener(throttle) {
        override fun onDebouncedClick(v: View) {
            listener.onClick(v, position, data)
        }
    }

    override fun onBindViewHolder(holder: VH, @SuppressLint("RecyclerView") position: Int) {
        bindCallback?.invoke(holder, position)
        itemClickListener?.let { listener ->
            val data = getItem(position)
            holder.itemView.isClickable = true
            // The listener captures position and data at bind time, so a click reports the values
            // from this holder's most recent bind.
            holder.itemView.setOnClickListener(BindClickListener(listener, position, data, listener.throttleMillis))
        }
        onBindItem(holder, position, getItem(position))
    }

    abstract fun onBindItem(holder: VH, position: Int, data: DATA)

    override fun getItemCount() = items.size

    /**
     * Final, so subclasses cannot skip storing recyclerView.
     */
    final override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

}
