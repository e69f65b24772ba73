/*
 * Runnable that carries one of two deferred actions, picked by the constructor and recorded in
 * type. Type 0 shows a calendar upgrade dialog for a photo picker listener, building it once and
 * reusing it after that. Type 1 cancels every task journaled under a tag and, when the flag is
 * set, also deletes that tag's labels. The fields are untyped and cast back in run, so each
 * constructor's argument order must match the casts in its branch.
 */
package app.ui2

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import taskmanager.TaskManagerImpl
import storage.JournalDatabase
import com.zalrolix.calendar.mode.IxriTra
import com.zalrolix.calendar.workflow.pages.home.CALHomeFragment
import com.zalrolix.fpuk.R
import app.resources.CurrencyFormatter
import app.tasks.runnables.CancelTagRunnable
import app.tasks.runnables.CancelTaskRunnable
import app.calendar.CalendarSku
import app.calendar3.CalendarDialogClickListener
import java.io.Serializable

class UiRunnable : Runnable {
    /**
     * 0 comes from the picker constructor and 1 from the journal constructor; run sends any value
     * other than 0 to the journal branch.
     */
    val type: Int
    val owner: Any?
    val key: Serializable?
    val peer: Any?
    val dependency: Any?
    val flag: Boolean

    constructor(owner: CALHomeFragment.PhotoPickerListener?, key: CalendarSku?, peer: CalendarSku?, dependency: IxriTra?, flag: Boolean) {
        type = 0
        this.owner = owner
        this.key = key
        this.peer = peer
        this.dependency = dependency
        this.flag = flag
    }

    constructor(owner: JournalDatabase?, key: String?, flag: Boolean, peer: CancelTagRunnable?, dependency: TaskManagerImpl?) {
        type = 1
        this.owner = owner
        this.key = key
        this.flag = flag
        this.peer = peer
        this.dependency = dependency
    }

    /**
     * Reads its fields back with casts, so each branch must match the constructor that set that
     * type.
     */
    override fun run() {
        when (type) {
            0 -> {
                val listener = owner as CALHomeFragment.PhotoPickerListener
                val sku = key as CalendarSku?
                val currentSku = peer as CalendarSku?
                val ixriTra = dependency as IxriTra?
                if (listener.upgradeDialog == null) {
                    // The price shown is the gap between the target SKU and the current one, so 30
                    // minus 20 shows 10; both SKUs must be non-null or this throws.
                    val priceToShow = sku!!.price - currentSku!!.price
                    val builder =
                        AlertDialog.Builder(listener.selectPhotoInterface.getFragment().requireActivity())
                    builder.setMessage(
                        String.format(
                            CurrencyFormatter.getString(R.string.cal_TXT_ALERT_UPGRADE),
                            sku.monthCount,
                            CALHomeFragment.getPriceText(listener.selectPhotoInterface.getFragment().requireActivity(), priceToShow)
                        )
                    )
                    // Yes hands the IxriTra and the target SKU to CalendarDialogClickListener; No
                    // only closes the dialog.
                    builder.setPositiveButton(
                        R.string.cal_TXT_YES,
                        CalendarDialogClickListener(ixriTra!!, sku)
                    )
                    builder.setNegativeButton(R.string.cal_TXT_NO, null)
                    // The dialog is cached on the listener, so later runs reuse it, and its
                    // message keeps the prices from the first build.
                    listener.upgradeDialog = builder.create()
                }
                // The dialog is shown only when it is not already visible, so repeated runs never
                // call show twice.
                if (listener.upgradeDialog!!.isShowing == false) {
                    listener.upgradeDialog!!.show()
                    // AlertDialog buttons exist only after show, so the colors are applied after
                    // it.
                    listener.upgradeDialog!!.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                        listener.selectPhotoInterface.getFragment().resources.getColor(
                            R.color.colorPrimary
                        )
                    )
                    listener.upgradeDialog!!.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                        listener.selectPhotoInterface.getFragment().resources.getColor(
                            R.color.colorPrimary
                        )
                    )
                }
            }

            else -> {
                val database = owner as JournalDatabase
                val tag = key as String
                val removeLabels = flag
                val cancelTagRunnable = peer as CancelTagRunnable
                val taskManagerImpl = dependency as TaskManagerImpl
                val journalDao = database.journalDao()!!
                val taskLabels = journalDao.getItemsFor(tag)
                // Each journaled item for the tag is cancelled through the task manager before any
                // label rows are removed.
                for (label in taskLabels) CancelTaskRunnable.cancelTask(taskManagerImpl, label)
                if (removeLabels) {
                    val workLabels = journalDao.getLabels(tag)
                    // Labels are deleted one at a time through the DAO only when the flag was
                    // passed as true.
                    for (workLabel in workLabels) journalDao.removeItem(workLabel)
                }
            }
        }
    }
}
