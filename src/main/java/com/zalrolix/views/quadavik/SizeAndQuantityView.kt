/*
 * Combines an ItemSquare row of product options with a QtySquare tile and sizes them side by side.
 * bindItems fills and preselects the options and binds the quantity tile. After layout it splits
 * the view's width between the two.
 */
package com.zalrolix.views.quadavik

import app.display.ScreenUtils
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.zalrolix.screens.garlevel.upsell.ProductOption
import com.zalrolix.fpuk.R
import com.zalrolix.ui.databinding.SizeAndQuantitySquareBinding

class SizeAndQuantityView (context: Context, attrs: AttributeSet?): LinearLayout(context, attrs) {
    val binding = SizeAndQuantitySquareBinding.inflate(LayoutInflater.from(context), this, true)
    private lateinit var itemSquare: ItemSquare
    private lateinit var qtySquare: QtySquare

    fun bindItems(items: List<ProductOption>){
        populateItems(items)
        setupQtySquare()

        val spacing = ScreenUtils.dp2px(10f)
        // Posted so that width holds the measured value. Example: width 1000px, spacing 30px and
        // two items give itemSize 3, maxWidth 910, qtyWidth 303 and itemWidth 1000 - 30 - 303 =
        // 667.
        binding.root.post {
            val itemSize = items.size + 1//items plus the qty square
            val maxWidth = width - itemSize * spacing
            val qtyWidth = maxWidth / itemSize
            val itemWidth = width - spacing - qtyWidth

            val qtyParams = qtySquare.layoutParams as LayoutParams
            qtyParams.width = qtyWidth

            val itemParams = itemSquare.layoutParams as LayoutParams
            itemParams.width = itemWidth

            binding.root.updateViewLayout(qtySquare, qtyParams)
            binding.root.updateViewLayout(itemSquare, itemParams)
        }
    }

    //fill and format size button(item unit)
    private fun populateItems(list: List<ProductOption>?){
        itemSquare = binding.size
        // A null or empty list hides the option row and its divider, leaving only the quantity
        // tile.
        if(list == null || list.isEmpty()){
            itemSquare.visibility = View.GONE
            binding.sizeQtyDivider.visibility = View.GONE
        }else {
            itemSquare.setEnable(true)
            itemSquare.setData(list)
            // Clicking the first unit checks it through the group's handler and notifies the
            // listener if one is set.
            itemSquare.getChildAt(0).performClick()
        }
    }

    private fun setupQtySquare() {
        qtySquare = binding.qty
        qtySquare.bindData( QtyInfo(R.plurals.tote, 1, 100))
    }
}
