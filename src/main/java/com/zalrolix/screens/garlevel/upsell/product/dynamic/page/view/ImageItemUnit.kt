/*
 * Selectable product tile showing an image and an optional subtitle taken from the product's
 * extras JSON. bind stores the item, reads the border flag from the banner config and loads the
 * normal image. applyChecked swaps between the "selected_image_url" image with a checked stroke
 * and the normal image with an unchecked stroke. A hidden border overrides the background in both
 * states.
 */
package com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import androidx.core.widget.TextViewCompat
import app.binding2.SquareImageItemBinding
import app.galnovio.DelayedRunnable
import app.imageloading2.ImageLoader
import app.layout3.ScreenConfig
import app.upsell4.ProductItem
import com.zalrolix.fpuk.R
import org.json.JSONObject

class ImageItemUnit(context: Context, attr: AttributeSet?) :
    BaseItemUnit(context, attr) {
    val binding = SquareImageItemBinding.inflate(LayoutInflater.from(context),
        this, true)
    var borderHide = false
    var elementAddition: JSONObject? = null
    constructor(context: Context) : this(context, null)
    override fun bind(info: ProductItem, b: ScreenConfig.BannerConfig?) {
        // The subtitle text shrinks from 20 down to 8 sp, in 1 sp steps, to fit its box.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            binding.subtitle,
            8,
            20,
            1, TypedValue.COMPLEX_UNIT_SP
        )
        this.info = info
        // Extras replace elementAddition only when present. Without extras, the values from an
        // earlier bind remain.
        info.extras?.let {
            elementAddition = it
        }
        b?.addition?.let {
            borderHide = it.optBoolean("is_border_hide")
        }
        ImageLoader.getInstance()
            .displayImage(binding.icon, elementAddition?.optString("image_url"))
        val subtitle = elementAddition?.optString("subtitle")
        // optString yields an empty string for a missing key. With no extras at all, sizeLabel and
        // the image url are null.
        info.sizeLabel = elementAddition?.optString("image_shape")
        if (subtitle.isNullOrEmpty()) {
            binding.subtitle.visibility = View.GONE
        } else {
            binding.subtitle.visibility = View.VISIBLE
            binding.subtitle.text = subtitle
        }
        if (borderHide) {
            this@ImageItemUnit.binding.root.setBackgroundResource(R.color.transparent)
        }
        // post queues the runnable on the view's message queue, so it runs after bind returns.
        post(DelayedRunnable(this@ImageItemUnit, 13))

    }

    override fun applyChecked(checked: Boolean) {
        // A repeated call with the same state returns here, so the image is not reloaded.
        if (this.checked == checked) return
        this.checked = checked
        if (checked) {
            ImageLoader.getInstance().displayImage(
                binding.icon, elementAddition?.optString(
                    "selected_image_url"
                )
            )
            binding.root.setBackgroundResource(R.drawable.shape_button_stroke_checked)
        } else {
            ImageLoader.getInstance()
                .displayImage(binding.icon, elementAddition?.optString("image_url"))
            binding.root.setBackgroundResource(R.drawable.shape_button_stroke_unchecked)
        }
        // This runs after the stroke is set, so a hidden border stays transparent whether the tile
        // is checked or not.
        if (borderHide) {
            binding.root.setBackgroundResource(R.color.transparent)
        }
    }

    override fun setSubtitleVisible(visibility: Int) {
        binding.subtitle.visibility = visibility
    }


}
