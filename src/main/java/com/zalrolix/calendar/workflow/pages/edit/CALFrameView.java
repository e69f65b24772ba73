/*
 * Draws an overlay over editable content: a stroked border in borderColor, mask bands in maskColor
 * over the area outside the content, optional easel bleeding bands, and a warning icon near the
 * frame's bottom-right corner. Callers set the content rectangle, colours, border width and mode
 * flags through the setters before the view draws. The first onDraw that finds frameRect null
 * derives every rectangle, and later draws reuse them. Nothing is drawn while contentRect is null.
 */
package com.zalrolix.calendar.workflow.pages.edit;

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

import app.core3.AppState;
import app.display.ScreenUtils;

public class CALFrameView extends View {

	public RectF contentRect;// [left, top, right, bottom]
	/**
	 * Centre line of the border stroke, which straddles it by borderWidth / 2 on each side; null
	 * means the derived rectangles are still unbuilt, and onDraw builds them only in that case.
	 */
	public RectF frameRect;
	public float borderWidth;
	public int maskColor;
	public int borderColor;
	public int easelBleedingColor;

	/**
	 * When true this takes precedence over hasPhotoFrame in onDraw.
	 */
	public boolean needEaselBleeding = false;
	public RectF easelRect;// [left, top, right, bottom]
	/**
	 * Inset of the easel from the content's left edge; the other three sides use their own fields.
	 */
	public float easelBleeding;
	public float easelBleedingTop;
	public float easelBleedingRight;
	public float easelBleedingBottom;

	public RectF easelTopRect;
	public RectF easelBottomRect;
	public RectF easelLeftRect;
	public RectF easelRightRect;

	/**
	 * Moves the border inside the content and leaves no mask outside it.
	 */
	public boolean hasPhotoFrame = false;

	/**
	 * Bands between the outer rectangle and the inner rectangle in onDraw; together they cover
	 * everything outside the border.
	 */
	public RectF maskTopRect;
	public RectF maskBottomRect;
	public RectF maskLeftRect;
	public RectF maskRightRect;

	public Paint paint = new Paint();
	public Paint warningPaint = new Paint();
	public Bitmap warningBitmap;
	public Rect warningBitmapSrcRect;
	public Rect warningBitmapDestRect;
	public boolean warnVisible = false;

	public CALFrameView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CALFrameView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public int getBorderColor() {
		return this.borderColor;
	}

	public float getBorderWidth() {
		return this.borderWidth;
	}

	public RectF getContentRect() {
		return this.contentRect;
	}

	public RectF getFrameRect() {
		return this.frameRect;
	}

	public int getMaskColor() {
		return this.maskColor;
	}

	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Without a content rectangle there is nothing to derive geometry from, so the view stays
		// blank.
		if (this.contentRect == null)
			return;

