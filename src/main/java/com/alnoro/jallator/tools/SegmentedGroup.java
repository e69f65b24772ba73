/*
 * A RadioGroup that draws its buttons as one joined segmented control in a tint colour. After
 * inflation, and again on each setTintColor, styleChildren gives the first, middle and last child
 * their own drawables and pulls each child but the last over its neighbour by one stroke width so
 * their borders overlap, while a lone child gets the default shape. applyChildStyle builds each
 * button's text colours and checked and unchecked backgrounds from tintColor, strokeWidth and
 * checkedTextColor.
 */
package com.alnoro.jallator.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.zalrolix.fpuk.R;

import androidx.core.content.res.ResourcesCompat;

@SuppressLint({"NewApi"})
public class SegmentedGroup extends RadioGroup {
    // One dp in pixels, used both as the border width and as the negative margin between buttons.
    public int strokeWidth;
    public int tintColor;
    public Resources resources = getResources();
    // Text colour for the last of the three state sets in applyChildStyle.
    public int checkedTextColor = -1;

    public SegmentedGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Tint defaults to primary_color until setTintColor replaces it.
        this.tintColor = this.resources.getColor(R.color.primary_color);
        this.strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, this.resources.getDisplayMetrics());
    }

    public final void styleChildren() {
        // Example: three horizontal children get the left, middle and right drawables, and the
        // first two get a right margin of minus strokeWidth so each border overlaps the next; with
        // two children the middle loop does not run.
        int childCount = super.getChildCount();
        if (childCount > 1) {
            View view = getChildAt(0);
            RadioGroup.LayoutParams params = (RadioGroup.LayoutParams) view.getLayoutParams();
            // The new LayoutParams keep width, height and weight but drop any margins set in the
            // layout XML.
            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(params.width, params.height, params.weight);
            // Orientation 0 is horizontal, so the overlap goes on the right; a vertical group
            // overlaps at the bottom.
            if (getOrientation() == 0) {
                layoutParams.setMargins(0, 0, -this.strokeWidth, 0);
            } else {
                layoutParams.setMargins(0, 0, 0, -this.strokeWidth);
            }
            view.setLayoutParams(layoutParams);
            if (getOrientation() == 0) {
                applyChildStyle(R.drawable.radio_checked_left, R.drawable.radio_unchecked_left, getChildAt(0));
            } else {
                applyChildStyle(R.drawable.radio_checked_top, R.drawable.radio_unchecked_top, getChildAt(0));
            }
            for (int i = 1; i < childCount - 1; i++) {
                if (getOrientation() == 0) {
                    applyChildStyle(R.drawable.radio_checked_middle, R.drawable.radio_unchecked_middle, getChildAt(i));
                } else {
                    // Vertical middle buttons use their own unchecked drawable but share the
                    // checked one with horizontal groups.
                    applyChildStyle(R.drawable.radio_checked_middle, R.drawable.radio_unchecked_middle_vertical, getChildAt(i));
                }
                View child = getChildAt(i);
                RadioGroup.LayoutParams childParams = (RadioGroup.LayoutParams) child.getLayoutParams();
                RadioGroup.LayoutParams newParams = new RadioGroup.LayoutParams(childParams.width, childParams.height, childParams.weight);
                if (getOrientation() == 0) {
                    newParams.setMargins(0, 0, -this.strokeWidth, 0);
                } else {
                    newParams.setMargins(0, 0, 0, -this.strokeWidth);
                }
                child.setLayoutParams(newParams);
            }
            if (getOrientation() == 0) {
                applyChildStyle(R.drawable.radio_checked_right, R.drawable.radio_unchecked_right, getChildAt(childCount - 1));
                return;
            } else {
                applyChildStyle(R.drawable.radio_checked_bottom, R.drawable.radio_unchecked_bottom, getChildAt(childCount - 1));
                return;
            }
        }
        // A group with no children is left unstyled.
        if (childCount == 1) {
            applyChildStyle(R.drawable.radio_checked_default, R.drawable.radio_unchecked_default, getChildAt(0));
        }
    }

    public final void applyChildStyle(int resCheckedId, int resUncheckedId, View view) {
        // The three state sets map in order to the three colours; the first set that matches a
        // button's current state wins, and a negative id means that state must be absent.
        ColorStateList colorStateList = new ColorStateList(new int[][]{new int[]{16842919}, new int[]{-16842919, -16842912}, new int[]{-16842919, 16842912}}, new int[]{-7829368, this.tintColor, this.checkedTextColor});
        ((Button) view).setTextColor(colorStateList);
        // mutate gives this button its own drawable state, so setting colour and stroke below does
        // not change the same resource used by other buttons.
        Drawable drawableChecked = ResourcesCompat.getDrawable(this.resources, resCheckedId, null).mutate();
        // The casts below require both drawable resources to be GradientDrawable shapes: the
        // checked one filled with the tint, the unchecked one outlined in it.
        Drawable drawableUnchecked = ResourcesCompat.getDrawable(this.resources, resUncheckedId, null).mutate();
        ((GradientDrawable) drawableChecked).setColor(this.tintColor);
        ((GradientDrawable) drawableUnchecked).setStroke(this.strokeWidth, this.tintColor);
        StateListDrawable stateListDrawable = new StateListDrawable();
        // The two entries use opposite signs of the same state id, so exactly one of them applies
        // to a button at any time.
        stateListDrawable.addState(new int[]{-16842912}, drawableUnchecked);
        stateListDrawable.addState(new int[]{16842912}, drawableChecked);
        view.setBackground(stateListDrawable);
    }

    @Override // android.widget.RadioGroup
    public final void onFinishInflate() {
        super.onFinishInflate();
        // Styling waits for inflation so the children declared in XML already exist.
        styleChildren();
    }

    public void setTintColor(int tintColor) {
        // Restyling rebuilds every child's drawables and resets their margins again.
        this.tintColor = tintColor;
        styleChildren();
    }
}
