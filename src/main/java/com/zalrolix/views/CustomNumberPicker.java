/*
 * A NumberPicker that styles its text child as it is added. Each addView overload passes the new
 * child to styleEditText, which gives any EditText 16 sp text and no focus, and ignores other
 * views.
 */
package com.zalrolix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

public class CustomNumberPicker extends NumberPicker {

    public CustomNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public static void styleEditText(View view) {
        EditText editText = view instanceof EditText ? (EditText) view : null;
        if (editText != null) {
            // Without focus the field takes no keyboard input, so values change only through the
            // picker's own controls.
            editText.setFocusable(false);
            editText.setTextSize(16f);
        }
    }



    @Override
    public final void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        styleEditText(child);
    }

    @Override
    public final void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        styleEditText(child);
    }

    @Override
    public final void addView(View child) {
        super.addView(child);
        styleEditText(child);
    }
}
