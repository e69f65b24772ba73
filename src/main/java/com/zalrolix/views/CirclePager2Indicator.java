/*
 * Draws one circle per page of a bound ViewPager2 along a horizontal or vertical line, plus a
 * filled circle that tracks the current page, and lets touches on the indicator drive the pager.
 * setViewPager registers a PageChangeListener whose callbacks write currentPage, targetPage and
 * positionOffset and then invalidate. onDraw reads those fields to place the fill. onMeasure sizes
 * the long axis from the adapter's item count and the short axis from the radius. onTouchEvent
 * turns taps on the outer thirds into page steps and drags past the touch slop into fake drags on
 * the pager, and the current page is saved and restored through SavedState.
 */
package com.zalrolix.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import androidx.viewpager2.widget.ViewPager2;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewConfigurationCompat;

import com.zalrolix.fpuk.R;

public class CirclePager2Indicator extends View {

	public float radius;
	public final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Page the pager last reported, from either scrolling or selection. onDraw uses it when snap
	 * is off.
	 */
	public int currentPage;
	/**
	 * Page last selected; only onPageSelected and a state restore set it. onDraw uses it when snap
	 * is on, so the fill jumps instead of gliding.
	 */
	public int targetPage;
	public int orientation;
	public boolean centered;
	public boolean snap;
	/**
	 * Fraction of the way from currentPage toward the next page, as last reported by
	 * onPageScrolled.
	 */
	public float positionOffset;
	public ViewPager2 viewPager;

	public int touchSlop;
	/**
	 * X of the tracked pointer when last recorded; moves are measured from it.
	 */
	public float lastTouchX = -1.0F;
	/**
	 * A value of -1 means no pointer is tracked.
	 */
	public int activePointerId = -1;
	/**
	 * Becomes true once a move exceeds touchSlop; while it is false, an up event counts as a tap.
	 */
	public boolean isDragging;
	public PageChangeListener pageChangeListener = new PageChangeListener();

