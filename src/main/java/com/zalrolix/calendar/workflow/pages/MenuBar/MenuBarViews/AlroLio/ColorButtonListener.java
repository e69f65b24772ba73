/*
 * Shared click handler for the color menu's buttons. It marks the tapped button selected. If the
 * menu has a listener and the button is a color button, it turns the button's color into a hex
 * string and sends that string to the caption settings and both menu tabs. It then deselects every
 * other button in the menu's colorButtons list.
 */
package com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.AlroLio;

import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.CALCircleButton;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.CALCircleColorButton;

import app.colors.ColorUtils;

import java.util.ArrayList;

public final class ColorButtonListener implements CALCircleButton.ClickListener {

    public final CALTextColorMenuSubView colorMenu;

    public ColorButtonListener(CALTextColorMenuSubView aColorMenu) {
        this.colorMenu = aColorMenu;
    }

    @Override
    public void onClick2(CALCircleButton aWhichButton) {
        aWhichButton.setSelected(true);
        if (colorMenu.captionChangeListener != null) {
            if (aWhichButton instanceof CALCircleColorButton) {
                // The tabs receive the color parsed back from this same hex string, so they and
                // the caption settings see the same value.
                String hexString =  ColorUtils.hexStringForColor(((CALCircleColorButton)aWhichButton).getColor());

                CALAlroLioManager manager = (CALAlroLioManager) colorMenu.captionChangeListener;
                manager.captionSettings.setCaptionText(hexString);
                manager.contentMenuTab.setColorMenuColor(ColorUtils.colorWithHexString(hexString));
                manager.headerMenuTab.setColorMenuColor(ColorUtils.colorWithHexString(hexString));
            }
        }

        // colorButtons is cast to a list of CALCircleColorButton; any other element type throws
        // ClassCastException during iteration.
        for (CALCircleColorButton button : (ArrayList<CALCircleColorButton>) colorMenu.colorButtons) {
            if (button != aWhichButton) {
                button.setSelected(false);
            }
        }
    }
}
