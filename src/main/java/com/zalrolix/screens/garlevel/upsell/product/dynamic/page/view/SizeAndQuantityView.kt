package com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import app.layout3.ScreenConfig
import app.binding2.SizeAndQuantitySquareBinding
import bralaro.ItemLayoutResetListener
import bralaro.QtyInfo
import bralaro.QtyLayoutListener
import app.layout.LayoutListener
import app.upsell4.ProductItem

class SizeAndQuantityView(context: Context, attrs: AttributeSet?) : LinearLayout(
    context, attrs
) {

    val binding = SizeAndQuantitySquareBinding.inflate(LayoutInflater.from(context), this, true)

    lateinit var qtySquare: QtySquare
    lateinit var itemLayout: ItemLayout

    var globalLayoutChangeListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    var viewParam: ScreenConfig.BannerConfig? = null
    var itemList: List<ProductItem> = ArrayList()

    enum class DisplayMode {
        ITEM_QTY,
        QTY, ITEM
    }

    var mode: DisplayMode = DisplayMode.QTY

    /**
     * This function binds a list of items and a quantity info object. The display mode is taken from the
     * "mode" entry of the view param; without one, both are displayed when both are given, only the items
     * when only the items are given, and only the quantity info otherwise.
     *
     * @param itemList the list of items to be displayed.
     * @param qtyInfo  the quantity info object to be displayed.
     */
    fun init(
        itemList: List<ProductItem>?,
        qtyInfo: QtyInfo?,
        viewParam: ScreenConfig.BannerConfig? = null
    ) {
        this.viewParam = viewParam
        // A null list keeps whatever list an earlier call stored, so ITEM and ITEM_QTY can still
        // show the previous items.
        itemList?.let {
            this.itemList = itemList
        }


        val mode = viewParam?.addition?.optString("mode")
        // An explicit "mode" entry wins over the data given. "size" maps to ITEM, "qty" maps to
        // QTY, and any other non-empty value maps to ITEM_QTY.
        this.mode = if (mode.isNullOrEmpty()) {
            if (!itemList.isNullOrEmpty() && qtyInfo != null) {
                DisplayMode.ITEM_QTY
            } else if (!itemList.isNullOrEmpty()) {
                DisplayMode.ITEM
            } else {
                DisplayMode.QTY
            }

        } else if (mode == "size") {
            DisplayMode.ITEM
        } else if (mode == "qty") {
            DisplayMode.QTY
        } else {
            DisplayMode.ITEM_QTY
        }

        globalLayoutChangeListener?.let {
            binding.root.viewTreeObserver.removeOnGlobalLayoutListener(it)
        }

        // display different layouts for different modes
        when (this.mode) {
            DisplayMode.QTY -> {
                // QTY and ITEM_QTY both require a non-null qtyInfo, and this throws when it is
                // null. That happens when neither argument is given, or when the mode entry forces
                // quantity without quantity info.
                qtyInfo!!

                qtySquare = binding.qtySquare
                qtySquare.bindData2(qtyInfo)

                globalLayoutChangeListener = LayoutListener(this, 1)
                // A listener is added on every init call; the previous call's listener is removed
                // above, so only the newest one stays registered.
                binding.root.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutChangeListener)
            }

            DisplayMode.ITEM_QTY -> {
                qtyInfo!!

                updateItemLayout()
                qtySquare = binding.qtySquare
                qtySquare.bindData2(qtyInfo)

                globalLayoutChangeListener = QtyLayoutListener(this)
                binding.root.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutChangeListener)
            }

            DisplayMode.ITEM -> {
                updateItemLayout()

                globalLayoutChangeListener = ItemLayoutResetListener(this)
                binding.root.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutChangeListener)
            }
        }
    }

    fun updateItemLayout() {
        itemLayout = binding.sizeLayout
        // With no items, the item layout and its divider are hidden, leaving only the quantity
        // part visible.
        if (itemList.isEmpty()) {
            itemLayout.visibility = View.GONE
            binding.sizeQtyDivider.visibility = GONE

        } else {
            itemLayout.visibility = View.VISIBLE
            binding.sizeQtyDivider.visibility = VISIBLE

            itemLayout.setEnable(true)
            itemLayout.bindItems(itemList, viewParam)
        }

    }


    companion object {
        const val DEFAULT_INDEX = 0
    }

}
