/*
 * Draws a row or column of circular page dots and fills one of them to mark the current page. The
 * number of dots comes from setCount instead of an adapter. The constructor reads styled
 * attributes into three paints and the layout fields. onMeasure sizes the view from count, radius
 * and padding, and onDraw places the dots three radii apart. Setters either invalidate or request
 * layout, and SavedState carries currentPage across view recreation so that restore puts both
 * currentPage and scrollPosition back to that page.
 */
package com.zalrolix.screens.changelayout;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;

import com.zalrolix.fpuk.R;


public class WithoutViewPagerCirclePageIndicator  extends View
{
    public final Paint pagePaint;
    public final Paint strokePaint;
    public final Paint fillPaint;
    public int currentPage;
    public int count;
    public int scrollPosition;
    public float radius;
    public boolean centered;
    public boolean snap;
    public int orientation;

    public WithoutViewPagerCirclePageIndicator(Context context, AttributeSet attrs)
    {
        this(context, attrs, R.attr.vpiCirclePageIndicatorStyle);

    }

    public WithoutViewPagerCirclePageIndicator(final Context context, AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
        // The flag value 1 is Paint.ANTI_ALIAS_FLAG, so all three paints draw smoothed circles.
        this.pagePaint = new Paint(1);
        // count starts at 0, so nothing is drawn until setCount is called. In the layout editor
        // the constructor returns here, leaving radius at 0 and the paints unstyled.
        this.strokePaint = new Paint(1); this.fillPaint = new Paint(1); this.count = 0; if (this.isInEditMode()) {
            return;
        }

        // These resource values are the defaults used whenever the XML or the style leaves an
        // attribute out.
        final Resources res = this.getResources(); final int defaultPageColor = res.getColor(R.color.default_circle_indicator_page_color); final int defaultFillColor = res.getColor(R.color.default_circle_indicator_fill_color); final int defaultOrientation = res.getInteger(R.integer.default_circle_indicator_orientation); final int defaultStrokeColor = res.getColor(R.color.default_circle_indicator_stroke_color); final float defaultStrokeWidth = res.getDimension(R.dimen.default_circle_indicator_stroke_width); final float defaultRadius = res.getDimension(R.dimen.default_circle_indicator_radius); final boolean defaultCentered = res.getBoolean(R.bool.default_circle_indicator_centered); final boolean defaultSnap = res.getBoolean(R.bool.default_circle_indicator_snap);
        // Each read falls back to the resource default when the attribute is absent.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator, defStyle, 0);
        this.centered = a.getBoolean(R.styleable.CirclePageIndicator_centered, defaultCentered);
        this.orientation = a.getInt(R.styleable.CirclePageIndicator_android_orientation, defaultOrientation);
        this.pagePaint.setStyle(Paint.Style.FILL);
        this.pagePaint.setColor(a.getColor(R.styleable.CirclePageIndicator_pageColor, defaultPageColor));
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setColor(a.getColor(R.styleable.CirclePageIndicator_strokeColor, defaultStrokeColor));
        this.strokePaint.setStrokeWidth(a.getDimension(R.styleable.CirclePageIndicator_strokeWidth, defaultStrokeWidth));
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setColor(a.getColor(R.styleable.CirclePageIndicator_fillColor, defaultFillColor));
        this.radius = a.getDimension(R.styleable.CirclePageIndicator_radius, defaultRadius);
        this.snap = a.getBoolean(R.styleable.CirclePageIndicator_snap, defaultSnap);

        // A background declared among the indicator's styled attributes is applied to the view
        // only when one is present.
        final Drawable background = a.getDrawable(R.styleable.CirclePageIndicator_android_background);
        if (background != null) {
            this.setBackgroundDrawable(background);
        }

        // The TypedArray must be recycled once it has been read, and no value may be read from it
        // after this line.
        a.recycle();

        ViewConfiguration.get(context).getScaledPagingTouchSlop();
    }

    public int getFillColor() {
        return this.fillPaint.getColor();
    }

    public int getOrientation() {
        return this.orientation;
    }

    public int getPageColor() {
        return this.pagePaint.getColor();
    }

    public float getRadius() {
        return this.radius;
    }

    public int getStrokeColor() {
        return this.strokePaint.getColor();
    }

    public float getStrokeWidth() {
        return this.strokePaint.getStrokeWidth();
    }

    /**
     * Returns the value last given to setCount; both onDraw and measureWidth size themselves from
     * it.
     */
    public int getViewPagerAdapterCount()
    {
        return count;
    }

