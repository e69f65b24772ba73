/*
 * Draws a round colour swatch as a stack of circle shapes and rebuilds that stack whenever its
 * selection changes. The constructor stores the colour, builds the drawables and routes taps to
 * the base class's clickListener. The stack holds a transparent fill, a white ring that is visible
 * only when selected, the filled colour disc, a white border ring and a thin grey edge.
 * getWDBackground returns null, so a subclass has to override it to report a style.
 */
package com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.ArcShape;
import android.view.View;

import app.core3.AppState;
import app.display.ScreenUtils;
import app.menu.model.BackgroundStyle;

public class CALCircleColorButton extends CALCircleButton {
	
	public CALCircleColorButton(Context context, int color) {
		super(context);
		// The colour must be set before applyDrawables, which reads it for the filled disc.
		this.color = color;
		
		this.applyDrawables();
		
		this.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				CALCircleButton btn = CALCircleColorButton.this;
				// Taps are ignored until a listener is assigned to clickListener.
				if (btn.clickListener != null) 
					btn.clickListener.onClick2(btn);
			}
		});
	}

	public int getColor() {
	    return this.color;
	}
	
	/**
	 * Rebuilds the whole layer stack on every call, because the ring colour is read from selected
	 * only at build time.
	 */
	public final void applyDrawables() {
		this.setBackgroundResource(0);
		
		// The pixel value is rounded up to an even number and then halved; for example 10px
		// becomes 5 and 11px becomes 12 and then 6.
		int padding = ScreenUtils.dipToPixels(AppState.getApplication(),4);
		if(padding % 2 != 0) 
			padding ++;
		
		padding = padding >> 1;
		
		int innerPadding = ScreenUtils.dipToPixels(AppState.getApplication(),11);
		if(innerPadding % 2 != 0) innerPadding ++;
		innerPadding = innerPadding>>1;
		
		Drawable[] drawables = new Drawable[5];
		
		ShapeDrawable selectDraw = new ShapeDrawable(new ArcShape(0.0f,360.0f));
		selectDraw.setPadding(innerPadding,innerPadding,innerPadding,innerPadding);
		selectDraw.getPaint().setColor(Color.TRANSPARENT);
		selectDraw.getPaint().setStyle(Paint.Style.FILL);
		
		ShapeDrawable checkDraw = new ShapeDrawable(new ArcShape(0.0f,360.0f));
		checkDraw.setPadding(innerPadding,innerPadding,innerPadding,innerPadding);
		if (this.selected){
			checkDraw.getPaint().setColor(Color.WHITE);
		}
		else{
			checkDraw.getPaint().setColor(Color.TRANSPARENT);
		}
		checkDraw.getPaint().setStyle(Paint.Style.STROKE);
		checkDraw.getPaint().setStrokeWidth(ScreenUtils.dipToPixels(AppState.getApplication(),2));
		
		ShapeDrawable contentDraw = new ShapeDrawable(new ArcShape(0.0f,360.0f));
		contentDraw.getPaint().setColor(this.color);
		contentDraw.getPaint().setStyle(Paint.Style.FILL);
		
		ShapeDrawable whiteDraw = new ShapeDrawable(new ArcShape(0.0f,360.0f));
		whiteDraw.setPadding(padding,padding,padding,padding);
		whiteDraw.getPaint().setColor(Color.WHITE);
		whiteDraw.getPaint().setStyle(Paint.Style.STROKE);
		// A stroke width of twice padding matches the full 4dp border before it was halved.
		whiteDraw.getPaint().setStrokeWidth(padding*2);
		
		ShapeDrawable grayDraw = new ShapeDrawable(new ArcShape(0.0f,360.0f));
		grayDraw.setPadding(padding,padding,padding,padding);
		grayDraw.getPaint().setColor(Color.parseColor("#ffa7a7a7"));
		grayDraw.getPaint().setStyle(Paint.Style.STROKE);
		grayDraw.getPaint().setStrokeWidth(1);
		
		// LayerDrawable draws the layers in array order, so the colour disc is painted over the
		// selection ring and the white and grey rings are painted over the disc.
		drawables[0] = selectDraw;
		drawables[1] = checkDraw;
		drawables[2] = contentDraw;
		drawables[3] = whiteDraw;
		drawables[4] = grayDraw;
		
		LayerDrawable layers = new LayerDrawable(drawables);
		setBackground(layers);
	}
	
	@Override
	public void setSelected(boolean sel)
	{
		// The flag is stored first so that applyDrawables picks the white or transparent ring from
		// the new value.
		this.selected = sel;
		this.applyDrawables();
	}

	@Override
	public BackgroundStyle getWDBackground() {
		return null;
	}
}
