/*
 * Shows the first two products of the current upsell as selectable labels, each with its book type
 * and price, and reports the chosen product's sku as the form value. init reads the products from
 * the UpsellManager singleton and the prices from PreferencesRepository. setDynamicUiCell stores a
 * target_skus map, and setViewParams uses that map to rewrite params.extra before it preselects
 * the product whose sku matches. The map only takes effect if setDynamicUiCell runs before
 * setViewParams.
 */
package com.zalrolix.screens.garlevel.upsell.product.dynamic.page.formview.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.annotation.ColorInt
import app.colors.ColorUtils
import com.zalrolix.fpuk.R
import com.zalrolix.repository.PreferencesRepository
import app.resources.CurrencyFormatter
import app.binding2.SkuSelectorBinding
import app.layout3.ScreenConfig
import app.seriesdetail.optStringMap
import app.transform.StringMapHelper
import androidx.core.graphics.drawable.DrawableCompat
import app.upsell4.MDProductFactory
import app.upsell4.UpsellManager

class CoverSelectorView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : BaseFormWidget(context, attrs, defStyleAttr) {

    private val binding = SkuSelectorBinding.inflate(
        LayoutInflater.from(context), this, true
    )

    private var primarySku: MDProductFactory.Product
    private var secondarySku: MDProductFactory.Product
    private val skus: List<MDProductFactory.Product>

    private var primaryPrice: Float
    private var secondaryPrice: Float

    var selectedPosition: Int? = null

    private var targetSkus: Map<String, String> = emptyMap()

    init {
        // Building this view throws if there is no current upsell, and first() below throws if its
        // product list is empty.
        skus = UpsellManager.getInstance().currentUpsell!!.products
        primarySku = skus.first()
        // With a single product, both slots hold that same product, so the second label and its
        // spacer are hidden.
        secondarySku = if (skus.size > 1) skus[1] else primarySku
        if (secondarySku == primarySku) {
            binding.tvSku2.visibility = GONE
            binding.spaceMiddle.visibility = GONE
        }
        primaryPrice =
            PreferencesRepository.getInstance().getSinglePriceForCalendar(primarySku.sku)
        secondaryPrice =
            PreferencesRepository.getInstance().getSinglePriceForCalendar(secondarySku.sku)

        binding.tvSku1.text = String.format(
            "%s\n%s", primarySku.bookType ?: "", CurrencyFormatter.getRegionPrice(primaryPrice, true)
        )

        binding.tvSku2.text = String.format(
            "%s\n%s", secondarySku.bookType ?: "",
            CurrencyFormatter.getRegionPrice(secondaryPrice, true)
        )

        // Each label click stores an index into skus: 0 for the first label and 1 for the second.
        binding.tvSku1.setOnClickListener {
            selectedPosition = 0
            updateSelectedState()
        }
        binding.tvSku2.setOnClickListener {
            selectedPosition = 1
            updateSelectedState()
        }
    }

    /**
     * The tint depends on the view's selected state: the given color when selected and btn_gray
     * otherwise. updateSelectedState sets that state.
     */
    private fun tintDrawable(drawable: Drawable, @ColorInt color: Int) {
        val colorStateList = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_selected),
                intArrayOf(-android.R.attr.state_selected)
            ),
            intArrayOf(color, resources.getColor(R.color.btn_gray, null))
        )
        DrawableCompat.setTintList(drawable, colorStateList)
    }

    fun updateSelectedState() {
        binding.tvSku1.isSelected = selectedPosition == 0
        binding.tvSku2.isSelected = selectedPosition == 1
    }

    override fun isValid(): Boolean {
        return true
    }

    override fun getFormValue(): Any {
        // Returns an empty string while nothing is selected, and otherwise the sku of the chosen
        // product.
        return if (selectedPosition == null) "" else skus[selectedPosition ?: 0].sku
    }

    override fun setEnable(show: Boolean) {
        // Do nothing
    }

    fun getTitleView(): TextView {
        return binding.tfTitle
    }

    fun setDynamicUiCell(screenConfig: ScreenConfig?) {
        // A missing screen config, config entry, json or key leaves the map empty.
        targetSkus =
            screenConfig?.configs?.get("add_gift_box_po")?.json?.optStringMap("target_skus")
                ?: emptyMap()
    }

    override fun setViewParams(params: ScreenConfig.FormField) {
        super.setViewParams(params)

        getTitleView().text = params.title

        params.color?.let {
            if (it.isNotEmpty()) {
                val color = ColorUtils.colorWithHexString(it)
                tintDrawable(binding.tvSku1.background, color)
                tintDrawable(binding.tvSku2.background, color)
            }
        }

        // Example: a primary price of 10.0 and a secondary price of 14.5 make the second label
        // show its book type over "+" and 4.5 formatted by CurrencyFormatter.
        if (params.usePriceDifference) {
            val diffPrice = secondaryPrice - primaryPrice
            binding.tvSku2.text = String.format(
                "%s\n+%s", secondarySku.bookType ?: "",
                CurrencyFormatter.getRegionPrice(diffPrice, true)
            )
        }

        // Operate selected

        StringMapHelper.revertStringMap(targetSkus)[params.extra]?.let {
            // If the map from revertStringMap(targetSkus) has an entry for the current extra,
            // extra is overwritten with that entry, and the sku match below uses the new value.
            params.extra = it
        }

        params.extra?.let { target ->
            val selectedPosition = skus.indexOfFirst { product ->
                product.sku == target
            }
            // If extra matches no product's sku, any earlier selection stays as it was.
            if (selectedPosition >= 0) {
                this.selectedPosition = selectedPosition
                updateSelectedState()
            }
        }
    }

    companion object {
        val DEFAULT_SELECTED_INDEX = 0
    }
}