    @Override
    public final void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        final int count = this.getViewPagerAdapterCount();
        if (count == 0) {
            return;
        }

        // A page index past the end is clamped to the last dot. setCurrentItem invalidates, so the
        // dots are drawn on the next pass and this pass draws nothing. With count 3 and
        // currentPage 5, the page becomes 2.
        if (this.currentPage >= count) {
            this.setCurrentItem(count - 1);
            return;
        }

        int longSize;
        int longPaddingBefore;
        int longPaddingAfter;
        int shortPaddingBefore;
        // Orientation 0 lays the dots along the width, with top padding as the cross-axis inset;
        // any other value lays them down the height, with left padding as the inset.
        if (this.orientation == 0) {
            longSize = this.getWidth();
            longPaddingBefore = this.getPaddingLeft();
            longPaddingAfter = this.getPaddingRight();
            shortPaddingBefore = this.getPaddingTop();
        } else {
            longSize = this.getHeight();
            longPaddingBefore = this.getPaddingTop();
            longPaddingAfter = this.getPaddingBottom();
            shortPaddingBefore = this.getPaddingLeft();
        }

        // Each dot takes three radii along the axis: its two-radius diameter plus a one-radius
        // gap.
        final float threeRadius = this.radius * 3.0F;
        final float shortOffset = shortPaddingBefore + this.radius;
        float longOffset = longPaddingBefore + this.radius;
        if (this.centered) {
            // With width 200, no padding, radius 10 and count 3, longOffset becomes 10 + 100 - 45
            // = 65, so the dot centres fall at 65, 95 and 125.
            longOffset += (longSize - longPaddingBefore - longPaddingAfter) / 2.0F - count * threeRadius / 2.0F;
        }

        // The page fill is shrunk by half the stroke width so that it ends where the inner edge of
        // the stroke begins. With radius 10 and stroke 2, the fill has radius 9 and the stroke
        // covers 9 to 11.
        float radius = this.radius;
        if (this.strokePaint.getStrokeWidth() > 0.0F) {
            radius -= this.strokePaint.getStrokeWidth() / 2.0F;
        }

        for (int iLoop = 0; iLoop < count; iLoop++) {
            final float dx = longOffset + iLoop * threeRadius;
            final float cx;
            final float cy;
            if (this.orientation == 0) {
                cx = dx;
                cy = shortOffset;
            } else {
                cx = shortOffset;
                cy = dx;
            }

            // A fully transparent page paint skips the fill call entirely.
            if (this.pagePaint.getAlpha() > 0) {
                canvas.drawCircle(cx, cy, radius, this.pagePaint);
            }

            // A changed radius means the stroke width is positive, and only then is an outline
            // drawn.
            if (radius != this.radius) {
                canvas.drawCircle(cx, cy, this.radius, this.strokePaint);
            }
        }

        // snap chooses scrollPosition and otherwise currentPage is used. Both are set together by
        // setCurrentItem and on restore. With page 2 and radius 10 the offset is 60, which lands
        // exactly on the third dot's centre.
        float fillOffset = (this.snap ? this.scrollPosition : this.currentPage) * threeRadius;
        if (!this.snap) {
            fillOffset += 0.0f * threeRadius;
        }

        final float fillX;
        final float fillY;
        if (this.orientation == 0) {
            fillX = longOffset + fillOffset;
            fillY = shortOffset;
        } else {
            fillX = shortOffset;
            fillY = longOffset + fillOffset;
        }

