/*
 * Cell that shows the current upsell's sizes as a scrollable list of title/price options.
 * createView builds the option view and adapter, then calls refresh. refresh fills the list from
 * the first product's size items, wires clicks to the fragment's onSizeSelected, and restores the
 * selected size. refresh depends on optionView and adapter already being assigned by createView.
 */
package app.upsell.dynamic

import android.view.View
import android.widget.LinearLayout
import com.zalrolix.fplib.workflow.selectphoto.shutterstock.ClickPositionRunnable
import com.zalrolix.fpuk.R
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.formview.widget.ScrollableOptionView
import app.upsell4.ProductItem
import app.upsell4.UpsellManager
import app.core3.LocaleHelper
import app.ui3.LayoutParamsUtils
import app.ui3.ResourceUtils
import app.cart.dynamic.DynamicItemManager
import app.ui.widgets.OptionItem
import app.ui.widgets.ScrollableOptions
import app.ui.widgets.TitleAndSubtitleItem
import app.ui.widgets.TitleSubtitleAdapter
import app.recycler.ItemClickListener
import app.display.ScreenUtils

class SizeOptionRow(properties: DynamicCellFactory.Properties) : DynamicCellFactory(properties) {
    lateinit var optionView: ScrollableOptionView
    lateinit var adapter: TitleSubtitleAdapter

    override fun createLayoutParams(): LinearLayout.LayoutParams {
        val params = super.createLayoutParams()
        // Adds 8dp above and below the row on top of the base layout params.
        params.topMargin = ScreenUtils.dp2px(8f)
        params.bottomMargin = ScreenUtils.dp2px(8f)
        return params
    }

    override fun createView(convertView: LinearLayout?): View {
        optionView = ScrollableOptionView(fragment.requireActivity(), null)
        adapter = TitleSubtitleAdapter()
        optionView.setRecyclerViewAdapter(adapter)
        // refresh runs only after optionView and adapter are assigned above, since it reads both.
        refresh()
        optionView.layoutParams = createLayoutParams()
        return optionView
    }

    override fun refresh() {
        val items = ArrayList<ProductItem>()
        // Only the first product's sizes are listed. With no products, the list is empty.
        val skus = UpsellManager.getInstance().currentUpsell?.products.orEmpty()
        skus.firstOrNull()?.getSizeItems()?.forEach { size ->
            val hideSubtitle = uiParam?.json?.optBoolean("hide_subtitle")
            // The subtitle shows unless hide_subtitle is true or the price equals
            // Double.MIN_VALUE. The resulting visibility value is stored in decimals.
            val show = (hideSubtitle == null || !hideSubtitle) && (size.price != Double.MIN_VALUE)
            size.decimals = LayoutParamsUtils.toVisibility(show)
            items.add(size)
        }

        val optionItems = ArrayList<OptionItem>()
        items.forEach { size ->
            optionItems.add(TitleAndSubtitleItem(size.size, LocaleHelper.getRegionPrice_EffectiveInteger(size.price, true)).apply {
                payload = size
            })
        }
        val scrollableOptions = ScrollableOptions(uiData?.optString("title") ?: ResourceUtils.resourceToString(R.string.strSize)!!, optionItems)
        // The listener is replaced on each refresh. A click marks the option selected, then passes
        // size, maxPrice and productId to the fragment.
        adapter.itemClickListener = object : ItemClickListener<TitleAndSubtitleItem>(0) {
            override fun onClick(view: View, position: Int, item: TitleAndSubtitleItem) {
                val product = item.payload as ProductItem
                optionView.onItemSelected(view, position, item)
                fragment.onSizeSelected(product.size, product.maxPrice, product.productId)
            }
        }

        // Prefer the SKU saved on the dynamic item, else the fragment's selected SKU
        var currentIndex = -1
        val item = DynamicItemManager.getInstance().getItem(fragment.templateId)
        val skuKey = item?.skuKey
        if (skuKey != null) {
            // indexOfFirst yields -1 when the saved SKU matches no listed size.
            currentIndex = items.indexOfFirst { skuKey == it.productId }
        } else {
            for (i in items.indices) {
                val sku = fragment.productInfo.sku
                if (sku == items[i].productId) {
                    currentIndex = i
                    break
                }
            }
        }
        optionView.bindData(scrollableOptions)
        // This only runs when the wanted index differs from the current selection. The click is
        // posted so it runs after the pending scroll.
        if (currentIndex != optionView.selectedPosition) {
            optionView.recyclerView.scrollToPosition(currentIndex)
            optionView.recyclerView.post(ClickPositionRunnable(currentIndex, 1, optionView))
        }
    }
}
