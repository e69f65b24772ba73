/*
 * Handles a dialog button press by branching on a numeric type and casting its three untyped
 * constructor arguments to the objects that branch needs. In type 0 it opens a second,
 * non-cancelable confirmation dialog, closes the first one and sends an analytics event. That
 * confirmation's positive button passes the activity and callback on to
 * AddressDialogActionListener(1, …). In every other type it marks the chosen photo and closes the
 * photo picker. Arguments passed in the wrong order fail at the casts during onClick, not when the
 * object is built.
 */
package app.account

import com.viewpagerindicator.AnalyticsHolder
import android.app.Activity
import android.content.DialogInterface
import android.graphics.Typeface
import androidx.appcompat.app.AlertDialog
import app.analytics.tracking.DialogDismissListener
import app.core3.AppState
import app.event.CheckoutEvent
import app.event.Event
import app.event.SelectEvent
import app.product.ProductType
import com.jallator.shippingaddress.view.addressview.AddressDialogActionListener
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker
import com.zalrolix.fplib.workflow.selectphoto.common.Photo
import com.zalrolix.fpuk.R
import com.zalrolix.screens.garlevel.upsell.base.MDBaseUpsellFragment

// type 0 asks to confirm account deletion; any other type applies the photo to all items
internal class ActionClickListener
    (private val type: Int, private val obj1: Any?, private val obj2: Any?, private val obj3: Any?) :
        DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (type) {
            0 -> {
                // obj1 and obj2 may be null, but obj3 is cast without '?', so a null source throws
                // before any dialog appears.
                val activity = obj1 as Activity?
                val callback = obj2 as ResultCallback2?
                val source = obj3 as PageSource

                // With no activity, no confirmation is shown, but the first dialog is still
                // dismissed and the event is still sent.
                if (activity != null) {
                    val alert = AlertDialog.Builder(activity).setCancelable(false)
                            .setTitle(R.string.TXT_DELETE_ACCOUNT_PERMANENTLY)
                            .setMessage(R.string.TXT_DELETE_ACCOUNT_PERMANENTLY_WARN)
                            .setNegativeButton(R.string.TXT_CANCEL, DialogDismissListener(7))
                            .setPositiveButton(R.string.TXT_DELETE_ACCOUNT,
                                    AddressDialogActionListener(1, activity, callback)).create()
                    alert.show()
                    // AlertDialog.getButton returns the button only after show() has built the
                    // dialog's views, so the styling must come after show().
                    alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(activity.resources.getColor(R.color.colorRed))
                    if (AppState.appName === ProductType.PhotoTitles) {
                        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(null, Typeface.BOLD)
                        alert.getButton(AlertDialog.BUTTON_POSITIVE).textSize = 20f
                    }
                }
                dialog.dismiss()
                val event: Event
                // AccountPage sends a CheckoutEvent; SettingsPage sends a SelectEvent.
                if (source === PageSource.AccountPage) {
                    event = CheckoutEvent()
                } else {
                    event = SelectEvent()
                }
                // If no analytics listener is registered, the event is silently dropped.
                AnalyticsHolder.listener?.onEvent(event)
            }
            else -> {

                val dialogFragment = obj1 as MDBaseUpsellFragment?
                val selectedPhoto = obj2 as Photo?
                val listener = obj3 as SelectPhotoPicker.SelectPhotoPickerListener?

                val photo = selectedPhoto
                // The '!!' operators make a null photo, listener or fragment throw
                // NullPointerException; the flag is set on the Photo instance the caller passed
                // in.
                photo!!.isApplyAll = true

                // The listener receives the fragment's activity before the picker is dismissed.
                listener!!.pickerDismissed(dialogFragment!!.activity)
                dialogFragment.dismissSelectPhoto()
            }
        }



    }
}
