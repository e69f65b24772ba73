/*
 * Custom-drawn text view for calendar captions: it keeps its own text, size, color, typeface,
 * alignment and offsets in fields and paints one line of text itself in onDraw. onLayout sets the
 * content box by insetting the view size by CAPTION_OFFSET on each side. onDraw then refreshes the
 * paint, shortens the text to that box when ellipsize is set, and picks the draw point from the
 * alignment flags. Most setters store a field and invalidate, so the change shows on the next
 * draw. Text with emoji can be drawn smaller through a factor chosen by font category.
 */
package com.zalrolix.calendar.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.zalrolix.calendar.mode.CALCaptionModel;

import java.util.HashMap;

import app.colors.EmojiUtils;
import app.font2.FontConfig;
import app.log.Logger;

public class CALMyTextView extends androidx.appcompat.widget.AppCompatTextView {
    public TextPaint textPaint;
    public Paint debugPaint;
    /**
     * Inset applied on every side. onLayout subtracts it twice from width and height, and onDraw
     * adds it once to both x and y. Setting it does not re-layout, so the content box keeps the
     * old inset until the next onLayout.
     */
    public float CAPTION_OFFSET = 0;
    public CALCaptionModel captionSlot;
    public FontConfig wdFont;
    public String text;
    /**
     * Bit flags combined by addition, as listed above the switch in onDraw; only the nine
     * combinations handled there move the text.
     */
    public int textAlign;
    /**
     * Shift to the right in pixels; it also shrinks the width allowed when ellipsizing.
     */
    public float textOffsetLeft;
    /**
     * Raw size handed to the paint as pixels, before any emoji factor. setTextSize(unit, size)
     * stores the number without converting it by unit.
     */
    public float textSize;
    public float tracking = 0;
    public int textColor;
    public Typeface typeface;
    public TextUtils.TruncateAt ellipsize;

    /**
     * Subtracted from the baseline y when drawing, so a positive value moves the text up.
     */
    public float contentOffset;
    public int contentWidth, contentHeight;

    public Paint.FontMetrics fontMetrics;

    /**
     * Center x and baseline y chosen by the last onDraw, before the offsets are added. An
     * alignment value outside the switch leaves the previous values in place.
     */
    public float drawX, drawY;

    public CALMyTextView(Context context) {
        super(context);
        initView();
    }

    public CALMyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public final void initView() {
        setIncludeFontPadding(false);
        textPaint = new TextPaint();

        textPaint.setAntiAlias(true);
        // With CENTER alignment, the x passed to drawText is the middle of the text, not its left
        // edge, which is why the alignment cases below add or subtract half the text width.
        textPaint.setTextAlign(Paint.Align.CENTER);

        // centered horizontally and vertically
        textAlign = 4352;
        textColor = Color.BLACK;

        debugPaint = new Paint();
        debugPaint.setAntiAlias(true);
        debugPaint.setColor(Color.RED);
    }


    /**
     * Copies typeface, color and size into textPaint before each draw. When a font is set and
     * EmojiUtils.containEmoji finds emoji, the size is multiplied by the category's factor, or by
     * 1.0 for a category not in the map; for example, textSize 40 with factor 0.9 gives 36.
     */
    public final void updatePaint() {

        textPaint.setTypeface(typeface);
        textPaint.setColor(textColor);

        if (wdFont != null && EmojiUtils.containEmoji(text)) {
            Float sizeAdjust = EMOJI_SIZE_ADJUSTMENT.getOrDefault(wdFont.fontCategory, 1.0f);
            if (sizeAdjust != null) {
                textPaint.setTextSize(textSize * sizeAdjust);
            }
        } else {
            textPaint.setTextSize(textSize);
        }
    }

    public CALCaptionModel getCaptionSlot() {
        return captionSlot;
    }

    public TextPaint getMyPaint() {
        return textPaint;
    }

    @Override
    public float getTextSize() {
        return textSize;
    }

    @Override
    public void setTextSize(float size) {
        textSize = size;
        invalidate();
    }

    /**
     * Static tables keyed by font category name; updatePaint reads EMOJI_SIZE_ADJUSTMENT using
     * wdFont.fontCategory.
     */
    public static final HashMap<String, Float> LINE_RATIO = new HashMap();
    public static final HashMap<String, Float> EMOJI_SIZE_ADJUSTMENT = new HashMap();

    static {
        LINE_RATIO.put("Geometric Medium", 1.08f);
        LINE_RATIO.put("Futura Medium", 1.08f);
        LINE_RATIO.put("The Saturday", 1.2f);
        LINE_RATIO.put("Caveat", 1.12f);
        LINE_RATIO.put("Caslon Old Face BT Heavy", 1.08f);
        LINE_RATIO.put("Alegreya Sans", 1.65f);

        EMOJI_SIZE_ADJUSTMENT.put("Alegreya Sans", 0.65f);
        EMOJI_SIZE_ADJUSTMENT.put("Geometric Medium", 0.9f);
        EMOJI_SIZE_ADJUSTMENT.put("Futura Medium", 0.9f);
        EMOJI_SIZE_ADJUSTMENT.put("Caveat", 0.9f);
        EMOJI_SIZE_ADJUSTMENT.put("Caslon Old Face BT Heavy", 0.9f);

    }


