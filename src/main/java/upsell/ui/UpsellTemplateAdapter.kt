/*
 * Adapter for the template carousel. Each PageLayout gets a RelativeLayout that holds a preview
 * built from its dynamic item and overlay. The item's width is the screen width less a margin on
 * each side, and its height follows the overlay's aspect ratio. Taps pass the PageLayout at the
 * holder's current position to onClick.
 */
package upsell.ui

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import app.cart.dynamic.DynamicItemManager
import app.cart.dynamic.PreviewDataProvider
import app.display.ScreenUtils
import app.layout3.PageLayout

class UpsellTemplateAdapter(val context: Context, val data: List<PageLayout>, val onClick: (PageLayout) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * This is ten percent of the screen width, used as both the start and end margin; a 1080 px
     * screen gives 108.
     */
    val margin = (ScreenUtils.getScreenSize(context).width * 0.1).toInt()
    /**
     * Screen width minus both margins, for example 1080 - 216 = 864 px.
     */
    var itemWidth = ScreenUtils.getScreenSize(context).width - margin * 2

    inner class TemplateViewHolder(itemView: RelativeLayout) : RecyclerView.ViewHolder(itemView) {
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as TemplateViewHolder

        val layout = data[position]
        val dynamicItem = DynamicItemManager.getInstance().getItem(layout.productId)
        // The !! throws if the item has no layout, so every PageLayout here needs a dynamic item
        // that has one.
        val dynamicLayout = dynamicItem.getLayout()!!
        val overlayId = dynamicLayout.selectTemplateOverlay
        // If the selected overlay is not found, the fallback overlay is used for sizing, but the
        // preview is still generated with overlayId.
        val overlay = layout.findOverlay(overlayId) ?: layout.findOverlay(dynamicLayout.overlayFallback)
        // This keeps the overlay's aspect ratio: an 864-wide item with a 600x400 overlay is 576
        // tall.
        val itemHeight = (itemWidth * overlay.height / overlay.width).toInt()
        val view = PreviewDataProvider.generateQuadaVik(context, dynamicItem, overlayId, itemWidth, itemHeight, false)
        val rl = holder.itemView as RelativeLayout
        val layoutParams = RelativeLayout.LayoutParams(itemWidth, itemHeight)
        layoutParams.marginStart = margin
        layoutParams.marginEnd = margin
        rl.layoutParams = layoutParams
        rl.gravity = Gravity.CENTER
        // Holders are recycled, so the previous preview is removed before the new one is added.
        rl.removeAllViews()
        rl.addView(view)
        rl.setOnClickListener {
            onClick.invoke(data[holder.bindingAdapterPosition])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = RelativeLayout(parent.context)
        layout.gravity = Gravity.CENTER
        return TemplateViewHolder(layout)
    }

}
