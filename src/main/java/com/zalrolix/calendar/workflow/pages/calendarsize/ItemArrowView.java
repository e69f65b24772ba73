/*
 * A clickable FrameLayout that inflates the month-size start date layout into itself and exposes
 * the tag of its date text, so callers can read back a value stored there.
 */
package com.zalrolix.calendar.workflow.pages.calendarsize;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import app.calendar.binding.MonthSizeStartDateViewBinding;

public class ItemArrowView extends FrameLayout {
    public MonthSizeStartDateViewBinding binding;

    public ItemArrowView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);

        // Passing true attaches the inflated layout as this view's child; both constructors repeat
        // this and setClickable so either inflation path yields the same view.
        binding = MonthSizeStartDateViewBinding.inflate(LayoutInflater.from(context),this, true);
        setClickable(true);
    }

    public ItemArrowView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        binding = MonthSizeStartDateViewBinding.inflate(LayoutInflater.from(context),this, true);
        setClickable(true);
    }

    public Object getTitleTag(){
        return binding.tvDate.getTag();
    }


    @Override
    public final boolean performClick() {
        return super.performClick();
    }

}
