/*
 * Abstract base for the menu's round swatch buttons; it holds the selected flag, the display
 * colour and a ClickListener. Subclasses decide which background style they report and how a
 * selection change redraws them.
 */
package com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews;

import android.content.Context;
import android.graphics.Color;

import androidx.appcompat.widget.AppCompatImageButton;

import app.menu.model.BackgroundStyle;

public abstract class CALCircleButton extends AppCompatImageButton {
	
	/**
	 * Kept as a separate field; subclasses update it in their own setSelected override, and
	 * getSelected reads it.
	 */
	public boolean selected = false;
	public int color = Color.WHITE;
	
	public ClickListener clickListener = null;

	public CALCircleButton(Context context) {
        super(context, null);
    }
	
    public interface ClickListener {
        /**
         * Called with the button itself, so one listener can tell which swatch was tapped.
         */
        public void onClick2(CALCircleButton btn);
    };
    
	public abstract BackgroundStyle getWDBackground();
	
	@Override
	public abstract void setSelected(boolean selected);
	
	public boolean getSelected() {
        return selected;
    }
}