	public CirclePager2Indicator(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.vpiCirclePageIndicatorStyle);
	}

	public CirclePager2Indicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// The layout editor preview skips resource and attribute loading, so there the view keeps
		// a zero radius and default paints.
		if (isInEditMode()) {
			return;
		}

		// Load defaults from resources
		final Resources res = getResources();
		final int defaultPageColor = res.getColor(R.color.default_circle_indicator_page_color);
		final int defaultFillColor = res.getColor(R.color.default_circle_indicator_fill_color);
		final int defaultOrientation = res.getInteger(R.integer.default_circle_indicator_orientation);
		final int defaultStrokeColor = res.getColor(R.color.default_circle_indicator_stroke_color);
		final float defaultStrokeWidth = res.getDimension(R.dimen.default_circle_indicator_stroke_width);
		final float defaultRadius = res.getDimension(R.dimen.default_circle_indicator_radius);
		final boolean defaultCentered = res.getBoolean(R.bool.default_circle_indicator_centered);
		final boolean defaultSnap = res.getBoolean(R.bool.default_circle_indicator_snap);

		// Retrieve styles attributes
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator, defStyle, 0);

		// Values from XML or from the style override the resource defaults loaded above.
		centered = a.getBoolean(R.styleable.CirclePageIndicator_centered, defaultCentered);
		orientation = a.getInt(R.styleable.CirclePageIndicator_android_orientation, defaultOrientation);
		pagePaint.setStyle(Paint.Style.FILL);
		pagePaint.setColor(a.getColor(R.styleable.CirclePageIndicator_pageColor, defaultPageColor));
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(a.getColor(R.styleable.CirclePageIndicator_strokeColor, defaultStrokeColor));
		strokePaint.setStrokeWidth(a.getDimension(R.styleable.CirclePageIndicator_strokeWidth, defaultStrokeWidth));
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(a.getColor(R.styleable.CirclePageIndicator_fillColor, defaultFillColor));
		radius = a.getDimension(R.styleable.CirclePageIndicator_radius, defaultRadius);
		snap = a.getBoolean(R.styleable.CirclePageIndicator_snap, defaultSnap);

		Drawable background = a.getDrawable(R.styleable.CirclePageIndicator_android_background);
		if (background != null) {
			setBackgroundDrawable(background);
		}

		// Returns the TypedArray to the system; every value needed has already been copied out.
		a.recycle();

		// Paging slop in pixels for this display; a move must exceed it before the indicator drags
		// the pager.
		touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(context));
	}

	public final int measureWidth(int measureSpec) {
		int result;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		// Without a pager the page count is unknown, so the spec size is used even in UNSPECIFIED
		// mode.
		if (specMode == MeasureSpec.EXACTLY || viewPager == null) {
			//We were told how big to be
			result = specSize;
		} else {
			//Calculate the width according the views count
			final int count = getViewPagerAdapterCount();
			// Circles have diameter 2r and gaps of r, plus padding and 1 against int truncation.
			// For example, 3 pages at radius 4 with no padding give 8 + 24 + 1 = 33.
			result = (int) ((count - 1) * radius
					+ (count * 2 * radius + (getPaddingLeft() + getPaddingRight())) + 1);
			//Respect AT_MOST value if that was what is called for by measureSpec
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	public final int measureHeight(int measureSpec) {
		int result;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			//We were told how big to be
			result = specSize;
		} else {
			//Measure the height
			result = (int) (2 * radius + getPaddingTop() + getPaddingBottom() + 1);
			//Respect AT_MOST value if that was what is called for by measureSpec
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	public int getFillColor() {
		return fillPaint.getColor();
	}

	public int getOrientation() {
		return orientation;
	}

	public int getPageColor() {
		return pagePaint.getColor();
	}

	public float getRadius() {
		return radius;
	}

	public int getStrokeColor() {
		return strokePaint.getColor();
	}

	public float getStrokeWidth() {
		return strokePaint.getStrokeWidth();
	}

	/**
	 * Requires a bound pager with an adapter; its callers check viewPager before calling it.
	 */
	public int getViewPagerAdapterCount() {
		return viewPager.getAdapter().getItemCount();
	}

	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (viewPager == null) {
			return;
		}
		final int count = getViewPagerAdapterCount();
		if (count == 0) {
			return;
		}

		// When currentPage is past the last item, for example after the item count dropped, the
		// pager moves to its last item without animation. Drawing then waits for the next pass
		// instead of placing a fill past the end.
		if (currentPage >= count) {
			int position = count - 1;
			if (null == viewPager) {
				throw new IllegalStateException("ViewPager has not been bound.");
			}

			viewPager.setCurrentItem(position, false);
			currentPage = position;
			invalidate();
			return;
		}

		// Maps the layout onto a long axis that the circles run along and a short axis they are
		// centered on, so the drawing below serves both orientations.
		int longSize;
		int longPaddingBefore;
		int longPaddingAfter;
		int shortPaddingBefore;
		if (orientation == LinearLayout.HORIZONTAL) {
			longSize = getWidth();
			longPaddingBefore = getPaddingLeft();
			longPaddingAfter = getPaddingRight();
			shortPaddingBefore = getPaddingTop();
		} else {
			longSize = getHeight();
			longPaddingBefore = getPaddingTop();
			longPaddingAfter = getPaddingBottom();
			shortPaddingBefore = getPaddingLeft();
		}

		float r = radius;
		// Distance between neighbouring centers: a diameter of 2r plus a gap of r.
		float pageSize = 3 * radius;
		final float shortOffset = shortPaddingBefore + radius;
		float longOffset = longPaddingBefore + radius;

		//Centered函数也是根据view的包裹范围校准一下中心位置
		if (centered) {
			// Shifts the row toward the middle of the padded long axis. For example, width 100, no
			// padding and 3 pages at radius 4 give 4 + 50 - 18 = 36, so the centers land at 36, 48
			// and 60.
			longOffset += (longSize - longPaddingBefore - longPaddingAfter) / 2.0f - (count * pageSize) / 2.0f;
		}

		// With a stroke, the page fill shrinks by half the stroke width so it meets the inner edge
		// of the ring drawn at the full radius.
		if (strokePaint.getStrokeWidth() > 0) {
			r -= strokePaint.getStrokeWidth() / 2.0f;
		}

		float dX;
		float dY;

		//Draw stroked circles
		for (int iLoop = 0; iLoop < count; iLoop++) {
			float drawLong = longOffset + (iLoop * pageSize);
			if (orientation == LinearLayout.HORIZONTAL) {
				dX = drawLong;
				dY = shortOffset;
			} else {
				dX = shortOffset;
				dY = drawLong;
			}
			// A fully transparent page color would draw nothing, so the call is skipped.
			if (pagePaint.getAlpha() > 0) {
				canvas.drawCircle(dX, dY, r, pagePaint);
			}
			// r differs from radius only when the stroke width is positive, so the ring is drawn
			// only then.
			if (r != radius) {
				canvas.drawCircle(dX, dY, radius, strokePaint);
			}
		}

		//在这里画出当前的page
		//Draw the filled circle according to the current scroll
		float fillOffset = snap ? targetPage : currentPage;
		fillOffset *= pageSize;
		//负责描绘两个page之间变化过程中的移动过程的
		if (!snap) {
			fillOffset += positionOffset * pageSize;
		}
		if (orientation == LinearLayout.HORIZONTAL) {
			dX = longOffset + fillOffset;
			dY = shortOffset;
		} else {
			dX = shortOffset;
			dY = longOffset + fillOffset;
		}
		canvas.drawCircle(dX, dY, radius, fillPaint);
	}


	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Vertical indicators lay the circles out along the height, so the width spec is measured
		// as the short axis and the height spec as the long one.
		if (orientation == LinearLayout.HORIZONTAL) {
			setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
		} else {
			setMeasuredDimension(measureHeight(widthMeasureSpec), measureWidth(heightMeasureSpec));
		}
	}

	@Override
	public final void onRestoreInstanceState(Parcelable state) {
		// The state must be the SavedState written by onSaveInstanceState, or the cast fails.
		SavedState savedState = (SavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());
		currentPage = savedState.savedPage;
		// targetPage is reset too, so snap mode draws the restored page before any pager callback
		// arrives.
		targetPage = currentPage;
		requestLayout();
	}

	@Override
	public final Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState savedState = new SavedState(superState);
		savedState.savedPage = currentPage;
		return savedState;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent ev) {
		// Lets the base view handle the event first and stops if it consumed it.
		if (super.onTouchEvent(ev)) {
			return true;
		}

		// Without a pager, or with no pages, touches are not taken.
		if ((viewPager == null) || (getViewPagerAdapterCount() == 0)) {
			return false;
		}

		// Masks out the pointer index so multi-touch actions match the cases below.
		final int action = ev.getAction() & MotionEvent.ACTION_MASK;

		switch (action) {
			//首先是pointer down事件
			case MotionEvent.ACTION_DOWN:
				activePointerId = MotionEventCompat.getPointerId(ev, 0);
				lastTouchX = ev.getX();
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A tap on the left or right third pages back or forward
				if (!isDragging) {
					final int count = getViewPagerAdapterCount();
					final int width = getWidth();
					final float halfWidth = width / 2f;
					final float sixthWidth = width / 6f;

					if ((currentPage > 0) && (ev.getX() < halfWidth - sixthWidth)) {
						if (action != MotionEvent.ACTION_CANCEL) {
							viewPager.setCurrentItem(currentPage - 1);
						}
						return true;
					} else if ((currentPage < count - 1) && (ev.getX() > halfWidth + sixthWidth)) {
						if (action != MotionEvent.ACTION_CANCEL) {
							viewPager.setCurrentItem(currentPage + 1);
						}
						return true;
					}
				}

				// Any other up or cancel ends the gesture and the tracking.
				isDragging = false;
				activePointerId = -1;

				// End the pager's fake drag, then fling or snap it to a page
				if (viewPager.isFakeDragging()) {
					viewPager.endFakeDrag();
				}
				break;

				//这里用来处理拖拽状态
			case MotionEvent.ACTION_MOVE:
				// Locate the index of active pointer
				final int pointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
				final float x = MotionEventCompat.getX(ev, pointerIndex);

				final float deltaX = x - lastTouchX;

				// lastTouchX is only updated while dragging, so small moves add up until the
				// distance from the down point passes the slop.
				if (!isDragging) {
					if (Math.abs(deltaX) > touchSlop) {
						isDragging = true;
					}
				}

				// While dragging, fake-drag the pager by the finger's movement
				if (isDragging) {
					lastTouchX = x;
					// If the pager refuses to start a fake drag, the event is consumed without
					// moving it.
					if (!viewPager.isFakeDragging() && !viewPager.beginFakeDrag()) {
						return true;
					}
					// Only horizontal finger movement is passed on, whatever the orientation.
					viewPager.fakeDragBy(deltaX);
				}
				break;

			case MotionEvent.ACTION_POINTER_UP:
				final int skipIndex = MotionEventCompat.getActionIndex(ev);

				final int pointerId = MotionEventCompat.getPointerId(ev, skipIndex);
				// When the tracked finger lifts, tracking passes to the other of the first two
				// pointers.
				if (pointerId == activePointerId) {
					int newPointerIndex = skipIndex == 0 ? 1 : 0;
					activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
				}

				// Resets the reference X to the active pointer so the next move does not jump.
				lastTouchX = MotionEventCompat.getX(ev, MotionEventCompat.findPointerIndex(ev, activePointerId));
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				final int index = MotionEventCompat.getActionIndex(ev);
				final float x2 = MotionEventCompat.getX(ev, index);
				// A new finger becomes the tracked pointer, starting from its current position.
				lastTouchX = x2;
				activePointerId = MotionEventCompat.getPointerId(ev, index);
				break;
		}

		// Returning true for handled events keeps the rest of the gesture coming to this view.
		return true;
	}

	public void setCentered(boolean centered) {
		this.centered = centered;
		invalidate();
	}

	public void setFillColor(int fillColor) {
		fillPaint.setColor(fillColor);
		invalidate();
	}

	/**
	 * Only the two LinearLayout orientations are accepted. A change re-measures the view because
	 * the long axis swaps.
	 */
	public void setOrientation(int orientation) {
		switch (orientation) {
			case LinearLayout.HORIZONTAL:
			case LinearLayout.VERTICAL:
				this.orientation = orientation;
				requestLayout();
				break;

			default:
				throw new IllegalArgumentException("Orientation must be either HORIZONTAL or VERTICAL.");
		}
	}

	public void setPageColor(int pageColor) {
		pagePaint.setColor(pageColor);
		invalidate();
	}

	public void setRadius(float radius) {
		this.radius = radius;
		invalidate();
	}

	public void setSnap(boolean snap) {
		this.snap = snap;
		invalidate();
	}

	public void setStrokeColor(int strokeColor) {
		strokePaint.setColor(strokeColor);
		invalidate();
	}

	public void setStrokeWidth(float strokeWidth) {
		strokePaint.setStrokeWidth(strokeWidth);
		invalidate();
	}

	public void setViewPager(ViewPager2 view) {
		// Binding the same pager again only re-measures.
		if (viewPager == view) {
			requestLayout();
			return;
		}
		if (viewPager != null) {
			//Clear us from the old pager.
			viewPager.unregisterOnPageChangeCallback(pageChangeListener);
		}
		// Measuring and drawing read the adapter's item count, so a pager without an adapter is
		// refused.
		if (view.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}

		viewPager = view;
		// From here on the listener keeps the page fields current; the layout and redraw pick up
		// the new page count.
		view.registerOnPageChangeCallback(pageChangeListener);
		requestLayout();
		invalidate();
	}

	/**
	 * Its callbacks run as the pager moves and write the fields that onDraw reads, each followed
	 * by invalidate.
	 */
	public final class PageChangeListener extends ViewPager2.OnPageChangeCallback {

		@Override
		public final void onPageScrollStateChanged(int state) {
		}

		@Override
		public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Called repeatedly during a scroll; position is the page shown first and
			// positionOffset the fraction scrolled past it.
			currentPage = position;
			CirclePager2Indicator.this.positionOffset = positionOffset;
			invalidate();
		}

		@Override
		public final void onPageSelected(int position) {
			// A selection sets both pages, so snap mode moves the fill at this point.
			currentPage = position;
			targetPage = position;
			invalidate();
		}
	}

	/**
	 * Stores only the current page, alongside the base view state.
	 */
	public static class SavedState extends BaseSavedState {

		public int savedPage;

		public SavedState(Parcelable superState) {
			super(superState);
		}

		@Override
		public final void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			// Must stay in the same order as the read in the Parcel constructor.
			dest.writeInt(savedPage);
		}

		/**
		 * Parcelable requires this static CREATOR to rebuild the state from a parcel.
		 */
		public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {

			@Override
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};

		public SavedState(Parcel in) {
			super(in);
			// Reads the page after the base state, matching writeToParcel.
			savedPage = in.readInt();
		}
	}
}
