/*
 * Routes a click to one of several unrelated actions chosen by actionId. Each case casts target to
 * the type it expects, so the listener must be created with a matching pair; a mismatched target
 * throws ClassCastException. The cases cover a year picker, a color sheet, choosing and rotating
 * layouts, text editing, a low-resolution warning, the background sheet and forwarded clicks.
 */
package app.ui.widgets

import android.content.DialogInterface
import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.analytics.tracking.DialogDismissListener
import app.background.BackgroundManager
import app.cart.dynamic.DynamicItemManager
import app.designer.AppSettings
import app.dispatch2.TaggedCallback
import app.optin.PushOptInDialog
import app.ui3.AnalyticsHelper
import app.upsell.dynamic.DynamicSectionBuilder
import app.upsell.dynamic.EditButtonBuilder
import app.upsell.dynamic.RotateButtonField
import app.upsell.dynamic.TypedCellFactory
import app.core3.AppPreferences
import com.zalrolix.fpuk.R
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellTemplateActivity
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.formview.widget.DatePickerView
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.formview.widget.YearChangeListener
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view.BottomSheetColorPicker
import com.zalrolix.screens.garlevel.upsell.product.drarino.page.DrariNoFragment
import com.zalrolix.screens.garlevel.upsell.product.drarino.page.SelectBackgroundSheetFragment
import com.zalrolix.views.quadavik.PCUTextView
import com.yubico.yubikit.android.ui.YubiKeyPromptActivity

class SwitchClickListener(val target: Any,val actionId: Int): View.OnClickListener {
  override fun onClick(view: View) {
    when(actionId){
      0->{
        val datePicker = target as DatePickerView
        val title = datePicker.resources.getString(R.string.TXT_YEAR)
        // Offers 120 years and preselects selectedYearIndex, or the first entry when none is set;
        // YearChangeListener receives the choice.
        datePicker.showPickerDialog(title, DatePickerView.buildYearOptions(120), datePicker.selectedYearIndex ?: 0, YearChangeListener(datePicker))
      }
      1->{
        val colorPicker = target as BottomSheetColorPicker
        // Forwards the click before dismissing the sheet.
        colorPicker.clickListener?.onClick(view)
        colorPicker.dismiss()
      }
      2->{
        val cellFactory = target as TypedCellFactory
        val item = DynamicItemManager.getInstance().getItem(cellFactory.fragment.templateId)
        // The template chooser opens only when the item's current layout resolves in the app
        // settings.
        if (AppSettings.getInstance().getLayout(item.templateId, item.layoutId) != null) {
          cellFactory.fragment.upsellActivity.showSelectTemplate()
        }
      }
      3->{
        (target as EditButtonBuilder).fragment.showTextEditor(null)
      }
      4->{
        val rotateField = target as RotateButtonField
        val item = DynamicItemManager.getInstance().getItem(rotateField.fragment.templateId)
        val group = AppSettings.getInstance().getTemplate(item.templateId)
        val current = AppSettings.getInstance().getLayout(item.templateId, item.layoutId)
        // switch to the first layout of the group that differs from the current one
        for (layout in group.layouts) {
          // Example: with layouts A, B and C and current layout B, A is picked; with current
          // layout A, B is picked.
          if (TextUtils.equals(layout.layoutId, current.layoutId)) {
            continue
          }
          item.layoutId = layout.layoutId
          // If the new layout has no default background, the old backgroundId is kept. If the group
          // holds only the current layout, nothing changes but the page still refreshes.
          if (layout.getDefaultBackground() != null) {
            item.backgroundId = layout.getDefaultBackground().backgroundId
          }
          break
        }
        rotateField.fragment.refreshTemplates()
      }
      5->{
        val sectionBuilder = target as DynamicSectionBuilder
        val builder = AlertDialog.Builder(sectionBuilder.fragment.requireActivity())
        builder.setTitle(R.string.DLG_TITLE_WARNING_SMALL_PHOTO)
        // DialogDismissListener(10) handles the OK press; the dialog has no negative button.
        builder.setMessage(R.string.low_resolution_message).setPositiveButton(R.string.TXT_OK, DialogDismissListener(10))
        val dialog = builder.create()
        dialog.show()
        // The button exists only after show(), so the recoloring has to follow it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(sectionBuilder.fragment.requireActivity().resources.getColor(R.color.colorPrimary, null))
      }
      6->{
        val bundleFragment = target as DrariNoFragment
        // Marks the school photos badge as shown before the badge is refreshed.
        AppPreferences.instance().putBoolean("school_photos_has_show_new", true)
        bundleFragment.refreshNewBadge()
        // The sheet is created once and reused on later clicks; its listener is a TaggedCallback
        // on this fragment with tag 25.
        if (bundleFragment.backgroundSheet == null) {
          val sheet = SelectBackgroundSheetFragment.newInstance()
          bundleFragment.backgroundSheet = sheet
          sheet.listener = TaggedCallback(bundleFragment, 25)
        }
        // Clears any earlier background choice before the sheet opens.
        BackgroundManager.getInstance().selectedBackground = null
        bundleFragment.backgroundSheet.show(bundleFragment.childFragmentManager, "fragment_select_background")
        // Logs a display event with the common analytics properties each time the sheet is shown.
        AnalyticsHelper.logEvent("GarleVel.Designer.ChooseBackground.Displayed", AnalyticsHelper.buildCommonProperties())
      }
      7->{
        (target as PushOptInDialog).enableClickListener?.onClick(view)
      }
      8->{
        (target as PCUTextView).textTouchListener?.onTextClick()
      }
      else->{
        // Any actionId other than 0 to 8 lands here and finishes the prompt activity with result
        // code 0, which equals RESULT_CANCELED.
        val activity = target as YubiKeyPromptActivity
        activity.setResult(0)
        activity.finish()
      }
    }


  }
}
