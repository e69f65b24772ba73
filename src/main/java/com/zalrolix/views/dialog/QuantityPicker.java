/*
 * A NumberPicker restyled in code. Each constructor calls setupAppearance, which sets the divider
 * color, a white background, blocked descendant focus and no wrapping. Every addView overload
 * passes the new child to styleEditText, so any EditText child gets 18-unit text and cannot take
 * focus.
 */
package com.zalrolix.views.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import java.lang.reflect.Field;

public class QuantityPicker extends NumberPicker
{

    public QuantityPicker(Context context)
    {
        super(context);
        setupAppearance();
    }

    public QuantityPicker(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setupAppearance();
    }

    public QuantityPicker(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setupAppearance();
    }

    @Override
    public final void addView(View child)
    {
        // All three overloads style the child after the superclass has added it, so children added
        // through any overload are covered.
        super.addView(child);
        styleEditText(child);
    }

    @Override
    public final void addView(View child, android.view.ViewGroup.LayoutParams params)
    {
        super.addView(child, params);
        styleEditText(child);
    }

    @Override
    public final void addView(View child, int index, android.view.ViewGroup.LayoutParams params)
    {
        super.addView(child, index, params);
        styleEditText(child);
    }

    public final void setupAppearance()
    {
        // recolor the private selection divider through reflection
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        // Only the first field named mSelectionDivider is changed. If none exists the loop ends
        // with no effect, and reflection errors are printed and ignored.
        for (Field pf : pickerFields)
        {
            if (pf.getName().equals("mSelectionDivider"))
            {
                pf.setAccessible(true);
                try
                {
                    pf.set(this, new ColorDrawable(Color.parseColor("#67c9ca")));
                } catch (IllegalArgumentException | Resources.NotFoundException | IllegalAccessException e)
                {
                    e.printStackTrace();
                }
                break;
            }
        }
        this.setBackgroundColor(Color.parseColor("#FFFFFF"));
        // Blocking descendant focus keeps the input field from taking focus. Turning off wrapping
        // stops scrolling at the minimum and maximum values.
        this.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        this.setWrapSelectorWheel(false);
    }

    public static void styleEditText(View view)
    {
        if (view instanceof EditText)
        {
            ((EditText) view).setTextSize(18);
            view.setFocusable(false);
        }
    }
}
