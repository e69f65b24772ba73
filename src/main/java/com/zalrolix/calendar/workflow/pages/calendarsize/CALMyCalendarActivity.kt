/*
 * Lets the user choose which holiday groups and personal events a calendar product shows over a
 * span of monthOffset months starting at startDate. requestHolidays builds the inclusive date
 * range and fetches holidays from the server. It merges them with the previous selections and
 * custom events, and refreshAdapter binds the result to an expandable list through the inner
 * HolidayAdapter. The activity and adapter share one HolidayCalendar, and every adapter refresh or
 * group toggle copies the current slot, start date and holidays into the model's backup fields and
 * saves in the background. onBackPressed, when originalSlot is set, writes the original values
 * back to the model and clears those backups, while showMonthTitle and updateHolidayLayout prepare
 * the month header and a text-fitting setup from the model's holiday slot.
 */
package com.zalrolix.calendar.workflow.pages.calendarsize

import android.app.ActivityOptions
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.RectF
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.BaseExpandableListAdapter
import androidx.fragment.app.Fragment
import app.network.ApiClient
import app.autofit.TextFitter
import com.zalrolix.calendar.CALActivity
import com.zalrolix.calendar.mode.CALStartDate
import com.zalrolix.calendar.mode.IxriTra
import com.zalrolix.fpuk.R
import androidx.core.content.ContextCompat
import app.core3.AppState
import app.core3.LocaleHelper
import app.ui3.LoadingDialogs
import app.media.DimensionsRepository
import app.dispatch2.MultiTargetListener
import app.analytics.tracking.ItemFilter
import app.calendar2.HolidayCalendar
import app.calendar2.HolidayCalendar.HolidayDate
import app.calendar2.HolidayCalendar.HolidayGroup
import app.calendar2.MonthFontManager
import app.calendar2.TextElement
import banner.upsell.UpsellClickListener
import app.log.Logger
import app.calendar3.GroupToggleListener
import app.calendar3.HolidayCheckListener
import app.calendar3.HolidayStrUtil
import app.calendar3.MyCalendarFilter
import app.calendar3.MyCalendarTransitionListener
import app.calendar3.OutOfRangeRemover
import app.calendar.CalendarSku
import app.calendar.ServerUrls
import app.product.Country
import transition.TransitionHelper
import app.calendar.binding.AddHolidayItemBinding
import app.calendar.binding.CustomHolidayItemBinding
import app.calendar.binding.HolidayItemBinding
import app.calendar.binding.HolidayTitleItemBinding
import app.calendar.binding.MyCalendarBinding
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import org.json.JSONObject

/**
 * The class is open, but its two lifecycle overrides are final. The holidays field is the one
 * calendar that requestHolidays replaces, refreshAdapter hands to the list, and asyncSaveData
 * writes back to the model.
 */
open class CALMyCalendarActivity : CALActivity() {
    lateinit var binding: MyCalendarBinding
    /**
     * Holds the product being edited. When null, onBackPressed restores nothing, asyncSaveData
     * saves nothing and requestHolidays skips the holiday slot request.
     */
    @JvmField var model: IxriTra? = null
    @JvmField var startDate: CALStartDate? = null
    @JvmField var holidays: HolidayCalendar? = null
    /**
     * Length of the requested range in months. requestHolidays ends the range one day before
     * startDate plus this many months, and the add-event dialog receives it too.
     */
    @JvmField var monthOffset: Int = 0
    @JvmField var adapter: HolidayAdapter? = null
    /**
     * Copied into the model's backupProductOption by asyncSaveData.
     */
    @JvmField var selectedSlot: CalendarSku? = null

    // Original values, restored in the model on back press
    @JvmField var originalStartDate: CALStartDate? = null
    @JvmField var originalHolidays: HolidayCalendar? = null
    @JvmField var originalSlot: CalendarSku? = null
    /**
     * Formats the start_date and end_date request values as year-month-day numbers in the current
     * country's locale. The month title uses its own formatter.
     */
    val dateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd", AppState.getCountry().locale)

