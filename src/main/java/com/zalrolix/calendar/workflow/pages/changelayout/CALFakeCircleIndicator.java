/*
 * Draws one dot per page along a row or column, with a filled dot marking the current page. It
 * observes no pager: callers push the count and selection through setmPageCount and
 * setCurrentItem, which only store the values and invalidate. Colours, stroke, radius,
 * orientation, centring and snap come from the CirclePageIndicator styleable, with resource
 * defaults. onMeasure sizes the long axis from pageCount and radius, onDraw places dot centres 3 ×
 * radius apart, and only currentPage survives a save and restore.
 */
package com.zalrolix.calendar.workflow.pages.changelayout;

import static android.widget.LinearLayout.HORIZONTAL;
import static android.widget.LinearLayout.VERTICAL;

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

public class CALFakeCircleIndicator extends View {

    /**
     * pagePaint fills every dot, strokePaint rings every dot when it has a width, and fillPaint
     * paints the one selected dot on top.
     */
    public final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public int currentPage;
    /**
     * setCurrentItem and state restore set this together with currentPage; onDraw reads it instead
     * of currentPage when snap is true.
     */
    public int snapPosition;
    public int pageCount;

    /**
     * Dot radius in pixels. It also fixes the spacing, since dot centres sit 3 × radius apart.
     */
    public float radius;
    public boolean centered;

    /**
     * Expected to be LinearLayout.HORIZONTAL or VERTICAL; any other value taken from the style
     * attribute sends onDraw and onMeasure down their vertical branch.
     */
    public int orientation;
    public boolean snap;


