/*
 * Draws an editing frame around a content rectangle and dims everything outside it. Callers supply
 * contentRect and may also set bleed and borderColor. On every pass, onDraw rebuilds the frame and
 * four shading rectangles from those values and the view's current size, so the setters take
 * effect at the next redraw. Nothing is drawn while contentRect is null.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook.editpage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.core3.AppState;
import app.display.ScreenUtils;

import com.zalrolix.fpuk.R;

public class CALEasierEditBorderView extends FrameLayout {
public Paint paint = new Paint();
	public RectF contentRect;
		
	 public static final float borderWidth = ScreenUtils.dipToPixels(AppState.getApplication(), 4);
	/**
	 * Extra margin added on each side of contentRect. computeBorderRects reads all four sides, so
	 * it must not be set to null.
	 */
	public RectF bleed = new RectF(0, 0, 0, 0);
	/**
	 * The frame's colour; 0 draws it in colorPrimary.
	 */
	public int borderColor = 0;
	public RectF frameRect, topBorderRect, bottomBorderRect, leftBorderRect, rightBorderRect;
	private static final float BORDER_SIZE = ScreenUtils.dipToPixels(AppState.getApplication(), 50);
	
	public CALEasierEditBorderView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		 // A FrameLayout skips onDraw by default, and clearing this flag is what lets the frame be
		 // drawn.
		 setWillNotDraw(false);
		 invalidate();		
	}
	public CALEasierEditBorderView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		 setWillNotDraw(false);
		 invalidate();
	}
	public final void computeBorderRects()
	{	
		// The stroke is centred on this outline, half of borderWidth outside content plus bleed,
		// so its inner edge meets the bleed edge. For example, with an 8 px width, zero bleed and
		// content (100,100,300,200), this becomes (96,96,304,204), and the stroke spans 92 to 100
		// on the left.
		frameRect = new RectF(contentRect.left - borderWidth/2 - bleed.left,
				  contentRect.top  - borderWidth/2 - bleed.top, 
			      contentRect.right + borderWidth/2 + bleed.right, 
			      contentRect.bottom + borderWidth/2 + bleed.bottom);
		
		// This local shadows the field and covers the whole view. The shading bands reach from its
		// edges in to internalRect.
		RectF frameRect = new RectF(0, 0, getWidth(), getHeight());
		// One full borderWidth out, which is the outer edge of the stroke. In the example above
		// this is (92,92,308,208), so the top band runs from 0 to 92 and the dimming never
		// overlaps the frame.
		RectF internalRect = new RectF(contentRect.left - borderWidth - bleed.left,
                						contentRect.top - borderWidth - bleed.top,
                						contentRect.right + borderWidth + bleed.right,
                						contentRect.bottom + borderWidth + bleed.bottom);
		
		topBorderRect = new RectF(frameRect.left, frameRect.top, frameRect.right, internalRect.top);
		bottomBorderRect = new RectF(frameRect.left, internalRect.bottom, frameRect.right, frameRect.bottom);
		leftBorderRect = new RectF(frameRect.left, internalRect.top, internalRect.left, internalRect.bottom);
		rightBorderRect = new RectF(internalRect.right, internalRect.top, frameRect.right, internalRect.bottom);

	} 
	@Override
	public final void onDraw(Canvas canvas){
		super.onDraw(canvas);
		if(contentRect == null){
            return;
        }
		computeBorderRects();
		this.paint.setAntiAlias(true);
		this.paint.setColor(borderColor != 0 ? borderColor : this.getResources().getColor(R.color.colorPrimary));
		this.paint.setStyle(Paint.Style.STROKE); 
		this.paint.setStrokeWidth(borderWidth);
        canvas.drawRect(frameRect, this.paint);
		this.paint.setColor(Color.argb(128, 0, 0, 0));	
		this.paint.setStyle(Paint.Style.FILL); 
		canvas.drawRect(topBorderRect, this.paint);
		canvas.drawRect(bottomBorderRect, this.paint);
		canvas.drawRect(leftBorderRect, this.paint);
		canvas.drawRect(rightBorderRect, this.paint);
	}
    public void setBorderColor(int color){
    	this.borderColor = color;
    }
    public void setBleed(RectF bleed){
    	this.bleed = bleed;
    }
    public void setContentRect(RectF rect){
    	this.contentRect = rect;
    }
 
    public RectF getFrameRect() {
		return frameRect;
	}
}
