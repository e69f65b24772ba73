/*
 * Lets a form user pick a year, month and day through three tappable text fields. Each field opens
 * a scroll-picker dialog, and the chosen index goes to a listener object that updates this view's
 * selection fields. Selection is held as indexes: selectedYearIndex points into yearOptions,
 * selectedMonth into monthOptions, and selectedDay is the day number itself; index 0 in each list
 * means no choice. After a change the listeners call checkDateValid, then updateTextViews, then
 * the debounced change callback. That order clears a day that no longer exists before the texts
 * and the form value are rebuilt.
 */
package com.zalrolix.screens.garlevel.upsell.product.dynamic.page.formview.widget

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.zalrolix.fpuk.R
import com.zalrolix.views.CustomNumberPicker
import app.binding2.DatePickerViewBinding
import app.binding2.DatePickerViewEuBinding
import app.ui3.toVisibility
import app.layout3.ScreenConfig.FormField
import app.core3.AppState
import app.core3.LocaleHelper
import org.json.JSONObject
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Form widget for picking a year, month and day.
 */
class DatePickerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : BaseFormWidget(context, attrs, defStyleAttr) {
	lateinit var monthView: TextView
	lateinit var dayView: TextView
	lateinit var yearView: TextView
	lateinit var titleView: TextView
	lateinit var subTitleView: TextView
	
	/**
	 * Newest year first: index 0 is the don't-know entry, index 1 the current year, and the list
	 * runs back 120 years, so it holds 122 entries.
	 */
	private var yearOptions: Array<String> = buildYearOptions(120)
	
	/**
	 * Null means unset; the change listeners turn picker position 0 into null.
	 */
	var selectedYearIndex: Int? = null
	var selectedMonth: Int? = null
	var selectedDay: Int? = null
	
	/**
	 * Year and day for the form value are read back from the shown text, so they follow
	 * updateTextViews; text that is not a number yields null.
	 */
	private val currentYear: Int?
		get() = yearView.text.toString().toIntOrNull()
	
	private val currentMonth: Int?
		get() = selectedMonth
	
	private val currentDay: Int?
		get() = dayView.text.toString().toIntOrNull()
	
	/**
	 * The US locale inflates one layout and every other locale the EU layout; both bindings give
	 * the same five views, which must be assigned before the click listeners below use them.
	 */
	init {
		if (LocaleHelper.isUS())
		{
			DatePickerViewBinding.inflate(LayoutInflater.from(context), this, true).let {
				monthView = it.monthText
				dayView = it.dayText
				yearView = it.yearText
				titleView = it.pickerTitle
				subTitleView = it.pickerSubtitle
			}
		} else
		{
			DatePickerViewEuBinding.inflate(LayoutInflater.from(context), this, true).let {
				monthView = it.monthText
				dayView = it.dayText
				yearView = it.yearText
				titleView = it.pickerTitle
				subTitleView = it.pickerSubtitle
			}
		}
		monthView.setOnClickListener {
			showPickerDialog(resources.getString(R.string.MONTH_OPTION), monthOptions, selectedMonth ?: 0, MonthChangeListener(this))
		}
		dayView.setOnClickListener {
			// The day list runs 0 to 31, so a picker position equals the day number.
			showPickerDialog(resources.getString(R.string.DAY_OPTION), (0..31).map { it.toString() }.toTypedArray(), selectedDay
							  ?: 0, DayChangeListener(this))
		}
		yearView.setOnClickListener {
			showPickerDialog(resources.getString(R.string.YEAR_OPTION), yearOptions, selectedYearIndex ?: 0, YearChangeListener(this))
		}
	}
	
	// Clears the day when it does not exist in the selected month (and year, if any).
	internal fun checkDateValid() {
		val year = selectedYearIndex?.let { yearOptions[it] }
		val month = selectedMonth
		val day = selectedDay
		val hasYear = year?.toInt()
		// Validity is tested by strict parsing of month-day or year-month-day text; a missing
		// month or day counts as valid.
		val inputDate = if (month != null && day != null) {
			// 闰年适配
			if (! (month == 2 && day == 29 && hasYear == null)) {
				var dateStr = "$month-$day"
				if (hasYear != null) {
					dateStr = "$hasYear-$dateStr"
				}
				try {
					if (hasYear == null) {
						// Example: month 4 and day 31 give "4-31", which the non-lenient format
						// rejects, so the day is cleared; with a year, "2024-2-29" parses but
						// "2023-2-29" does not.
						monthDayFormat.parse(dateStr)
					} else {
						yearMonthDayFormat.parse(dateStr)
					}
					true
				} catch (e : ParseException) {
					e.printStackTrace()
					false
				}
			} else { true }
		} else { true }
		// Only the day is dropped; month and year stay as chosen.
		if (! inputDate) {
		selectedDay = null
		}
	}
	
	
	
