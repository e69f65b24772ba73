/*
 * Rebuilds the month and then day options of a date picker when its year picker changes.
 */
package app.calendar3

import android.widget.NumberPicker
import com.zalrolix.calendar.workflow.pages.calendarsize.CALEventsDatePicker

class YearPickerListener(
    private val datePicker: CALEventsDatePicker,
    private val years: java.util.ArrayList<String>,
    private val picker: NumberPicker
) : NumberPicker.OnValueChangeListener {
    override fun onValueChange(picker: NumberPicker, oldVal: Int, newVal: Int) {
        // Reads the value from the picker given at construction, not the callback argument. That
        // value must index years, and the entry must parse as an integer, or this throws.
        datePicker.updateMonthOptions(years[this.picker.value].toInt())
        datePicker.updateDayOptions()
    }
}
