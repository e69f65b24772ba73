/*
 * Abstract round image button base that holds a selection flag, a color and an optional color
 * listener, which its subclasses read when they redraw.
 */
package com.zalrolix.screens.garlevel.upsell.menu;

import android.content.Context;
import android.graphics.Color;

import androidx.appcompat.widget.AppCompatImageButton;

import app.menu.model.BackgroundStyle;

import com.zalrolix.screens.garlevel.upsell.menu.alrolio.WDTextColorMenuSubView.ColorSelectionListener;

public abstract class WDCircleButton extends AppCompatImageButton {
	
	//
	// instance vars
	//
	public ColorSelectionListener colorListener = null;
    public boolean selected = false;
    public int color = Color.WHITE;
    
	public WDCircleButton(Context context) {
		super(context, null);
	}
	
	/**
	 * Both subclasses here store s in selected and then rebuild their whole background.
	 */
	@Override
	public abstract void setSelected(boolean s);

	public boolean getSelected() {
		return selected;
	}
	
	public abstract BackgroundStyle getWDBackground();
	
}