	/**
	 * Starts the picker at position, clamped to the last index, and passes the chosen index to
	 * listener only when the done button is pressed.
	 */
	fun showPickerDialog (
		title : String,
		dataArrays : Array<String>,
		position: Int,
		listener : (Int) -> Unit,
	) {
        val dialogView = LayoutInflater.from(context).inflate(R.layout.md_layout_scroll_select_dialog, null, false)
		val picker = dialogView.findViewById<CustomNumberPicker>(R.id.number_picker)
        picker.apply {
            displayedValues = dataArrays
            maxValue = dataArrays.size - 1
            minValue = 0
            value = position.coerceAtMost(dataArrays.size - 1)
        }
		
        AlertDialog.Builder(context)
            .setView(dialogView)
            .setTitle(title)
            .setPositiveButton(resources.getString(R.string.TXT_DONE)) { _, _ -> listener(picker.value) }
            .create().show()
    }
	

	// refresh view content.
	fun updateTextViews() {
		// Each index is turned back into its label, and null shows an empty field.
		yearView.text = selectedYearIndex?.let { yearOptions[it] } ?: ""
		monthView.text = selectedMonth?.let { monthOptions[it] } ?: ""
		dayView.text = selectedDay?.toString() ?: ""
	}
	
	override fun setViewParams(params: FormField) {
		super.setViewParams(params)
		formKey = params.formKey
		if (params.tips.isNullOrEmpty()) {
			titleView.text = params.title
		} else {
			// When tips are present, the last three characters (space, symbol, space) become a
			// link that shows the tips in a dialog.
			val titleString = SpannableString("${params.title} ⓘ ")
			val clickableSpan = object : ClickableSpan() {
				override fun onClick(widget: View) {
					AlertDialog.Builder(context)
						.setMessage(params.tips)
						.setPositiveButton(context.getString(R.string.TXT_OK), null)
						.create().show()
				}
				override fun updateDrawState(ds: TextPaint) {
					// Keeps the link in the title's own color without an underline.
					ds.color = titleView.textColors.defaultColor
					ds.isUnderlineText = false
				}
			}

			titleString.setSpan(clickableSpan, titleString.length - 3, titleString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
			titleView.text = titleString
			// Without this movement method the span would not receive clicks.
			titleView.movementMethod = LinkMovementMethod.getInstance()
		}
		subTitleView.text = params.subTitle
		subTitleView.visibility = (!params.subTitle.isNullOrEmpty()).toVisibility()
		
		// A value of 0 keeps the current year list; otherwise the list is rebuilt before the
		// extra's year is looked up in it.
		params.yearsBeforeNow.takeIf { it != 0 }?.let { yearNum ->
			yearOptions = buildYearOptions(yearNum)
		}
		
		// read days month and year form extra
		if (params.extra != null) {
			val extra = params.extra as JSONObject
			// An absent or negative day or month becomes null; the year is matched by its label,
			// so a year outside the list leaves no year selected.
			selectedDay = extra.optInt("day", -1).let { if (it < 0) null else it }
			selectedYearIndex = yearOptions.indexOf(extra.optString("year")).let { if (it < 0) null else it }
			selectedMonth = extra.optInt("month", -1).let { if (it < 0) null else it }
			updateTextViews()
		}
	}
	
	override fun isValid()  = true
	
	override fun setEnable(enable: Boolean) {
	}
	
	
	/**
	 * Each key maps to an empty string when its part is unset.
	 */
	override fun getFormValue(): Map<String, String> {
		return mapOf(
			"year" to (currentYear?.toString() ?: ""),
			"month" to (currentMonth?.toString() ?: ""),
			"day" to (currentDay?.toString() ?: "")
		)
	}
	
	companion object {
		/**
		 * Index 0 is the don't-know text and indices 1 to 12 are the month names, so a month's
		 * index equals its calendar number.
		 */
		private val monthOptions: Array<String> = run {
			(0 .. 11).map {
				Calendar.getInstance().apply { set(Calendar.MONTH, it) }
				getMonthDisplayName(it)
			}.toMutableList().apply {
				add(0, AppState.getApplication().getString(R.string.TXT_DONT_KNOW))
			}.toTypedArray()
		}
		@JvmStatic
		fun buildYearOptions(yearsBeforeNow : Int) : Array<String> {
			// Example: yearsBeforeNow 2 in year Y gives don't-know, Y, Y-1, Y-2.
			return IntRange(Calendar.getInstance().get(Calendar.YEAR) - yearsBeforeNow, Calendar.getInstance().get(Calendar.YEAR))
				.map { it.toString() }.toMutableList().apply {
					add(AppState.getApplication().getString(R.string.TXT_DONT_KNOW))
				}.reversed().toTypedArray()
		}

		private val monthDayFormat: SimpleDateFormat = run {
            // Non-lenient, so an out-of-range day such as 31 in a 30-day month fails to parse
            // instead of rolling into the next month.
            val simpleDateFormat = SimpleDateFormat("MM-dd", Locale.US)
            simpleDateFormat.apply {
                isLenient = false
            }

        }
		private val yearMonthDayFormat : SimpleDateFormat = run {
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            simpleDateFormat.apply {
                isLenient = false
            }
        }

		private fun getMonthDisplayName(month : Int) : String {
			val res = AppState.getApplication().resources
			val monthNames = res.getStringArray(R.array.month_display_name)
			// Clamped to 0..11 so any input picks an entry of the month name array.
			val safeMonth = month.coerceAtLeast(0).coerceAtMost(11)
			return monthNames[safeMonth]
		}
	}
	
}
