/*
 * Builds and refreshes the size-and-quantity picker cell. getSizeInfos returns sizes only when
 * more than one group template shares the fragment's source path. It takes them from the first
 * product of the current upsell and sets subtitle visibility, price type and, with an active
 * catalog entry, a quantity label on each. refresh attaches layout extras to each size, passes the
 * sizes and quantity to SizeAndQuantityView, then binds quantity observers, size selection or
 * both, depending on the view's mode. createView must run first, because it creates the view that
 * refresh and both bind methods use.
 */
package app.upsell.dynamic

import android.view.View
import android.widget.LinearLayout
import app.cart.dynamic.DynamicItemManager
import app.cart.dynamic.PreviewDataProvider
import app.colors.BitmapUtils
import app.designer.AppSettings
import app.display.ScreenUtils
import app.ui3.toVisibility
import app.upsell4.MDProductFactory
import app.upsell4.ProductItem
import app.upsell4.UpsellManager
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicFragment
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view.ItemLayout
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view.SizeAndQuantityView
import bralaro.Marker
import bralaro.PluralStrings
import bralaro.QtyInfo

class SizeQuantityBuilder(properties: DynamicCellFactory.Properties) : DynamicCellFactory(properties) {

    /**
     * Assigned in createView. Reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var sizeAndQuantityView: SizeAndQuantityView

    override fun createLayoutParams(): LinearLayout.LayoutParams {
        val params = super.createLayoutParams()

        // Only a WRAP_CONTENT height from the base params is replaced. The "describe" type gets
        // 80dp; other types get 45dp when the first size's subtitle is GONE and 50dp otherwise.
        // With no sizes, the height is left as it was.
        if (params.height == LinearLayout.LayoutParams.WRAP_CONTENT) {
            when (getItemUnitType()) {
                Marker.CenterMarker -> params.height = ScreenUtils.dp2px(80f)
                else -> {
                    (getSizeInfos().firstOrNull())?.let { sizeInfo ->
                        params.height = if (sizeInfo.decimals == View.GONE) ScreenUtils.dp2px(45f) else ScreenUtils.dp2px(50f)
                    }
                }
            }
        }

        // This is an optional fraction of the screen width; for example, 0.5 on a 1080px screen
        // gives 540px. A missing "width" key makes optDouble return NaN, and a missing
        // "layout_android" gives null; both leave the width unchanged.
        val widthScale = uiData?.optJSONObject("layout_android")?.optDouble("width")

        if (widthScale != null && !widthScale.isNaN()) {
            val screenWidth = ScreenUtils.getScreenWidth(fragment.requireContext())
            params.width = (screenWidth * widthScale).toInt()
        }

        return params
    }


    override fun createView(layout: LinearLayout?): View {
        sizeAndQuantityView = SizeAndQuantityView(fragment.requireActivity(), null)
        refresh()

        // Only with an active catalog entry does each quantity change rerun refresh, which
        // rebuilds the quantity holder and the size labels.
        AppSettings.getInstance().catalogEntry?.takeIf { it.isActive }?.let {
            viewModel.quantity.observe(fragment) {
                refresh()
            }
        }

        return sizeAndQuantityView
    }

    override fun refresh() {
        val sizes = getSizeInfos()

        when (getItemUnitType()) {
            // Only the "circle_color" and "image" unit types get per-size layout extras.
            // return@run leaves just this block, not refresh, when no dynamic item exists for the
            // template.
            Marker.StartMarker, Marker.EndMarker -> run {
                val pageTemplate = uiParam

                val groupTemplates = AppSettings.getInstance().groupTemplates

                val dynamicItem = DynamicItemManager.getInstance().getItem(fragment.templateId) ?: return@run
                val sourceGroupTemplate =
                    AppSettings.getInstance().findGroupTemplate(fragment.templateId)
                val usedLayout = AppSettings.getInstance()
                    .findLayout(dynamicItem.templateId, dynamicItem.layoutId)

                // Each size looks up its own group template, keyed by the source path plus "--"
                // plus the size title.
                sizes.forEach { sizeInfo ->
                    val groupTemplate =
                        groupTemplates[sourceGroupTemplate.sourcePath + "--" + sizeInfo.title]

                    val currentCartItem = PreviewDataProvider.getCurrentCartItem(dynamicItem)

                    // With exactly one photo slot and a current cart item, the layout is matched
                    // to the shape of that item's width and height. Otherwise the group template's
                    // default layout is used. With no group template, the id is null.
                    val targetLayoutId = if (usedLayout.photoSlots.size == 1 && currentCartItem != null) {
                        val currentPhotoShape = BitmapUtils.getImageShape(
                            currentCartItem.width.toDouble(),
                            currentCartItem.height.toDouble()
                        )

                        groupTemplate?.findLayoutForShape(currentPhotoShape)?.layoutId
                    } else {
                        groupTemplate?.defaultLayoutId
                    }


                    // extras is read from addition.list.<size title>.layouts.<layout id>. It is
                    // only overwritten when a layout id was found; otherwise any earlier value is
                    // kept.
                    if (!targetLayoutId.isNullOrEmpty()) {
                        sizeInfo.extras =
                            pageTemplate?.addition?.optJSONObject("list")
                                ?.optJSONObject(sizeInfo.title)
                                ?.optJSONObject("layouts")?.optJSONObject(targetLayoutId)
                    }

                    // Fall back to the last layout listed for this size
                    if (sizeInfo.extras == null && pageTemplate?.addition != null) {
                        pageTemplate.addition
                            ?.optJSONObject("list")
                            ?.optJSONObject(sizeInfo.title)
                            ?.optJSONObject("layouts")?.run {
                                // Every object-valued key overwrites extras in turn, so the
                                // iterator's final object wins. Non-object values are skipped.
                                keys().forEach {
                                    optJSONObject(it)?.let { jso -> sizeInfo.extras = jso }
                                }
                            }
                    }

                }

            }
            else -> {}
        }

        // With a catalog entry, the quantity carries the singular and plural product names. A null
        // or non-Int value in viewModel.quantity makes the cast throw.
        val quantityHolder = AppSettings.getInstance().catalogEntry?.let {
            QtyInfo().apply {
                plural = PluralStrings(it.productName, it.productNamePlural)
            }
        } ?: QtyInfo()
        quantityHolder.qty = viewModel.quantity.value as Int

        sizeAndQuantityView.init(sizes, quantityHolder, uiParam)

        // The mode is read only after init has received the new sizes and quantity, so the
        // bindings match the data just shown.
        when (sizeAndQuantityView.mode) {
            SizeAndQuantityView.DisplayMode.ITEM_QTY -> {
                bindQtyObservers()
                bindSizeSelection(fragment)
            }
            SizeAndQuantityView.DisplayMode.QTY -> {
                bindQtyObservers()
            }
            SizeAndQuantityView.DisplayMode.ITEM -> {
                bindSizeSelection(fragment)
            }
        }
        // The cell is hidden only in size-only mode with no sizes. In the quantity modes it stays
        // visible so the quantity control remains usable.
        if (sizes.isEmpty() && sizeAndQuantityView.mode == SizeAndQuantityView.DisplayMode.ITEM) {
            sizeAndQuantityView.visibility = View.GONE
        } else {
            sizeAndQuantityView.visibility = View.VISIBLE
        }
    }
    /**
     * A null uiData, a missing key or an unknown value all give StretchMarker.
     */
    fun getItemUnitType(): Marker {
        return when(uiData?.optString("item_unit_type")) {
            "circle_color" -> Marker.EndMarker
            "describe" -> Marker.CenterMarker
            "image" -> Marker.StartMarker
            else -> Marker.StretchMarker
        }
    }


