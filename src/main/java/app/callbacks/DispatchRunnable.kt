/*
 * Shows a calendar upgrade prompt, creating the dialog once and caching it on the photo-picker
 * listener. Its message carries the upgrade's month count and price difference; Yes hands the
 * product and upgrade SKU to a click listener, No just closes it.
 */
package app.callbacks

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import app.context.StringResources
import app.calendar.CalendarSku
import app.calendar3.CalendarDialogClickListener
import com.zalrolix.calendar.mode.IxriTra
import com.zalrolix.calendar.workflow.pages.home.CALHomeFragment
import com.zalrolix.fpuk.R

//
// A single runnable for dispatcher
//
class DispatchRunnable(
    val kind: Int,
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?
) :
    Runnable
{
    override fun run() {
        // Only the calendar upgrade prompt runs here; every kind shows it.
        val handler = first as CALHomeFragment.PhotoPickerListener
        val upgradeOption = second as CalendarSku
        val currentOption = third as CalendarSku
        val product = fourth as IxriTra
        // The dialog is built only on the first run for a handler; later runs reuse it, so its
        // message keeps the prices from that first run.
        if (handler.upgradeDialog == null) {
            // With an upgrade priced 30 and a current price of 20 the difference is 10, which
            // getPriceText turns into text for the message.
            val priceDifference = upgradeOption.price - currentOption.price
            val builder = AlertDialog.Builder(handler.selectPhotoInterface.getFragment().requireActivity())
            builder.setMessage(String.format(StringResources.getString(R.string.cal_TXT_ALERT_UPGRADE),
                    Integer.valueOf(upgradeOption.monthCount),
                    CALHomeFragment.getPriceText(handler.selectPhotoInterface.getFragment().requireActivity(), priceDifference)))
            builder.setPositiveButton(R.string.cal_TXT_YES, CalendarDialogClickListener(product, upgradeOption))
            builder.setNegativeButton(R.string.cal_TXT_NO, null)
            handler.upgradeDialog = builder.create()
        }
        // Nothing happens while the dialog is already open; the button colours are applied after
        // show because the buttons exist only once the dialog is shown.
        if (!handler.upgradeDialog!!.isShowing) {
            handler.upgradeDialog!!.show()
            handler.upgradeDialog!!.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setTextColor(handler.selectPhotoInterface.getFragment().resources.getColor(R.color.colorPrimary))
            handler.upgradeDialog!!.getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setTextColor(handler.selectPhotoInterface.getFragment().resources.getColor(R.color.colorPrimary))
        }
    }
}
