/*
 * Horizontal style picker drawn as a rounded track with one square cell per style and a draggable
 * ring-shaped indicator. setStyles must run first: it sizes the view, fills itemCenters and places
 * indicatorX, which onDraw, the touch handler and StyleAnimation all read and write.
 * resolvePosition turns an x coordinate into a cell index plus a signed pixel offset. It is the
 * shared basis for the current position, the blended indicator color and the animation target.
 * Touches drag the indicator while the finger is on it; otherwise the indicator animates to the
 * touched cell.
 */
package com.zalrolix.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.zalrolix.fpuk.R;
import app.colors.ColorUtils;
import app.display.ScreenUtils;
import app.cart.events.SentinelToken;

import java.util.List;

public class InkStyleSelectView extends View {
	public static final int defaultStyleIndex = 0;

	public List<SentinelToken> styles;
	public int styleCount;
	/**
	 * Center x of each cell, itemWidth/2 + i * itemWidth; with itemWidth 150 px and three styles
	 * this is 75, 225, 375.
	 */
	public float[] itemCenters;
	public Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * indicatorX is the indicator's center in view pixels. indicatorRadius is half a cell, so the
	 * circles around adjacent centers meet and together cover the whole width.
	 */
	public float itemWidth, indicatorRadius, indicatorX;
	public int indicatorColor;

	public InkStyleSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InkStyleSelectView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnStyleSelectedListener(OnStyleSelectedListener l) {
	}

	public int getCurrentPosition() {
		StylePosition sp = resolvePosition(indicatorX);
		return sp.index;
	}

	/**
	 * Fails if setStyles has not been called, since styles is then null.
	 */
	public SentinelToken getCurrentStyle() {
		return styles.get(getCurrentPosition());
	}

	public int getStyleCount() {
		return styleCount;
	}

	@Override
	public final void onDraw(Canvas canvas) {
		// Draw base line
		Paint basePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		basePaint.setColor(getResources().getColor(R.color.lightest_gray3));
		basePaint.setStyle(Paint.Style.FILL);
		// Pill outline: a left half circle in the first cell (arc from 90 degrees sweeping 180), a
		// straight edge across the inner cells, a right half circle in the last cell, then back;
		// with three 150 px cells each straight edge is 300 px.
		Path basePath = new Path();
		RectF rect = new RectF();
		rect.set(0, 0, itemWidth, itemWidth);
		basePath.arcTo(rect, 90, 180);
		basePath.rLineTo(itemWidth * (styleCount - 1), 0);
		rect.set(itemWidth * (styleCount - 1), 0, itemWidth * styleCount, itemWidth);
		basePath.arcTo(rect, -90, 180);
		basePath.rLineTo(-itemWidth * (styleCount - 1), 0);
		canvas.drawPath(basePath, basePaint);

		// Draw color circles
		for (int i = 0; i < styleCount; i++) {
			SentinelToken style = styles.get(i);
			Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			circlePaint.setStyle(Paint.Style.FILL);
			// A lookup result of -1 is treated as no color and replaced by the gray resource; the
			// same lookup is used for every dot.
			int circleColor = ColorUtils.colorWithHexString((String) null);
			if (circleColor == -1) {
				circleColor = getResources().getColor(R.color.lightest_gray);
			}
			circlePaint.setColor(circleColor);
			// Dot at each cell center with a radius of one tenth of the cell width.
			canvas.drawCircle(itemWidth * i + itemWidth / 2, itemWidth / 2,
					itemWidth / 10, circlePaint);
		}

		// Draw indicator circle
		indicatorPaint.setColor(getResources().getColor(android.R.color.white));
		indicatorPaint.setStyle(Paint.Style.FILL);
		indicatorPaint.setStrokeWidth(4);
		float drawX = indicatorX;
		// Drawing clamps only to the range from indicatorRadius to the full width; the drag
		// handler keeps indicatorX in the tighter range between the first and last centers.
		if (indicatorX < indicatorRadius) {
			drawX = indicatorRadius;
		} else if (indicatorX > itemWidth * styleCount) {
			drawX = itemWidth * styleCount;
		}
		if (styles != null) {
			// Three passes with one paint: a white fill, a 4 px colored ring of the same radius,
			// then a small colored center dot of radius/5. Subtracting the stroke width keeps the
			// ring inside the cell height, and the style ends as FILL.
			indicatorColor = getCircleColor();
			int strokeWid = 4;
			canvas.drawCircle(drawX, indicatorRadius,
					indicatorRadius - strokeWid, indicatorPaint);
			indicatorPaint.setStyle(Paint.Style.STROKE);
			indicatorPaint.setColor(indicatorColor);
			canvas.drawCircle(drawX, indicatorRadius,
					indicatorRadius - strokeWid, indicatorPaint);
			indicatorPaint.setColor(indicatorColor);
			indicatorPaint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(drawX, indicatorRadius,
					Math.round(indicatorRadius / 5f), indicatorPaint);
		}
	}

