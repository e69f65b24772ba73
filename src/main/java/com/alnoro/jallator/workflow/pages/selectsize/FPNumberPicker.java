package com.alnoro.jallator.workflow.pages.selectsize;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

/**
 * Number picker of the quantity dialog. Its steps by one (the dialog's plus and minus buttons)
 * and values typed into its field reach the value change listener like a scroll does.
 */
public class FPNumberPicker extends NumberPicker {
    /** The picker's own text field. */
    public EditText inputField;
    public OnValueChangeListener valueChangeListener;

    public FPNumberPicker(Context context) {
        super(context);
    }

    public FPNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (child instanceof EditText) {
            inputField = (EditText) child;
        }
    }

    @Override
    public void setOnValueChangedListener(OnValueChangeListener listener) {
        super.setOnValueChangedListener(listener);
        valueChangeListener = listener;
    }

    /** Rows given as styled text show as plain text. */
    public void setDisplayedValues(CharSequence[] values) {
        String[] texts = null;
        if (values != null) {
            texts = new String[values.length];
            for (int i = 0; i < values.length; i++) {
                texts[i] = String.valueOf(values[i]);
            }
        }
        setDisplayedValues(texts);
    }

    /** Called by QuantityPickerDialog.changePickerValueByOne through reflection. */
    void changeValueByOne(boolean increment) {
        int value = getValue() + (increment ? 1 : -1);
        if (getWrapSelectorWheel()) {
            int range = getMaxValue() - getMinValue() + 1;
            value = getMinValue() + ((value - getMinValue()) % range + range) % range;
        }
        setValue(value, true);
    }

    /**
     * Sets the value, kept within the picker's range; notify reports a change to the listener.
     */
    public final void setValue(int value, boolean notify) {
        int old = getValue();
        setValue(Math.max(getMinValue(), Math.min(getMaxValue(), value)));
        if (notify && old != getValue() && valueChangeListener != null) {
            valueChangeListener.onValueChange(this, old, getValue());
        }
    }

    /**
     * The value a typed text stands for: the row whose displayed text it is, else the number
     * itself. Text that is neither keeps the current value.
     */
    public final int parseValue(String text) {
        String typed = text.trim();
        String[] displayed = getDisplayedValues();
        if (displayed != null) {
            for (int i = 0; i < displayed.length; i++) {
                if (TextUtils.equals(typed, displayed[i].trim())) {
                    return getMinValue() + i;
                }
            }
        }
        try {
            return Integer.parseInt(typed);
        } catch (NumberFormatException e) {
            return getValue();
        }
    }

    /** An emptied field shows the current value again. */
    public final void handleEmptyInput() {
        if (inputField != null) {
            String[] displayed = getDisplayedValues();
            inputField.setText(displayed != null ? displayed[getValue() - getMinValue()] : String.valueOf(getValue()));
        }
    }
}