    @Override
    public final void onDraw(Canvas canvas) {
        // Letter spacing is applied in ems on every draw, because setTracking only stores the
        // value and does not invalidate.
        if (textPaint != null) {
            textPaint.setLetterSpacing(tracking);
        }

        updatePaint();
        fontMetrics = textPaint.getFontMetrics();
        String shownText = text;
        if (ellipsize != null) {
            // Width left after the left shift, truncated to whole pixels; for example,
            // contentWidth 180 and textOffsetLeft 20 leave 160.
            int allowedWidth = (int) (contentWidth - textOffsetLeft);
            // Only the drawn copy is shortened, so getText still returns the full string.
            shownText = TextUtils.ellipsize(text, textPaint, allowedWidth, ellipsize).toString();
        }

        float textWidth = textPaint.measureText(shownText);
        // top is negative (above the baseline), so textHeight is the full top-to-bottom height of
        // a line.
        float textBaselineY = fontMetrics.top;
        float textHeight = -textBaselineY + fontMetrics.bottom;

        // Baseline that centers that height in the content box: with top -40, bottom 10 and
        // contentHeight 100, textHeight is 50 and the baseline is 40 + 25 = 65.
        textBaselineY = textBaselineY * -1 + (contentHeight - textHeight) / 2;

        // Alignment flags: 1 left, 16 right, 4096 horizontal center;
        // 65536 top, 256 vertical center, 1048576 bottom
        switch (textAlign) {
            // 65536 + 1, top-left. The center sits half the text width in from the left, and the
            // baseline sits one ascent down so the ascent touches the top.
            case 65537:
                drawX = textWidth / 2;
                drawY = -fontMetrics.ascent;
                break;
            // 1048576 + 1, bottom-left. The baseline is raised by the space below it (bottom), so
            // the text's bottom edge meets the bottom of the box.
            case 1048577:
                drawX = textWidth / 2;
                drawY = contentHeight - fontMetrics.bottom;
                break;
            case 257:
                drawX = textWidth / 2;
                drawY = textBaselineY;
                break;
            // 65536 + 16, top-right. The center sits half the text width in from the right edge.
            case 65552:
                drawX = contentWidth - textWidth / 2;
                drawY = -fontMetrics.ascent;
                break;
            case 1048592:
                drawX = contentWidth - textWidth / 2;
                drawY = contentHeight - fontMetrics.bottom;
                break;
            case 272:
                drawX = contentWidth - textWidth / 2;
                drawY = textBaselineY;
                break;
            // 65536 + 4096, top-center. Here contentWidth / 2 is integer division, while the fully
            // centered case divides by 2.0f.
            case 69632:
                drawX = contentWidth / 2;
                drawY = -fontMetrics.ascent;
                break;
            case 1052672:
                drawX = contentWidth / 2;
                drawY = contentHeight - fontMetrics.bottom;
                break;
            // 4352 = 4096 + 256, the default set in initView.
            case 4352:
                drawX = contentWidth / 2.0f;
                drawY = textBaselineY;
                break;
        }

        Logger.d("test font", "textBaselineY = " + drawY + " CAPTION_OFFSET = " + CAPTION_OFFSET + " contentOffset = " + contentOffset);
        // Adding CAPTION_OFFSET moves content-box coordinates into view coordinates. The base
        // TextView then draws its own content over this.
        canvas.drawText(shownText, drawX + CAPTION_OFFSET + textOffsetLeft,
                drawY - contentOffset + CAPTION_OFFSET, textPaint);
        super.onDraw(canvas);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Content box is the view size minus CAPTION_OFFSET on both sides, truncated to int: a
        // width of 200 with an offset of 10 gives 180.
        contentWidth = (int) (getWidth() - 2 * CAPTION_OFFSET);
        contentHeight = (int) (getHeight() - 2 * CAPTION_OFFSET);
        super.onLayout(changed, left, top, right, bottom);
    }

    public void setCaptionOffset(float captionOffset) {
        CAPTION_OFFSET = captionOffset;
    }

    public void setTopOffset(float topOffset) {
    }

    public void setCaptionSlot(CALCaptionModel captionSlot) {
        this.captionSlot = captionSlot;
    }

    @Override
    public void setEllipsize(TextUtils.TruncateAt ellipsize) {
        this.ellipsize = ellipsize;
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    @Override
    public String getText() {
        return text;
    }

    public void setTextAlign(int gravity) {
        this.textAlign = gravity;
        invalidate();
    }

    @Override
    public void setTextColor(int color) {
        textColor = color;
        invalidate();
    }

    /**
     * Takes effect at the next draw; it does not invalidate.
     */
    public void setTextOffset_Left(int x) {
        this.textOffsetLeft = x;
    }

    /**
     * Keeps the raw number for the custom drawing, and passes both unit and size on to TextView
     * for its own metrics.
     */
    @Override
    public final void setTextSize(int unit, float size) {
        textSize = size;
        super.setTextSize(unit, size);
        invalidate();
    }

    public void setTracking(float tracking) {
        this.tracking = tracking;
    }

    @Override
    public void setTypeface(Typeface tf) {
        typeface = tf;
        invalidate();
    }


}