	/**
	 * Blends the color of the cell under the indicator with its neighbour on the side the
	 * indicator leans to; at either end the cell blends with itself.
	 */
	private int getCircleColor() {
		StylePosition sp = resolvePosition(indicatorX);
		int idx1 = sp.index;
		int idx2 = sp.offset < 0 ? idx1 - 1 : idx1 + 1;
		if (idx2 < styles.size() && idx2 >= 0) {
			// keep idx2
		} else {
			idx2 = idx1;
		}
		SentinelToken s1 = styles.get(idx1);
		SentinelToken s2 = styles.get(idx2);
		int color1 = ColorUtils.colorWithHexString((String) null);
		if (color1 == -1) {
			color1 = getResources().getColor(R.color.lightest_gray);
		}
		int color2 = ColorUtils.colorWithHexString((String) null);
		if (color2 == -1) {
			color2 = getResources().getColor(R.color.lightest_gray);
		}
		float offsetPercent;
		int temp;
		// For a leftward offset the pair is swapped so the left neighbour comes first. With
		// itemWidth 150, an offset of -30 gives (-30 + 150) / 150 = 0.8, and an offset of +30
		// gives 30 / 150 = 0.2.
		if (sp.offset < 0) {
			temp = color1;
			color1 = color2;
			color2 = temp;
			offsetPercent = (int) (sp.offset + itemWidth) / itemWidth;
		} else {
			offsetPercent = sp.offset / itemWidth;
		}
		return ColorUtils.blendColors(color1, color2, offsetPercent);
	}

