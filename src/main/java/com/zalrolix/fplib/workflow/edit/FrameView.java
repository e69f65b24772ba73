/*
 * Draws a border and masking around a content rectangle, with optional easel bleeding bands and an
 * optional warning icon. Setters only store settings. The first onDraw after contentRect is set
 * works out all the rectangles and keeps them in fields, using frameRect being non-null as the
 * marker that this layout is done. Later calls to the setters still change colours and stroke
 * width but do not move the cached geometry, because frameRect is never cleared. One of three
 * layouts is chosen: easel bleeding, photo frame, or plain border outside the content.
 */
package com.zalrolix.fplib.workflow.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.zalrolix.fpuk.R;

import app.display.ScreenUtils;

public class FrameView extends View {

	public Context context;
	
	/**
	 * If nothing is assigned here beforehand, this is loaded from the warning drawable during the
	 * first layout and then kept.
	 */
	public Bitmap warnBitmap;
	public Rect warnSrcRect, warnDstRect;
	
	/**
	 * When true, the easel layout is used and the four easel bands are filled on every draw;
	 * hasPhotoFrame is then ignored.
	 */
	public boolean needEaselBleeding 	= false;

	/**
	 * This is consulted only when needEaselBleeding is false. When true, the stroke sits inside
	 * contentRect and the mask bands have zero size.
	 */
	public boolean hasPhotoFrame 	= false;
	
	/**
	 * This is the left inset of the easel inside contentRect; setEaselBleeding gives all four
	 * insets the same value.
	 */
	public float easelBleeding;
	public float easelBleedingTop;
	public float easelBleedingRight;
	public float easelBleedingBottom;
	
	public int easelBleedingColor;
	
	/**
	 * The easel rectangles are computed only in the easel layout and stay null otherwise.
	 */
	public RectF easelRect;
	public RectF easelTopRect;
	public RectF easelBottomRect;
	public RectF easelLeftRect;
	public RectF easelRightRect;
	
	public RectF contentRect;
	
	public int maskColor;
	
	public float borderWidth;
	
	public RectF maskTopRect;
	public RectF maskBottomRect;
	public RectF maskLeftRect;
	public RectF maskRightRect;
	
	/**
	 * This is the rectangle the border stroke is centred on. It is also the flag that the cached
	 * layout exists.
	 */
	public RectF frameRect;
	public int borderColor;
	
	/**
	 * One Paint is shared by every drawing step, so each step sets its own colour and style before
	 * drawing.
	 */
	public Paint paint = new Paint();
    public Paint warnPaint = new Paint();
	
	public boolean warnVisible = false;

	public int getBorderColor() {
		return this.borderColor;
	}
	public float getBorderWidth() {
		return this.borderWidth;
	}
	public RectF getContentRect() {
		return this.contentRect;
	}
	public RectF	getFrameRect() {
		return this.frameRect;
	}
	public int getMaskColor() {
		return this.maskColor;
	}

	//========================================================================
	// Constructors
	//========================================================================
	
	public FrameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public FrameView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	//========================================================================
	// Methods
	//========================================================================
	
	public void setNeedEaselBleeding(boolean need) {
		this.needEaselBleeding = need;
	}
	
	public void setHasPhotoFrameFlag(boolean has){
		this.hasPhotoFrame = has;
	}
	
	public void setWarnVisible(boolean visible) {
		warnVisible = visible;
	}
	
	/**
	 * For example, 10 places easelRect 10 pixels inside contentRect on every side.
	 */
	public void setEaselBleeding(float eb) {
		this.easelBleeding = eb;
		this.easelBleedingTop = eb;
		this.easelBleedingRight = eb;
		this.easelBleedingBottom = eb;
	}

	public void setEaselBleedingColor(int color) {
		this.easelBleedingColor = color;
	}

	public void setBorderColor(int color) {
		this.borderColor = color;
	}
	
	public void setBorderWidth(float width) {
		this.borderWidth = width;
	}
	
	/**
	 * Until this is set, onDraw draws nothing. Only the value present at the first layout shapes
	 * the cached geometry.
	 */
	public void setContentRect(RectF rect) {
		this.contentRect = rect;
	}
	
	public void	setMaskColor(int color) {
		this.maskColor = color;
	}
	
	//========================================================================
	// Overrides
	//========================================================================
	
	@Override
	public final void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
		
		if (contentRect == null)
			return;
		
