/*
 * A spinner that shows a single line of text, either the hint or the chosen card expiry date, and
 * opens a year/month dialog when tapped. Each change of the shown text clears items, adds one
 * string, builds a new adapter through rebuildAdapter and selects its only entry. performClick
 * seeds the dialog from the expiry year and month saved in PreferenceStore and hands the dialog
 * this view. applyExpiration writes a picked date to the field, the store, selectedDate and
 * paymentActivity, and resetItems returns to the hint and stores -1 for both keys.
 */
package com.alnoro.jallator.payment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.FragmentActivity;

import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.workflow.pages.payment.PaymentActivity;
import com.alnoro.jallator.workflow.pages.payment.YearMonthPickerDialog;
import com.zalrolix.fpuk.R;

import app.common.AppLog;
import app.common.PreferenceStore;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import app.log.Logger;
import app.analytics.tracking.LocaleHelper;

import java.util.ArrayList;
import java.util.Calendar;
import android.util.TypedValue;

@SuppressLint({"NewApi", "DefaultLocale"})
public class SpinnerDatePicker extends AppCompatSpinner {
    public ArrayAdapter<String> adapter;
    public Drawable arrowDrawable;
    public Context context;
    public String hintText;
    public ArrayList items;
    public float textSize;
    // Always refers to this view; both constructors set it before initItems uses it.
    public SpinnerDatePicker spinner = null;
    public String selectedDate;
    // -1 means no year is known; performClick reloads it from the store and applyExpiration sets
    // it.
    public int expirationYear = -1;
    // applyExpiration reports a picked date to it only when it is non-null.
    public PaymentActivity paymentActivity = null;
    // When true the hint is a fixed placeholder and each item field has its background removed.
    public boolean compactStyle = false;

