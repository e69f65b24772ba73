/*
 * Finishes setting up the my-calendar screen once its slide-in transition ends. It takes the
 * current book from BookManager and fills the activity's working start date, product option and
 * holidays. Each comes from the book's backup value when one is present, and otherwise from
 * FileUtils2.copy, a JSON round trip or HolidayCalendar.copyWith applied to the book's own value.
 * It then wires the start date, cancel and save buttons, fills the size spinner from the
 * configured SKUs, and requests holidays when none are loaded. Only onTransitionEnd does any work,
 * and it detaches itself from the slide at the end.
 */
package app.calendar3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.transition.Slide;
import android.transition.Transition;
import android.view.View;
import android.widget.ArrayAdapter;

import com.zalrolix.calendar.mode.CALStartDate;
import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.workflow.pages.calendarsize.MonthSizeStartDatePicker;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.workflow.pages.calendarsize.CALMyCalendarActivity;
import com.zalrolix.fpuk.R;

import app.calendar.CalendarConfig;
import app.calendar.CalendarSku;
import app.calendar2.FontListOrSortKeyFunction;
import app.calendar2.HolidayCalendar;
import app.core3.AppState;
import app.display.FileUtils2;
import app.product.ProductType;
import app.resources.CurrencyFormatter;
import app.util6.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public final class MyCalendarTransitionListener implements Transition.TransitionListener {

    public MyCalendarTransitionListener(CALMyCalendarActivity cALMyCalendarActivity, Slide slide) {
        activity = cALMyCalendarActivity;
        this.slide = slide;
    }

    public final CALMyCalendarActivity activity;
    /**
     * The slide this listener is attached to, kept so the listener can remove itself once setup is
     * done.
     */
    public final Slide slide;

    /**
     * The other transition callbacks are empty; only the end of the transition triggers setup.
     */
    @Override
    public final void onTransitionCancel(Transition transition) {
    }

    @Override
    public final void onTransitionEnd(Transition transition) {
        CALMyCalendarActivity cALMyCalendarActivity = activity;

        // currentBook must not be null here, because the model's fields are read below without
        // checks.
        cALMyCalendarActivity.model = BookManager.getInstance().currentBook;
        // getParcelableExtra returns null when the launching intent has no startDate extra.
        cALMyCalendarActivity.originalStartDate = cALMyCalendarActivity.getIntent().getParcelableExtra("startDate");

        // A non-null backup takes precedence over the intent's date. Save clears all three
        // backups, so after a save the book's own values are used.
        if (cALMyCalendarActivity.model.backupStartDate != null) {
            cALMyCalendarActivity.startDate = cALMyCalendarActivity.model.backupStartDate;
        } else {
            cALMyCalendarActivity.startDate = FileUtils2.copy(cALMyCalendarActivity.originalStartDate, CALStartDate.CREATOR);
        }

        // originalSlot keeps the book's current option so that save can tell whether the size
        // changed.
        cALMyCalendarActivity.originalSlot = cALMyCalendarActivity.model.productOption;
        if (cALMyCalendarActivity.model.backupProductOption != null) {
            cALMyCalendarActivity.selectedSlot = cALMyCalendarActivity.model.backupProductOption;
        } else {
            cALMyCalendarActivity.selectedSlot = CalendarSku.CalendarSkuJson.fromJson(CalendarSku.CalendarSkuJson.toJson(cALMyCalendarActivity.originalSlot));
        }

        cALMyCalendarActivity.originalHolidays = cALMyCalendarActivity.model.holidays;

        if (cALMyCalendarActivity.model.backupHolidays != null) {
            cALMyCalendarActivity.holidays = cALMyCalendarActivity.model.backupHolidays;
        } else {
            cALMyCalendarActivity.holidays = HolidayCalendar.copyWith(cALMyCalendarActivity.originalHolidays);
        }

        // The holiday layout is updated only after holidays is set. The title uses the start date,
        // or the current month when the start date is null.
        cALMyCalendarActivity.updateHolidayLayout();
        CALStartDate cALStartDate = cALMyCalendarActivity.startDate;
        cALMyCalendarActivity.showMonthTitle(cALStartDate != null ? cALStartDate.toCalendar() : Calendar.getInstance());

        cALMyCalendarActivity.binding.startDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked month is applied when the dialog closes (StartDateDismissListener).
                final MonthSizeStartDatePicker picker = new MonthSizeStartDatePicker(activity);
                if (activity.startDate != null) {
                    picker.setSelectedStartDate(activity.startDate.toCalendar());
                }
                final AlertDialog dialog = new AlertDialog.Builder(activity).setView(picker).create();
                picker.setOnDoneClickListener(new MonthSizeStartDatePicker.OnDoneClickListener() {
                    @Override
                    public void onDone() {
                        dialog.dismiss();
                    }
                });
                // The listener runs on every dismissal, whether from Done or not, and compares the
                // picked date with startDate.
                dialog.setOnDismissListener(new StartDateDismissListener(activity, picker));
                dialog.show();
            }
        });
        cALMyCalendarActivity.binding.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel goes through onBackPressed and changes none of the book's values or
                // backups here.
                activity.onBackPressed();
            }
        });
        cALMyCalendarActivity.binding.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edits become the book's own values; the caller (request 1013) applies the
                // start date and rebuilds the pages when the size changed.
                IxriTra book = activity.model;
                // sizeChanged is false when no option is selected. Otherwise equals decides
                // whether the chosen SKU differs from the one the screen opened with.
                boolean sizeChanged = activity.selectedSlot != null && !activity.selectedSlot.equals(activity.originalSlot);
                if (book != null) {
                    if (activity.selectedSlot != null) {
                        book.changeProductOption(activity.selectedSlot);
                    }
                    // The working holidays replace the book's holidays, and the backups are
                    // cleared so the next opening starts from the saved values.
                    book.holidays = activity.holidays;
                    book.backupProductOption = null;
                    book.backupStartDate = null;
                    book.backupHolidays = null;
                    book.saveInBackground();
                }
                // The result is returned with RESULT_OK even when the book is null.
                Intent result = new Intent();
                result.putExtra("startDate", activity.startDate);
                result.putExtra("calendarSizeChanged", sizeChanged);
                activity.setResult(Activity.RESULT_OK, result);
                activity.finish();
            }
        });

        // The book's productOption is used only when no product option was chosen above.
        if (cALMyCalendarActivity.selectedSlot == null) {
            cALMyCalendarActivity.selectedSlot = cALMyCalendarActivity.model.productOption;
        }
        // monthOffset starts as the backup choice's month count, else the book's page count, and
        // picks the matching SKU below.
        cALMyCalendarActivity.monthOffset = cALMyCalendarActivity.model.backupProductOption != null
                ? cALMyCalendarActivity.selectedSlot.monthCount : cALMyCalendarActivity.model.pageCount;

        List<CalendarSku> skus = CalendarConfig.getSkus();
        // In the Gifts app with no SKUs, the main launcher is relaunched instead of building the
        // spinner. Elsewhere no SKUs leave the spinner empty.
        if (skus == null && AppState.getAppName() == ProductType.Gifts) {
            // This path sets up no spinner adapter, spinner listener or holiday request, but the
            // adapter refresh below still runs.
            AppUtils.launchMainLauncherActivity(AppState.getApplication());
        } else {
            ArrayList arrayList = new ArrayList();
            int selection = 0;
            // Each label is the month count, a space, the months string, ": " and a price. A price
            // of exactly 0 shows the free string in place of a formatted regional price.
            for(int i = 0; skus != null && i < skus.size(); i++) {
                StringBuilder append = new StringBuilder().append(skus.get(i).monthCount).append(" ");
                String monthsText = cALMyCalendarActivity.getString(R.string.cal_TXT_MONTHS);
                StringBuilder append2 = append.append(monthsText).append(": ");
                String priceText = cALMyCalendarActivity.getString(R.string.cal_TXT_FREE);
                if (skus.get(i).price != 0.0f) {
                    priceText = CurrencyFormatter.getRegionPrice(skus.get(i).price, true);
                }
                arrayList.add(append2.append(priceText).toString());
                // If several SKUs share monthOffset, the last one wins. If none matches, selection
                // stays 0, the first entry.
                if (cALMyCalendarActivity.monthOffset == skus.get(i).monthCount) {
                    selection = i;
                }
            }
            // A single SKU hides the size layout.
            if (skus != null && skus.size() == 1) {
                cALMyCalendarActivity.binding.skuLayout.setVisibility(View.GONE);
            }
            Object[] array = arrayList.toArray();
            cALMyCalendarActivity.binding.skuSpinner.setAdapter(new ArrayAdapter(cALMyCalendarActivity, R.layout.cal_simple_spinner_dropdown_item,array));
            cALMyCalendarActivity.binding.skuSpinner.setOnItemSelectedListener(new SkuSpinnerListener(cALMyCalendarActivity, skus));
            // If a SKU matched monthOffset, an onItemSelected call for that index changes nothing
            // in SkuSpinnerListener. If none matched, index 0 differs, and such a call would
            // replace selectedSlot and request holidays.
            cALMyCalendarActivity.binding.skuSpinner.setSelection(selection, true);

            HolidayCalendar holidays = cALMyCalendarActivity.holidays;
            if (holidays != null) {
                Map<HolidayCalendar.HolidayGroup, List<HolidayCalendar.HolidayDate>> map2 = holidays.holidays;
                // Holidays are requested when the map is null or empty, or when its values mapped
                // by FontListOrSortKeyFunction(0) sum to 0.
                if ((map2 != null ? !map2.isEmpty() && holidays.holidays.values().stream().mapToInt(new FontListOrSortKeyFunction(0)).sum() > 0 : false) != true) {
                    cALMyCalendarActivity.requestHolidays();
                }
            } else {
                cALMyCalendarActivity.requestHolidays();
            }
        }

        // This runs after both branches, and the adapter is refreshed only when at least one
        // holiday group is present.
        HolidayCalendar holidays3 = this.activity.holidays;
        if (holidays3 != null && holidays3.holidays != null && holidays3.holidays.size() != 0) {
            CALMyCalendarActivity.refreshAdapter(this.activity);
        }
        // Removing the listener last stops the setup from running again if the slide is played
        // again.
        this.slide.removeListener(this);
    }

    @Override
    public final void onTransitionPause(Transition transition) {
    }

    @Override
    public final void onTransitionResume(Transition transition) {
    }

    @Override
    public final void onTransitionStart(Transition transition) {
    }
}