	/**
	 * touchStarted marks a down inside the view. selectionInProgress stops one move sequence from
	 * starting more than one animation before the finger lifts.
	 */
	public boolean touchStarted = false, selectionInProgress = false;
	public float lastTouchX;
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		float currentX = event.getX();
		float currentY = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (isInTouchRegion(currentX, currentY)) {
				touchStarted = true;
				lastTouchX = currentX;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float movingOffset = ScreenUtils.dipToPixels(getContext(), 15);
			// Dragging happens only while the finger is within the indicator horizontally and
			// within 15 dp above or below the track.
			if (currentX > indicatorX - indicatorRadius && currentX < indicatorX + indicatorRadius &&
					currentY < itemWidth + movingOffset && currentY > 0 - movingOffset) {
				// Moves by the change since the previous event, then clamps to the first and last
				// centers.
				indicatorX = currentX - lastTouchX + indicatorX;
				if (indicatorX < indicatorRadius) {
					indicatorX = indicatorRadius;
				}
				if (indicatorX > itemWidth * styleCount - indicatorRadius) {
					indicatorX= itemWidth * styleCount - indicatorRadius;
				}
				invalidate();
				int newPosition = getCurrentPosition();
				if (newPosition != lastPosition) {
					lastPosition = newPosition;
				}
				lastTouchX = currentX;
				return true;
			}
			// Finger off the indicator: only the first such move after a down starts an animation
			// to the cell under the finger.
			if (!selectionInProgress && touchStarted) {
				touchStarted = false;
				selectionInProgress = true;
				animateTo(currentX);
			}
			break;
		case MotionEvent.ACTION_UP:
			selectionInProgress = false;
			// Lifting inside the region always snaps to the nearest cell, which also settles a
			// drag that ended between cells.
			if (isInTouchRegion(currentX, currentY)) {
				animateTo(currentX);
			}
			break;
		}
		// Consuming every event keeps MOVE and UP events coming to this view.
		return true;
	}

	public void setDefaultPosition(int position) {
		// position must be a valid index; the indicator jumps without animation.
		indicatorX = itemCenters[position];
		invalidate();
	}

	public final boolean isInTouchRegion(float x, float y) {
		float tapOffset = ScreenUtils.dipToPixels(getContext(), 15);
		return x > 0 && x < itemWidth * styleCount && 
				y < itemWidth + tapOffset && y > 0 - tapOffset;
	}

	// Animates the indicator to the style nearest to x.
	public final void animateTo(float x) {
		StylePosition sp = resolvePosition(x);
		startAnimation(new StyleAnimation(x));
	}
	
	public static interface OnStyleSelectedListener {
		void onStyleSelected();
	}
	
	public int lastPosition = 0;

	/**
	 * The first center within indicatorRadius wins, so a point exactly midway between two centers
	 * goes to the lower index. The offset is in rounded pixels, negative left of the center.
	 * Outside every circle, an x at or beyond the last cell's start maps to the last index, and
	 * anything else stays at index 0, offset 0.
	 */
	public final StylePosition resolvePosition(float x) {
		StylePosition sp = new StylePosition();
		boolean found = false;
		for (int i = 0; i < itemCenters.length; i++) {
			float touchingRange = Math.abs(x - itemCenters[i]);
			if (touchingRange <= indicatorRadius) {
				found = true;
				sp.index = i;
				sp.offset = Math.round(x - itemCenters[i]);
				break;
			}
		}
		if (!found) {
			float lastSelectableXPos = itemWidth * (styleCount - 1);
			if (x >= lastSelectableXPos) {
				sp.index = styleCount - 1;
				sp.offset = Math.round(x - itemCenters[styleCount - 1]);
			}
		}
		return sp;
	}

	public void setStyles(List<SentinelToken> styles) {
		// A single style hides the view, but the fields below are still set.
		if (styles.size() == 1) {
			setVisibility(View.GONE);
		}
		this.styles = styles;
		styleCount = styles.size();
		itemWidth = ScreenUtils.dipToPixels(getContext(), 50);
		// Width is one cell per style and height is one cell, centered horizontally; the parent is
		// expected to accept RelativeLayout parameters.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				styleCount * (int) itemWidth, (int) itemWidth);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		setLayoutParams(params);
		requestLayout();

		// Init local fields.
		indicatorRadius = itemWidth / 2;
		itemCenters = new float[styleCount];
		float center = indicatorRadius;
		for (int i = 0; i < itemCenters.length; i++, center += itemWidth) {
			itemCenters[i] = center;
		}
		indicatorX = itemCenters[defaultStyleIndex];
	}

	/**
	 * Moves indicatorX from its value at construction to the target center over 300 ms; the
	 * overshoot interpolator with tension 0.2 passes the target slightly before settling.
	 */
	public final class StyleAnimation extends Animation {
		public float distance;
		public float startPosition;

		public StyleAnimation(float x) {
			setDuration(300);
			setInterpolator(new OvershootInterpolator(0.2f));
			startPosition = indicatorX;
			int newIndex = resolvePosition(x).index;
			distance = itemCenters[newIndex] - startPosition;
		}

		@Override
		public final void applyTransformation(float interpolatedTime, Transformation t) {
			// At interpolatedTime 1 this equals the target center exactly.
			indicatorX = startPosition + interpolatedTime * distance;
			invalidate();
		}
	}

	public static final class StylePosition {
		public int index = 0;
		public int offset = 0;
	}
}
