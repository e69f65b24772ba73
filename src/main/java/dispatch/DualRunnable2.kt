package dispatch

import android.view.View
import app.imageloading2.ImageLoader
import banner.upsell.BannerUpsellItem
import com.alnoro.jallator.workflow.pages.selectbox.BoxItemView
import com.alnoro.jallator.workflow.pages.selectbox.SelectBoxUpsellActivity

/**
 * Posted once the select-box screen is laid out (kind 16): shows the storage banner's burst image
 * on the storage box card, the last card in llBox.
 */
class DualRunnable2(val kind: Int, val first: Any?, val second: Any?) : Runnable {
    override fun run() {
        val activity = first as SelectBoxUpsellActivity
        val banner = second as BannerUpsellItem?
        val container = activity.binding.llBox
        val card = container.getChildAt(container.childCount - 1) as? BoxItemView<*, *> ?: return
        if (banner == null || banner.burst.isEmpty()) {
            card.burstView.visibility = View.GONE
            return
        }
        card.burstView.visibility = View.VISIBLE
        ImageLoader.getInstance().displayImage(card.burstView, banner.burst)
    }
}
