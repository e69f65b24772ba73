/*
 * Handles dialog button clicks for five cases chosen by type, with target and extra cast to the
 * types each case needs. The cases set a holiday event date, reset caption fonts to the default,
 * cancel an upload, confirm a photo selection and select a dynamic page option. Only some cases
 * dismiss the dialog themselves.
 */
package app.calendar3

import android.content.DialogInterface
import app.calendar2.FontManager2
import app.upload.ImageUploadManager
import app.upload.SelectedPhoto
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.AlroLio.CALAlroLioManager
import com.zalrolix.calendar.workflow.pages.calendarsize.CALEventsDatePicker
import com.zalrolix.calendar.workflow.pages.calendarsize.HolidayEditDialog
import com.zalrolix.fplib.upload.imageupload.UploadProgressActivity
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoMainFragment
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicFragment
import app.font2.FontConfig

class DialogClickListener(val type : Int, private val target: Any, private val extra: Any) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when(type) {
            0 -> {
                val editorDialog = target as HolidayEditDialog
                val datePicker = extra as CALEventsDatePicker
                // The dialog is dismissed before the picked date is copied into the event date
                // field.
                dialog.dismiss()

                editorDialog.binding.edtEventDate.setText(datePicker.currentDate)
            }

            1 -> {
                val alroLioManager = target as CALAlroLioManager
                val fontConfig = extra as FontConfig

                // The caption and both font menus are switched to the default font, and the dialog
                // is not dismissed here.
                val font = FontManager2.getInstance().findDefaultFont()
                alroLioManager.captionSettings.setImagePair(font, fontConfig)

                alroLioManager.contentMenuTab.setFontMenuFont(font)
                alroLioManager.headerMenuTab.setFontMenuFont(font)
            }

            2 -> {
                val activity = target as UploadProgressActivity
                val photo = extra as SelectedPhoto

                dialog.dismiss()
                // Stops observing upload progress before asking whether to cancel. The activity
                // finishes only when the listener exists and returns true.
                if (activity.progressLiveData != null) {
                    activity.progressLiveData!!.removeObserver(activity.uploadObserver)
                }
                if (ImageUploadManager.imageUploadNoramlListener?.shouldCancelUpload(photo, activity) == true) {
                    activity.finish()
                }
            }
            3 -> {
                val fragment = target as SelectPhotoMainFragment
                val type = extra as SelectPhotoPicker.PhotoWillSelectReturnType
                // The confirmation, including the dialog and button, is handed entirely to the
                // fragment.
                SelectPhotoMainFragment.onPhotoWillSelectConfirmed(fragment, type, dialog, which)
            }
            else -> {
                val pageView = target as DynamicFragment
                val optionName = extra as String

                // The option is selected before the dialog closes.
                pageView.selectOption(optionName)
                dialog.dismiss()
            }
        }
    }
}
