/*
 * Text view that draws its own single string on the canvas. Setters store the text, typeface,
 * size, color, alignment and offsets in fields and call invalidate. onLayout records the usable
 * size, which is the view size minus two density units on each axis, and onDraw combines all of
 * these into one drawText call. An optional stroked border is drawn around the measured text, or
 * around a centered box when there is no text. The superclass then draws on top. Letter spacing
 * comes from the attached slot when one is set.
 */
package com.zalrolix.views;

import app.ui.SpecialEffectsUtils;
import app.upsell4.FontFamily;
import com.zalrolix.screens.garlevel.upsell.base.basetemplate.BaseTemplateSlot;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MyTextView extends AppCompatTextView {

    // alignment flags, one horizontal and one vertical combined by setTextAlign
    private static final int ALIGN_HORIZONTAL_LEFT = 0x1;
    private static final int ALIGN_HORIZONTAL_RIGHT = 0x10;
    private static final int ALIGN_HORIZONTAL_CENTER = 0x1000;
    private static final int ALIGN_VERTICAL_CENTER = 0x100;
    private static final int ALIGN_VERTICAL_TOP = 0x10000;
    private static final int ALIGN_VERTICAL_BOTTOM = 0x100000;

    /**
     * This is the string onDraw draws. When ellipsizing is on, onDraw overwrites it with the
     * truncated form, so the truncation stays after that draw.
     */
    public String text;
    public TextPaint textPaint;
    public Paint borderPaint;
    public Paint highlightPaint;

    public Typeface typeface;

    public float textSize;

    public int textColor;

    /**
     * Scratch rectangle shared by the border code in onDraw. getTextBounds first fills it, then
     * the centered border coordinates overwrite it.
     */
    public Rect bounds = new Rect();

    public float textX;
    public float textY;
    public float leftOffset;
    /**
     * Bitwise OR of one horizontal and one vertical ALIGN_ flag. onDraw only handles the nine
     * exact combinations; any other value leaves textX and textY as they were after the last draw.
     */
    public int textAlign;
    public boolean borderVisible;
    public TextUtils.TruncateAt ellipsize;
    /**
     * Set in onLayout from the measured size, so both stay zero until the first layout pass.
     */
    public int viewHeight;
    public int viewWidth;
    /**
     * Refreshed on every draw after the typeface and size are applied to the paint, so alignment
     * uses the current metrics.
     */
    public Paint.FontMetrics fontMetrics;
    public BaseTemplateSlot slot;
    public FontFamily font;
    public float topOffset;

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public MyTextView(Context context) {
        super(context);
        initPaints();
    }

    public final void initPaints() {
        setIncludeFontPadding(false);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        // With CENTER alignment, drawText treats x as the middle of the string. That is why the
        // alignment cases below work with half the measured width.
        textPaint.setTextAlign(Paint.Align.CENTER);

        // Default is centered on both axes in black.
        textAlign = ALIGN_VERTICAL_CENTER | ALIGN_HORIZONTAL_CENTER;
        textColor = Color.BLACK;

        highlightPaint = new Paint();
        highlightPaint.setAntiAlias(true);
        highlightPaint.setColor(Color.RED);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(0xFFEB2223);
        borderPaint.setStrokeWidth(2);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public FontFamily getFont() {
        return font;
    }

    public BaseTemplateSlot getSlot() {
        return slot;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        if (!TextUtils.isEmpty(text)) {

            // Letter spacing is applied before measuring, so the width and the ellipsizing below
            // include it.
            if (textPaint != null && slot != null) {
                textPaint.setLetterSpacing(slot.letterSpacing);
            }

            textPaint.setTypeface(typeface);
            textPaint.setTextSize(textSize);
            textPaint.setColor(textColor);
            fontMetrics = textPaint.getFontMetrics();

            // Truncation width is the usable width minus leftOffset. For example, a viewWidth of
            // 200 and a leftOffset of 20 truncate the text to fit 180 pixels.
            if (ellipsize != null) {
                int ellipsizedWidth = (int) (viewWidth - leftOffset);
                text = TextUtils.ellipsize(text, textPaint, ellipsizedWidth, ellipsize).toString();
            }

            float width = textPaint.measureText(text);
            float height = viewHeight;

            // Baseline for the vertically centered cases, taken from SpecialEffectsUtils.mapRange
            // of the descent, the ascent and half the height. The top and bottom cases use the
            // font metrics directly instead.
            float y = SpecialEffectsUtils.mapRange(fontMetrics.descent, fontMetrics.ascent, 2.0F, height / 2.0F - fontMetrics.descent);

            switch (textAlign) {

                // Left alignment puts the middle at half the text width, so the string starts at x
                // = 0 before offsets. For example, a width of 80 gives a textX of 40.
                case ALIGN_VERTICAL_CENTER | ALIGN_HORIZONTAL_LEFT:
                    textX = (width / 2f);
                    textY = y;
                    break;

                case ALIGN_VERTICAL_CENTER | ALIGN_HORIZONTAL_CENTER:
                    textX = (viewWidth / 2f);
                    textY = y;
                    break;

                case ALIGN_VERTICAL_CENTER | ALIGN_HORIZONTAL_RIGHT:
                    // For example, a viewWidth of 300 and a text width of 80 give a middle at 260,
                    // so the string ends at 300.
                    textX = (viewWidth - (width / 2f));
                    textY = y;
                    break;

                case ALIGN_VERTICAL_TOP | ALIGN_HORIZONTAL_LEFT:
                    textX = (width / 2f);
                    // The ascent is negative, so -ascent puts the tops of the tallest glyphs at y
                    // = 0.
                    textY = -fontMetrics.ascent;
                    break;

                case ALIGN_VERTICAL_TOP | ALIGN_HORIZONTAL_CENTER:
                    textX = (viewWidth / 2f);
                    textY = -fontMetrics.ascent;
                    break;

                case ALIGN_VERTICAL_TOP | ALIGN_HORIZONTAL_RIGHT:
                    textX = (viewWidth - (width / 2f));
                    textY = -fontMetrics.ascent;
                    break;

                case ALIGN_VERTICAL_BOTTOM | ALIGN_HORIZONTAL_LEFT:
                    textX = (width / 2f);
                    // Subtracting fontMetrics.bottom keeps descenders inside viewHeight.
                    textY = (viewHeight - fontMetrics.bottom);
                    break;

                case ALIGN_VERTICAL_BOTTOM | ALIGN_HORIZONTAL_CENTER:
                    textX = (viewWidth / 2f);
                    textY = (viewHeight - fontMetrics.bottom);
                    break;

                case ALIGN_VERTICAL_BOTTOM | ALIGN_HORIZONTAL_RIGHT:
                    textX = (viewWidth - (width / 2f));
                    textY = (viewHeight - fontMetrics.bottom);
                    break;
            }

            // onLayout removed two density units per axis, so adding one density unit to x and y
            // centers the usable area inside the view. leftOffset then shifts the text right and
            // topOffset shifts it up.
            canvas.drawText(this.text, textX + getResources().getDisplayMetrics().density + leftOffset, textY - topOffset + getResources().getDisplayMetrics().density, textPaint);
        }

        // The border is drawn even without text. In that case it is a centered box half the height
        // and a quarter of the width; for example, a 400 by 100 view gives a 100 by 50 box.
        if (borderVisible) {
            int visibleHeight = getHeight();
            int visibleWidth = getWidth();

            int actualHeight;
            int actualWidth;

            if (TextUtils.isEmpty(text)) {
                actualHeight = visibleHeight / 2;
                actualWidth = visibleWidth / 4;
            } else {
                // Measured with the paint as set up above for this draw, then padded by one
                // density unit on each axis.
                textPaint.getTextBounds(text, 0, text.length(), bounds);
                actualHeight = (int) (bounds.height() + getResources().getDisplayMetrics().density);
                actualWidth = (int) (bounds.width() + getResources().getDisplayMetrics().density);
            }

            // translate borderRect so that it is centered on the visible rectangle
            int translateX = (visibleWidth - actualWidth) / 2;
            int translateY = (visibleHeight - actualHeight) / 2;
            // For example, a visibleWidth of 300 and an actualWidth of 100 give a left of 100 and
            // a right of 200.
            bounds.left = translateX;
            bounds.top = translateY;
            bounds.right = translateX + actualWidth;
            bounds.bottom = translateY + actualHeight;
            canvas.drawRect(bounds, borderPaint);
        }
        // Runs after the custom drawing, so anything the inherited TextView draws appears above
        // the border and text.
        super.onDraw(canvas);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // When onLayout runs, getWidth and getHeight already reflect the new frame, so the usable
        // size is ready before the next draw.
        viewWidth = (int) (getWidth() - (2 * getResources().getDisplayMetrics().density));
        viewHeight = (int) (getHeight() - (2 * getResources().getDisplayMetrics().density));
        super.onLayout(changed, left, top, right, bottom);
    }

    public void setBorderColor(String sBorderColor) {
        if (TextUtils.isEmpty(sBorderColor)) {
            return;
        }

        // Color.parseColor throws IllegalArgumentException for an unrecognized string. Null and
        // empty strings are ignored above.
        int borderColor = Color.parseColor(sBorderColor);
        borderPaint.setColor(borderColor);
        invalidate();
    }

    public void setBorderValidate(boolean borderVisible) {
        this.borderVisible = borderVisible;
        invalidate();
    }

    @Override
    public void setEllipsize(TextUtils.TruncateAt ellipsize) {
        this.ellipsize = ellipsize;
        invalidate();
    }

    public void setFont(FontFamily font) {
        this.font = font;
    }

    public void setTopOffset(float topOffset) {
    }

    public void setSlot(BaseTemplateSlot slot) {
        this.slot = slot;
    }

    /**
     * This String overload only stores the field and redraws. The text is not passed to the
     * inherited TextView.
     */
    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    /**
     * Returns the custom field, which may be the ellipsized form left by the last draw.
     */
    @Override
    public String getText() {
        return this.text;
    }

    public void setTextAlign(int align) {
        this.textAlign = align;
        invalidate();
    }

    @Override
    public void setTextColor(int color) {
        this.textColor = color;
        invalidate();
    }

    /**
     * Does not invalidate, so the new offset shows on the next draw.
     */
    public void setTextOffset_Left(int padding) {
        this.leftOffset = padding;
    }

    @Override
    public void setTextSize(float size) {
        // The paint treats this value as pixels, and the superclass is not told about it.
        this.textSize = size;
        invalidate();
    }

    @Override
    public float getTextSize() {
        return this.textSize;
    }

    @Override
    public final void setTextSize(int unit, float size) {
        // Keeps the raw size for the custom paint and also forwards the size and unit to the
        // superclass.
        this.textSize = size;
        super.setTextSize(unit, size);
        invalidate();
    }

    @Override
    public void setTypeface(Typeface tf) {
        // Stored only for onDraw; the superclass typeface is left unchanged.
        this.typeface = tf;
        invalidate();
    }

}
