/*
 * Stacks a CALRectThemeButton above a white label showing the pattern name, and passes selection,
 * sizing and clicks through to that button.
 */
package com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.display.ScreenUtils;
import app.menu.model.PatternColor;

public class CALRectThemeWithTextButton extends LinearLayout {

    public CALRectThemeButton themeButton;
    public CALCircleButton.ClickListener clickListener = null;
    public CALRectThemeWithTextButton(Context context, PatternColor patternColor) {
        super(context);
        themeButton = new CALRectThemeButton(context, patternColor);
        // clickListener is still null at this point, because it is only assigned later; clicks
        // reach a listener only after setWDCircleButtonClickListener is called.
        themeButton.clickListener = clickListener;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        TextView textview = new TextView(context);
        textview.setText(patternColor.name);
        textview.setTextColor(Color.WHITE);
        textview.setLayoutParams(params);

        this.setOrientation(LinearLayout.VERTICAL);
        this.addView(themeButton);
        this.addView(textview);

    }

    public String getCalendarTemplateId() {
        // Returns the id of the button's pattern, or null when the button has none.
        return themeButton.getWDBackground() != null ? themeButton.getWDBackground().getId() : null;
    }

    public void setChildLayoutParams(ViewGroup.LayoutParams params) {
        int width = params.width;
        int height = params.height;
        // The container height adds 20 dp for the label. For a 100 by 100 button, the container
        // becomes 100 wide and 100 plus 20 dp tall, while the button keeps the given params.
        int text_height = ScreenUtils.dp2px(20.0F);
        int totalHeight = height + text_height;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, totalHeight);
        this.setLayoutParams(layoutParams);
        themeButton.setLayoutParams(params);
    }

    @Override
    public void setSelected(boolean selected) {
        // Only the inner button changes state; this container's own selected flag is not updated.
        themeButton.setSelected(selected);
    }

    public void setWDCircleButtonClickListener(CALCircleButton.ClickListener listener) {
        this.clickListener = listener;
        themeButton.clickListener = clickListener;
    }
}
