/*
 * Handles the switch on a holiday group row when the user toggles it. It saves the switch state on
 * the group. Through the adapter's click listener it finds the activity and marks the group
 * checked, or first asks for confirmation. It then shows a warning or refreshes the adapter. When
 * a custom group is turned on, it sends analytics events and opens the editor if no custom events
 * exist yet.
 */
package app.calendar3

import com.viewpagerindicator.AnalyticsHolder
import android.app.AlertDialog
import android.view.ViewGroup
import android.widget.CompoundButton
import app.calendar.binding.HolidayTitleItemBinding
import app.calendar2.HolidayCalendar.HolidayGroup
import app.dispatch2.MultiTargetListener
import app.event.ShuffleEvent
import app.event.UndoEvent
import com.zalrolix.calendar.workflow.pages.calendarsize.CALMyCalendarActivity
import com.zalrolix.calendar.workflow.pages.calendarsize.HolidayEditDialog
import com.zalrolix.fpuk.R

class HolidayCheckListener(private val activityCallbacks: CALMyCalendarActivity.HolidayAdapter,
                           private val groupInfo: HolidayGroup,
                           private val checkBox: HolidayTitleItemBinding,
                           private val groupPosition: Int,
                           private val parentView: ViewGroup) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Only presses by the user get through, so setting the switch from code does not start
        // dialogs or analytics again.
        if(buttonView.isPressed) {
            groupInfo.selected = checkBox.swHoliday.isChecked
            activityCallbacks.dateClickListener?.let { l ->
                val checked = checkBox.swHoliday.isChecked
                // The listener must be a MultiTargetListener whose target is the activity; any
                // other type makes these casts throw.
                val activity = (l as MultiTargetListener).target as CALMyCalendarActivity
                val group = activity.adapter!!.getGroup(groupPosition) as HolidayGroup
                // The group is changed at once unless a custom group is being turned off while
                // custom events exist. In that case the user must confirm first.
                if (!group.isCustom || checked || activity.holidays!!.getCustomEvents().size <= 0) {
                    activity.setGroupChecked(groupPosition, checked)
                }
                else {
                    // The dialog cannot be cancelled, so the change waits until the user taps one
                    // of the two buttons.
                    val alert = AlertDialog.Builder(activity)
                            .setTitle(R.string.cal_TXT_CUSTOM_EVENTS)
                            .setMessage(R.string.CAL_TXT_MSG_CUSTOM_EVENT_REMOVE)
                            .setPositiveButton(R.string.cal_TXT_YES, MyCalendarConfirmListener(activity, groupPosition, checked))
                            .setNegativeButton(R.string.cal_TXT_NO, GroupMarkListener(activity, groupPosition))
                            .setCancelable(false).create()
                    alert.show()
                }
            }
            // If a custom event is selected and the switch was turned on, the adapter refresh
            // waits until the user taps OK on the warning.
            if(  activityCallbacks.holidays.hasSelectedCustomEvent()  && isChecked) {
                AlertDialog.Builder(parentView.context)
                        .setTitle(R.string.cal_TITLE_EVENTS_TOO_LONG)
                        .setMessage(R.string.cal_TXT_MSG_HOLIDAY_TOO_LONG)
                        .setPositiveButton(R.string.cal_TXT_OK) { _, _ -> activityCallbacks.notifyDataSetChanged() }
                        .create()
                        .show()
            }else{
                activityCallbacks.notifyDataSetChanged()
            }
            // The switch is read again here, after the dialogs were built, and not taken from the
            // isChecked argument.
            if (checkBox.swHoliday.isChecked && groupInfo.isCustom) {
                val shuffleEvent = ShuffleEvent()
                AnalyticsHolder.listener?.onEvent(shuffleEvent)
                // A custom group with no events opens the editor right away, with no event to
                // edit.
                if (activityCallbacks.holidays.getCustomEvents().isEmpty()) {
                    val undoEvent = UndoEvent()
                    AnalyticsHolder.listener?.onEvent(undoEvent)
                    val dialog = HolidayEditDialog(activityCallbacks.activity,
                            activityCallbacks.holidays, null, activityCallbacks.activity.startDate!!, activityCallbacks.activity.monthOffset)
                    dialog.listener = MultiTargetListener(activityCallbacks, 12)
                    dialog.show()
                }
            }
        }
    }
}
