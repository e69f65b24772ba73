/*
 * Draws a fixed palette of colored dots in staggered rows and lets the user pick one with a
 * draggable ring indicator. The constructor lays the dots out from the screen width and stores
 * them in dotsByCoordinate, keyed by pixel center. The single TouchCircleView child finds colors
 * by running a touch point back through the same grid arithmetic. A touch-down on the palette and
 * a drag of the indicator both go through colorAt, update the shared selectedColor, notify the
 * listener on a change and animate the indicator onto the chosen dot. setColor places the
 * indicator programmatically without notifying the listener.
 */
package com.zalrolix.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import app.colors.ColorUtils;
import app.core3.AppState;
import app.display.ScreenUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * 尺寸单位：px
 */
public class ColorPaletteView extends RelativeLayout {
    /**
     * Positive ViewConfig overrides replace these pixel defaults, and on pad devices sideMargin
     * and dotGap are replaced again after that.
     */
    public int sideMargin = ScreenUtils.dipToPixels(32.0F);
    public int dotGap = ScreenUtils.dipToPixels(10.0F);
    /**
     * rowGap enters both the layout formula and colorAt's row division, so the two stay
     * consistent.
     */
    public int rowGap = 0;
    /**
     * TouchCircleView.onDraw treats WHITE as meaning nothing is selected yet; setColor maps white
     * to #EAEAEA and no palette entry is pure white.
     */
    public int selectedColor = Color.WHITE;

    public ArrayList touchViews = new ArrayList();

    public ViewConfig config;


    public static final int defaultPadding = ScreenUtils.dp2px(12.0F);

    /**
     * 用于确定最小高度的
     */
    public static int getMinHeight(Context context, int hintTextHeight) {
        // Repeats the constructor's pad and phone spacing but ignores ViewConfig overrides and
        // rowGap. Example: width 1080, margin 96 and gap 30 give (984 / 12) − 30 = 52, so the
        // height is 52 + (52 + h) × 7 for seven rows.
        int sideMargin;
        int dotGap;

        //pad下整体缩小
        if (isPadDevice()) {
            sideMargin = ScreenUtils.dipToPixels(84.0F);
            dotGap = ScreenUtils.dipToPixels(28.0F);
        } else {
            sideMargin = ScreenUtils.dipToPixels(32.0F);
            dotGap = ScreenUtils.dipToPixels(10.0F);
        }

        int roundRadius = ((ScreenUtils.getScreenWidth(context) - sideMargin) / 12) - dotGap;
        return roundRadius + ((roundRadius + hintTextHeight) * 7);
    }


    public static boolean isPadDevice() {
        return ScreenUtils.checkDeviceType(AppState.getApplication()) == ScreenUtils.ScreenType.PAD_3x4;
    }

    /**
     * Insertion order is palette order, row by row, which getFirstColorDotCoordinate and the
     * firstOrNull fallbacks rely on. Keys are exact integer centers, so any lookup must repeat the
     * arithmetic that built them.
     */
    public LinkedHashMap<DotCoordinate, ColorDot> dotsByCoordinate = new LinkedHashMap<>();

    public int columnWidth;
    /**
     * rgb，可能透明度也只能为ff
     */
    public ArrayList<String> colorHexes;

    /**
     * Called from touch handling with the new ARGB color, only when it differs from the
     * indicator's inner color.
     */
    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    /**
     * A map key for a dot's pixel center. Its fields are mutable, so a key must not change after
     * it is stored, or its hash no longer matches.
     */
    public static final class DotCoordinate {
        public int x;
        public int y;

        public DotCoordinate(int x, int y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o)
                return true;

            if (!(o instanceof DotCoordinate))
                return false;

            DotCoordinate that = (DotCoordinate) o;
            if (x != that.x || y != that.y)
                return false;

            return true;
        }

