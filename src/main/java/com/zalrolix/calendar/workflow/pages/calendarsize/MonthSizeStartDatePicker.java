/*
 * Shows a start month picker made of a year header with arrows, a two-column grid of the displayed
 * year's months, a start date label and a done button. MonthAdapter holds the shared state
 * (displayYear, displayMonth, pickerCalendar). The arrows, month taps and setSelectedStartDate all
 * write that state, and the grid and label read it back. The earliest reachable month comes from
 * the server time when one is known, and from the device clock otherwise. setUpViews runs from
 * every constructor and must finish first, since the other methods read binding and adapter.
 */
package com.zalrolix.calendar.workflow.pages.calendarsize;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrolix.calendar.CALActivity;
import com.zalrolix.fpuk.R;

import app.calendar.binding.MonthItemBinding;
import app.calendar.binding.MonthSizeDatePickerBinding;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import app.core3.AppState;
import app.core3.LocaleHelper;
import app.product.Country;

import app.calendar3.CalendarItemDecoration;

public class MonthSizeStartDatePicker extends FrameLayout {
    public MonthAdapter adapter;
    public MonthSizeDatePickerBinding binding;
    /**
     * Formats the full month name and year, using the German locale when LocaleHelper.isAT() is
     * true and the app country's locale otherwise.
     */
    public final SimpleDateFormat dateFormat =
            new SimpleDateFormat("MMMM yyyy", LocaleHelper.isAT()?Country.COUNTRY_DE.locale:AppState.getCountry().locale);
    /**
     * Read once at construction, so the year that hides the left arrow and the month used for
     * clamping stay fixed for the life of this view.
     */
    public final Calendar serverCalendar = getServerCalendar();

    public OnDoneClickListener doneListener;

    public MonthSizeStartDatePicker(@NonNull CALActivity context) {
        super(context);

        setUpViews(context);
    }

    public MonthSizeStartDatePicker(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        setUpViews(context);
    }

    public MonthSizeStartDatePicker(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUpViews(context);
    }

