/*
 * Passes every value change of a NumberPicker on to the date picker so it recomputes its day
 * options.
 */
package app.calendar3

import android.widget.NumberPicker
import com.zalrolix.calendar.workflow.pages.calendarsize.CALEventsDatePicker

class CalendarPickerListener(val datePicker: CALEventsDatePicker) : NumberPicker.OnValueChangeListener {
    override fun onValueChange(picker: NumberPicker, oldVal: Int, newVal: Int) {
        datePicker.updateDayOptions()
    }
}
