/*
 * Builds a guide screen from a ScreenConfig: an animated GIF background, a purchase button styled
 * by the config, an optional no-thanks label and a live banner. uiCell and fragment are lateinit,
 * so they must be set before the init methods run, since each method reads them. initLiveBanner is
 * a suspend function and must be called from a coroutine.
 */
package com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.core.view.ViewCompat
import app.colors.ColorUtils
import com.bumptech.glide.Glide
import com.zalrolix.fpuk.R
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicFragment
import com.zalrolix.views.getBannerImageUrlForDevices
import app.binding2.DesignerGuideBinding
import app.ui3.createColorStateList
import app.ui3.resourceToColor
import app.ui3.toVisibility
import app.layout3.ScreenConfig
import app.upsell4.UpsellManager
import app.text.notNullOrEmpty

class DesignerGuidePage(
    context: Context,
    attrs: AttributeSet?,
) : RelativeLayout(context, attrs) {

    val binding: DesignerGuideBinding = DesignerGuideBinding.inflate(LayoutInflater.from(context), this, true)

    lateinit var uiCell: ScreenConfig

    lateinit var fragment: DynamicFragment

    fun initContent() {
        val gifView = uiCell.source.optJSONObject("gif_view")
        val gifUrl = getBannerImageUrlForDevices(gifView?.optString("image_url"))
        // Glide loads the GIF only when the resolved URL is neither null nor empty.
        gifUrl.notNullOrEmpty {
            Glide.with(this).asGif().load(gifUrl).into(binding.guideBg)
        }
    }

    fun initCtaButton() {
        val button = binding.buttonPurchase
        val ctaButton = uiCell.ctaButtonStyle
        // With no button style, the button keeps the visibility its layout gives it. A hidden
        // style uses INVISIBLE, so the button still takes up space.
        if (ctaButton != null) {
            if (ctaButton.show) {
                button.visibility = View.VISIBLE
                if (!ctaButton.text.isNullOrEmpty()) {
                    button.text = ctaButton.text
                }
                if (!ctaButton.color.isNullOrEmpty()) {
                    val tint = createColorStateList(
                        ColorUtils.colorWithHexString(ctaButton.color),
                        R.color.btn_gray.resourceToColor()
                    )
                    ViewCompat.setBackgroundTintList(binding.buttonPurchase, tint)
                }
                button.setOnClickListener { fragment.onCtaButtonClicked() }
            } else {
                button.visibility = View.INVISIBLE
            }
        }
    }

    fun initNoThanks() {
        // A missing no-thanks style counts as hidden.
        binding.txtNothanks.visibility = (uiCell.noThanksStyle?.show ?: false).toVisibility(false)
    }

    suspend infix fun initLiveBanner(runnable: Runnable?) {
        if (uiCell?.bannerStyle != null && uiCell?.bannerStyle?.show == true) {
            // An upsell must be current in UpsellManager, or the !! throws.
            var liveText = UpsellManager.getInstance().currentUpsell!!.welcomeBanner
            // The welcome banner url falls back to the banner url when it is null or empty.
            if (liveText.isNullOrEmpty())
                liveText = UpsellManager.getInstance().currentUpsell!!.banner

            // The banner load is awaited here, and the runnable is passed on to the banner view.
            binding.banner.updateBannerByUrlSync(liveText, runnable)
        }
    }

    fun setBannerReady(ready: Boolean) {
    }

    companion object {
        const val NO_VALUE = 0
    }
}