		// The layout is computed once. Everything below depends on getWidth and getHeight as they
		// are at that first draw.
		if (frameRect == null) {
			
			RectF outerRect = null;
			RectF innerRect = null;
			
			if (needEaselBleeding) {
				
				// "easel" means canvas or artwork.
				
				easelRect = new RectF(
						contentRect.left + easelBleeding,
						contentRect.top + easelBleedingTop,
						contentRect.right - easelBleedingRight,
						contentRect.bottom - easelBleedingBottom);
				
				// The rectangle lies half a border outside easelRect, because the stroke is
				// centred on it. The stroke then covers the band from easelRect outward by one
				// full border, 6 to 10 in the example, with its inner edge on easelRect.
				frameRect = new RectF(easelRect.left - borderWidth / 2.0f,
						easelRect.top - borderWidth / 2.0f,
						easelRect.right + borderWidth / 2.0f,
						easelRect.bottom + borderWidth / 2.0f);
				
				outerRect = new RectF(0, 0, getWidth(), getHeight());
				// innerRect is the outer edge of the stroke, (6,6,94,94) in the example, so the
				// masks and easel bands reach exactly to the border.
				innerRect = new RectF(easelRect.left - borderWidth,
						easelRect.top - borderWidth,
						easelRect.right + borderWidth,
						easelRect.bottom + borderWidth);
				
				// The easel bands fill the part of contentRect outside the stroke. In the example
				// the top band is (0,0,100,6).
				easelTopRect = new RectF(contentRect.left, contentRect.top, contentRect.right, innerRect.top);
				easelBottomRect = new RectF(contentRect.left, innerRect.bottom, contentRect.right, contentRect.bottom);
				easelLeftRect = new RectF(contentRect.left, innerRect.top, innerRect.left, innerRect.bottom);
				easelRightRect = new RectF(innerRect.right, innerRect.top, contentRect.right, innerRect.bottom);
				
			} else {
				
				if(hasPhotoFrame){
					
					// The rectangle is inset by half a border, so the whole stroke lies inside
					// contentRect.
					frameRect = new RectF(
							contentRect.left + borderWidth / 2.0f,
							contentRect.top + borderWidth / 2.0f,
							contentRect.right - borderWidth / 2.0f,
							contentRect.bottom - borderWidth / 2.0f);
					
					// With outer and inner both set to contentRect, every mask band has zero width
					// or height, so nothing is masked in this layout.
					outerRect = contentRect;
					innerRect = contentRect;
				}
				else{
					
					// Example: contentRect (20,20,80,80) with border 4 gives frameRect
					// (18,18,82,82). The stroke covers 16 to 20, just outside the content.
					frameRect = new RectF(contentRect.left - borderWidth / 2.0f,
							contentRect.top - borderWidth / 2.0f,
							contentRect.right + borderWidth / 2.0f,
							contentRect.bottom + borderWidth / 2.0f);
					
					// The masks cover everything from the view's edges inward to the outer edge of
					// the stroke, here innerRect (16,16,84,84).
					outerRect = new RectF(0, 0, getWidth(), getHeight());
					innerRect = new RectF(contentRect.left - borderWidth,
							contentRect.top - borderWidth,
							contentRect.right + borderWidth,
							contentRect.bottom + borderWidth);
				}
			}
			
			// The top and bottom bands span the full outer width. The left and right bands span
			// only between inner top and bottom, so the corners are painted once.
			maskTopRect = new RectF(outerRect.left, outerRect.top, outerRect.right, innerRect.top);
			maskBottomRect = new RectF(outerRect.left, innerRect.bottom, outerRect.right, outerRect.bottom);
			maskLeftRect = new RectF(outerRect.left, innerRect.top, innerRect.left, innerRect.bottom);
			maskRightRect = new RectF(innerRect.right, innerRect.top, outerRect.right, innerRect.bottom);
			
			if(warnBitmap == null)
				warnBitmap	= ((BitmapDrawable)getResources().getDrawable(R.drawable.warning)).getBitmap();
			
			warnSrcRect = new Rect(0, 0, warnBitmap.getWidth(), warnBitmap.getHeight());
            // The icon is a 20 dp square whose right and bottom edges sit 4 dp inside frameRect's
            // right and bottom, so it is placed near the border's lower-right corner.
            warnDstRect = new Rect(
            	(int)(frameRect.right - ScreenUtils.dipToPixels(context, 20.0f)) - ScreenUtils.dipToPixels(context, 4.0f),
            	(int)(frameRect.bottom - ScreenUtils.dipToPixels(context, 20.0f)) - ScreenUtils.dipToPixels(context, 4.0f),
            	(int)frameRect.right - ScreenUtils.dipToPixels(context, 4.0f),
            	(int)frameRect.bottom - ScreenUtils.dipToPixels(context, 4.0f)
            );
		}

		// A border colour of 0 skips the stroke, but the layout above still leaves room for
		// borderWidth.
		if (borderColor != 0)
		{
			paint.setColor(borderColor);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(borderWidth);
			canvas.drawRect(frameRect, paint);
		}
		
		// The easel bands are drawn before the masks, so the mask colour is layered on top
		// wherever the two cover the same area.
		if (needEaselBleeding) {
			paint.setColor(easelBleedingColor);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(easelTopRect, paint);
			canvas.drawRect(easelBottomRect, paint);
			canvas.drawRect(easelLeftRect, paint);
			canvas.drawRect(easelRightRect, paint);
		}
		
		// The masks are drawn on every pass; a zero maskColor is fully transparent, so they then
		// leave nothing visible.
		paint.setColor(maskColor);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(maskTopRect, paint);
		canvas.drawRect(maskBottomRect, paint);
		canvas.drawRect(maskLeftRect, paint);
		canvas.drawRect(maskRightRect, paint);
		
		// The warning icon is drawn last, on top of the border and masks.
		if(warnVisible){
			canvas.drawBitmap(warnBitmap, warnSrcRect, warnDstRect, warnPaint);
		}
	}
	
}