    public CALFakeCircleIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vpiCirclePageIndicatorStyle);
    }

    @SuppressWarnings("ResourceType")
    public CALFakeCircleIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (isInEditMode()) {
            // In the layout editor the constructor returns before any attribute is read, so
            // pageCount stays 0 and onDraw draws nothing.
            return;
        }

        //Resources
        Resources resources = getResources();
        int defaultPageColor = resources.getColor(R.color.default_circle_indicator_page_color);
        int defaultFillColor = resources.getColor(R.color.text_light_gray);
        int defaultOrientation = resources.getInteger(R.integer.default_circle_indicator_orientation);
        int defaultStrokeColor = resources.getColor(R.color.clrGray);
        float defaultStrokeWidth = resources.getDimension(R.dimen.default_circle_indicator_stroke_width);
        float defaultRadius = resources.getDimension(R.dimen.default_circle_indicator_radius);
        boolean defaultCentered = resources.getBoolean(R.bool.default_circle_indicator_centered);
        boolean defaultSnap = resources.getBoolean(R.bool.default_circle_indicator_snap);

        //Retrieve styles attributes
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator, defStyle, 0);

        // These indices are positions in R.styleable.CirclePageIndicator and must follow that
        // array's order.
        centered = typedArray.getBoolean(2, defaultCentered);
        orientation = typedArray.getInt(0, defaultOrientation);
        pagePaint.setStyle(Paint.Style.FILL);
        pagePaint.setColor(typedArray.getColor(4, defaultPageColor));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(typedArray.getColor(7, defaultStrokeColor));
        strokePaint.setStrokeWidth(typedArray.getDimension(8, defaultStrokeWidth));
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(typedArray.getColor(3, defaultFillColor));
        radius = typedArray.getDimension(5, defaultRadius);
        snap = typedArray.getBoolean(6, defaultSnap);

        Drawable background = typedArray.getDrawable(1);
        if (background != null) {
            // Only a drawable present in the styled attributes replaces the view's background.
            setBackgroundDrawable(background);
        }

        // Must come after the last read: a recycled TypedArray returns to a shared pool and may
        // not be read again.
        typedArray.recycle();

        ViewConfiguration configuration = ViewConfiguration.get(context);
        configuration.getScaledPagingTouchSlop();
    }

    public void setCentered(boolean centered) {
        this.centered = centered;
        invalidate();
    }

    public int getPageColor() {
        return pagePaint.getColor();
    }

    public void setPageColor(int pageColor) {
        pagePaint.setColor(pageColor);
        invalidate();
    }

    public int getFillColor() {
        return fillPaint.getColor();
    }

    public void setFillColor(int fillColor) {
        fillPaint.setColor(fillColor);
        invalidate();
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        switch (orientation) {
            case HORIZONTAL:
            case VERTICAL:
                this.orientation = orientation;
                // Calls requestLayout rather than invalidate, because onMeasure swaps the width
                // and height results by orientation.
                requestLayout();
                break;

            default:
                throw new IllegalArgumentException("Orientation must be either HORIZONTAL or VERTICAL.");
        }
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        // invalidate only redraws; the measured size, which depends on radius, is recomputed on
        // the next layout pass.
        this.radius = radius;
        invalidate();
    }

    public void setSnap(boolean snap) {
        this.snap = snap;
        invalidate();
    }

    public int getStrokeColor() {
        return strokePaint.getColor();
    }

    public void setStrokeColor(int strokeColor) {
        strokePaint.setColor(strokeColor);
        invalidate();
    }


    public float getStrokeWidth() {
        return strokePaint.getStrokeWidth();
    }


    public void setStrokeWidth(float strokeWidth) {
        strokePaint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    /**
     * Gives the length along the dot axis, used as width when horizontal and as height when
     * vertical. For 4 pages, radius 10 and no padding it is 4·2·10 + 3·10 + 1 = 111, and the cast
     * truncates any fraction. EXACTLY ignores this figure, and AT_MOST caps it at the spec size.
     */
    public final int measureWidth(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            //We were told how big to be
            result = specSize;
        } else {
            //Calculate the width according the views count
            final int count = pageCount;
            result = (int) (getPaddingLeft() + getPaddingRight()
                    + (count * 2 * radius) + (count - 1) * radius + 1);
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

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (pageCount == 0) {
            return;
        }

        //Clamp a current page that is past the last page
        if (currentPage >= pageCount) {
            // The clamp only stores the page and invalidates, so the dots appear on the next draw
            // pass. snapPosition is clamped with it.
            setCurrentItem(pageCount - 1);
            return;
        }

        // Mapping onto a long and a short axis lets one drawing loop serve both orientations; in
        // vertical mode the coordinates are swapped back before each draw.
        int longSize;
        int longPaddingBefore;
        int longPaddingAfter;
        int shortPaddingBefore;
        if (orientation == HORIZONTAL) {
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

        // Centre-to-centre spacing is one diameter plus a gap of one radius, the same terms
        // measureWidth adds up.
        final float dotGap = (3 * radius);
        final float shortOffset = shortPaddingBefore + radius;
        float longOffset = longPaddingBefore + radius;
        if (centered) {
            // For longSize 200, no padding, radius 10 and 4 pages: dotGap is 30 and longOffset =
            // 10 + 100 - 60 = 50, so the centres land at 50, 80, 110 and 140.
            longOffset += ((longSize - longPaddingBefore - longPaddingAfter) / 2.0f) - ((pageCount * dotGap) / 2.0f);
        }

        float dotRadius = radius;

        //Leave room for the stroke
        if (strokePaint.getStrokeWidth() > 0) {
            // Shrinks the fill by half the stroke width so the ring drawn on the full radius
            // covers its edge; radius 10 with stroke 2 gives 9.
            dotRadius -= strokePaint.getStrokeWidth() / 2.0f;
        }

        //Draw the page circles and their strokes
        for (int iLoop = 0; iLoop < pageCount; iLoop++) {
            float dx = (float) (longOffset + (iLoop * dotGap));
            float dy = shortOffset;
            if (orientation != HORIZONTAL) {
                float temp = dx;
                dx = dy;
                dy = temp;
            }

            // A fully transparent page colour skips the fill draw.
            if (pagePaint.getAlpha() > 0) {
                canvas.drawCircle(dx, dy, dotRadius, pagePaint);
            }

            // dotRadius differs from radius only when the stroke has a width, so a zero-width
            // stroke draws no ring.
            if (dotRadius != radius) {
                canvas.drawCircle(dx, dy, radius, strokePaint);
            }
        }

        // Within this class, snapPosition is assigned by setCurrentItem and on state restore, so
        // with snap on the filled dot follows the selected page.
        final float cx = (snap ? snapPosition : currentPage) * dotGap;
        // With selected page 2 in the example above, cx is 60 and the filled dot lands at 110,
        // over the third page dot.
        float leftX = longOffset + cx;
        if (!snap) {
            leftX += 0 * dotGap;
        }
        float leftY = shortOffset;
        if (orientation != HORIZONTAL) {
            final float temp = leftX;
            leftX = leftY;
            leftY = temp;
        }
        canvas.drawCircle(leftX, leftY, radius, fillPaint);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (orientation == HORIZONTAL) {
            setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
        } else {
            // In vertical mode the roles swap: the cross-axis size becomes the width and the
            // dot-axis length becomes the height.
            setMeasuredDimension(measureHeight(widthMeasureSpec), measureWidth(heightMeasureSpec));
        }
    }

    @Override
    public final void onRestoreInstanceState(Parcelable state) {
        // Expects the SavedState built by onSaveInstanceState; any other Parcelable fails the
        // cast.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        currentPage = savedState.currentPage;
        // Only currentPage is stored, so snapPosition is rebuilt from it.
        snapPosition = savedState.currentPage;
        requestLayout();
    }

    @Override
    public final Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        // pageCount is not saved, so after recreation it is 0, and onDraw draws nothing until
        // setmPageCount runs again.
        savedState.currentPage = currentPage;
        return savedState;
    }

    public void setCurrentItem(int currentPage) {
        // There is no range check here; a page at or past pageCount is pulled back to the last
        // page in onDraw.
        this.currentPage = currentPage;
        snapPosition = currentPage;
        invalidate();
    }

    public int getmPageCount() {
        return pageCount;
    }

    public void setmPageCount(int pageCount) {
        this.pageCount = pageCount;
        invalidate();
    }

    /**
     * The Parcel constructor must read fields in the order writeToParcel writes them: the base
     * state first, then currentPage.
     */
    public static class SavedState extends BaseSavedState {

        public int currentPage;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel in) {
            super(in);
            currentPage = in.readInt();
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(currentPage);
        }

        /**
         * Parcelable requires this static CREATOR to rebuild the state from a Parcel.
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
    }

}