    fun getSizeInfos(): ArrayList<ProductItem> {
        val sizes = ArrayList<ProductItem>()
        val groupTemplates = AppSettings.getInstance().groupTemplates
        val sourceGroupTemplate = AppSettings.getInstance().findGroupTemplate(fragment.templateId)

        // Only display sizes if more than one group template shares the source path
        val filteredGroupTemplates = groupTemplates.filter {
                it.value.sourcePath == sourceGroupTemplate?.sourcePath
            }

        // An empty list makes refresh hide the cell in ITEM mode and makes bindSizeSelection
        // return early.
        if (filteredGroupTemplates.size <= 1) {
            return sizes
        }

        UpsellManager.getInstance().currentUpsell?.products.orEmpty().firstOrNull()?.getSizeItems()?.forEach {
            // decimals holds a View visibility: visible unless the page sets hide_subtitle or the
            // price equals Double.MIN_VALUE.
            it.decimals = (uiParam?.addition?.optBoolean("hide_subtitle") != true && it.price != Double.MIN_VALUE).toVisibility()
            it.priceType = if (AppSettings.getInstance().prefersSecondPrice) 2 else 1
            if (AppSettings.getInstance().catalogEntry?.isActive == true) {
                val dynamicItem = DynamicItemManager.getInstance().getItem(fragment.templateId)
                val catalogEntry = AppSettings.getInstance().catalogEntry
                // The label uses the dynamic item's count for this product. If that count is below
                // 1 and the fragment stores a quantity for the product, the stored one is used
                // instead. A count of 1 takes the singular name; any other count, including 0,
                // takes the plural (e.g. "0 <plural name>"). A missing item or entry gives null.
                it.imageUrl = if (dynamicItem != null && catalogEntry != null) {
                    var count = dynamicItem.getQuantityFor(it.productId)
                    if (count < 1 && fragment.quantities.containsKey(it.productId)) {
                        count = fragment.quantities[it.productId]!!
                    }
                    if (count == 1) "$count ${catalogEntry.productName}" else "$count ${catalogEntry.productNamePlural}"
                } else {
                    null
                }
            }
            sizes.add(it)
        }

        return sizes
    }

