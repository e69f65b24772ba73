/*
 * Runs one of several click actions, picked by the integer action code given at construction. Each
 * branch casts the untyped click context to the class that code expects: a carousel page, designer
 * guide page, mask pager fragment, finish fragment, background sheet, photo mask dialog or bottom
 * sheet. The code and the context must therefore be paired correctly, or the click throws
 * ClassCastException. Only ACTION_NO_THANKS_CAROUSEL is visible outside the class. Any code
 * outside 0–5 falls to the last branch, which treats the context as a BaseBottomSheetDialog and
 * dismisses it.
 */
package app.garlevel.seriespcu

import android.view.View
import app.background.BackgroundManager
import app.log.AnalyticsEvents
import app.garlevel.GarleVelRouter
import app.toggle.EventTracker
import app.upload.ImageUploadManager
import app.upsell4.UpsellManager
import app.upsell4.UpsellWorkflow
import com.zalrolix.common.MDCart
import com.zalrolix.fpuk.R
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellTemplateActivity
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view.DesignerGuidePage
import com.zalrolix.screens.garlevel.upsell.product.mask.page.MaskViewPagerFragment
import com.zalrolix.screens.garlevel.upsell.product.drarino.page.DrariNoFragment
import com.zalrolix.screens.garlevel.upsell.product.drarino.page.SelectBackgroundSheetFragment
import com.zalrolix.views.PhotoMaskDialog
import com.zalrolix.views.dialog.BaseBottomSheetDialog

class ActionClickListener(private val clickContext: Any, private val action : Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (action) {
            ACTION_NO_THANKS_CAROUSEL -> {
                val page = clickContext as CarouselPage
                page.fragment.viewModel.impl as CarouselVMImpl
                // Both analytics calls run before the mode check, so the no-thanks click is logged
                // whichever exit path follows.
                AnalyticsEvents.sendAmplitudeEvent("Frame.Carousel.NoThanks.Click", SeriesPcuListStrategy.sourceJson)
                EventTracker.trackEventWithMap("frame2_carousel_nothanks_click", SeriesPcuListStrategy.buildSourceMap(), null)
                // In deals mode the activity is simply closed. Otherwise the pending image upload
                // for the current cart is cancelled before routing away.
                if (UpsellWorkflow.isDeals(UpsellManager.getInstance().upsellMode)) {
                    // If the fragment is already detached, activity is null and the click does
                    // nothing more.
                    page.fragment.activity?.finish()
                } else {
                    val context = page.fragment.requireContext()
                    val guid = MDCart.getInstance().cartId
                    // The upload is looked up by the cart id, so only tasks tagged with the
                    // current cart are cancelled.
                    ImageUploadManager.cancelTagTask(context, guid)
                    GarleVelRouter.garleVelNoThanks(page.fragment.activity)
                }
            }
            ACTION_ADD_TO_CARD_DESIGNER_GUIDE -> (clickContext as DesignerGuidePage).fragment.onCtaButtonClicked()
            ACTION_CONFIRM_MASK -> {
                val maskFragment = clickContext as MaskViewPagerFragment
                try {
                    // findSnapView can return null when nothing is snapped. The !! on the next
                    // line then throws, and the catch absorbs it.
                    val snapView = maskFragment.snapHelper.findSnapView(maskFragment.layoutManager)
                    // getRealPosition turns the snapped view holder into an index into maskKeys.
                    // That same index both stores the template id and shows the template.
                    val position = maskFragment.maskAdapter.getRealPosition(maskFragment.templatePager.findContainingViewHolder(snapView!!))
                    (maskFragment.activity as MDUpsellTemplateActivity).templateId = maskFragment.maskKeys[position]
                    (maskFragment.activity as MDUpsellTemplateActivity).showTemplate(maskFragment.maskKeys[position])
                } catch (e: Exception) {
                    // Any failure here (no snapped view, a wrong activity type, or an index
                    // outside maskKeys) is only printed, and the shown template stays unchanged.
                    e.printStackTrace()
                }
            }
            ACTION_SELECT_MATTE -> {
                val bundleFragment = clickContext as DrariNoFragment
                // Sets the matte flag and swaps the two option backgrounds together, so the
                // highlighted layout matches isMatte.
                bundleFragment.isMatte = true
                bundleFragment.matteLayout.setBackgroundResource(R.drawable.bg_finish_select)
                bundleFragment.glossyLayout.setBackgroundResource(R.drawable.bg_radio_white)
            }
            ACTION_FINISH_SELECT -> {
                val sheetFragment = clickContext as SelectBackgroundSheetFragment
                // When no background is pending, the sheet is only dismissed and the current
                // background is left alone.
                if (BackgroundManager.getInstance().pendingBackground != null) {
                    // The selected flags are moved from current to pending before applyBackground
                    // runs.
                    BackgroundManager.getInstance().currentBackground.selected = false
                    BackgroundManager.getInstance().pendingBackground.selected = true
                    BackgroundManager.getInstance().applyBackground(BackgroundManager.getInstance().pendingBackground)
                    // The listener gets currentBackground as it stands after applyBackground, and
                    // nothing is called if no listener is set.
                    sheetFragment.listener?.onBackgroundSelected(BackgroundManager.getInstance().currentBackground)
                }
                // Dismissal happens whether or not a background was applied.
                sheetFragment.dismiss()
            }
            ACTION_CANCEL_MANUAL -> (clickContext as PhotoMaskDialog).dismiss()
            else -> (clickContext as BaseBottomSheetDialog).dismiss()
        }
    }

    companion object {
        /**
         * Public so CarouselPage can build the no-thanks listener with it.
         */
        const val ACTION_NO_THANKS_CAROUSEL = 0
        private const val ACTION_ADD_TO_CARD_DESIGNER_GUIDE = 1
        private const val ACTION_CONFIRM_MASK = 2
        private const val ACTION_SELECT_MATTE = 3
        private const val ACTION_FINISH_SELECT = 4
        private const val ACTION_CANCEL_MANUAL = 5
    }
}
