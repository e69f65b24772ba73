/*
 * Shows year, month and day NumberPickers limited to the calendarSize months starting at
 * startDate. Each picker's value is an index into its displayedValues, which hold year strings or
 * two-digit month and day strings. The listeners receive this view, and updateMonthOptions and
 * updateDayOptions rebuild the month and day lists for the current selection and clamp the index
 * into range. currentDate turns the three displayed strings back into a formatted date. Outside
 * the US, the child at index 1 of llContent moves to the front and the two labels are set to day
 * and month.
 */
package com.zalrolix.calendar.workflow.pages.calendarsize

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.NumberPicker
import app.calendar.binding.EventsDatePickerBinding
import app.calendar2.HolidayCalendar
import app.calendar3.CalendarPickerListener
import app.calendar3.YearPickerListener
import app.core3.AppState
import app.product.Country
import com.zalrolix.calendar.mode.CALStartDate
import com.zalrolix.fpuk.R
import java.util.Calendar

class CALEventsDatePicker(context: Context, startDate: CALStartDate, calendarSize: Int, selectedDate: String?) : FrameLayout(context) {
    var startDate: CALStartDate
    private val binding: EventsDatePickerBinding
    private val endCalendar: Calendar

    init {
        this.startDate = startDate
        binding = EventsDatePickerBinding.inflate(LayoutInflater.from(context), this, true)
        if (AppState.country != Country.COUNTRY_US) {
            val v = binding.llContent.getChildAt(1)
            binding.llContent.removeView(v)
            binding.llContent.addView(v, 0)
            binding.tvText1.text = context.getString(R.string.cal_TXT_DAY)
            binding.tvText2.text = context.getString(R.string.cal_TXT_MONTH_LOWER)
        }

        setWillNotDraw(false)

        // Set the range between start and end dates
        val startCalendar = startDate.toCalendar()
        // endCalendar is the last month in range, calendarSize - 1 months after the start, so a
        // March 2024 start with size 12 ends in February 2025.
        endCalendar = startDate.toCalendar()
        endCalendar.add(Calendar.MONTH, calendarSize - 1)

        // Setup year picker
        val yearEntries = ArrayList<String>()

        val startYear = startCalendar.get(Calendar.YEAR)
        val endYear = endCalendar.get(Calendar.YEAR)

        // The range includes endYear, so 2024 to 2025 gives the entries "2024" and "2025".
        for (year in startYear..<endYear + 1) {
            yearEntries.add(year.toString())
        }

        binding.npYear.also { yearPicker ->
            yearPicker.displayedValues = yearEntries.toTypedArray()
            yearPicker.minValue = 0
            yearPicker.maxValue = yearEntries.size - 1
            yearPicker.setOnValueChangedListener(YearPickerListener(this, yearEntries, yearPicker))
        }

        // Set up month picker
        val monthEntries = mutableListOf<String>()

        val startMonth = startDate.month

        // The list is capped at 12, so it stays within the start year. With startMonth 2 and
        // calendarSize 12, endMonth is min(12, 14) = 12 and the entries run from "03" to "12".
        val endMonth = minOf(12, startMonth + calendarSize)

        for (month in startMonth + 1..endMonth) {
            monthEntries.add(String.format("%02d", month))
        }

        binding.npMonth.also { monthPicker ->
            monthPicker.displayedValues = monthEntries.toTypedArray()
            monthPicker.minValue = 0
            monthPicker.maxValue = monthEntries.size - 1
            monthPicker.wrapSelectorWheel = false
            monthPicker.setOnValueChangedListener(CalendarPickerListener(this))
        }

        // Set up day picker
        val dayEntries = buildOptions(startCalendar, Calendar.DATE).also { dayEntries ->
            binding.npDay.also { dayPicker ->
                dayPicker.displayedValues = dayEntries
                // Calendar.DATE has the same value as DAY_OF_MONTH, so buildOptions takes the day
                // branch and lists the days of the start month.
                dayPicker.minValue = 0
                dayPicker.maxValue = dayEntries.size - 1
                dayPicker.wrapSelectorWheel = false
            }
        }

        // The selection is applied in the order year, month, day, because each rebuild reads the
        // picker values that were set before it.
        selectedDate?.let {
            val selectedDate = HolidayCalendar.displayDateFormat.parse(it)
            val calendar = Calendar.getInstance()
            // If parsing yields null, calendar keeps the current time.
            selectedDate?.let {
                calendar.time = it
            }
            binding.npYear.value = yearEntries.indexOf(calendar.get(Calendar.YEAR).toString())
            val monthEntries = updateMonthOptions(calendar.get(Calendar.YEAR))
            // Calendar.MONTH counts from 0, so 1 is added to match the two-digit entries.
            binding.npMonth.value = monthEntries.indexOf(String.format("%02d", calendar.get(Calendar.MONTH) + 1))
            val dayEntries = updateDayOptions()
            binding.npDay.value = dayEntries.indexOf(String.format("%02d", calendar.get(Calendar.DATE)))
        }
    }

