/*
 * Builds an alert dialog for choosing a card expiration month and year, starting from the "year"
 * and "month" arguments. Two number pickers hold the choice: the years run from the current year
 * to twelve years later, and the months run 1 to 12, shown as two-digit strings. Each picker
 * reports changes to a listener built with this fragment. The Set button checks the argument
 * values against today, then hands them to datePicker or shows a toast when the month has passed.
 */
package com.alnoro.jallator.workflow.pages.payment;

import app.elrebex.CompatToast;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.analytics.tracking.ActivityMenus;
import app.analytics.tracking.LocaleHelper;
import app.common.AppLog;
import app.common.AppUtils;
import app.listeners.MonthPickerListener;
import app.listeners.YearPickerListener;

import com.alnoro.jallator.payment.SpinnerDatePicker;
import com.zalrolix.fpuk.R;

import java.util.Calendar;

public class YearMonthPickerDialog extends DialogFragment {
    /**
     * Receives the confirmed expiration; when null, the Set button only closes the dialog.
     */
    public SpinnerDatePicker datePicker = null;
    public static final int DEFAULT_INDEX = 0;

    public NumberPicker yearPicker;
    public NumberPicker monthPicker;
    public String[] monthNames = new String[] { "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};
    public AlertDialog dialog;

    /**
     * Filled from the calendar each time the dialog is built. currentMonth keeps Calendar's
     * zero-based numbering, so March is 2.
     */
    public int currentYear;
    public int currentMonth;

    /**
     * Inflates a title layout with the expiration date caption and its info button hidden. Any
     * failure, including the dialog field still being null, is printed and no custom title is set.
     */
    public final void setupCustomTitle() {
        try {
            View customTitle = View.inflate(getActivity(), R.layout.selectsize_quantity_cutomtitle, null);
            TextView titleView = customTitle.findViewById(R.id.view_text_title);
            if (titleView != null) {
                titleView.setText(R.string.TXT_EXPIRATION_DATE);
            }

            ImageButton buttonInfo = customTitle.findViewById(R.id.button_info);
            if (buttonInfo != null) {
                buttonInfo.setVisibility(View.GONE);
            }

            dialog.setCustomTitle(customTitle);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int year = getArguments().getInt("year");
        final Calendar c = Calendar.getInstance();
        currentYear = c.get(Calendar.YEAR);
        currentMonth = c.get(Calendar.MONTH);

        FragmentActivity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        AlertDialog m_alertDialog = builder.create();

        LayoutInflater inflater = activity.getLayoutInflater();
        View juview = inflater.inflate(R.layout.md_year_month_datepicker, null);


        // handle year picker
        String[] years = new String[] { String.valueOf(currentYear), String.valueOf(currentYear + 1), String.valueOf(currentYear + 2),
                String.valueOf(currentYear + 3), String.valueOf(currentYear + 4), String.valueOf(currentYear + 5),
                String.valueOf(currentYear + 6), String.valueOf(currentYear + 7), String.valueOf(currentYear + 8),
                String.valueOf(currentYear + 9), String.valueOf(currentYear + 10), String.valueOf(currentYear + 11),
                String.valueOf(currentYear + 12)};

        yearPicker = juview.findViewById(R.id.year_datepicker);
        yearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        AppUtils.setDividerColor(yearPicker, getActivity());
        // Values are real years, while the displayed strings are indexed from the minimum, so
        // value currentYear + 3 shows the fourth string, which is that same year.
        yearPicker.setMinValue(currentYear);
        yearPicker.setMaxValue(currentYear + 12);
        yearPicker.setDisplayedValues(years);
        yearPicker.setOnValueChangedListener(new YearPickerListener(this));
        yearPicker.setValue(getArguments().getInt("year"));

        // handle month picker

        monthPicker = juview.findViewById(R.id.month_datepicker);
        monthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        AppUtils.setDividerColor(monthPicker, getActivity());
        // Values 1 to 12 line up with monthNames, so value 1 shows "01".
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        monthPicker.setDisplayedValues(monthNames);
        monthPicker.setOnValueChangedListener(new MonthPickerListener(this));
        monthPicker.setValue(getArguments().getInt("month"));


        m_alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, LocaleHelper.getString(R.string.TXT_SET), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    int monthIndex = YearMonthPickerDialog.this.getArguments().getInt("year");
                    int month = YearMonthPickerDialog.this.getArguments().getInt("month");
                    // Adding 1 to currentMonth gives the 1-based month the picker uses. In March
                    // (currentMonth 2), month 2 of the current year is rejected and month 3
                    // passes; any later year always passes.
                    if (month < currentMonth + 1 && monthIndex == currentYear) {
                        CompatToast.makeText(ActivityMenus.getCurrentContext(), LocaleHelper.getString(R.string.DLG_TEXT_EXPIRATION_DATE_INVALID_2), Toast.LENGTH_SHORT).show();
                        // Returning skips the explicit dismiss below and does not pass the date
                        // on.
                        return;
                    } else if (datePicker != null) {
                        datePicker.applyExpiration(monthIndex, month);
                    }

                } catch (Exception e) {
                    // A missing arguments bundle or a failing datePicker call is logged, and the
                    // dialog is still dismissed.
                    AppLog.sendExceptionToGA(e);
                }

                dialog.dismiss();
            }
        });

        m_alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, LocaleHelper.getString(R.string.TXT_CANCEL), new CancelClickListener());
        m_alertDialog.setOnShowListener(new ButtonColorListener(m_alertDialog, activity));
        // Assigned before setupCustomTitle, which writes the title into this field.
        dialog = m_alertDialog;
        setupCustomTitle();

        m_alertDialog.setView(juview);
        return m_alertDialog;
    }

}
