/*
 * Runs one of eight unrelated click actions chosen by an integer type, casting the shared target
 * to the class that action expects. A target that doesn't match its type throws a
 * ClassCastException on click, and any type outside 0 to 7 does nothing. Each branch reaches into
 * its target's own members and hands the real work to them.
 */
package app.upsell.dynamic

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import app.imageloading.TilesPCUPreviewAdapter
import app.log.AnalyticsEvents
import app.optin.PushOptInDialog
import app.upsell4.UpsellManager
import com.zalrolix.screens.changelayout.SelectPhotoChangeLayoutActivity
import com.zalrolix.screens.garlevel.upsell.base.MDBasePCUActivity
import com.zalrolix.screens.garlevel.upsell.product.journal.page.JournalFragment
import com.zalrolix.screens.garlevel.upsell.product.pca.MDComboPbPtPCAActivity
import com.zalrolix.screens.garlevel.upsell.product.pcu.DynamicScrollableFragment
import com.zalrolix.screens.garlevel.upsell.product.drarino.view.DrariNoView
import com.zalrolix.smsoptin.SMSOverlayDialog
import com.zalrolix.views.quadavik.PCUTextView

/** Click listener shared by several owners; [type] selects the action run on [target]. */
class MultiActionClickListener(val target: Any, val type: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        val data = target
       when(type) {
           0 -> {
               val photoEditorSection = data as PhotoEditorSection
               val fragment = photoEditorSection.fragment as DynamicScrollableFragment
               val viewModel = photoEditorSection.viewModel
               // Records which photo form was tapped before the edit info is looked up by the
               // selected key.
               viewModel.selectedFormKey = photoEditorSection.photoEditorView.formKey

               // The soft keyboard is hidden only when a focused view with a window token exists.
               val inputManager =
                   fragment.requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
               val currentFocusedView = fragment.requireActivity().currentFocus
               if (currentFocusedView != null) {
                   val binder = currentFocusedView.windowToken
                   if (binder != null && inputManager != null) inputManager.hideSoftInputFromWindow(
                       binder,
                       InputMethodManager.HIDE_NOT_ALWAYS
                   )
               }

               val editorInfo = fragment.viewModel?.let { model ->
                   model.photoEditInfos?.value?.get(model.selectedFormKey)
               }

               // Needs a non-null layout launcher or throws. The edit info is passed as an extra
               // pair only when one exists for the selected key.
               SelectPhotoChangeLayoutActivity.showChangeLayout(
                   fragment.singleLayoutLauncher!!,
                   fragment.activity,
                   fragment.templateId,
                   "single_photo",
                   *listOfNotNull(editorInfo?.let { "editInfo" to it }).toTypedArray()
               )
           }
           1 -> {
               (data as JournalFragment).viewPager.currentItem = 0
           }
           2 -> {
               val activity = data as MDComboPbPtPCAActivity
               AnalyticsEvents.PCANoThanksButtonTapped()
               // From the garlevel path, the promo flag is cleared and the activity just closes.
               // Otherwise the NOTHANKS choice is posted for the current upsell, which must be
               // non-null, before going back.
               if (activity.fromGarleVel) {
                   UpsellManager.getInstance().promoFlag = false
                   activity.finish()
               } else {
                   MDBasePCUActivity.postChoice(UpsellManager.getInstance().currentUpsell!!.productType, "NOTHANKS")
                   activity.handleBack(true)
               }
           }
           3 -> {
               val adapter = data as TilesPCUPreviewAdapter
               val fragment = adapter.fragment
               // Passing null clears the slot selection.
               fragment.selectSlot(null)
           }
           4 -> {
               val item = data as DrariNoView
               item.let{
                   // Reports a tap on the first photo slot id, so that list must not be empty;
                   // with no listener, nothing happens.
                   it.listener?.onTextSlotTapped(it, it.photoSlotIds[0])
               }
           }
           5 -> {
               val dialog = data as SMSOverlayDialog
               dialog.dismiss()
           }
           6 -> {
               val dialog = data as PushOptInDialog
               // Forwards the same clicked view to the dialog's own no-thanks listener, if it has
               // one.
               dialog.noThanksClickListener?.onClick(v)
           }
           7 -> {
               val textview = data as PCUTextView
               textview.captionTouchListener?.onContentClick()
           }
       }
    }
}