    /**
     * Restoration runs only when originalSlot is set. The model's primary fields get the original
     * slot, start date and holidays back, the backup fields that asyncSaveData fills are cleared,
     * and the result is saved.
     */
    final override fun onBackPressed() {
        super.onBackPressed()

        // Restore the original values in the model
        model?.let {
            if (originalSlot != null) {
                it.changeProductOption(originalSlot)
                it.startDate = originalStartDate
                it.holidays = originalHolidays
                originalHolidays?.let { origin ->
                    Logger.d("CALMyCalendarActivity", " originHolidays =  " + origin.toJsonWithDates())
                }
                it.backupProductOption = null
                it.backupStartDate = null
                it.backupHolidays = null
                it.saveInBackground()
            }
        }
        // Placed after super.onBackPressed() so the empty animations apply to the exit it has just
        // started, matching the ones used when start opens the screen.
        overridePendingTransition(R.anim.no_animation, R.anim.no_animation)
    }

    final override fun onCreate(bundle: Bundle?) {

        val window = getWindow()
        // Window features must be requested before content is added, so this comes before
        // super.onCreate and setContentView. The exit and enter transitions set below depend on
        // this feature.
        window.requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS)
        val slideDown = TransitionHelper.createSlideDownAnim()
        val slideUp = TransitionHelper.createSlideUpAnim()
        window.setExitTransition(slideDown)
        window.setEnterTransition(slideUp)
        // The listener is attached to the enter transition, so it is told when the slide-up that
        // opens the screen starts and ends.
        slideUp.addListener(MyCalendarTransitionListener(this, slideUp))

