/*
 * Click action for the gift box. It tracks the click, returns the item's upselling key as an OK
 * result under "upsellItem_key", then finishes the screen.
 */
package banner.upsell

import android.app.Activity
import android.content.Intent
import com.alnoro.jallator.workflow.pages.selectbox.SelectBoxUpsellActivity

class UpsellConfirmAction(
    val activity: SelectBoxUpsellActivity,
    val itemObj: BannerUpsellItem?
) : () -> Unit {
    override fun invoke() {
        activity.trackGiftBoxClicked()
        val intent = Intent()
        val upsellingKey = itemObj?.upsellingKey ?: ""
        intent.putExtra("upsellItem_key", upsellingKey)
        activity.setResult(Activity.RESULT_OK, intent)
        activity.finish()
    }
}
