/*
 * NumberPicker restyled for the add-pages sheet. Children that NumberPicker adds to itself pass
 * through the three addView overrides. These restyle the input EditText, setting its text size and
 * colour and making it unfocusable so that no keyboard opens. After the super constructor,
 * initStyle recolours the selection divider through reflection, sets a white background, blocks
 * focus on descendants and turns off wheel wrapping.
 */
package com.zalrolix.calendar.workflow.pages.bottomsheet;

import app.util2.DeviceUtils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.zalrolix.fpuk.R;

import java.lang.reflect.Field;

public class CALQuantityPicker extends NumberPicker {

    public CALQuantityPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyle();
    }

    public CALQuantityPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStyle();
    }

    @Override
    public final void addView(View child) {
        super.addView(child);
        styleEditText(child);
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

    /**
     * Only EditText children are changed; any other child passes through untouched.
     * setTextSize(18) is in sp, the unit a TextView uses for a bare float size.
     */
    public static void styleEditText(View child) {
        if (child instanceof EditText) {
            EditText editText = (EditText) child;
            editText.setTextSize(18);
            editText.setTextColor(Color.parseColor("#aaaaaa"));


            // to disable the keyboard
            editText.setFocusable(false);

        }
    }

    public final void initStyle() {

        // recolor NumberPicker's private selection divider through reflection
        Field[] fields = NumberPicker.class.getDeclaredFields();
        // Scans only NumberPicker's own declared fields and stops at the first match; if the field
        // is not present, the loop ends with no change. Failures while setting it are printed, and
        // the rest of the styling still runs.
        for (Field field : fields) {
            if (field.getName().equals("mSelectionDivider")) {
                field.setAccessible(true);
                try {
                    field.set(this, new ColorDrawable(DeviceUtils.getColor(R.color.colorPrimary)));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }

        this.setBackgroundColor(Color.parseColor("#FFFFFF"));
        // Blocking descendant focus keeps the input field from taking focus, so values change
        // through the wheel rather than typed text.
        this.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Without wrapping, scrolling past the maximum does not roll over to the minimum, and
        // scrolling past the minimum does not roll over to the maximum.
        this.setWrapSelectorWheel(false);
    }

}