        // The filled dot is drawn last, at the full radius, so it covers that dot's page fill and
        // outline.
        canvas.drawCircle(fillX, fillY, this.radius, this.fillPaint);
    }  public final int measureWidth(int measureSpec) {
        // Resolves the size along the dot axis from the parent's MeasureSpec.
        int result;
        final int specMode = MeasureSpec.getMode(measureSpec);
        final int specSize = MeasureSpec.getSize(measureSpec);

        // 1073741824 is MeasureSpec.EXACTLY, so the parent's size is taken as given.
        // Integer.MIN_VALUE is MeasureSpec.AT_MOST, which caps the preferred size. Any other mode
        // returns the preferred size unchanged.
        if (specMode == 1073741824) {
            result = specSize;
        } else {
            // Compute the preferred size.
            final int count = this.getViewPagerAdapterCount();
            // With count 3, radius 10 and no padding, this is 20 + 60 + 0 + 1 = 81. The added 1
            // keeps the int cast from cutting the fractional part short.
            final int pageIndicatorWidth = (int)((count - 1) * this.radius + (count * 2 * this.radius + (this.getPaddingLeft() + this.getPaddingRight())) + 1.0f);
            if (specMode == Integer.MIN_VALUE) {
                result = Math.min(pageIndicatorWidth, specSize);
            } else {
                result = pageIndicatorWidth;
            }
        }
        return result;
    }

    public final int measureHeight(final int measureSpec)
    {
        int result;
        final int specMode = MeasureSpec.getMode(measureSpec);
        final int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == 1073741824) {
            result = specSize;
        } else {
            // Compute the preferred size.
            final int pageIndicatorHeight = (int)(2.0f * this.radius + this.getPaddingTop() + this.getPaddingBottom() + 1.0f);
            if (specMode == Integer.MIN_VALUE) {
                result = Math.min(pageIndicatorHeight, specSize);
            } else {
                result = pageIndicatorHeight;
            }
        }
        return result;
    }


    @Override
    public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        // For vertical layout the roles swap: the width spec gets the cross-axis size and the
        // height spec gets the length along the dots.
        if (this.orientation == 0) {
            this.setMeasuredDimension(this.measureWidth(widthMeasureSpec), this.measureHeight(heightMeasureSpec));
        } else {
            this.setMeasuredDimension(this.measureHeight(widthMeasureSpec), this.measureWidth(heightMeasureSpec));
        }
    }

    @Override
    public final void onRestoreInstanceState(final Parcelable state) {
        // The cast needs the state produced by onSaveInstanceState; any other Parcelable throws
        // ClassCastException.
        final SavedState savedState = (SavedState)state;
        super.onRestoreInstanceState(savedState.getSuperState());
        this.scrollPosition = (this.currentPage = savedState.currentPage);
        this.requestLayout();
    }

    @Override
    public final Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState savedState = new SavedState(superState);
        // Only the page index is persisted. count, radius, colours and orientation must be set
        // again by the owner after recreation.
        savedState.currentPage = this.currentPage;
        return savedState;
    }

    public void setCentered(final boolean centered) {
        this.centered = centered;
        this.invalidate();
    }

    /**
     * No range check is done here: zero hides every dot, and onDraw clamps a page that falls
     * beyond the new count.
     */
    public void setCount(int count) {
        this.count = count;
        this.invalidate();
    }

    public void setCurrentItem(final int currentPage) {
        // Passing the page already shown returns without invalidating.
        if (this.currentPage == currentPage) {
            return;
        }

        this.currentPage = currentPage;
        this.scrollPosition = currentPage;
        this.invalidate();
    }

    public void setFillColor(final int fillColor) {
        this.fillPaint.setColor(fillColor);
        this.invalidate();
    }

    /**
     * Changing orientation swaps the measured axes, so a new layout pass is needed, not just a
     * redraw. Only 0 and 1 are accepted.
     */
    public void setOrientation(final int orientation) {
        switch (orientation) {
            case 0:
            case 1:
                this.orientation = orientation;
                this.requestLayout();
                return;

            default:
                throw new IllegalArgumentException("Orientation must be either HORIZONTAL or VERTICAL.");
        }
    }

    public void setPageColor(final int pageColor) {
        this.pagePaint.setColor(pageColor);
        this.invalidate();
    }

    public void setRadius(final float radius) {
        this.radius = radius;
        this.invalidate();
    }

    public void setSnap(final boolean snap) {
        this.snap = snap;
        this.invalidate();
    }

    public void setStrokeColor(final int strokeColor) {
        this.strokePaint.setColor(strokeColor);
        this.invalidate();
    }

    public void setStrokeWidth(final float strokeWidth) {
        this.strokePaint.setStrokeWidth(strokeWidth);
        this.invalidate();
    }

    /**
     * Carries the page index through the framework's instance-state Parcel.
     */
    public static class SavedState extends BaseSavedState
    {
        /**
         * The Parcelable contract needs this static CREATOR so the framework can rebuild the state
         * from a Parcel.
         */
        public static final Creator<SavedState> CREATOR = new Creator() {
            public final SavedState createFromParcel(final Parcel parcel) {
                return new SavedState(parcel);
            }

            public final SavedState[] newArray(final int length) {
                return new SavedState[length];
            }
        };
        public int currentPage;

        public SavedState(final Parcel parcel) {
            super(parcel);
            // The read order must mirror writeToParcel: super state first, then currentPage.
            this.currentPage = parcel.readInt();
        }

        public SavedState(final Parcelable parcelable) {
            super(parcelable);
        }

        public final void writeToParcel(final Parcel out, final int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.currentPage);
        }
    }

}
