/*
 * Handles clicks for two unrelated screens with one class: target, launcherOrView and item are
 * untyped and cast according to kind. A caller must pass the types the chosen branch expects, or
 * the cast throws ClassCastException on click.
 */
package banner.upsell

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.activity.result.ActivityResultLauncher
import app.calendar2.HolidayCalendar
import app.dispatch2.MultiTargetListener
import com.alnoro.jallator.workflow.pages.selectbox.SelectBoxUpsellActivity
import com.alnoro.jallator.workflow.pages.shoppingcart.CartSummary
import com.zalrolix.calendar.workflow.pages.calendarsize.CALMyCalendarActivity
import com.zalrolix.calendar.workflow.pages.calendarsize.HolidayEditDialog

class UpsellClickListener(
    val kind: Int,
    val target: Any,
    val launcherOrView: Any,
    val item: Any
) : View.OnClickListener {

    // kind 0 opens the upsell page, any other kind edits a calendar holiday
    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                // For kind 0 the target is the cell view, the second argument an intent launcher
                // and the item the upsell cell.
                val upsellingItemView = target as LinearLayout
                @Suppress("UNCHECKED_CAST")
                val launcher = launcherOrView as ActivityResultLauncher<Intent>
                val itemObj = item as CartSummary.UpSellingCell
                val context = upsellingItemView.context
                val intent = Intent(context, SelectBoxUpsellActivity::class.java)
                intent.putExtra("upsellItem", itemObj)
                // The result returns to whatever callback the launcher was registered with.
                launcher.launch(intent)
            }
            else -> {
                // In this branch the target is the holiday adapter, the second argument a view
                // supplying the context, and the item the date being edited.
                val adapter = target as CALMyCalendarActivity.HolidayAdapter
                val placeholder = launcherOrView as ViewGroup
                val holidayDate = item as HolidayCalendar.HolidayDate
                val it = adapter.activity
                // startDate is asserted non-null, so a click before it is set throws.
                HolidayEditDialog(placeholder.context, adapter.holidays, holidayDate, it.startDate!!, it.monthOffset)
                    .apply {
                        // The listener is set before show so the dialog can report back to the
                        // adapter.
                        listener = MultiTargetListener(adapter, 12)
                    }
                    .show()
            }
        }
    }
}
