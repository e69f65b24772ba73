/*
 * Adapter for the category tab strip. It shows one text tab per DynamicCategory and marks the tab
 * at selectedPosition as selected. Taps go to onClick with the tab's adapter position and its item
 * view.
 */
package upsell.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding2.CategoryItemBinding
import app.layout3.DynamicCategory

class TemplateTabAdapter(
    context: Context, val items: List<DynamicCategory>,
    val onClick: (Int, View) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This is read only at bind time, so the highlight moves only after the affected tabs are
     * rebound.
     */
    var selectedPosition = 0

    inner class TabViewHolder(val binding: CategoryItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as TabViewHolder
        val category = holder.binding.category
        category.isSelected = selectedPosition == position
        category.text = items[position].name
        category.setOnClickListener {
            // The position is read at click time rather than captured at bind time, so it stays
            // correct after items shift.
            onClick.invoke(holder.bindingAdapterPosition, holder.itemView)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = CategoryItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return TabViewHolder(binding)
    }
}