    /**
     * For MONTH, this walks the given calendar forward one month at a time and changes it as it
     * goes. It adds "MM" strings until it passes December of that year or passes endCalendar. The
     * do-while loop guarantees at least one entry. For example, starting at January 1 2025 with
     * endCalendar in February 2025 gives "01" and "02".
     */
    fun buildOptions(calendar: Calendar, field: Int): Array<String> {
        return when(field) {
            Calendar.MONTH -> {
                val clampedCalendar = Calendar.getInstance()
                clampedCalendar.clear()
                clampedCalendar[Calendar.YEAR] = calendar[Calendar.YEAR]
                // getActualMaximum(MONTH) is the last month of the year, 11 for Gregorian, so the
                // loop stops after December.
                clampedCalendar[Calendar.MONTH] = calendar.getActualMaximum(Calendar.MONTH)
                clampedCalendar[Calendar.DAY_OF_MONTH] = calendar[Calendar.DAY_OF_MONTH]

                val options = mutableListOf<String>()
                do {
                    val month = calendar[Calendar.MONTH]
                    options.add(String.format("%02d", month + 1))
                    calendar.add(Calendar.MONTH, 1)
                } while (calendar <= clampedCalendar && calendar <= endCalendar)
                options.toTypedArray()
            }
            // Returns "01" up to the month's actual length, so February 2024 gives 29 entries.
            Calendar.DAY_OF_MONTH -> {
                val end = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
                IntRange(1, end).map{ String.format("%02d", it) }.toTypedArray()
            }
            else -> {
                // Any other field gives an empty array.
                emptyArray()
            }
        }
    }

    /**
     * Builds the day list from the currently displayed year and month. For example, if day 31 was
     * selected and the month changes to February 2023, the list has 28 entries and the index is
     * clamped from 30 to 27.
     */
    fun updateDayOptions(): Array<String> {
        val dayCalendar = Calendar.getInstance()
        dayCalendar.clear()
        dayCalendar[Calendar.YEAR] = binding.npYear.displayedValues[binding.npYear.value].toInt()
        dayCalendar[Calendar.MONTH] = binding.npMonth.displayedValues[binding.npMonth.value].toInt() - 1
        val dayEntries = buildOptions(dayCalendar, Calendar.DAY_OF_MONTH)
        if (binding.npDay.value > dayEntries.size -1) {
            binding.npDay.value = dayEntries.size - 1
        }
        binding.npDay.let {
            // Clearing displayedValues before changing maxValue keeps the picker from indexing the
            // old array past its end while the range grows.
            it.displayedValues = null
            it.maxValue = dayEntries.size - 1
            it.displayedValues = dayEntries
        }
        return dayEntries
    }

    /**
     * The year argument only chooses the first month: the start month in the start year, January
     * otherwise. The year itself is read from npYear, so npYear must already hold the new year.
     */
    fun updateMonthOptions(year: Int): Array<String> {
        val startCalendar = startDate.toCalendar()
        val monthCalendar = Calendar.getInstance()
        monthCalendar.clear()
        monthCalendar[Calendar.YEAR] = binding.npYear.displayedValues[binding.npYear.value].toInt()
        if (year == startCalendar[Calendar.YEAR])
            monthCalendar[Calendar.MONTH] = startCalendar[Calendar.MONTH]
        else
            monthCalendar[Calendar.MONTH] = Calendar.JANUARY

        monthCalendar[Calendar.DAY_OF_MONTH] = 1

        val monthEntries = buildOptions(monthCalendar, Calendar.MONTH)
        // The index is clamped before maxValue shrinks, as in updateDayOptions.
        if (binding.npMonth.value > monthEntries.size - 1) {
            binding.npMonth.value = monthEntries.size - 1
        }
        binding.npMonth.run {
            displayedValues = null
            maxValue = monthEntries.size - 1
            displayedValues = monthEntries
        }
        return monthEntries
    }

    val currentDate: String
        get() {
            val pickerValueReader = { p: NumberPicker ->
                p.displayedValues[p.value].toInt()
            }
            val calendar = Calendar.getInstance()
            // clear() sets the time to midnight, so only the year, month and day chosen in the
            // pickers reach the formatted string.
            calendar.clear()
            calendar[Calendar.YEAR] = pickerValueReader(binding.npYear)
            calendar[Calendar.MONTH] = pickerValueReader(binding.npMonth) - 1
            calendar[Calendar.DATE] = pickerValueReader(binding.npDay)
            return HolidayCalendar.displayDateFormat.format(calendar.time)
        }
}
