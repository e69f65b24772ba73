/*
 * Headless variant of the calendar size screen, started in its place when
 * CalendarConfig.isHidePDP() is true. It shares CalendarSizeViewModel with finishOnSave set, shows
 * an empty FrameLayout, shows a loading dialog while the view model is loading, and passes errors
 * to ChangeObserver. It then stores the picker's default start month under key_start_date and in
 * startDateData, as updateStartDateLabel does on the full screen. Finally it calls proceed
 * straight away, with no user choice.
 */
package com.zalrolix.calendar.workflow.pages.calendarsize;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.lifecycle.ViewModelProvider;

import com.zalrolix.calendar.CALActivity;
import com.zalrolix.calendar.mode.CALStartDate;

import java.util.Calendar;

import app.calendar3.CalendarSizeViewModel;
import app.throwable.ui.ChangeObserver;
import androidx.lifecycle.Observer;
import com.zalrolix.fpuk.R;
import app.ui3.LoadingDialogs;
import app.resources.CurrencyFormatter;

public class CALCalendarSizeLoadingActivity extends CALActivity {
    public CalendarSizeViewModel viewModel;

    public AlertDialog alertDialog;
    public ProgressDialog progressDialog;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = new ViewModelProvider(this).get(CalendarSizeViewModel.class);
        viewModel.finishOnSave = true;

        setContentView(new FrameLayout(this));

        viewModel.loadingState.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loading) {
                // Only TRUE shows the dialog; false or null dismisses it.
                if (Boolean.TRUE.equals(loading)) {
                    LoadingDialogs.showLoadingDialog(CurrencyFormatter.getString(R.string.cal_TXT_LOADING),
                            getString(R.string.cal_TXT_LOADING), false, CALCalendarSizeLoadingActivity.this);
                } else {
                    LoadingDialogs.dismissProgress(CALCalendarSizeLoadingActivity.this);
                }
            }
        });
        viewModel.errorState.observe(this, new ChangeObserver(this, 2));

        Calendar nowCal = Calendar.getInstance();
        nowCal.setTime(MonthSizeStartDatePicker.generateDefaultStartDate());
        CALStartDate startDate = new CALStartDate(nowCal.get(Calendar.YEAR), nowCal.get(Calendar.MONTH));
        viewModel.savedState.set("key_start_date", startDate);
        viewModel.startDateData.setValue(startDate);
        // Proceed runs only after the start date has been stored in both places, so it sees the
        // default month.
        viewModel.proceed(this);
    }
}
