/*
 * Color swatch button that draws itself entirely from a stack of layered shape drawables: a padded
 * transparent disc, a selection ring, the filled color disc and two stroke rings. The constructor
 * stores the color, builds the background and wires clicks to report the color to colorListener.
 * setSelected stores the flag and rebuilds the whole stack, so updateBackground is the one place
 * where the look is derived from color and selected.
 */
package com.zalrolix.screens.garlevel.upsell.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.ArcShape;
import android.view.View;

import app.menu.model.BackgroundStyle;
import app.core3.AppState;
import app.display.ScreenUtils;

public class WDCircleColorButton extends WDCircleButton {
	
	//
	// instance vars
	//
	public String name;
	
	//
	// const
	//
	public static final int NO_COLOR = Color.TRANSPARENT;

	/**
	 * A plain color swatch has no background style, so callers get null.
	 */
	@Override
	public BackgroundStyle getWDBackground() {
		return null;
	}
	
	public WDCircleColorButton(Context context, int color) {
		super(context);
		this.color = color;
		updateBackground();
		
		// on click listener
        setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // callback
                if (colorListener != null)
                    colorListener.onColorSelect(color);
            }

        });

	}
	
	public final void updateBackground() {
		setBackgroundResource(0);
		
		int strokeWidth = ScreenUtils.dipToPixels(AppState.getApplication(), 4);
		// The width is rounded up to an even pixel count so that half_stroke divides it exactly;
		// for example an odd 7 becomes 8, which gives half_stroke 4 with no remainder.
		if (strokeWidth % 2 != 0) strokeWidth++;

		int half_stroke = strokeWidth/2;
		
		int strokeWidth2 = ScreenUtils.dipToPixels(AppState.getApplication(), 11);
		if (strokeWidth2 % 2 != 0) strokeWidth2++;

		int half_stroke2 = strokeWidth2/2;
		
		// background -- unselected circle
		ShapeDrawable backgroundUnselected = new ShapeDrawable(new ArcShape(0, 360));
		// In a LayerDrawable's default nested padding mode this padding adds to the ring's
		// padding, so the color disc sits one strokeWidth2 inside the button edge, leaving room
		// for the ring.
		backgroundUnselected.setPadding(half_stroke2, half_stroke2, half_stroke2, half_stroke2);
		backgroundUnselected.getPaint().setColor(Color.TRANSPARENT);
		backgroundUnselected.getPaint().setStyle(Paint.Style.FILL);
		
		// selected circle
		ShapeDrawable httpcolorFull = new ShapeDrawable(new ArcShape(0, 360));
		httpcolorFull.setPadding(half_stroke2, half_stroke2, half_stroke2, half_stroke2);
        // The ring layer is always built and only its paint color changes, so an unselected ring
        // is drawn transparent and the layer count stays the same.
        if (selected) {
            httpcolorFull.getPaint().setColor(Color.WHITE);
        }
		else {
            httpcolorFull.getPaint().setColor(Color.TRANSPARENT);
        }
		httpcolorFull.getPaint().setStyle(Paint.Style.STROKE);
		httpcolorFull.getPaint().setStrokeWidth(ScreenUtils.dipToPixels(AppState.getApplication(), 2f));
		
		// background -- solid color for circle
		ShapeDrawable backgroundSolid = new ShapeDrawable(new ArcShape(0, 360));
		backgroundSolid.getPaint().setColor(this.color);
		backgroundSolid.getPaint().setStyle(Paint.Style.FILL);
		
		// background -- stroke inside the solid color circle
		ShapeDrawable backgroundStroke = new ShapeDrawable(new ArcShape(0, 360));
		backgroundStroke.setPadding(half_stroke, half_stroke, half_stroke, half_stroke);
		backgroundStroke.getPaint().setColor(Color.WHITE);
		backgroundStroke.getPaint().setStyle(Paint.Style.STROKE);
		backgroundStroke.getPaint().setStrokeWidth(strokeWidth);
		
		// background -- stroke outside the circle
		ShapeDrawable backgroundStroke2 = new ShapeDrawable(new ArcShape(0, 360));
		backgroundStroke2.setPadding(half_stroke, half_stroke, half_stroke, half_stroke);
		backgroundStroke2.getPaint().setColor(Color.parseColor("#ffa7a7a7"));
		backgroundStroke2.getPaint().setStyle(Paint.Style.STROKE);
		// This width of 1 is raw pixels, not dips, unlike the other strokes.
		backgroundStroke2.getPaint().setStrokeWidth(1);
		
		// layer them up
		LayerDrawable bkg = new LayerDrawable(new Drawable[] {
				backgroundUnselected, httpcolorFull, backgroundSolid, backgroundStroke, backgroundStroke2 });
		
		setBackground(bkg);
	}

	public int getColor() {
		return color;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String s) {
		name = s;
	}
	
	@Override
	public void setSelected(boolean s) {
		// The selection is rebuilt rather than recolored because the ring's paint is fixed when
		// the layers are created.
		selected = s;
		updateBackground();
	}

}
