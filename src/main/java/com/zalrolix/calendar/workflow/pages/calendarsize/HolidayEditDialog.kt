/*
 * A dialog for entering or editing one holiday's name and date, which checks as the user types
 * whether the name still fits next to the text that holidayData.describeDates returns for the
 * chosen date. onCreate fills both fields from currentHoliday and attaches watchers. An edit to
 * either field runs refreshHolidayText, which measures the combined text with
 * HolidayStrUtil.holidayBuffer, colours the part of the name beyond the fitted text red and
 * updates inputValid. The add button converts the date from display to ISO format, stores the
 * holiday through holidayData.addHoliday and passes the result to listener before closing. binding
 * exists only after onCreate, so refreshHolidayText must not run earlier.
 */
package com.zalrolix.calendar.workflow.pages.calendarsize

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDialog
import app.calendar.binding.AddHolidayDialogBinding
import app.calendar2.HolidayCalendar
import app.calendar3.HolidayStrUtil
import app.calendar3.TextInputFilter
import com.zalrolix.calendar.mode.CALStartDate
import com.zalrolix.calendar.workflow.pages.edit.text.CALMyForegroundSpan

class HolidayEditDialog @JvmOverloads constructor(
    context: Context,
    private val holidayData: HolidayCalendar,
    val currentHoliday: HolidayCalendar.HolidayDate?,
    private val currentStartDate: CALStartDate,
    private val holidayIndex: Int
) : AppCompatDialog(context, 0) {

    /**
     * Set in onCreate; reading it before the dialog is created throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: AddHolidayDialogBinding

    /**
     * Receives the holiday returned by addHoliday after a successful add, just before the dialog
     * closes.
     */
    interface HolidaySelectListener {
        fun onHolidaySelected(holiday: HolidayCalendar.HolidayDate)
    }

    var listener: HolidaySelectListener? = null

    /**
     * Set by refreshHolidayText: true when the whole name lies within the fitted text, and false
     * when part of it is marked red or the text is null. It keeps its last value when the name is
     * empty or computeFit returns null.
     */
    var inputValid = false
    /**
     * Prefix measured in front of the name; refreshHolidayText recomputes it from the parsed date
     * field on every run with a non-empty name.
     */
    var otherHolidayStr: String = ""

    private val addHolidayWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

        }

        override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

        }

        override fun afterTextChanged(editable: Editable?) {
            refreshHolidayText(editable)
        }
    }

    /**
     * Runs on the name field's text. The fitter measures otherHolidayStr plus the name, and the
     * fitted length minus the prefix length is where the red part of the name begins.
     */
    fun refreshHolidayText(editable: Editable?) {
        if (editable != null) {
            if (!TextUtils.isEmpty(editable)) {
                // The date field shows the display format; the holiday data expects the ISO format
                val isoDateStr = try {
                    // A date that fails to parse gives null, which is passed to describeDates
                    // instead of stopping the check.
                    val date = HolidayCalendar.displayDateFormat.parse(binding.edtEventDate.getText().toString())
                    if (date != null) HolidayCalendar.isoDateFormat.format(date) else null
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
                otherHolidayStr = holidayData.describeDates(isoDateStr, false, currentHoliday)
                val input = otherHolidayStr + binding.edtEventName.text.toString()
                // holidayBuffer may be null, and then pair is null, so the spans, the background
                // and inputValid all stay as they were.
                val fitter = HolidayStrUtil.holidayBuffer
                fitter?.text = input
                val pair = fitter?.computeFit()
                if (pair != null) {
                    val hasOverflowSpan = CALMyForegroundSpan(Color.RED)
                    var spanStart = -1
                    // Example with a 10-character prefix and an 11-character name: a fitted length
                    // of 15 gives spanStart 5, so name characters 5 to 10 turn red. A length of 21
                    // gives 11, which fails the range check below and counts as valid. A length
                    // above 21 gives -1, which is also valid, and a length of 10 or less gives 0,
                    // so the whole name turns red.
                    if (pair.text.length > editable.length + otherHolidayStr.length) {
                        spanStart = -1
                    } else if (pair.text.length > otherHolidayStr.length) {
                        spanStart = pair.text.length - otherHolidayStr.length
                    } else {
                        spanStart = 0
                    }
                    // Old red spans are removed first, so a shortened name does not keep stale
                    // colouring.
                    val spans = editable.getSpans(
                        0,
                        editable.length,
                        CALMyForegroundSpan::class.java
                    )
                    for (span in spans) {
                        editable.removeSpan(span)
                    }

                    if (spanStart >= 0 && spanStart < editable.length) {
                        editable.setSpan(
                            hasOverflowSpan,
                            spanStart,
                            editable.length,
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                        binding.edtEventName.setBackgroundResource(com.zalrolix.fpuk.R.drawable.edt_invalid_bg)
                        inputValid = false
                    } else {
                        binding.edtEventName.setBackgroundResource(com.zalrolix.fpuk.R.drawable.edt_valid_bg)
                        inputValid = true
                    }
                }
            }
        }
        if (editable == null) {
            inputValid = false
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AddHolidayDialogBinding.inflate(LayoutInflater.from(context))
        setContentView(binding.root)



        // Called after setContentView, so the dialog spans the screen width and wraps its height.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.WRAP_CONTENT)
        // The stored date is ISO while the field shows display format; a date that cannot be
        // parsed leaves the field empty.
        val holidayStr = if (currentHoliday == null) null else try {
            val date = HolidayCalendar.isoDateFormat.parse(currentHoliday.date)
            if (date != null) HolidayCalendar.displayDateFormat.format(date) else null
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        // Both fields are filled before their watchers are attached, so these setText calls do not
        // run refreshHolidayText; the check at the end of onCreate covers that.
        binding.edtEventName.setText(currentHoliday?.let { it.name } ?: "")
        binding.edtEventDate.setText(holidayStr ?: "")
        // The filter is set after the initial text, so it applies to later edits only.
        binding.edtEventName.setFilters(arrayOf(TextInputFilter(HolidayStrUtil.holidayBuffer?.font)))
        // The two flags are separate bits, so adding them gives the same result as or-ing them.
        binding.edtEventName.inputType = InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_FLAG_CAP_WORDS
        binding.edtEventName.addTextChangedListener(addHolidayWatcher)
        binding.edtEventDate.setOnClickListener {
        }
        binding.edtEventDate.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                // When the name is non-empty, refreshHolidayText replaces this value with one
                // built from the parsed date.
                otherHolidayStr = holidayData.describeDates(editable?.toString() ?: "", false, currentHoliday)
                refreshHolidayText(binding.edtEventName.text)
            }
        })
        binding.btnCancel.setOnClickListener { cancel() }
        binding.btnAdd.setOnClickListener {
                // With holidayIndex -1 the add button does nothing.
                if (holidayIndex != -1) {
                    // The date field shows the display format; the event is stored with the ISO
                    // date.
                    try {
                        val holidayName = binding.edtEventName.text.toString()
                        val date =
                            HolidayCalendar.isoDateFormat.format(HolidayCalendar.displayDateFormat.parse(binding.edtEventDate.text.toString()))

                        // If parsing or adding throws, the listener is not called and the dialog
                        // stays open with the date field marked invalid.
                        val holiday = holidayData.addHoliday(holidayName, date, currentHoliday)
                        listener?.onHolidaySelected(holiday)
                        cancel()
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                        binding.edtEventDate.setBackgroundResource(com.zalrolix.fpuk.R.drawable.edt_invalid_bg)
                    }
                }
        }

        // Applies the red marking and sets inputValid for a name loaded from currentHoliday.
        if (!TextUtils.isEmpty(binding.edtEventName.getText() ?: "")) {
            refreshHolidayText(binding.edtEventName.text)
        }
    }
}