    /**
     * Starts from the device clock in the default time zone and switches to the server timestamp
     * only when that is positive, so a zero or negative stamp falls back to local time.
     */
    private static Calendar getServerCalendar() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getDefault());

        if (AppState.getServerTimeStamp() > 0) {
            cal.setTimeInMillis(AppState.getServerTimeStamp());
        }
        return cal;
    }

    public static Calendar newServerCalendar() {
        return getServerCalendar();
    }

    public final void setUpViews(@NonNull Context context) {

        binding = MonthSizeDatePickerBinding.inflate(LayoutInflater.from(context), this, true);

        // The default date may lie in the next year (see generateDefaultStartDate), and the
        // adapter is aligned with it at the end of this method.
        Date startDate = generateDefaultStartDate();
        setStartDateLabel(startDate);

        MonthSizeStartDatePicker.MonthAdapter monthAdapter = new MonthAdapter();
        adapter = monthAdapter;
        // MonthClickListener casts this listener to PickerMonthListener to reach the picker, so it
        // must stay that type.
        monthAdapter.monthClickListener = new PickerMonthListener(this);
        binding.rvMonths.setAdapter(monthAdapter);

        // Two columns lay the twelve months out in six rows.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        binding.rvMonths.setLayoutManager(layoutManager);
        binding.rvMonths.setHasFixedSize(true);
        binding.rvMonths.addItemDecoration(new CalendarItemDecoration());

        // This device-year text is temporary, because setDisplayedYear at the end replaces it with
        // the default start year.
        SpannableString content = new SpannableString(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));

        binding.tvYear.setMovementMethod(LinkMovementMethod.getInstance());
        binding.tvYear.setText(content);
        binding.btnDone.setOnClickListener(new DoneClickListener(this));
        binding.ivLeft.setOnClickListener(v -> showPreviousMonth(this));
        binding.ivRight.setOnClickListener(v -> showNextMonth(this));

        // Aligns the adapter with the default start date shown in the label.
        Calendar startCal = Calendar.getInstance();
        startCal.setTime(startDate);
        adapter.displayMonth = startCal.get(Calendar.MONTH);
        adapter.pickerCalendar.set(Calendar.MONTH, adapter.displayMonth);
        setDisplayedYear(startCal.get(Calendar.YEAR));
    }

    /**
     * Steps the displayed year back by one and keeps the chosen month where allowed. Example: the
     * server month is May of year Y, and the picker shows year Y+1 with March chosen. Going back
     * gives year Y, and since March is before May the month becomes May, so the label reads May Y.
     */
    public static void showPreviousMonth(MonthSizeStartDatePicker picker) {
        int sz = picker.adapter.displayYear - 1;
        // Going back to the current year must not leave a month before the current one selected
        if (sz == picker.serverCalendar.get(Calendar.YEAR) && picker.adapter.displayMonth < picker.serverCalendar.get(Calendar.MONTH)) {
            int month = picker.serverCalendar.get(Calendar.MONTH);
            picker.adapter.displayMonth = month;
            picker.adapter.pickerCalendar.set(Calendar.MONTH, month);
        }
        picker.setDisplayedYear(sz);
        picker.setStartDateLabel(picker.getCurrentSelectedDate());
    }

    /**
     * Steps the displayed year forward by one with no upper limit, keeps the chosen month and
     * rewrites the label from the adapter state.
     */
    public static void showNextMonth(MonthSizeStartDatePicker picker) {
        int sz = picker.adapter.displayYear + 1;
        picker.setDisplayedYear(sz);
        picker.setStartDateLabel(picker.getCurrentSelectedDate());
    }

    public final void setDisplayedYear(int year) {
        SpannableString content = new SpannableString(String.valueOf(year));
        binding.tvYear.setText(content);
        adapter.displayYear = year;
        adapter.pickerCalendar.set(Calendar.YEAR, year);
        adapter.notifyDataSetChanged();
        // Hiding the left arrow in the server's current year is what stops paging to earlier
        // years; INVISIBLE rather than GONE keeps the header from shifting.
        binding.ivLeft.setVisibility(year == serverCalendar.get(Calendar.YEAR) ? View.INVISIBLE : View.VISIBLE);
    }

    @NonNull
    private Date getCurrentSelectedDate() {
        Date date = new Date();
        Calendar dateCal = Calendar.getInstance();
        dateCal.setTime(date);
        dateCal.set(Calendar.DAY_OF_MONTH, 1);
        dateCal.set(Calendar.YEAR, adapter.displayYear);
        dateCal.set(Calendar.MONTH, adapter.displayMonth);
        date = dateCal.getTime();
        return date;
    }

    public final void setStartDateLabel(Date date) {
        String dateStr = dateFormat.format(date);
        dateStr = dateStr.substring(0, 1).toUpperCase() + dateStr.substring(1);

        String tempStr = String.format(getResources().getString(R.string.cal_TXT_START_DATE_LEN), dateStr);
        SpannableString spannableText = new SpannableString(tempStr);
        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.BLACK);
        StyleSpan bss = new StyleSpan(Typeface.BOLD);

        // The black and bold spans run from the start through the first colon, so only the
        // resource text up to and including the colon is emphasised, and the date after it keeps
        // the default style.
        spannableText.setSpan(fcs, 0, tempStr.indexOf(":") + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableText.setSpan(bss, 0, tempStr.indexOf(":") + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        binding.tvStartDate.setText(spannableText);
    }

    /**
     * Returns the server's current instant, except that from September to December it moves to
     * January of the next year and keeps the day and time. For example, October of year Y gives
     * January of Y+1, while August of Y stays August of Y.
     */
    public static Date generateDefaultStartDate() {
        Calendar cal = getServerCalendar();

        int month = cal.get(Calendar.MONTH);

        if (month >= Calendar.SEPTEMBER && month <= Calendar.DECEMBER) {
            cal.add(Calendar.YEAR, 1);
            cal.set(Calendar.MONTH, Calendar.JANUARY);
        }
        return cal.getTime();
    }

    public void setOnDoneClickListener(OnDoneClickListener listener) {
        doneListener = listener;
    }

    /**
     * Returns midnight on the first of the adapter's month; clear() first drops every field, so no
     * hours or minutes from now leak in.
     */
    public Calendar getSelectedStartDate() {
        Calendar startDate = Calendar.getInstance();
        startDate.clear();
        startDate.set(Calendar.YEAR, adapter.displayYear);
        startDate.set(Calendar.MONTH, adapter.displayMonth);
        startDate.set(Calendar.DAY_OF_MONTH, 1);
        return startDate;
    }

    /**
     * Moves the picker to the given month as an explicit selection, so the grid highlights that
     * month in any year shown. setDisplayedYear then refreshes the header and the left arrow.
     */
    public void setSelectedStartDate(Calendar startDate) {
        adapter.displayYear = startDate.get(Calendar.YEAR);
        adapter.pickerCalendar.set(Calendar.YEAR, adapter.displayYear);
        adapter.displayMonth = startDate.get(Calendar.MONTH);
        adapter.pickerCalendar.set(Calendar.MONTH, adapter.displayMonth);
        adapter.selectionMade = true;
        adapter.notifyDataSetChanged();
        setStartDateLabel(startDate.getTime());
        setDisplayedYear(startDate.get(Calendar.YEAR));
    }

    public static final class MonthViewHolder extends RecyclerView.ViewHolder {
        public TextView label;

        public MonthViewHolder(@NonNull TextView item) {
            super(item);
            this.label = item;
        }
    }

    public static final class MonthAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public OnMonthClickListener monthClickListener;
        /**
         * The constructor cuts minCalendar to the first of the server's current month, while
         * todayCalendar keeps the full server instant; onBindViewHolder compares each cell against
         * both.
         */
        public final Calendar minCalendar = MonthSizeStartDatePicker.newServerCalendar();
        public final Calendar todayCalendar = MonthSizeStartDatePicker.newServerCalendar();
        public final Calendar pickerCalendar = Calendar.getInstance();
        public boolean selectionMade = false;
        /**
         * These initialisers run before the constructor body clears pickerCalendar, so they
         * capture the device's current year and month.
         */
        public int displayYear = pickerCalendar.get(Calendar.YEAR);
        public int displayMonth = pickerCalendar.get(Calendar.MONTH);

        public MonthAdapter() {
            int year = minCalendar.get(Calendar.YEAR);
            int month = minCalendar.get(Calendar.MONTH);
            minCalendar.clear();
            minCalendar.set(Calendar.YEAR, year);
            minCalendar.set(Calendar.MONTH, month);
            minCalendar.set(Calendar.DAY_OF_MONTH, 1);

            pickerCalendar.clear();
            pickerCalendar.set(Calendar.DAY_OF_MONTH, 1);
        }

        @Override
        public final int getItemCount() {
            // The maximum of MONTH is 11 for the Gregorian calendar, which gives twelve cells, one
            // per month.
            return Calendar.getInstance().getMaximum(Calendar.MONTH) + 1;
        }

        @NonNull
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            MonthItemBinding binding = MonthItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);

            return new MonthViewHolder(binding.rootView);
        }

        @Override
        public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            MonthViewHolder monthVH = (MonthViewHolder) holder;

            int yearIndex = minCalendar.get(Calendar.YEAR);
            int monthIndex = minCalendar.get(Calendar.MONTH);

            final Calendar cal = Calendar.getInstance();
            cal.clear();
            cal.set(Calendar.YEAR, this.displayYear);
            cal.set(Calendar.MONTH, position);
            cal.set(Calendar.DAY_OF_MONTH, 1);
            // Until the user picks a month, a cell is highlighted only when it is the server's
            // current month and the adapter still points at that same year and month. After a
            // pick, the cell at displayMonth is highlighted in whatever year is shown.
            if (!selectionMade) {
                monthVH.label.setSelected(yearIndex == this.displayYear && monthIndex == this.displayMonth && position == monthIndex);
            } else {
                if (position == this.displayMonth) {
                    monthVH.label.setSelected(true);
                } else {
                    monthVH.label.setSelected(false);
                }
            }
            // Year times 100 plus month (0 to 11) orders months as plain integers; for example,
            // March of year Y is Y*100+2. Cells from the server's current month onward are
            // activated, and earlier ones are not.
            monthVH.label.setActivated((cal.get(Calendar.YEAR) * 100 + cal.get(Calendar.MONTH))
                    >= (todayCalendar.get(Calendar.YEAR) * 100 + todayCalendar.get(Calendar.MONTH)));

            SimpleDateFormat dateFormat =
                    new SimpleDateFormat("MMMM yyyy", LocaleHelper.isAT()?Country.COUNTRY_DE.locale:AppState.getCountry().locale);
            String dateStr = dateFormat.format(cal.getTime());

            monthVH.label.setText(dateStr.toUpperCase(AppState.getCountry().locale));
            // The tag carries the first of this cell's month, which MonthClickListener reads back.
            monthVH.label.setTag(cal.getTime());
            monthVH.label.setOnClickListener(new MonthClickListener(this));
        }
    }


    /**
     * Set through setOnDoneClickListener and called by DoneClickListener when the done button is
     * tapped.
     */
    public interface OnDoneClickListener {
        void onDone();
    }

    /**
     * Declares no methods; PickerMonthListener implements it only to carry a reference to the
     * picker.
     */
    public interface OnMonthClickListener {
    }
}