		// No setter clears frameRect, so changing contentRect, borderWidth or the flags after this
		// block has run does not rebuild the rectangles.
		if (this.frameRect == null) {
			RectF outterRect;
			RectF innerRect;
			if (this.needEaselBleeding) {
				easelRect = new RectF(contentRect.left + easelBleeding, contentRect.top + easelBleedingTop, contentRect.right - easelBleedingRight, contentRect.bottom
						- easelBleedingBottom);

				// Example: content left 100, bleeding 10, border 4 gives easel left 110, frame
				// left 108, stroke 106 to 110, inner left 106, easel band 100 to 106 and mask 0 to
				// 106.
				frameRect = new RectF(easelRect.left - borderWidth / 2, easelRect.top - borderWidth / 2, easelRect.right + borderWidth / 2, easelRect.bottom + borderWidth
						/ 2);

				outterRect = new RectF(0, 0, this.getWidth(), this.getHeight());
				innerRect = new RectF(easelRect.left - borderWidth, easelRect.top - borderWidth, easelRect.right + borderWidth, easelRect.bottom + borderWidth);

				easelTopRect = new RectF(contentRect.left, contentRect.top, contentRect.right, innerRect.top);
				easelBottomRect = new RectF(contentRect.left, innerRect.bottom, contentRect.right, contentRect.bottom);
				easelLeftRect = new RectF(contentRect.left, innerRect.top, innerRect.left, innerRect.bottom);
				easelRightRect = new RectF(innerRect.right, innerRect.top, contentRect.right, innerRect.bottom);
			} else if (this.hasPhotoFrame) {
				// The frame is inset by half the border, so the stroke lies within the content
				// (left 100, border 8 gives a stroke from 100 to 108). Outer and inner are the
				// same rectangle, so every mask band has zero thickness.
				this.frameRect = new RectF(contentRect.left + borderWidth / 2, contentRect.top + borderWidth / 2, contentRect.right - borderWidth / 2, contentRect.bottom - borderWidth / 2);
				outterRect = this.contentRect;
				innerRect = outterRect;
			} else {
				// Example: content left 100, border 8 gives frame left 96, a stroke from 92 to 100
				// and inner left 92, so the mask (0 to 92) ends where the stroke begins.
				this.frameRect = new RectF(contentRect.left - borderWidth / 2, contentRect.top - borderWidth / 2, contentRect.right + borderWidth / 2, contentRect.bottom
						+ borderWidth / 2);
				outterRect = new RectF(0, 0, this.getWidth(), this.getHeight());
				innerRect = new RectF(contentRect.left - borderWidth, contentRect.top - borderWidth, contentRect.right + borderWidth, contentRect.bottom + borderWidth);
			}

			maskTopRect = new RectF(outterRect.left, outterRect.top, outterRect.right, innerRect.top);
			maskBottomRect = new RectF(outterRect.left, innerRect.bottom, outterRect.right, outterRect.bottom);
			maskLeftRect = new RectF(outterRect.left, innerRect.top, innerRect.left, innerRect.bottom);
			maskRightRect = new RectF(innerRect.right, innerRect.top, outterRect.right, innerRect.bottom);

			// The icon bitmap is fetched once and kept across later rebuilds.
			if (warningBitmap == null) {
				warningBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.cal_warning)).getBitmap();
			}
			warningBitmapSrcRect = new Rect(0, 0, warningBitmap.getWidth(), warningBitmap.getHeight());
			// Warning icon: 20dp square, inset 4dp from the frame's bottom-right corner
			warningBitmapDestRect = new Rect((int) (frameRect.right - ScreenUtils.dipToPixels(AppState.getApplication(), 20.0F)) - ScreenUtils.dipToPixels(AppState.getApplication(), 4.0F),
					(int) (frameRect.bottom - ScreenUtils.dipToPixels(AppState.getApplication(), 20.0F)) - ScreenUtils.dipToPixels(AppState.getApplication(), 4.0F),
					(int) frameRect.right - ScreenUtils.dipToPixels(AppState.getApplication(), 4.0F), (int) frameRect.bottom - ScreenUtils.dipToPixels(AppState.getApplication(), 4.0F));
		}

		// A border colour of 0 skips the stroke entirely.
		if (this.borderColor != 0) {
			paint.setColor(borderColor);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(borderWidth);
			canvas.drawRect(frameRect, paint);
		}

		if (needEaselBleeding) {
			paint.setColor(easelBleedingColor);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(easelTopRect, paint);
			canvas.drawRect(easelBottomRect, paint);
			canvas.drawRect(easelLeftRect, paint);
			canvas.drawRect(easelRightRect, paint);
		}

		// Masks are drawn after the border and the easel bands; in easel mode they extend to the
		// inner rectangle and so also cover the bands.
		paint.setColor(maskColor);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(maskTopRect, paint);
		canvas.drawRect(maskBottomRect, paint);
		canvas.drawRect(maskLeftRect, paint);
		canvas.drawRect(maskRightRect, paint);

		if (this.warnVisible) {
			canvas.drawBitmap(this.warningBitmap, this.warningBitmapSrcRect, this.warningBitmapDestRect, this.warningPaint);
		}
	}

	public void setBorderColor(int color) {
		this.borderColor = color;
	}

	public void setBorderWidth(float width) {
		this.borderWidth = width;
	}

	public void setContentRect(RectF rect) {
		this.contentRect = rect;
	}

	/**
	 * One value sets all four insets, so the sides stay equal unless the fields are changed
	 * directly.
	 */
	public void setEaselBleeding(float bleeding) {
		this.easelBleeding = bleeding;
		this.easelBleedingTop = bleeding;
		this.easelBleedingRight = bleeding;
		this.easelBleedingBottom = bleeding;
	}

	public void setEaselBleedingColor(int color) {
		this.easelBleedingColor = color;
	}

	public void setHasPhotoFrameFlag(boolean hasPhotoFrame) {
		this.hasPhotoFrame = hasPhotoFrame;
	}

	public void setMaskColor(int color) {
		this.maskColor = color;
	}

	public void setNeedEaselBleeding(boolean needEaselBleeding) {
		this.needEaselBleeding = needEaselBleeding;
	}

	public void setWarnVisible(boolean visible) {
		warnVisible = visible;
	}
}
