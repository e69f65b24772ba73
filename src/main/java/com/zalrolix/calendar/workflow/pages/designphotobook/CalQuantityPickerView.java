/*
 * A plus/minus picker that keeps an integer between minValue and maxValue, shows it in a text
 * view, and enables each button only while a step in its direction stays in range. Changes go
 * through setValue or setMinValue, which clamp via updateDisplay.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.alnoro.wrenda.commonlibrary.base.BaseActivity;

import app.calendar.binding.QuantityPickerViewBinding;

public class CalQuantityPickerView extends FrameLayout {
    public int value = 0;
    public int maxValue = Integer.MAX_VALUE;
    public int minValue = 0;

    public QuantityPickerViewBinding binding;

    public final void updateDisplay() {
        // Clamping comes before the button states: with min 1 and max 5, a value of 7 becomes 5,
        // subtract is enabled and add disabled; when min equals max both are disabled.
        if (value < minValue) {
            value = minValue;
        }
        if (value > maxValue) {
            value = maxValue;
        }
        if (value == minValue) {
            binding.calRlSub.setEnabled(false);
            binding.calRlAdd.setEnabled(value != maxValue);
        } else if (value == maxValue) {
            binding.calRlSub.setEnabled(true);
            binding.calRlAdd.setEnabled(false);
        } else {
            binding.calRlSub.setEnabled(true);
            binding.calRlAdd.setEnabled(true);
        }
        binding.calTvPickerValue.setText(String.valueOf(this.value));
    }

    public final void initViews() {
        binding = QuantityPickerViewBinding.inflate(LayoutInflater.from(getContext()));
        this.addView(binding.rootView);

        // Each click steps by one through setValue, so every step is clamped like any other set.
        binding.calRlAdd.setOnClickListener(v -> setValue(value + 1));
        binding.calRlSub.setOnClickListener(v -> setValue(value - 1));
    }

    public CalQuantityPickerView(@NonNull BaseActivity activity) {
        super(activity);
        initViews();
    }

    public CalQuantityPickerView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CalQuantityPickerView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }
    
    public int getValue() {
        return value;
    }

    /**
     * Does not refresh the display, so a new maximum takes effect on the next setValue or
     * setMinValue.
     */
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        this.updateDisplay();
    }

    public void setValue(int value) {
        this.value = value;
        this.updateDisplay();
    }
}