    public SpinnerDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.items = new ArrayList();
        this.textSize = -1.0f;
        this.context = context;
        this.spinner = this;
        // compactStyle must be read before initItems, because the hint text depends on it; recycle
        // releases the TypedArray once the value is read.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.BillingView);
        this.compactStyle = attributes.getBoolean(0, false);
        attributes.recycle();
        initItems();
    }

    // Runs once from each constructor, so adding the hint without clearing items still leaves
    // exactly one entry.
    public final void initItems() {
        if (this.compactStyle) {
            this.hintText = "00 / 0000";
        } else {
            this.hintText = LocaleHelper.getString(R.string.TXT_EXPIRATION_DATE);
        }
        this.items.add(this.hintText);
        rebuildAdapter((String[]) this.items.toArray(new String[this.items.size()]));
        this.spinner.setAdapter(this.adapter);
        // With a single item, getCount() - 1 is 0, so the one entry is the selection.
        this.spinner.setSelection(this.adapter.getCount() - 1);
        this.arrowDrawable = ResourcesCompat.getDrawable(PurpleRainApp.getLastInstance().getResources(), R.drawable.arrow_down, null);
        Drawable drawable = this.arrowDrawable;
        // Drawables passed to setCompoundDrawables need bounds, so the arrow is given its
        // intrinsic size here.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), this.arrowDrawable.getIntrinsicHeight());
    }

    // Stored -1 values count as unset in performClick: a month of -1 falls back to the current
    // month, and a year of -1 is below the current year, so it is raised to it.
    public final void resetItems() {
        this.items.clear();
        this.items.add(this.hintText);
        rebuildAdapter((String[]) this.items.toArray(new String[this.items.size()]));
        this.spinner.setAdapter(this.adapter);
        this.spinner.setSelection(this.adapter.getCount() - 1);
        this.selectedDate = "";
        PreferenceStore.instance().putInt(-1, "credit_expiration_year");
        PreferenceStore.instance().putInt(-1, "credit_expiration_month");
    }

    // A new adapter is built for every text change instead of updating the old one, so each caller
    // must set it on the spinner afterwards, as every caller here does.
    public final void rebuildAdapter(String[] strings) {
        this.adapter = new ArrayAdapter<String>(getContext(), R.layout.sp_item_edit_text, strings) { // from class: com.alnoro.jallator.payment.SpinnerDatePicker.1
            @Override // android.widget.ArrayAdapter, android.widget.Adapter
            @SuppressLint({"ClickableViewAccessibility"})
            public final View getView(int position, View convertView, ViewGroup parent) {
                // The cast requires the sp_item_edit_text layout to inflate to an EditText.
                EditText editText = (EditText) super.getView(position, convertView, parent);
                if (SpinnerDatePicker.this.compactStyle) {
                    editText.setBackground(null);
                }
                editText.setInputType(524288);
                if (SpinnerDatePicker.this.textSize > 0.0f) {
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, SpinnerDatePicker.this.textSize);
                }
                // The hint colour is used only while position 0 still holds the hint text, so a
                // chosen date in that position is drawn in primary black.
                if (position == 0 && TextUtils.equals(SpinnerDatePicker.this.adapter.getItem(0), SpinnerDatePicker.this.hintText)) {
                    editText.setTextColor(ContextCompat.getColor(getContext(), R.color.text_hint_color_grey));
                } else {
                    editText.setTextColor(ContextCompat.getColor(getContext(), R.color.text_colors_primary_black));
                }
                // The EditText receives the touches itself, so this listener forwards each
                // finger-up to performClick to open the dialog; returning false lets the EditText
                // still handle the event.
                editText.setOnTouchListener(new View.OnTouchListener() { // from class: com.alnoro.jallator.payment.SpinnerDatePicker.1.1
                    @Override // android.view.View.OnTouchListener
                    public final boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            Logger.d("SpinnerDatePicker clicked", "onTouch: ");
                            SpinnerDatePicker.this.performClick();
                            return false;
                        }
                        return false;
                    }
                });
                editText.setCompoundDrawables(null, null, SpinnerDatePicker.this.arrowDrawable, null);
                return editText;
            }
        };
    }

    // Example: month 3 and year 99 show "03/99" in the field but store selectedDate as "3/99",
    // because only the display text pads the month. If spinner is null the field is left alone,
    // but the store, selectedDate and the callback still update.
    public final void applyExpiration(int year, int month) {
        String monthText;
        SpinnerDatePicker spinnerDatePicker = this.spinner;
        if (spinnerDatePicker != null) {
            if (month < 10) {
                monthText = String.format("0%d/%d", Integer.valueOf(month), Integer.valueOf(year));
            } else {
                monthText = String.format("%d/%d", Integer.valueOf(month), Integer.valueOf(year));
            }
            this.expirationYear = year;
            AppLog.log(monthText);
            this.items.clear();
            this.items.add(monthText);
            rebuildAdapter((String[]) this.items.toArray(new String[this.items.size()]));
            this.spinner.setAdapter(this.adapter);
            this.spinner.setSelection(this.adapter.getCount() - 1);
        }
        this.selectedDate = String.format("%s/%s", Integer.valueOf(month), Integer.valueOf(year));
        PreferenceStore.instance().putInt(year, "credit_expiration_year");
        PreferenceStore.instance().putInt(month, "credit_expiration_month");
        PaymentActivity paymentActivity = this.paymentActivity;
        if (paymentActivity != null) {
            paymentActivity.onExpiryDatePicked(year, month);
        }
    }

    // Returns false on both paths and never calls the superclass, so the year/month dialog is
    // shown in place of the spinner's own dropdown.
    @Override // android.view.View
    @SuppressLint({"ClickableViewAccessibility"})
    public final boolean performClick() {
        try {
            final Calendar calendar = Calendar.getInstance();
            this.expirationYear = PreferenceStore.instance().getInt("credit_expiration_year", -1);
            int expirationMonth = PreferenceStore.instance().getInt("credit_expiration_month", -1);
            int month = expirationMonth;
            // Any stored month outside 0 to 12 falls back to the current month; Calendar months
            // start at 0, hence the +1.
            if (month < 0 || month > 12) {
                month = calendar.get(2) + 1;
            }
            int year = this.expirationYear;
            // A past or unset year is raised to the current year before the dialog opens.
            year = year < calendar.get(1) ? calendar.get(1) : year;
            YearMonthPickerDialog dialog = new YearMonthPickerDialog();
            Bundle bundle = new Bundle();
            bundle.putInt("year", year);
            bundle.putInt("month", month);
            dialog.datePicker = this;
            dialog.setArguments(bundle);
            // context must be a FragmentActivity; if it is not, or anything else throws, the
            // exception is caught below and no dialog appears.
            dialog.show(((FragmentActivity) this.context).getSupportFragmentManager(), (String) null);
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // Shows dateText as given and copies it to selectedDate, without changing the store or
    // expirationYear as applyExpiration does.
    public void setSpinnerDate(String dateText) {
        this.items.clear();
        this.items.add(dateText);
        rebuildAdapter((String[]) this.items.toArray(new String[this.items.size()]));
        this.spinner.setAdapter(this.adapter);
        this.spinner.setSelection(this.adapter.getCount() - 1);
        this.selectedDate = dateText;
    }

    // size is in pixels; the default -1, or any value not above 0, leaves the item layout's own
    // size. notifyDataSetChanged makes getView run again with the new size.
    public void setTextSize(float size) {
        this.textSize = size;
        ArrayAdapter<String> arrayAdapter = this.adapter;
        if (arrayAdapter != null) {
            arrayAdapter.notifyDataSetChanged();
        }
    }

    // Repeats the two-argument constructor with a default style; spinner and compactStyle must
    // still be set before initItems runs.
    public SpinnerDatePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.items = new ArrayList();
        this.textSize = -1.0f;
        this.context = context;
        this.spinner = this;
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.BillingView);
        this.compactStyle = attributes.getBoolean(0, false);
        attributes.recycle();
        initItems();
    }
}