    /**
     * refresh calls bindQtyObservers on every run, so this flag keeps the observers from being
     * registered more than once.
     */
    private var qtyObserversBound = false

    fun bindQtyObservers() {
        val qty = sizeAndQuantityView.qtySquare
        // The fragment's qtySquare reference is updated on every call, even after the observers
        // are already bound.
        fragment.qtySquare = qty

        if (qtyObserversBound) {
            return
        }
        qtyObserversBound = true

        // Both observers read sizeAndQuantityView.qtySquare when each event arrives, not a
        // captured copy.
        viewModel.enabledState.observe(fragment) { enabled ->
            sizeAndQuantityView.qtySquare.isEnabled = enabled
        }
        viewModel.quantity.observe(fragment) {
            sizeAndQuantityView.qtySquare.updateQuantity(it)
        }
    }

    fun bindSizeSelection(fragment: DynamicFragment) {
        val sizeSelector = sizeAndQuantityView.itemLayout
        val sizes = getSizeInfos()
        val dynamicItem = DynamicItemManager.getInstance().getItem(fragment.templateId)

        // With no sizes, the existing listeners and the checked state are left untouched.
        if (sizes.isEmpty()) {
            return
        }

        // The selection key is the dynamic item's sku, falling back to the fragment product's sku.
        // With neither, nothing is bound.
        val selectableSkuId = dynamicItem?.skuKey ?: fragment.productInfo?.sku ?: return
        var index = sizes.indexOfFirst { it.productId == selectableSkuId }

        // If no size has that product id directly, the first size whose selection entry has the
        // key as addAnotherProductId is used. If none matches, index stays -1.
        if (index < 0) {
            val productInfo = sizes.map {
                MDProductFactory.getInstance().findProductInSelection(it.productId)
            }

            index = productInfo.indexOfFirst { it?.addAnotherProductId == selectableSkuId }
        }

        // The click listener is cleared while setChecked runs and attached only afterwards, so a
        // callback from the programmatic check cannot reach onSizeClicked.
        sizeSelector.selectedClickListener = null
        sizeSelector.selectChangedListener = (object: ItemLayout.SelectChangedListener {
            override fun onSelectChanged(selectedItem: ProductItem) {
                fragment.onSizeSelected(
                    selectedItem.title,
                    selectedItem.maxPrice,
                    selectedItem.productId
                )
            }
        })
        sizeSelector.setChecked(index)


        sizeSelector.selectedClickListener = object : ItemLayout.SelectedClickListener {
            override fun onSelectedClick(selectedItem: ProductItem) {
                // The dynamic item is looked up again at click time, so it reflects the current
                // state and may be null.
                fragment.onSizeClicked(
                    DynamicItemManager.getInstance().getItem(fragment.templateId),
                    selectedItem.productId
                )
            }
        }
    }
}
