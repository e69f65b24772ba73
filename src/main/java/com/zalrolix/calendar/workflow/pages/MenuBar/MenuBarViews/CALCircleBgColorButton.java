/*
 * A colour swatch button that keeps the HexColor model it was built from, draws the model's
 * integer colour, and returns that model as its background style.
 */
package com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews;

import android.content.Context;

import app.menu.model.BackgroundStyle;
import app.menu.model.HexColor;

public class CALCircleBgColorButton extends CALCircleColorButton {
    
    public HexColor colorItem;
	
    public CALCircleBgColorButton(Context context, HexColor color) {
		super(context, color.getColor());
		this.colorItem = color;
    }
    
    @Override
    public BackgroundStyle getWDBackground() {
        
        return colorItem;
    }
    
}
