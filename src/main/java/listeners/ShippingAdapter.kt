/*
 * Shows a list of ShippingListItem rows in a RecyclerView, rendering the HTML in each text field
 * through Html.fromHtml. Every row is inflated from one layout looked up in layoutIds by the view
 * type given to the constructor, then bound through ShippingTimeBinding. The arrival layout's
 * visibility follows whether the item's shipping text is non-empty.
 */
package listeners

import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.binding.ShippingTimeBinding
import app.ui3.toVisibility

import com.zalrolix.fpuk.R

public class ShippingAdapter constructor(var dataList: List<ShippingListItem>, val viewType: Int) : RecyclerView.Adapter<ShippingAdapter.ShippingViewHolder>() {

    data class ShippingViewHolder(val itemView: View, val binding: ShippingTimeBinding) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: ShippingViewHolder, position: Int) {
        holder.binding.apply {
            // dataList is a var read here and in getItemCount, so both see the same list.
            val item = dataList.get(position)
            shippingTitle.text = Html.fromHtml(item.title)
            shippingPrice.text = Html.fromHtml(item.amount)
            arriveTime.text = Html.fromHtml(item.shippingText)
            arriveTimeLayout.visibility = (item.shippingText.length > 0).toVisibility()
        }
    }

    companion object {
        /**
         * Only keys 0, 1, 2 and 1000 have layouts; any other view type, such as 5, yields null and
         * takes the fallback when the row is inflated.
         */
        val layoutIds = mapOf(0 to R.layout.layout_item_additional_shipping_mc,
                1 to R.layout.layout_item_additional_shipping_order_summary,
                2 to R.layout.layout_item_additional_shipping_order_confirm,
                1000 to R.layout.layout_item_additional_shipping)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShippingViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // The layout is chosen by the adapter's own view type, not the one passed in
        val layout = layoutIds.get(this.viewType)
        // Inflating with attachToRoot false leaves attaching the row to RecyclerView.
        val binding = ShippingTimeBinding.bind(inflater.inflate(layout
                ?: R.layout.layout_item_additional_shipping, parent, false))
        return ShippingViewHolder(binding.root, binding)
    }
}
