/*
 * One click handler serves several screens and dialogs. It casts the stored target to the concrete
 * class that its code expects, so a mismatched target fails with a ClassCastException. Codes 0 and
 * 1 leave the upsell flow. Code 2 switches the finish option, and code 4 opens a quantity picker.
 * Codes 3 and 5 close a sheet or dialog and send analytics. Any other code treats the target as a
 * bottom-sheet dialog and selects its item.
 */
package app.journal.ui

import android.os.Bundle
import android.view.View
import com.zalrolix.common.MDCart
import com.zalrolix.fpuk.R
import com.zalrolix.screens.garlevel.upsell.base.MDBasePCUActivity
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellTemplateActivity
import com.zalrolix.screens.garlevel.upsell.product.journal.page.JournalViewPagerFragment
import com.zalrolix.screens.garlevel.upsell.product.pcu.TilesPCUExitFragment
import com.zalrolix.screens.garlevel.upsell.product.drarino.page.DrariNoFragment
import com.zalrolix.screens.garlevel.upsell.product.drarino.page.SelectBackgroundSheetFragment
import com.zalrolix.screens.garlevel.upsell.product.nordevio.page.NordeVioFragment
import com.zalrolix.views.PhotoMaskDialog
import com.zalrolix.views.SizeAndCountPickerDialog
import com.zalrolix.views.dialog.BaseBottomSheetDialog
import app.upsell4.UpsellManager
import app.cart.dynamic.DynamicItemManager
import app.ui3.AnalyticsHelper
import solnovik.McMenuTracker
import app.background.BackgroundManager
import app.core.ApiClient
import app.photo.ImageCallbackHandler
import account.EnumLabelUtils

// Click handler shared by several upsell screens; type selects which screen's action runs.
class UpsellClickListener(val target: View.OnCreateContextMenuListener, val type: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        when (type) {
            0 -> {
                val fragment = target as JournalViewPagerFragment
                // The click is ignored unless the button currently shows the localized "No thanks"
                // text.
                if (!EnumLabelUtils.textEquals(fragment.noThanksText, fragment.getString(R.string.TXT_NO_THANKS))) return
                fragment.exitUpsell()
            }
            1 -> {
                val fragment = target as TilesPCUExitFragment
                // The decline is reported first. Then the ordered dynamic items and the cart
                // options for the last product type are cleared. Only after that does the host
                // activity close, and it must be an MDUpsellTemplateActivity.
                MDBasePCUActivity.postChoice(
                        UpsellManager.getInstance().currentUpsell?.productType,
                        "NOTHANKS",
                        true
                )
                DynamicItemManager.getInstance().clearOrderedItems()
                MDCart.getInstance().clearOptionsOfType(UpsellManager.loadLastProductType())
                (fragment.requireActivity() as MDUpsellTemplateActivity).exitUpsell()
            }
            2 -> {
                val fragment = target as DrariNoFragment
                // Turns the matte flag off and swaps the backgrounds of the two finish options to
                // match.
                fragment.isMatte = false
                fragment.matteLayout.setBackgroundResource(R.drawable.bg_radio_white)
                fragment.glossyLayout.setBackgroundResource(R.drawable.bg_finish_select)
            }
            3 -> {
                val fragment = target as SelectBackgroundSheetFragment
                // The sheet is dismissed before logging. A null or empty background name is logged
                // as "Original".
                fragment.dismiss()
                val name = BackgroundManager.getInstance().currentBackground?.name
                HashMap<String, String>().apply {
                    put("Background", if (name.isNullOrEmpty()) "Original" else name)
                    AnalyticsHelper.logEventWithProperties(
                            "GarleVel.Designer.ChooseBackground.Selected",
                            this
                    )
                }
            }
            4 -> {
                val fragment: NordeVioFragment = target as NordeVioFragment
                val dialog = SizeAndCountPickerDialog()
                dialog.listener = ImageCallbackHandler(fragment, 0)
                val bundle = Bundle()
                // The current quantity is read from the quantity view's tag, which must hold an
                // integer string. A missing or non-numeric tag throws.
                bundle.putInt("count", fragment.quantityText.tag.toString().toInt())
                bundle.putString("type", "count")
                dialog.arguments = bundle
                dialog.title = fragment.resources.getString(R.string.TXT_UPSELL_QUANTITY)
                // This throws if the fragment has no fragment manager, for example when it is
                // detached.
                dialog.show(fragment.fragmentManager!!, "SizeAndCountPickerDialog")
            }
            5 -> {
                val dialog : PhotoMaskDialog = target as PhotoMaskDialog
                // Tracking happens only while trackingSent is false and an ApiClient instance
                // exists. Ordinals other than the three listed send no event.
                if (!dialog.trackingSent && ApiClient.getsInstance() != null) {
                    // product types are matched by enum ordinal
                    when (UpsellManager.loadLastProductType()?.ordinal) {
                        21 -> {
                            ApiClient.trackScreenEvent("enter_screen", "click_add_another_mask", null, null)
                        }
                        22 -> {
                            ApiClient.trackScreenEvent("enter_screen", "click_add_another_nordevio", null, null)
                        }
                        25 -> {
                            McMenuTracker.trackMcMenuAddAnother("click_add_another_dynamic")
                        }
                    }
                }
                if (dialog.dismissed) {
                    dialog.dismiss()
                }
                // The result listener receives true on every click, whether or not the dialog was
                // dismissed above.
                dialog.resultListener.onResult2(true)
            }
            else -> {
                val barPicker = target as BaseBottomSheetDialog
                barPicker.onItemSelected()
            }
        }

    }

}