        super.onCreate(bundle)
        binding = MyCalendarBinding.inflate(LayoutInflater.from(this))
        setContentView(binding.root)
    }

    /**
     * Also records the shown month as startDate, so the next requestHolidays and the add-event
     * dialog start from it. Austria uses the German locale for the month name, and upper-casing
     * the first character turns a lower-case month name such as "januar" into "Januar".
     */
    fun showMonthTitle(date: Calendar) {
        startDate = CALStartDate.fromCalendar(date)
        val locale = if (LocaleHelper.isAT()) {
            Country.COUNTRY_DE.locale
        } else {
            AppState.getCountry().locale
        }
        val dateFormat = SimpleDateFormat("MMMM yyyy", locale)
        val dateString = dateFormat.format(date.time)
        val dataString = dateString.substring(0, 1).uppercase(Locale.getDefault()) + dateString.substring(1)
        val string = SpannableString(dataString)
        val colorSpan = ForegroundColorSpan(Color.BLACK)
        val styleSpan = StyleSpan(Typeface.BOLD)
        // A bold black span covers the text up to and including the first colon, but only when
        // that colon comes after the first character. For example, a colon at index 5 styles
        // characters 0 to 5.
        val index = dateString.indexOf(":")

        if (index > 0) {
            string.setSpan(colorSpan, 0, index + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            string.setSpan(styleSpan, 0, index + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        // The tag keeps the Calendar that produced the text, so code reading the view can get the
        // date back without parsing it.
        binding.monthArrow.binding.tvDate.tag = date
        binding.monthArrow.binding.tvDate.text = string
    }

    /**
     * Turns the model's holiday_slot JSON into a TextFitter stored in HolidayStrUtil.holidayBuffer
     * for other code to use. Nothing changes when the model or the parsed TextElement is null.
     */
    fun updateHolidayLayout() {
        model?.let { book ->
            val textElement = TextElement.fromJson(book.holidaySlot)
            textElement?.let {
                // The element's position is stored as fractions of a page 1080 units wide. The
                // page height is 1080 times the height ratio, so a ratio of 1.5 gives 1620.
                val dimension = DimensionsRepository.getHeightRatio() * 1080.0f
                // With x 0.1, width 0.5, y 0.2 and height 0.1 on that 1620 page, the box runs from
                // 108 to 648 across and from 324 to 486 down.
                val rectF = RectF(
                    1080.0f * it.x,
                    it.y * dimension,
                    1080.0f * (it.x + it.width),
                    dimension * (it.y + it.height)
                )
                val textFitter = TextFitter()
                textFitter.spec = it
                textFitter.trimText = false
                textFitter.letterSpacing = it.letterSpacing
                textFitter.bounds = rectF
                // The start size is the box height scaled by the element's line height, so the
                // 162-unit box above with lineHeight 0.8 starts at 129.6.
                textFitter.baseSize = rectF.height() * it.lineHeight
                textFitter.font = MonthFontManager.getInstance().findFontByName(it.face)
                textFitter.reduceMargin = false
                textFitter.useScale = true
                textFitter.refHeight = 1080.0f
                textFitter.containerSize = dimension
                HolidayStrUtil.holidayBuffer = textFitter
            }
        }
    }

    /**
     * Selects or clears every date of the group at groupPosition, then syncs expansion: clearing
     * collapses the group, while selecting expands it only for the custom group. Requires adapter
     * and holidays to be set and the group to be a key of holidays.holidays, otherwise the !!
     * checks throw.
     */
    fun setGroupChecked(groupPosition: Int, selected: Boolean) {
        val holidays = this.holidays
        val adapter = this.adapter!!
        val first = adapter.getGroup(groupPosition) as HolidayCalendar.HolidayGroup
        val dates = holidays!!.holidays.get(first)!!
        val iterator = dates.iterator()
        while (iterator.hasNext()) {
            val date = iterator.next()
            date.selected = selected
        }
        if (!selected) {
            binding.holidayListView.collapseGroup(groupPosition)
        }
        if ((adapter.getGroup(groupPosition) as HolidayCalendar.HolidayGroup).isCustom && selected) {
            binding.holidayListView.expandGroup(groupPosition)
        }
        // Redraws the switches, arrows and rows for the new state before the selection is saved.
        adapter.notifyDataSetChanged()
        asyncSaveData()
    }

    /**
     * Fetches holidays for the range from startDate, merges them with existing selections and
     * custom events, and rebuilds the list; startDate must be set. When the model has no holiday
     * slot yet, it also requests one and builds the text layout from it.
     */
    fun requestHolidays() {
        val startCal = startDate!!.toCalendar()
        val endCal = Calendar.getInstance()
        endCal.time = startCal.time
        val startDateStr = dateFormat.format(startCal.time)
        // The end date is start plus monthOffset months minus one day, inclusive. From the 1st of
        // a month with monthOffset 12, it lands on the last day of the eleventh month after, which
        // is twelve whole months; with monthOffset 0 it is the day before the start.
        endCal.add(Calendar.MONTH, monthOffset)
        endCal.add(Calendar.DATE, -1)
        val endDateStr = dateFormat.format(endCal.time)
        val customEvents = holidays?.let { holidayCalendar ->
            val events = ArrayList(holidayCalendar.getCustomEvents())
            if (events.isNotEmpty()) {
                events.forEach(OutOfRangeRemover(this, startCal, endCal))
            }
            (holidayCalendar.findFirstGroup() ?: HolidayGroup(
                HolidayCalendar.customEventsTitle,
                Int.MIN_VALUE,
                true,
                false,
                true
            )).also {
                // customEvents is the calendar's first group if findFirstGroup finds one, else a
                // new group titled customEventsTitle. It is switched off when no custom events are
                // left, and it later serves as the map key for the event list after the server
                // reply.
                if (holidayCalendar.getCustomEvents().isEmpty()) {
                    it.selected = false
                }
            }
        } ?: HolidayGroup(
            HolidayCalendar.customEventsTitle,
            Int.MIN_VALUE,
            true,
            false,
            true
        )

        // Only a list already shown is redrawn here. With no events left, the custom group is
        // collapsed, and the check skips the -1 that indexOf returns when the group is not among
        // the sorted keys.
        adapter?.let {
            it.notifyDataSetChanged()
            if (holidays!!.getCustomEvents().isEmpty()) {
                val indexOf = holidays!!.getSortedGroups().indexOf(customEvents)
                if (indexOf >= 0) binding.holidayListView.collapseGroup(indexOf)
            }
        }

        // The dialog stays until a callback dismisses it. Both callbacks skip the dismissal if the
        // activity is finishing or destroyed.
        LoadingDialogs.showLoadingDialog("", "", true, this)
        Logger.e("CALMyCalendarActivity", "requestData: start_date:$startDateStr,end_date:$endDateStr")
        // The request sends the session key when there is one, plus the inclusive start_date and
        // end_date strings.
        ApiClient.postJsonRequest(
            ApiClient.getMethodNameQueryMap(ServerUrls.getCalendarHolidays()),
            HashMap<String, String>().also {
                ApiClient.addSessionKeyIfHave(it)
                it["start_date"] = startDateStr
                it["end_date"] = endDateStr
            },
            object : ApiClient.JsonResponseCallback() {
                override fun onSuccess(response: JSONObject) {
                    // Replies that arrive while the screen is finishing or destroyed are ignored,
                    // so no view or dialog of that activity is touched.
                    if (!isFinishing && !isDestroyed) {
                        try {
                            // A reply whose result is false leaves holidays and the list unchanged
                            // and only dismisses the dialog.
                            if (response.optBoolean("result")) {
                                val holidaysJson = response.optJSONObject("holidays")
                                if (holidaysJson != null) {
                                    val existingCalendar = holidays
                                    // On the first load, the parsed calendar is used as is. An
                                    // empty event list is attached under customEvents only when
                                    // the reply has at least one key, so an empty reply shows no
                                    // custom group.
                                    if (existingCalendar == null) {
                                        holidays = HolidayCalendar.fromJson(holidaysJson, true)
                                        val events = ArrayList<HolidayDate>()
                                        if (holidaysJson.length() > 0) {
                                            holidays!!.holidays.put(customEvents, events)
                                        }
                                    } else {
                                        // On later loads, the current custom event list is kept
                                        // and mergeSelections copies selections from the old
                                        // calendar onto the new one. The custom group is then
                                        // re-attached with those events, or removed when the reply
                                        // has no keys.
                                        val events = existingCalendar.getCustomEvents()
                                        val calendar = HolidayCalendar.fromJson(holidaysJson, true)
                                        calendar.mergeSelections(existingCalendar)
                                        holidays = calendar
                                        if (holidaysJson.length() > 0) {
                                            holidays!!.holidays.put(customEvents, events)
                                        } else {
                                            holidays!!.holidays.remove(customEvents)
                                        }
                                    }
                                } else {
                                    // A missing holidays object resets the calendar to an empty
                                    // map, which drops the custom events as well.
                                    holidays = HolidayCalendar(HashMap())
                                }
                                // Creates the adapter on the first success and otherwise swaps the
                                // new calendar into the existing one; either way the list shows
                                // the new data.
                                refreshAdapter(this@CALMyCalendarActivity)
                            }
                        } catch (e: Exception) {
                            // A parse or list failure is only printed; the dialog is still
                            // dismissed below.
                            e.printStackTrace()
                        }
                        LoadingDialogs.dismissProgress(this@CALMyCalendarActivity)
                    }
                }

                override fun onError(response: JSONObject?) {
                    if (!isFinishing && !isDestroyed) {
                        LoadingDialogs.dismissProgress(this@CALMyCalendarActivity)
                    }
                }
            })
        // Only fetched while the model lacks a holiday_slot. Once a holiday_slot object has been
        // stored, later calls skip the request; errors are ignored, leaving the previous layout in
        // place.
        model?.let {
            if (it.holidaySlot == null) {
                ApiClient.requestSpiInstruction(it.themeId, startDateStr, it.pageCount, null, object : ApiClient.JsonResponseCallback() {
                    override fun onSuccess(response: JSONObject) {
                        model?.holidaySlot = response.optJSONObject("holiday_slot")
                        updateHolidayLayout()
                    }

                    override fun onError(response: JSONObject?) {}
                })
            }
        }
    }

    /**
     * Shows one group row per sorted group of holidays and, under each, its dates, with a trailing
     * add row in the custom group. Views are recycled by type, each keeping its binding in the
     * tag, and every notifyDataSetChanged also saves through asyncSaveData.
     */
    inner class HolidayAdapter(var holidays: HolidayCalendar) : BaseExpandableListAdapter() {
        val activity: CALMyCalendarActivity
            get() = this@CALMyCalendarActivity
        val DEFAULT_TYPE = 0
        val ADD_TYPE = 1
        val CUSTOM_TYPE = 2
        /**
         * Returned by getChild for the add row, so getChildId has a non-null object to hash.
         */
        val placeholder = Any()
        @JvmField var listener: OnItemClickListener? = null
        var dateClickListener: OnItemLongClickListener? = null
        /**
         * Positions are indexes into this list, so it must be refreshed together with holidays, as
         * refreshAdapter does.
         */
        var groupKeys: ArrayList<*>? = holidays.getSortedGroups()

        var visibleChildren: List<HolidayDate> = holidays.getCustomEvents()
        private val unCheckedColor: ColorStateList = ColorStateList.valueOf(Color.LTGRAY)

        override fun getGroup(groupPosition: Int): Any? = groupKeys!![groupPosition]

        override fun getGroupCount(): Int = groupKeys?.size ?: 0

        override fun getGroupId(groupPosition: Int): Long = getGroup(groupPosition)!!.hashCode().toLong()

        override fun getGroupType(groupPosition: Int): Int {
            // Type 1 marks a custom group. A position past the end of groupKeys falls back to 0
            // instead of throwing.
            return if (groupKeys!!.size > groupPosition && (groupKeys!![groupPosition] as HolidayGroup).isCustom) {
                1
            } else {
                0
            }
        }

        override fun getGroupTypeCount(): Int {
            // Both group types are declared even while the list is empty.
            return 2
        }

        // A custom group ends with an extra row for adding an event
        override fun getChildType(groupPosition: Int, childPosition: Int): Int {
            // In a custom group with 3 events, child positions 0 to 2 get DEFAULT_TYPE and
            // position 3 gets ADD_TYPE, while every child of any other group gets CUSTOM_TYPE. The
            // count is read from holidays.getSortedGroups() rather than groupKeys, so the two must
            // list the same groups.
            return when {
                getGroupType(groupPosition) == 1 ->
                    if (childPosition < holidays.holidays[holidays.getSortedGroups()[groupPosition] as HolidayGroup]!!.size)
                        DEFAULT_TYPE
                    else ADD_TYPE

                else -> CUSTOM_TYPE
            }
        }

        override fun getChildView(
            groupPosition: Int,
            childPosition: Int,
            isLastChild: Boolean,
            convertView: View?,
            parent: ViewGroup
        ): View? {
            var view = convertView
            // CUSTOM_TYPE binds a holiday row with a check icon, DEFAULT_TYPE a personal event row
            // with a delete icon, and ADD_TYPE the add-event row. Because getChildTypeCount and
            // getChildType declare these types, a recycled convertView always comes from the same
            // type, which keeps the tag casts below valid.
            when (getChildType(groupPosition, childPosition)) {
                CUSTOM_TYPE -> {
                    val child = getChild(groupPosition, childPosition) as HolidayDate?
                    val binding = if (view == null) {
                        HolidayItemBinding.inflate(
                            LayoutInflater.from(parent.context),
                            parent,
                            false
                        ).also {
                            // The binding is stored in the root's tag so a recycled view can be
                            // rebound without inflating or looking up its children again.
                            view = it.root.also { binding -> binding.tag = it }
                        }
                    } else {
                        view!!.tag as HolidayItemBinding
                    }
                    child?.let {
                        binding.tvContent.setText(it.name)
                        binding.tvTitle.setText(it.formatShortDate())
                        // The icon's selected state mirrors the holiday's selected flag, and the
                        // tint is reapplied on every bind.
                        binding.ivCheck.isSelected = it.selected
                        binding.ivCheck.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(this@CALMyCalendarActivity, R.color.colorPrimary)))
                        binding.root.setOnClickListener { _ ->
                            // A tap toggles the holiday; the list refresh saves the change.
                            it.selected = !it.selected
                            binding.ivCheck.isSelected = it.selected
                            notifyDataSetChanged()
                        }
                    }
                }

                DEFAULT_TYPE -> {
                    val child = getChild(groupPosition, childPosition) as HolidayDate?
                    val binding = if (view == null) {
                        CustomHolidayItemBinding.inflate(
                            LayoutInflater.from(parent.context),
                            parent,
                            false
                        ).also {
                            view = it.root.also { v -> v.tag = it }
                        }
                    } else {
                        view!!.tag as CustomHolidayItemBinding
                    }
                    child?.let {
                        binding.tvContent.setText(it.name)
                        binding.tvTitle.setText(it.formatShortDate())
                        binding.ivDelete.setImageTintList(ColorStateList.valueOf(Color.GRAY))
                        // Events flagged exceedsMaxLength show their name in red. The else branch
                        // resets the colour because the view may be a recycled red one.
                        if (it.exceedsMaxLength) {
                            binding.tvContent.setTextColor(ContextCompat.getColor(parent.context, R.color.clrRed))
                        } else {
                            binding.tvContent.setTextColor(ContextCompat.getColor(parent.context, R.color.primary_text))
                        }
                        // One UpsellClickListener serves both the name and the date text of the
                        // event.
                        val clickListener = UpsellClickListener(1, this@HolidayAdapter, parent, it)
                        binding.tvContent.setOnClickListener(clickListener)
                        binding.tvTitle.setOnClickListener(clickListener)
                        // Removes the event from the calendar's custom event list; the refresh
                        // that follows redraws the list and saves.
                        binding.ivDelete.setOnClickListener { _ ->
                            holidays.getCustomEvents().remove(it)
                            notifyDataSetChanged()
                        }
                    }
                }

                ADD_TYPE -> {
                    val binding = if (view == null) {
                        AddHolidayItemBinding.inflate(
                            LayoutInflater.from(parent.context),
                            parent,
                            false
                        ).also {
                            view = it.root.also { v -> v.tag = it }
                        }
                    } else {
                        view!!.tag as AddHolidayItemBinding
                    }
                    // The dialog gets the shared calendar, no existing event, startDate and
                    // monthOffset, and its listener is a MultiTargetListener with code 12 wrapping
                    // this adapter. startDate must be set when the row is tapped.
                    binding.root.setOnClickListener { _ ->
                        // Opens the editor for a new personal event.
                        HolidayEditDialog(this@CALMyCalendarActivity, holidays, null, startDate!!, monthOffset)
                            .apply { listener = MultiTargetListener(this@HolidayAdapter, 12) }
                            .show()
                    }
                }
            }
            return view
        }

        /**
         * A custom group reports its event count plus one for the add row, so 3 events give 4
         * children; other groups report their date count. Each group must be a key of
         * holidays.holidays, or the !! throws.
         */
        override fun getChildrenCount(groupPosition: Int): Int {
            return if (getGroupType(groupPosition) == DEFAULT_TYPE) {
                holidays.holidays[groupKeys!![groupPosition] as HolidayGroup]!!.size
            } else {
                (holidays.holidays[groupKeys!![groupPosition] as HolidayGroup]!!.size + 1)
            }
        }

        override fun getChild(groupPosition: Int, childPosition: Int): Any? {
            if (getChildType(groupPosition, childPosition) == ADD_TYPE) {
                // The add row sits one past the last event, so indexing the list there would be
                // out of range; the shared placeholder object is returned instead.
                return placeholder
            }
            return holidays.holidays[groupKeys!![groupPosition] as HolidayGroup]!![childPosition]
        }

        override fun getChildId(groupPosition: Int, childPosition: Int): Long {
            return getChild(groupPosition, childPosition)!!.hashCode().toLong()
        }

        override fun getChildTypeCount(): Int = 3

        /**
         * Ids are hash codes of groups and dates, so they are not promised to stay the same across
         * refreshes.
         */
        override fun hasStableIds(): Boolean = false

        /**
         * Rows handle taps through their own click listeners, not through list selection.
         */
        override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean = false

        override fun getGroupView(
            groupPosition: Int,
            isExpanded: Boolean,
            convertView: View?,
            parent: ViewGroup
        ): View? {

            // Reuses the binding kept in a recycled view's tag, or inflates a new title row and
            // tags it with its binding.
            val (binding, view) = if (convertView == null) {
                HolidayTitleItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                ).let { itBinding ->
                    itBinding to itBinding.root.also {
                        it.tag = itBinding
                    }
                }
            } else {
                val itBinding = convertView.tag as HolidayTitleItemBinding
                itBinding to convertView
            }
            (getGroup(groupPosition) as HolidayGroup).let {

                binding.tvTitle.text = it.title

                // A selected custom group's title turns red when any custom event matches
                // ItemFilter(1). Every other case resets the title to the normal colour, which
                // recycled rows need.
                if (it.isCustom) {
                    val events = holidays.getCustomEvents()
                    if (events.isNotEmpty()) {
                        val hasExceeding = events.stream().filter(ItemFilter(1)).findAny().isPresent
                        if (hasExceeding && it.selected) {
                            binding.tvTitle.setTextColor(ContextCompat.getColor(parent.context, R.color.clrRed))
                        } else {
                            binding.tvTitle.setTextColor(ContextCompat.getColor(parent.context, R.color.primary_text))
                        }
                    } else {
                        binding.tvTitle.setTextColor(ContextCompat.getColor(parent.context, R.color.primary_text))
                    }
                } else {
                    binding.tvTitle.setTextColor(ContextCompat.getColor(parent.context, R.color.primary_text))
                }

                binding.swHoliday.isChecked = it.selected
                // Skips the switch's toggle animation so a recycled row does not animate into the
                // newly bound state.
                binding.swHoliday.jumpDrawablesToCurrentState()
                binding.ivArrowRight.setImageResource(
                    if (isExpanded) R.drawable.cal_ic_holiday_arrow_down
                    else R.drawable.cal_ic_holiday_arrow_right
                )
                // For a collapsed group that is switched off, the arrow is hidden but keeps its
                // space.
                binding.ivArrowRight.visibility =
                    if (isExpanded || it.selected) View.VISIBLE else View.INVISIBLE
                // Both listeners are rebuilt on every bind with the current group and position,
                // because a recycled row may have shown a different group.
                binding.swHoliday.setOnCheckedChangeListener(HolidayCheckListener(this@HolidayAdapter, it, binding, groupPosition, parent))
                binding.root.setOnClickListener(GroupToggleListener(this@HolidayAdapter, it, groupPosition, isExpanded))
            }
            return view
        }

        /**
         * Every refresh, whether from a row tap, a deletion, setGroupChecked or refreshAdapter,
         * also saves the current state.
         */
        override fun notifyDataSetChanged() {
            super.notifyDataSetChanged()
            asyncSaveData()
        }
    }

    /**
     * Writes the current slot, start date and holidays into the model's backup fields and saves in
     * the background, leaving the primary fields as they are. Skipped when model or holidays is
     * null.
     */
    fun asyncSaveData() {
        model?.let { it ->
            holidays?.let { holidayCalendar ->
                Logger.d("CALMyCalendarActivity", " asyncSaveData======> ")
                it.backupProductOption = selectedSlot
                it.backupStartDate = startDate
                it.backupHolidays = holidayCalendar
                it.saveInBackground()
            }
        }
    }

    /**
     * Declares no members. It types the adapter's listener field, which refreshAdapter fills with
     * a MyCalendarFilter.
     */
    interface OnItemClickListener {
    }

    /**
     * Declares no members. It types dateClickListener, which refreshAdapter sets to a
     * MultiTargetListener with code 11.
     */
    interface OnItemLongClickListener {
    }

    companion object {
        @JvmStatic
        fun start(fragment: Fragment, date: CALStartDate?) {
            // Does nothing if the fragment is no longer attached to an activity.
            if (fragment.activity == null) return
            val intent = Intent(fragment.activity, CALMyCalendarActivity::class.java)
            intent.putExtra("startDate", date)
            // Request code 1013 routes the result back to this fragment's onActivityResult. The
            // scene transition options let the window transitions set in onCreate play.
            fragment.startActivityForResult(
                intent,
                1013,
                ActivityOptions.makeSceneTransitionAnimation(fragment.activity).toBundle()
            )
            // Empty animations replace the default activity switch animation, leaving only the
            // scene transition.
            fragment.activity!!.overridePendingTransition(R.anim.no_animation, R.anim.no_animation)
        }

        @JvmStatic
        fun refreshAdapter(activity: CALMyCalendarActivity) {
            // Requires holidays to be set. The first call creates the adapter, wires both
            // listeners and attaches it to the list; later calls swap the calendar, sorted groups
            // and custom events into the same adapter and refresh it, which also saves.
            if (activity.adapter == null) {
                activity.adapter = activity.HolidayAdapter(activity.holidays!!)
                activity.adapter?.listener = MyCalendarFilter(activity)
                activity.adapter?.dateClickListener = MultiTargetListener(activity, 11)
                activity.binding.holidayListView.setAdapter(activity.adapter)
            } else {
                val cal = activity.holidays!!
                activity.adapter?.holidays = cal
                activity.adapter?.groupKeys = cal.getSortedGroups()
                activity.adapter?.visibleChildren = cal.getCustomEvents()
                activity.adapter?.notifyDataSetChanged()
            }
        }
    }
}
