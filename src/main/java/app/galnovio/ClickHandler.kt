/*
 * Handles clicks for two kinds of view, and which kind a listener serves depends on the
 * constructor that built it. onClick reads kind and casts target and payload back to the types
 * that constructor took. For a size-list row, it moves the adapter's selection and the fragment's
 * index to the clicked position. When the row carries size data, it also updates the dynamic
 * item's size and the layout manager's current size, then rebuilds the preview. For a round-button
 * option, it passes the index and the PNG slot's name to the host's QuadaVik.
 */
package app.galnovio

import android.view.View
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicSizeFragment
import gk.LabelledItem
import app.designer.LayoutManager
import app.cart.dynamic.DynamicItemManager
import app.cart.events.SizeListItem
import app.upsell.dynamic.BaseElement
import app.upsell.dynamic.RoundButtonsElement
import app.layout3.PngSlot

class ClickHandler : View.OnClickListener {
    /**
     * Set to 0 by the size-row constructor and 1 by the round-button constructor; onClick treats
     * any value other than 0 as the round-button case.
     */
    val kind: Int
    /**
     * Stored as Any so one class can serve both kinds; each constructor pairs target and payload
     * with its kind, so the casts in onClick match.
     */
    val target: Any
    val index: Int
    val payload: Any

    constructor(target: DynamicSizeFragment.SizeViewHolder, index: Int, payload: SizeListItem) {
        this.kind = 0
        this.target = target
        this.index = index
        this.payload = payload
    }

    constructor(target: RoundButtonsElement, payload: PngSlot, index: Int) {
        this.kind = 1
        this.target = target
        this.payload = payload
        this.index = index
    }

    override fun onClick(v: View?) {
        when (this.kind) {
            0 -> {
                // select the clicked size and relayout the preview
                val holder = this.target as DynamicSizeFragment.SizeViewHolder
                val index = this.index
                val item: LabelledItem = this.payload as SizeListItem
                val sizeAdapter = holder.fragment.sizeAdapter
                sizeAdapter.selectedPosition = index
                // Rebinds every row, so the old row loses its highlight and the new one gains it.
                sizeAdapter.notifyDataSetChanged()
                holder.fragment.selectedSizeIndex = index
                val size = item.data
                // A row without size data only changes the list selection and the fragment's
                // index; the item and layout manager keep their previous size.
                if (size != null) {
                    DynamicItemManager.getInstance().getItem(holder.fragment.templateId).selectSize(size.code)
                    LayoutManager.getInstance().setCurrentSize(size.code)
                    val fragment = holder.fragment
                    val previewContainer = fragment.contentLayout
                    if (previewContainer != null) {
                        // The preview is rebuilt at the container's current pixel size, and not at
                        // all when contentLayout is null.
                        fragment.setupPreview(previewContainer.width, previewContainer.height)
                    }
                }
            }

            else -> {
                val element: BaseElement = this.target as RoundButtonsElement
                val pngSlot = this.payload as PngSlot
                val index = this.index
                val quadaVik = element.host.quadaVik
                // Without a QuadaVik on the host, the click changes nothing.
                if (quadaVik != null) {
                    quadaVik.selectPngOption(index, pngSlot.name)
                }
            }
        }
    }
}
