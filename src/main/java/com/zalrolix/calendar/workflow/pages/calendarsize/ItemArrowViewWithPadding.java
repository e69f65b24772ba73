/*
 * Works like ItemArrowView but inflates the padded variant of the start date layout. The public
 * binding gives callers direct access to its child views, and getTitleTag returns whatever tag was
 * set on tvDate.
 */
package com.zalrolix.calendar.workflow.pages.calendarsize;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import app.calendar.binding.MonthSizeStartDateViewWithPaddingBinding;

public class ItemArrowViewWithPadding extends FrameLayout {
    public MonthSizeStartDateViewWithPaddingBinding binding;

    public ItemArrowViewWithPadding(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);

        binding = MonthSizeStartDateViewWithPaddingBinding.inflate(LayoutInflater.from(context),this, true);
        setClickable(true);
    }

    public ItemArrowViewWithPadding(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        binding = MonthSizeStartDateViewWithPaddingBinding.inflate(LayoutInflater.from(context),this, true);
        setClickable(true);
    }

    /**
     * Returns null until some caller has set a tag on tvDate, since a view's tag starts out null.
     */
    public Object getTitleTag(){
        return binding.tvDate.getTag();
    }
    
    @Override
    public final boolean performClick() {
        return super.performClick();
    }
}
