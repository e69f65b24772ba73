/*
 * Shows a list of SizeOption labels in a RecyclerView and highlights the selected ones. Each bound
 * row gets a SizeItemClickListener for its position. That listener changes the selection flags,
 * calls notifyDataSetChanged so every row is rebound, and then calls itemClickListener.
 */
package bralaro

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding2.SheetTextBinding

class SizeOptionAdapter(
    val context:Context
) : RecyclerView.Adapter<SizeOptionAdapter.ItemViewHolder>() {
    var itemClickListener : ItemClickListener? = null
    /**
     * While this is null the adapter reports zero rows. Binding, however, assumes it is non-null.
     */
    var items : List<SizeOption>? = null
    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun onBindViewHolder(
        holder: SizeOptionAdapter.ItemViewHolder,
        position: Int
    ) {
        val item = items!!.get(position)
        holder.binding.tv.setText(item.text)
        if (item.selected) {
            // Selected rows get a fixed light background, and every other row is reset to white,
            // so reused holders do not keep a stale highlight.
            holder.binding.tv.setBackgroundColor(Color.parseColor("#d0f6f5"))
        } else {
            holder.binding.tv.setBackgroundColor(Color.WHITE)
        }
        // A new listener is made on each bind, so the captured position matches the row after
        // every full rebind.
        holder.itemView.setOnClickListener(SizeItemClickListener(this, position))
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SizeOptionAdapter.ItemViewHolder {
        val binding = SheetTextBinding.inflate(LayoutInflater.from(context),parent,false)
        return ItemViewHolder(binding)
    }

    class ItemViewHolder(var binding:SheetTextBinding) : RecyclerView.ViewHolder(binding.root)
    /**
     * As a fun interface, it can be given as a Kotlin lambda.
     */
    fun interface ItemClickListener{
        fun onItemSelected(position : Int, option:SizeOption)
    }
}
