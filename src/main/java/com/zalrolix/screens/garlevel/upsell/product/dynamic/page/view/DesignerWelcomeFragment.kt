/*
 * Builds a designer welcome upsell page from a remote screen config and sends its clicks back to
 * the hosting activity. onCreateView inflates the binding and picks a config. Inside a coroutine
 * tied to the view lifecycle it then fills the purchase button, the banner, the no-thanks link and
 * the background image. Clicks reach MDUpsellTemplateActivity only when that is the host activity;
 * otherwise they do nothing.
 */
package com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.binding2.DesignerWelcomePageBinding
import app.designer.AppSettings
import app.imageloading2.DisplayOptions
import app.imageloading2.display
import app.layout3.ScreenConfig
import app.ui3.createColorStateList
import app.ui3.resourceToColor
import app.ui3.toVisibility
import app.upsell4.UpsellManager
import app.util6.AppUtils
import app.colors.ColorUtils
import com.zalrolix.fpuk.R
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellTemplateActivity
import com.zalrolix.views.BannerExceptionHandler
import com.zalrolix.views.BannerHelper
import com.zalrolix.views.UpdateBannerByUrlCoroutine
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

class DesignerWelcomeFragment : Fragment() {

    lateinit var binding: DesignerWelcomePageBinding
    lateinit var uiCell: ScreenConfig
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DesignerWelcomePageBinding.inflate(LayoutInflater.from(context), container, false)

        // The "select_designer_welcome" config wins over "designer_welcome". When neither exists
        // the page cannot be drawn, so the activity is finished and the main launcher is started
        // instead.
        uiCell = AppSettings.getInstance()
            .getScreenConfig("select_designer_welcome") ?: AppSettings.getInstance()
            .getScreenConfig("designer_welcome") ?: run {
            try {
                activity?.finish()
                AppUtils.launchMainLauncherActivity(activity)
            } catch (e: Exception) {

            }
            // Returning null means this fragment creates no view. Exceptions from finishing or
            // relaunching are caught and dropped, so this return is still reached.
            return null
        }
        // The body runs once the view lifecycle reaches CREATED. By then binding and uiCell are
        // assigned, and the coroutine is cancelled with the view.
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {

            // cta
            uiCell.ctaButtonStyle?.let { button ->

                if (button.show) {
                    binding.buttonPurchase.visibility = View.VISIBLE
                    if (!button.text.isNullOrEmpty()) {
                        binding.buttonPurchase.text = button.text
                    }
                    if (!button.color.isNullOrEmpty()) {
                        // The tint list is built from the configured hex color plus the btn_gray
                        // color. It is set only when a color string is given; otherwise the
                        // layout's own background stays.
                        val backgroundDrawable = createColorStateList(
                            ColorUtils.colorWithHexString(button.color),
                            R.color.btn_gray.resourceToColor()
                        )
                        ViewCompat.setBackgroundTintList(binding.buttonPurchase, backgroundDrawable)
                    }
                    binding.buttonPurchase.setOnClickListener {
                        (activity as? MDUpsellTemplateActivity)?.showDesigns()
                    }
                } else binding.buttonPurchase.visibility = View.INVISIBLE
            }
            uiCell.bannerStyle?.let { banner ->
                if (banner.show) {
                    binding.banner.apply {
                        // The !! means this branch requires UpsellManager to already hold a
                        // current upsell.
                        var quantity = UpsellManager.getInstance().currentUpsell!!.welcomeBanner

                        // An empty welcome banner url falls back to the current upsell's banner url.
                        if (quantity.isNullOrEmpty()) {
                            quantity = UpsellManager.getInstance().currentUpsell!!.banner
                        }

                        // The download runs in GlobalScope, not the view's scope, so it is not
                        // cancelled with this view. Its Deferred is stored in the banner's handle,
                        // and failures go to BannerExceptionHandler.
                        handle = GlobalScope.async(
                            BannerExceptionHandler(),
                            block = {
                                UpdateBannerByUrlCoroutine(
                                    quantity, false, this@apply, null
                                ).run()
                            }
                        )

                    }

                }

            }
            // A missing no-thanks style counts as not shown.
            binding.nothanksText.visibility =
                (uiCell.noThanksStyle?.show ?: false).toVisibility(false)
            binding.nothanksText.setOnClickListener {
                (activity as? MDUpsellTemplateActivity)?.onNoThanks()
            }
            // optString gives an empty string for a missing key, and a missing config passes null.
            // Either empty result sends the lookup on to "gif_view".
            var bannerUrl = BannerHelper.getBannerImageUrlForDevices(
                uiCell.configs["background"]?.json?.optString("image_url")
            )
            if (TextUtils.isEmpty(bannerUrl)) {
                bannerUrl = BannerHelper.getBannerImageUrlForDevices(
                    uiCell.configs["gif_view"]?.json?.optString("image_url")
                )
            }
            binding.guideBg.display(
                bannerUrl, options =
                    DisplayOptions(
                        DisplayOptions.Builder()
                            .apply {
                                skipCache = true
                                fadeIn = true
                                scaleMode = 2
                            }
                    )
            )
        }
        return binding.root
    }
}
