/*
 * Shows the price-error dialog on a calendar size loading screen when the observed value is true.
 * Every type value takes the same branch, so target is always cast to
 * CALCalendarSizeLoadingActivity. The message is a network-error string when the device is offline
 * and a server-error string otherwise. Any earlier dialog is dismissed, and the new one is stored
 * on the activity and shown with later and retry listeners. Then the progress dialog is closed.
 */
package app.throwable.ui

import android.app.AlertDialog
import android.text.TextUtils
import androidx.lifecycle.Observer
import app.calendar3.CalendarSizeLoadingCancelListener
import app.calendar3.CalendarSizeLoadingConfirmListener
import app.resources.CurrencyFormatter
import com.alnoro.wrenda.commonlibrary.tools.network.WebUtils
import com.zalrolix.calendar.workflow.pages.calendarsize.CALCalendarSizeLoadingActivity
import com.zalrolix.fpuk.R

/**
 * Observer of a CALCalendarSizeLoadingActivity's price error state: expects Boolean. A mismatch
 * throws ClassCastException.
 */
class ChangeObserver(private val target: Any,
                     private val type: Int) : Observer<Any?> {
    override fun onChanged(t: Any?) {
        // Types 0 and 1 were Chucker's own list and overview observers, merged in here by the
        // shrinker; the Chucker library keeps them itself, so only the app's observer stays.
        when (type) {
            else-> {
                (target as CALCalendarSizeLoadingActivity).also {
                    val error: String? = null
                    // This cast sits outside the try block, so a null or non-Boolean value throws
                    // back into the LiveData dispatch.
                    val isAvailable = t as Boolean

                    // False does nothing: no dialog is shown or dismissed.
                    if (isAvailable) {
                        try {
                            val theMessage = if (TextUtils.isEmpty(null)){
                                // Checks connectivity at the moment of the error to choose which
                                // string the user sees.
                                if (!WebUtils.isNetworkAvailable(target)) {
                                    CurrencyFormatter.getString(R.string.cal_DLG_TEXT_PAYPAL_NETWORK_ERROR)
                                } else {
                                    CurrencyFormatter.getString(R.string.cal_DLG_TEXT_JALLATOR_SERVER_ERROR)
                                }
                            } else {
                                error
                            }

                            // The old dialog is closed before its reference is overwritten, so at
                            // most one stays on screen.
                            if (it.alertDialog != null && it.alertDialog!!.isShowing) {
                                it.alertDialog!!.dismiss()
                            }
                            val alertDialogBuilder = AlertDialog.Builder(target)
                            alertDialogBuilder.setTitle(R.string.cal_strGetPriceErrorTitle).setMessage(theMessage)
                                    .setNegativeButton(R.string.cal_strGetPriceErrorLater, CalendarSizeLoadingCancelListener(target))
                                    .setPositiveButton(R.string.cal_strGetPriceErrorAgain, CalendarSizeLoadingConfirmListener(target))
                            val alertDialog = alertDialogBuilder.create()
                            it.alertDialog = alertDialog
                            alertDialog.setMessage(theMessage)

                            // This is the dialog just stored at the line above, so the non-null
                            // assertion holds.
                            target.alertDialog!!.show()

                            // The progress dialog is closed only after the error dialog is shown.
                            if (it.progressDialog != null) {
                                it.progressDialog!!.dismiss()
                            }
                        } catch (t: Throwable) {
                            // Any failure while building or showing the dialog is printed and
                            // swallowed, for example a window error on a finishing activity.
                            t.printStackTrace()
                        }
                    }
                }

            }
        }
    }

}
