/*
 * Dispatches a click to one of several unrelated handlers picked by the action code, casting
 * target and argument to the types that branch expects. Codes 0, 2, 4, 5 and 6 have their own
 * branches. Every other value, including 1 and 3, falls into the low-resolution mask warning. If
 * the code does not match the runtime types of target or argument, the click throws
 * ClassCastException.
 */
package app.drawer

import android.text.TextUtils
import android.view.HapticFeedbackConstants
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import com.alnoro.jallator.workflow.pages.home.StartActivity
import com.alnoro.wrenda.commonlibrary.data.ServerDevelopMode
import com.zalrolix.fpuk.R
import com.zalrolix.gallerylib.googlephoto.search.GooglePhotoSearchFragment
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellTemplateActivity
import com.zalrolix.screens.garlevel.upsell.product.custommessage.EditMessageFragmentHolder
import com.zalrolix.screens.garlevel.upsell.product.custommessage.aimessage.views.AIMessageFragment
import com.zalrolix.screens.garlevel.upsell.product.mask.view.McMaskView
import app.photos2.MaskDialogColorListener
import app.mask2.DismissDialogListener
import app.font.FontAdapter
import app.click.PromoBanner
import app.elrebex.ElreBexPopup

class DispatchingClickListener(val action: Int, val target: Any, val argument: Any) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                val activity = target as StartActivity
                val promoBanner = argument as PromoBanner
                // An empty or null targetUrl ignores the click. Otherwise PartnerClickTask is
                // posted on the drawer layout to run 200 ms later, and nothing happens if
                // drawerLayout is null.
                if (!TextUtils.isEmpty(promoBanner.targetUrl)) {
                    val drawerLayout = activity.drawerLayout
                    if (drawerLayout != null) {
                        drawerLayout.postDelayed(
                            PartnerClickTask(activity, promoBanner, 0),
                            200L
                        )
                    }
                }
            }
            2 -> {
                val elreBexPopup = target as ElreBexPopup
                val developItem = argument as ServerDevelopMode.DevelopItem
                val customSwitch = elreBexPopup.customSwitch
                customSwitch?.isChecked = true
                val domainText = elreBexPopup.domainText
                // The switch is checked even when domainText is null. The field is only filled
                // with the item's tag and enabled when it exists.
                if (domainText != null) {
                    domainText.setText(developItem.tag)
                    elreBexPopup.domainText!!.isEnabled = true
                }
            }
            4 -> {
                val fragment = target as GooglePhotoSearchFragment
                val text = argument as String
                fragment.submitSearch(text)
            }
            5 -> {
                val imageView = target as ImageView
                val aiMessageFragment = argument as AIMessageFragment
                imageView.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK)
                // The fragment must be attached to an MDUpsellTemplateActivity, or the cast
                // throws. A null messageArguments passes a null template name to showTextEditPage.
                val activity = aiMessageFragment.activity as MDUpsellTemplateActivity
                val aIMessageArguments = aiMessageFragment.messageArguments
                activity.showTextEditPage(0, aIMessageArguments?.cardTemplateName)
            }
            6 -> {
                val fontPreviewHolder = target as FontAdapter.FontPreviewHolder
                val adapter = argument as FontAdapter
                val index = fontPreviewHolder.bindingAdapterPosition
                val fontConfig = fontPreviewHolder.font
                // Both the previous and the new positions are notified, so the old row drops its
                // selection and the new one shows it. For example, moving from 2 to 5 rebinds rows
                // 2 and 5, and clicking the row that is already selected notifies it twice.
                val previousIndex = adapter.selectedIndex
                adapter.selectedIndex = index
                adapter.notifyItemChanged(previousIndex)
                adapter.notifyItemChanged(adapter.selectedIndex)
                // The selection still moves when the holder has no font. The menu listener, which
                // must be an EditMessageFragmentHolder, is only told about a non-null font.
                if (fontConfig != null) {
                    (adapter.menuListener as EditMessageFragmentHolder).onFontSelected(fontConfig)
                }
            }
            else -> {
                val mcMaskView = target as McMaskView
                val text = argument as String
                val dialogBuilder = AlertDialog.Builder(mcMaskView.context)
                dialogBuilder.setTitle(R.string.DLG_TITLE_WARNING_SMALL_PHOTO)
                dialogBuilder.setMessage(R.string.low_resolution_message)
                    .setNegativeButton(R.string.TXT_REPLACE,
                        DialogClickListener(5, mcMaskView, text)
                    )
                    .setPositiveButton(R.string.TXT_OK, DismissDialogListener())
                val dialog = dialogBuilder.create()
                // The show listener is set before show() so it is already in place when the dialog
                // first appears.
                dialog.setOnShowListener(
                    MaskDialogColorListener(
                        mcMaskView,
                        dialog,
                        4
                    )
                )
                dialog.show()
            }
        }
    }
}