        @Override
        public final int hashCode() {
            return x * 31 + y;
        }
    }

    /**
     * Color.parseColor throws IllegalArgumentException on a malformed string, so a bad hex aborts
     * the constructor.
     */
    public static final class ColorDot {
        public int color;
        public int x;
        public int y;

        public ColorDot(String hex, int x, int y) {
            color = Color.parseColor(hex);
            this.x = x;
            this.y = y;
        }
    }

    public ColorPaletteView(Context context, ViewConfig config) {
        super(context);
        this.config = config;
        // Only positive overrides apply; the ViewConfig default of -1 keeps the field value.
        if (config.sideMarginOverride > 0) {
            sideMargin = config.sideMarginOverride;
        }
        if (config.dotGapOverride > 0) {
            dotGap = config.dotGapOverride;
        }
        if (config.rowGapOverride > 0) {
            rowGap = config.rowGapOverride;
        }

        //pad下整体缩小
        if (isPadDevice()) {
            // These run after the overrides, so on pads they take the place of any
            // sideMarginOverride and dotGapOverride.
            sideMargin = ScreenUtils.dipToPixels(84.0F);
            dotGap = ScreenUtils.dipToPixels(28.0F);
        }


        // A ViewGroup skips onDraw by default; without this call the dots would not be painted.
        setWillNotDraw(false);

        // These must be set before the TouchCircleView is created, because its size reads
        // dotRadius. Example: width 1080, sideMargin 96 and dotGap 30 give columnWidth 82 and
        // dotRadius 26.
        columnWidth = (ScreenUtils.getScreenWidth(getContext()) - sideMargin) / 12;
        dotRadius = ((columnWidth - dotGap) / 2);

        touchViews.clear();
        removeAllViews();

        TouchCircleView colorChooserCircle = new TouchCircleView(getContext());
        touchViews.add(colorChooserCircle);
        addView(colorChooserCircle);

        // colorHexes has no initializer, so the built-in 80-entry palette is used; its seven rows
        // alternate 11 and 12 entries to match the layout loop.
        if (colorHexes == null) {
            colorHexes = new ArrayList<>();
            colorHexes.addAll(Arrays.asList("#D9ACCA", "#FFC5C5", "#EBB999", "#EFCA9F", "#F8E1A9", "#DEE8AC", "#B9D6A7", "#B9DBD0", "#ADC5DE", "#A6B0D1", "#EAEAEA",
                    "#C681B3", "#F8A3A3", "#E0976F", "#E8AF75", "#F4D381", "#CDDD85", "#94C184", "#94C8BB", "#86ADCF", "#7988BC", "#8479BC", "#D7D7D7",
                    "#B75B9E", "#F48E8E", "#D7774B", "#E09552", "#FDD66F", "#B9D062", "#70AA66", "#73B5AB", "#5F92C2", "#4A6AAB", "#C1C1C1",
                    "#AD3E8B", "#D04A76", "#D15836", "#DA7C39", "#F3C660", "#A6C449", "#528E4E", "#5AA19E", "#3D7EB5", "#2C5295", "#4B467A", "#AEAEAE",
                    "#933577", "#AD3A5F", "#BC4B2C", "#C16B2F", "#CC9F38", "#8AA347", "#467744", "#498682", "#356B99", "#2D467E", "#747474",
                    "#71285D", "#832353", "#AC381E", "#99542D", "#9F7D36", "#6E8240", "#467743", "#3C6B68", "#2B5278", "#2A3963", "#462A63", "#4E4E4E",
                    "#470D36", "#53163D", "#521F16", "#4B2B16", "#4B4620", "#3D4623", "#1D2E1B", "#1F3939", "#1D3548", "#1F1337", "#221E1E"
                    ));
        }

        // The first row holds 11 dots and rows then alternate with 12; colEndIndex toggles each
        // time a row fills.
        int dotRow = 0;
        int dotCol = 0;
        int colEndIndex = 11;
        for (int i = 0; i < colorHexes.size(); i++) {
            if (dotCol == colEndIndex) {
                dotRow++;
                dotCol = 0;
                if (colEndIndex == 11) {
                    colEndIndex = 12;
                } else {
                    colEndIndex = 11;
                }
            }

            // 偶数行偏移半个列宽
            int x = sideMargin / 2 + columnWidth / 2 + dotCol * columnWidth + (dotRow % 2 == 0 ? columnWidth / 2 : 0);
            // Example with sideMargin 96, columnWidth 82, dotRadius 26 and rowGap 0: row 0, column
            // 0 is (48 + 41 + 0 + 41, 52) = (130, 52), and row 1, column 0 is (89, 104).
            int y = dotRadius + (dotRadius * 2 + rowGap) * dotRow + dotRadius;

            ColorDot dot = new ColorDot(colorHexes.get(i), x, y);
            dotsByCoordinate.put(new DotCoordinate(x, y), dot);
            dotCol++;
        }
    }

    // 画小圆点半径.
    public int dotRadius;
    /**
     * onDraw sets this paint's color before each circle, so a color left on it by touch handling
     * does not leak into the dots.
     */
    public Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * 传入的颜色不一定在列表里
     *
     * @return null if not found
     */
    public final DotCoordinate findCoordinateByColor(int colorARGB) {
        // The comparison is exact ARGB with alpha, so only fully opaque colors can match; the
        // first match in palette order wins.
        for (ColorDot value : dotsByCoordinate.values()) {
            if (value.color == colorARGB) {
                return new DotCoordinate(value.x, value.y);
            }
        }
        return null;
    }

    public DotCoordinate getFirstColorDotCoordinate() {
        if (dotsByCoordinate.size() > 0) {
            ColorDot firstColorDot = dotsByCoordinate.entrySet().iterator().next().getValue();
            return new DotCoordinate(firstColorDot.x, firstColorDot.y);
        }
        return null;
    }

    /**
     * Returns the live list, not a copy; the unchecked conversion assumes it holds only
     * TouchCircleView instances.
     */
    public List<TouchCircleView> getTouchCircleViews() {
        return touchViews;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        for (ColorDot value : dotsByCoordinate.values()) {
            dotPaint.setColor(value.color);
            canvas.drawCircle(value.x, value.y, dotRadius, dotPaint);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        final int action = motionEvent.getAction();
        // Only the touch-down is handled here; dragging is handled by the indicator's own
        // onTouchEvent.
        if (action == MotionEvent.ACTION_DOWN) {
            for (TouchCircleView circleView : getTouchCircleViews()) {

                circleView.setVisibility(VISIBLE);

                RelativeLayout.LayoutParams circleLayoutParams = (RelativeLayout.LayoutParams) circleView.getLayoutParams();

                // These cancel out: left = rawX − (rawX − leftMargin) is the current leftMargin,
                // up to truncation. The margins therefore shift only by the indicator's drag
                // offsets, which are zero after its ACTION_UP.
                float offsetX = motionEvent.getRawX() - circleLayoutParams.leftMargin;
                float offsetY = motionEvent.getRawY() - circleLayoutParams.topMargin;
                int left = (int) (motionEvent.getRawX() - offsetX);
                int top = (int) (motionEvent.getRawY() - offsetY);
                circleLayoutParams.leftMargin = left - circleView.offsetX;
                circleLayoutParams.topMargin = top - circleView.offsetY;
                circleView.setLayoutParams(circleLayoutParams);

                int eventX = (int) motionEvent.getX();
                int eventY = (int) motionEvent.getY();

                int color = circleView.colorAt(eventX, eventY);
                selectedColor = color;
                dotPaint.setColor(color);
                // innerColor is compared before it is updated, so repeated taps on the same dot
                // neither redraw nor notify.
                if (color != circleView.innerColor) {
                    invalidate();
                    circleView.innerColor = color;
                    if (listener != null) {
                        listener.onColorSelected(color);
                    }
                }
                if (circleView.currentDot != null) {
                    circleView.animateTo(circleView.currentDot.x, circleView.currentDot.y);
                }
            }
        }
        return super.onTouchEvent(motionEvent);
    }

    public OnColorSelectedListener listener;

    /**
     * color为0xff12345
     */
    public void setColor(int color) {
        // White and black are not palette entries, so they are mapped to #EAEAEA and #221E1E
        // before the search.
        if (color == Color.WHITE) {
            color = ColorUtils.colorWithHexString("#EAEAEA");
        } else if (color == Color.BLACK) {
            color = ColorUtils.colorWithHexString("#221E1E");
        }
        final ColorDot match = CollectionsKt.firstOrNull(dotsByCoordinate.values(), new ColorMatchPredicate(color));
        // An unmatched color falls back to the first dot (row 0, column 0).
        final ColorDot dot = match != null ? match : CollectionsKt.firstOrNull(dotsByCoordinate.values());
        TouchCircleView circle = (TouchCircleView) CollectionsKt.firstOrNull(touchViews);
        // Does nothing when the indicator already shows this color; only the indicator is
        // invalidated.
        if (dot != null && circle != null && circle.innerColor != dot.color) {
            selectedColor = dot.color;
            circle.innerColor = dot.color;
            circle.currentDot = dot;
            circle.animateTo(dot.x, dot.y);
            circle.invalidate();
        }
    }

    public void setOnColorPaletteClickListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * A ring indicator that shows the selected color, follows drags and snaps to a dot. As an
     * inner class it reads and writes the palette's grid sizes, selectedColor, dotsByCoordinate
     * and listener.
     */
    public final class TouchCircleView extends AppCompatImageView {
        public int offsetX;
        public int offsetY;
        public int innerColor;
        public RelativeLayout.LayoutParams layoutParams;

        public Paint innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public ColorDot currentDot;

        public Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        public final int ringWidth = ScreenUtils.dipToPixels(6.0F);
        public float dragStartX;
        public float dragStartY;
        public float lastRawX;
        public int size;

        {
            innerColor = Color.parseColor("#FF0000");
        }

        public TouchCircleView(Context context) {
            super(context);
            setBackground(null);
            // Software rendering lets the ring's shadow layer draw, since hardware acceleration
            // ignores setShadowLayer on shapes on many Android versions.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            setWillNotDraw(false);

            float scaleResizeFactorValue = config != null && config.scaleFactor > 0 ? config.scaleFactor : 4f;
            // Example: dotRadius 26 with the default scale 4 and ringWidth 18 gives size 104 + 18
            // = 122.
            size = (int) (dotRadius * scaleResizeFactorValue + ringWidth);
            layoutParams = new RelativeLayout.LayoutParams(size, size);
            setLayoutParams(layoutParams);
            ringPaint.setColor(Color.WHITE);
            ringPaint.setShadowLayer(ScreenUtils.dipToPixels(3.0F), 0, 0, Color.BLACK);   // 设置阴影
        }

        /**
         * Row k covers y from dotRadius + k·(2·dotRadius + rowGap) up to the next band, and rows
         * are clamped to 6. Example: y 104 with dotRadius 26 gives (104 − 26) / 52 = 1. Division
         * truncates toward zero, so points slightly above row 0 still land in it; points further
         * out give negative indexes and no dot.
         */
        public final int colorAt(int eventX, int eventY) {
            int dotRow = (eventY - dotRadius) / (dotRadius * 2 + rowGap);  //0开始的
            if (dotRow >= 7) {
                dotRow = 6;
            }
            // 可能点不在点上, 计算离列宽小圆点的坐标.
            int y = dotRadius + (dotRadius * 2 + rowGap) * dotRow + dotRadius;
            int extraMargin = dotRow % 2 == 0 ? columnWidth / 2 : 0;
            // Example: x 140 in an even row with sideMargin 96 and columnWidth 82 gives (140 − 48
            // − 41) / 82 = 0, so x becomes 130, the first dot's center. The clamps keep 11 dots in
            // even rows and 12 in odd rows.
            int dotCol = (eventX - sideMargin / 2 - extraMargin) / columnWidth;   // 可能n+-1
            if (extraMargin == 0 && dotCol >= 12) {
                dotCol = 11;
            } else if (extraMargin > 0 && dotCol >= 11) {
                dotCol = 10;
            }
            int x = dotCol * columnWidth + columnWidth / 2 + sideMargin / 2 + extraMargin;

            DotCoordinate dotCoord = new DotCoordinate(x, y);
            // The recomputed center must match a stored key exactly; changing either this formula
            // or the constructor's layout by itself would make every lookup miss.
            ColorDot dot = dotsByCoordinate.get(dotCoord);
            if (dot != null) {
                currentDot = dot;
                return dot.color;
            } else {
                // A miss keeps the previous color; only when no dot was ever chosen does it fall
                // back to the #221E1E entry, which also becomes currentDot.
                if (currentDot == null) {
                    // fall back to the darkest palette color (#221E1E)
                    setInnerCircleColor(0xFF221E1E);

                    ColorDot fallbackDot = null;
                    if (dotsByCoordinate != null) {
                        for (ColorDot candidate : dotsByCoordinate.values()) {
                            if (candidate.color == 0xFF221E1E) {
                                fallbackDot = candidate;
                                break;
                            }
                        }
                    }
                    currentDot = fallbackDot;
                }

                return innerColor;
            }
        }

        /**
         * Measures the delta from the current margin-based center. Example: leftMargin 50, size
         * 122 and x 130 give 130 − 111 = 19.
         */
        public final void animateTo(int x, int y) {
            int centerX = layoutParams.leftMargin + size / 2;
            int centerY = layoutParams.topMargin + size / 2;
            MarginAnimation animation = new MarginAnimation(layoutParams, x - centerX, y - centerY);
            startAnimation(animation);
        }

        @Override
        public final void onDraw(Canvas canvas) {
            // Both paints fill by default, so the white ring is a disk covered in the middle.
            // Example: size 122 and ringWidth 18 give radii 52 and (122 − 45) / 2 = 38.5.
            float radius = size / 2.0f;

            if (selectedColor != Color.WHITE) {
                innerColor = selectedColor;
                innerPaint.setColor(innerColor);
            }

            //draw ring
            canvas.drawCircle(radius, radius, (size - ringWidth) / 2.0f, ringPaint);
            //draw center circle
            canvas.drawCircle(radius, radius, (size - ringWidth * 2.5f) / 2.0f, innerPaint);

        }

        @Override
        public final boolean onTouchEvent(MotionEvent motionEvent) {
            int action = motionEvent.getAction();
            switch (action) {
                // Records the grab point relative to the margins, then animates the offsets toward
                // the gap between the grab point and the view center, so later moves slide the
                // circle until its center is under the finger.
                case MotionEvent.ACTION_DOWN:
                    int half = size / 2;
                    dragStartX = motionEvent.getRawX() - layoutParams.leftMargin;
                    dragStartY = motionEvent.getRawY() - layoutParams.topMargin;

                    DragOffsetAnimation offsetAnimation = new DragOffsetAnimation(half - motionEvent.getX(), half - motionEvent.getY());

                    startAnimation(offsetAnimation);
                    break;
                case MotionEvent.ACTION_MOVE:
                    lastRawX = motionEvent.getRawX();
                    float rawY = motionEvent.getRawY();

                    // Despite the names, these are the left and top margins without the drag
                    // offset.
                    int centerX = (int) (lastRawX - dragStartX);
                    int centerY = (int) (rawY - dragStartY);

                    layoutParams.leftMargin = centerX - offsetX;
                    layoutParams.topMargin = centerY - offsetY;
                    setLayoutParams(layoutParams);

                    // The probe is the view's center in palette coordinates, raised by one
                    // dotRadius.
                    int x = centerX + size / 2 - offsetX;
                    int y = centerY - dotRadius + size / 2 - offsetY;
                    int color = colorAt(x, y);

                    selectedColor = color;
                    innerPaint.setColor(color);
                    if (color != innerColor) {
                        invalidate();
                        innerColor = color;
                        if (listener != null) {
                            listener.onColorSelected(color);
                        }
                    }
                    break;
                // Snapping to the last dot found makes a release between dots settle on a real
                // entry.
                case MotionEvent.ACTION_UP:
                    offsetX = 0;
                    offsetY = 0;
                    lastRawX = 0;
                    dragStartX = 0;
                    dragStartY = 0;
                    if (currentDot != null) {
                        animateTo(currentDot.x, currentDot.y);
                    }
                    break;
            }

            // Consuming every event, the touch-down included, lets the move and up events of the
            // gesture reach this view.
            return true;
        }

        /**
         * This also sets the palette-wide selectedColor, so onDraw keeps the color.
         */
        public void setInnerCircleColor(int c) {
            innerColor = c;
            selectedColor = c;
            innerPaint.setColor(c);
            invalidate();
        }

        /**
         * Steps the margins from their values at construction by a fixed delta over 150 ms.
         * Example: start 100, delta 40 and interpolatedTime 0.5 give 120.
         */
        public final class MarginAnimation extends Animation {
            public int startLeft;
            public int startTop;
            public float deltaX;
            public float deltaY;
            public LayoutParams layoutParams;

            public MarginAnimation(LayoutParams layoutParams, float deltaX, float deltaY) {
                this.startLeft = layoutParams.leftMargin;
                this.startTop = layoutParams.topMargin;
                this.deltaX = deltaX;
                this.deltaY = deltaY;
                this.layoutParams = layoutParams;
                setDuration(150);
            }

            @Override
            public final void applyTransformation(float interpolatedTime, Transformation transformation) {
                layoutParams.leftMargin = startLeft + Math.round(deltaX * interpolatedTime);
                layoutParams.topMargin = startTop + Math.round(deltaY * interpolatedTime);
                setLayoutParams(layoutParams);
            }
        }

        /**
         * Changes only offsetX and offsetY; the view moves when the next ACTION_MOVE applies them.
         * Example: delta 30 at 0.5 gives 15.
         */
        public final class DragOffsetAnimation extends Animation {
            public float deltaX;
            public float deltaY;

            public DragOffsetAnimation(float x, float y) {
                deltaX = x;
                deltaY = y;
                setDuration(500);
            }

            @Override
            public final void applyTransformation(float interpolatedTime, Transformation transformation) {
                offsetX = Math.round(deltaX * interpolatedTime);
                offsetY = Math.round(deltaY * interpolatedTime);
            }
        }
    }

    /**
     * Zero or negative values mean the defaults: built-in spacing, and scale 4.
     */
    public static final class ViewConfig {
        public int sideMarginOverride = -1;
        public int dotGapOverride = -1;
        public int rowGapOverride = -1;
        public float scaleFactor = 0;
    }
}
