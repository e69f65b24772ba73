/*
 * A clickable, focusable row that shows a month count and a price, with a check icon that follows
 * the row's selected state. setNumberText fills the count into a string resource, setPriceText
 * shows the price in bold or normal weight, and setPriceVisibility hides or shows it.
 */
package com.zalrolix.calendar.workflow.pages.calendarsize;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.zalrolix.fpuk.R;

import app.resources.CurrencyFormatter;

import app.calendar.binding.MonthSizeItemBinding;

public class MonthSizeItemView extends RelativeLayout {
    public MonthSizeItemBinding binding;
    /**
     * Holds the raw value last passed to setNumberText; the default of 12 is not written to the
     * view until setNumberText is called.
     */
    public String numberText = "12";
    public String priceText = "";

    public MonthSizeItemView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lets onDraw run for this ViewGroup, which would otherwise skip drawing itself.
        setWillNotDraw(false);
        setClickable(true);
        setFocusable(true);

        binding = MonthSizeItemBinding.inflate(LayoutInflater.from(context), this, true);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public MonthSizeItemView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        setClickable(true);
        setFocusable(true);

        binding = MonthSizeItemBinding.inflate(LayoutInflater.from(context), this, true);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public String getNumberText() {
        return numberText;
    }

    public void setNumberText(String s) {
        numberText = s;
        // The resource string is used as a format pattern with s as its single argument, so
        // numberText keeps the raw value while the view shows the formatted text.
        binding.tvMonthSize.setText(String.format(CurrencyFormatter.getString(R.string.cal_TXT_CAL_MONTH_SIZE), s));
    }

    public String getPriceText() {
        return priceText;
    }

    public final void setPriceText(String s, boolean nIsDiscount) {
        priceText = s;
        binding.tvPrice.setText(s);
        // Bold is applied for a discount price. A later call with false restores the normal
        // typeface.
        if (nIsDiscount)
            binding.tvPrice.setTypeface(null, Typeface.BOLD);
        else
            binding.tvPrice.setTypeface(null, Typeface.NORMAL);
    }

    public void setPriceVisibility(int visibility) {
        binding.tvPrice.setVisibility(visibility);
    }

    @Override
    public void setSelected(boolean selected) {
        // Passing the state to ivCheck lets its selector show the check mark whenever the row is
        // selected.
        super.setSelected(selected);
        binding.ivCheck.setSelected(selected);
    }

}
