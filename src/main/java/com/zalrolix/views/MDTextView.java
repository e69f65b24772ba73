/*
 * Draws a caption string itself with its own TextPaint instead of using TextView's layout. Setters
 * store the font, size, color, alignment bits, slot geometry and optional line-break offsets, and
 * several of them invalidate the view. onLayout records the usable width. onDraw configures the
 * paint, optionally ellipsizes, and derives a first baseline from sample-text bounds and the
 * vertical alignment bit. It then draws either one line or one line per break offset. computeX
 * chooses each line's X and also sets the paint's alignment, so it must run before every drawText.
 * getText returns the stored string, not TextView's own text.
 */
package com.zalrolix.views;

import app.ui.SpecialEffectsUtils;
import app.font2.FontConfig;
import app.template.TextSlot;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.zalrolix.screens.garlevel.upsell.base.basetemplate.MDBaseCaption;
import com.zalrolix.screens.garlevel.upsell.base.basetemplate.MDMultiBaseCaption;

import java.util.ArrayList;

import kotlin.text.StringsKt;

public class MDTextView extends AppCompatTextView {

    public float letterSpacing = 0.0f;
    /**
     * Width of "\n" in the current paint, refreshed at the start of each onDraw; computeX uses it
     * to shift centered or right-aligned lines that end in a newline.
     */
    public float newlineWidth = 0.0f;
    public int textColor;
    public float textSize;
    public boolean multiLine = false;
    public Typeface typeface;
    public int lineWidth;
    /**
     * Exclusive end offsets into text, one per line, which must not decrease or substring throws;
     * offsets past the end are clamped while drawing, and text after the last offset becomes one
     * extra line. Null or empty means single-line drawing.
     */
    public ArrayList<Integer> lineBreaks = new ArrayList<>();
    public String text;
    public TextUtils.TruncateAt ellipsize;
    public TextPaint paint;
    public float lineHeight;
    // alignment bits: 1 = left, 0x1000 = center, 0x10 = right; 0x10000 / 0x100 / 0x100000 = vertical modes
    public int textAlign;
    /**
     * Multiplied by twice slot.topSpacing to give the space above the first line when
     * fixHeightSlot is false.
     */
    public float slotHeight;
    public FontConfig wdFont;
    public TextSlot slot;
    public float fontLineSpace;
    public float textSlotPadding = MDMultiBaseCaption.TEXT_SLOT_PADDING;
    public float textSlotVerticalPadding = 0f;

    public boolean trimForMultiline = false;

    /**
     * When true, onDraw places text within the measured view height instead of slot top space plus
     * one line height.
     */
    public boolean fixHeightSlot = false;
    public RectF debugRect = new RectF();
    public boolean drawDebugLine = false;

    /**
     * Horizontal shift for shadowed fonts, computed lazily in computeX; setTextSize and setWdFont
     * reset it to 0 so it is recomputed with the new metrics.
     */
    public float extraOffset = 0f;
    /**
     * Its bounds give the ascent and descent used to place baselines; it is filled from wdFont or
     * from a built-in fallback.
     */
    public String sampleText;
    /**
     * Height of the whole text block; when positive it switches vertical placement to centering
     * the block inside the layout height.
     */
    public float totalHeight;
    /**
     * Last anchor X and first-line baseline Y; drawLine offsets each later line from textY.
     */
    public float textX;
    public float textY;

    public MDTextView(Context context) {
        super(context);
        init();
    }

    public MDTextView(Context context,
                      AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MDTextView(Context context,
                      AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public final void init() {
        setIncludeFontPadding(false);
        paint = new TextPaint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        // Starts as horizontal center plus the 0x100 vertical mode, matching the centered paint
        // above.
        textAlign = 0x1000 | 0x100;
        textColor = 0xFF000000;

        drawDebugLine = false;
    }

    public float getFontLineSpace() {
        return fontLineSpace;
    }

    public ArrayList<Integer> getLineBreaks() {
        return lineBreaks;
    }

    public float getMyLetterSpacing() {
        return letterSpacing;
    }

    public TextSlot getSlot() {
        return slot;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextLineHeight() {
        return lineHeight;
    }

    /**
     * Returns the value stored by the setters, with no unit conversion, rather than TextView's own
     * size.
     */
    @Override
    public float getTextSize() {
        return textSize;
    }

    public float getTextTotalHeight() {
        return totalHeight;
    }

    public FontConfig getWdFont() {
        return wdFont;
    }

    @Override
    public final void onDraw(Canvas canvas) {

        // The frame is stroked before the paint is reconfigured below, so it uses the color and
        // settings left from the previous draw.
        if (drawDebugLine) {
            paint.setStyle(Paint.Style.STROKE);
            debugRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            canvas.drawRect(debugRect, paint);
            paint.setStyle(Paint.Style.FILL);
        }

        if (paint != null) {
            paint.setTypeface(typeface);
            paint.setTextSize(textSize);
            paint.setColor(textColor);
            paint.setLetterSpacing(letterSpacing);
        }

        newlineWidth = paint.measureText("\n");

        // The ellipsized result is drawn, while the text field and getText() keep the full
        // string. lineWidth is set in onLayout and is 0 before the first layout.
        String text = this.text;
        if (ellipsize != null && text != null) {
            text = TextUtils.ellipsize(text,
                    paint,
                    lineWidth,
                    ellipsize).toString();
        }
        float textHeight = lineHeight;

        if (text != null) {
            // top is the height the text is placed within. Example: slotHeight 100, topSpacing 0.1
            // and lineHeight 40 give 100 * 0.2 + 40 = 60.
            float top;
            if (fixHeightSlot) {
                top = getMeasuredHeight();
            } else {
                float slotOffset = 0f;
                if (slot != null) {
                    slotOffset = slotHeight * ((slot.topSpacing) * 2f);
                }
                top = slotOffset + textHeight;
            }
            Rect textBoundsHelper = new Rect();
            if (sampleText == null) {
                sampleText = wdFont != null ? wdFont.getSampleText() : "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789你";
            }
            paint.getTextBounds(sampleText, 0, sampleText.length(), textBoundsHelper);
            // Bounds top is negative above the baseline, so its absolute value is the sample
            // glyphs' ascent and bottom is their descent.
            float textDrawTopY = Math.abs(textBoundsHelper.top);
            float textDrawBottomY = Math.abs(textBoundsHelper.bottom);
            float topY = getPaddingTop() + textSlotVerticalPadding + textDrawTopY;

            float heightOffset = SpecialEffectsUtils.mapRange(top, textBoundsHelper.height(), 2.0F, topY);
            // Baseline for the bottom vertical mode, keeping the descent plus bottom and vertical
            // padding clear of top.
            float bottomY = top - textDrawBottomY - getPaddingBottom() - textSlotVerticalPadding;

            // With a known block height the block is centered: half the free space plus the
            // ascent. Example: top 100, totalHeight 60, ascent 20 and no padding give (100 - 60) /
            // 2 + 20 = 40, and bottomY = 40 + 20 = 60. If the block is taller than the space, both
            // values fall back to the ascent alone.
            if (totalHeight > 0) {
                float v = top - totalHeight;
                heightOffset = (v > 0 ? v : 0f) / 2f + textDrawTopY;
                bottomY = top - getPaddingBottom() - totalHeight > 0 ? top - getPaddingBottom() - totalHeight + textDrawTopY : heightOffset;
            }

            textY = heightOffset;
            // Vertical bits are tested in the order 0x10000, 0x100, 0x100000; with none set the
            // baseline stays at heightOffset.
            if ((textAlign & 0x10000) > 0) {
                if (totalHeight > 0) textY = textDrawTopY + getPaddingTop();
                else textY = heightOffset;
            } else if ((textAlign & 0x100) > 0) {
                textY = heightOffset;
            } else if ((textAlign & 0x100000) > 0) {
                textY = bottomY;
            }

            // X for single-line drawing; each line gets its own X below when break offsets exist.
            textX = computeX(text);
        }
        if (text != null && lineBreaks != null && !lineBreaks.isEmpty()) {
            int index = 0;
            for (int i = 0; i < lineBreaks.size(); i++) {
                int lineBreakIndex = lineBreaks.get(i);
                if (lineBreakIndex > text.length()) lineBreakIndex = text.length();
                String substring = text.substring(index, lineBreakIndex);
                // Whitespace is trimmed on the side away from the anchor edge: trailing for left
                // alignment, leading for right. Centered lines are not trimmed.
                if (trimForMultiline && !TextUtils.isEmpty(substring)) {
                    if ((textAlign & 1) > 0) substring = StringsKt.trimEnd(substring).toString();
                    else if ((textAlign & 0x10) > 0) substring = StringsKt.trimStart(substring).toString();
                }

                // Newlines are removed before measuring and drawing, so computeX's
                // trailing-newline shift never applies to these lines.
                String deleteNs = substring.replace("\n", "");
                textX = computeX(deleteNs);
                drawLine(canvas, deleteNs, i);
                // Text after the last offset is drawn as line i + 1. It keeps any newline
                // characters, so computeX may still shift it.
                if (i == lineBreaks.size() - 1 && lineBreakIndex < text.length()) {
                    String lastDraw = text.substring(lineBreakIndex);
                    if (trimForMultiline && !TextUtils.isEmpty(lastDraw)) {
                        if ((textAlign & 1) > 0) lastDraw = StringsKt.trimEnd(lastDraw).toString();
                        else if ((textAlign & 0x10) > 0) lastDraw = StringsKt.trimStart(lastDraw).toString();
                    }
                    textX = computeX(lastDraw);
                    drawLine(canvas, lastDraw, i + 1);
                }
                // The next line starts where this one ended.
                index = lineBreakIndex;
            }
        } else if (text != null) {
            canvas.drawText(text, textX, textY, paint);
        }
        super.onDraw(canvas);
    }

    public final void drawLine(Canvas canvas, String text, int i) {
        // Each line sits one line height times (1 + fontLineSpace + slot line spacing) below the
        // previous one. Example: lineHeight 40, fontLineSpace 0.2, lineSpacing 0.1, i 2 and textY
        // 30 give 30 + 2 * 40 * 1.3 = 134.
        float drawTextY = (fontLineSpace + (slot != null ? slot.lineSpacing : 0f)) * this.lineHeight * i
                + (this.lineHeight * i + textY);
        canvas.drawText(text, textX, drawTextY, paint);
    }

    /**
     * Horizontal bits are checked in the order left, center, right, so only the first set bit
     * counts. With none set, X stays at the view center and the paint keeps its previous
     * alignment.
     */
    public final float computeX(String text) {
        float textX;
        int width = getMeasuredWidth();
        textX = (width / 2f);
        if ((textAlign & 1) > 0) {
            textX = getPaddingLeft() + textSlotPadding;
            paint.setTextAlign(Paint.Align.LEFT);
        } else if ((textAlign & 0x1000) > 0) {
            paint.setTextAlign(Paint.Align.CENTER);
            // A trailing newline adds measured width at the string's end. Centered text is
            // therefore moved right by half that width, and right-aligned text by all of it.
            if (text.endsWith("\n"))
                textX += newlineWidth / 2f;
        } else if ((textAlign & 0x10) > 0) {
            textX = width - getPaddingRight() - textSlotPadding;

            paint.setTextAlign(Paint.Align.RIGHT);
            if (text.endsWith("\n"))
                textX += newlineWidth;
        }

        // Shadowed fonts shift right by the height of "0" times the shadow radius. Example: a 30
        // px glyph and radius 0.1 give 3 px. A result of 0 is recomputed on the next call.
        if (wdFont != null && Math.abs(wdFont.shadowRadius) > 0.0001) {
            if (extraOffset == 0f && wdFont != null) {
                Rect bounds = new Rect();
                paint.getTextBounds("0", 0, 1, bounds);
                float boundsHeight = bounds.height();
                extraOffset = boundsHeight * wdFont.shadowRadius;
            }
            textX += extraOffset;
        }
        return textX;
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        lineWidth = getWidth() - getPaddingLeft() - getPaddingRight();

        int viewHeight = getHeight();
        int topPading = getPaddingTop();
        int bottomPading = getPaddingBottom();

        // Redraws with the new width so ellipsizing matches the current size.
        invalidate();

        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public String getText() {
        return text;
    }

    public void setDrawDebugLine(boolean drawDebugLine) {
        this.drawDebugLine = drawDebugLine;
    }

    @Override
    public void setEllipsize(TextUtils.TruncateAt ellipsize) {
        this.ellipsize = ellipsize;
        super.setEllipsize(ellipsize);
        invalidate();
    }

    public void setFixHeightSlot(boolean fixHeightSlot) {
        this.fixHeightSlot = fixHeightSlot;
    }

    public void setFontLineSpace(float fontLineSpace) {
        this.fontLineSpace = fontLineSpace;
    }

    public void setLineBreaks(ArrayList<Integer> lineBreaks) {
        this.lineBreaks = lineBreaks;
    }

    /**
     * The exact value is kept for drawing while TextView receives it rounded to whole pixels, so
     * 40.6 becomes 41.
     */
    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
        super.setLineHeight(Math.round(lineHeight));
    }

    @Override
    public void setLineHeight(int lineHeight) {
        this.lineHeight = lineHeight;
        super.setLineHeight(lineHeight);
    }

    public void setMultiLine(boolean isMultiLine) {
        this.multiLine = isMultiLine;
    }

    public void setMyLetterSpacing(float myLetterSpacing) {
        this.letterSpacing = myLetterSpacing;
        invalidate();
    }

    /**
     * slot must be non-null, since its multi-line flag is read immediately.
     */
    public void setSlot(TextSlot slot) {
        this.slot = slot;
        this.multiLine = slot.isMultiLine();
    }

    public void setSlotHeight(float slotHeight) {
        this.slotHeight = slotHeight;
    }

    /**
     * Only the local field changes; TextView's own text is not set, and onDraw draws this field.
     */
    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setTextAlign(int align) {
        this.textAlign = align;
        invalidate();
    }

    @Override
    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }

    @Override
    public final void setTextSize(int unit, float textSize) {
        this.textSize = textSize;
        extraOffset = 0f;
        invalidate();
    }

    @Override
    public void setTextSize(float textSize) {
        this.textSize = textSize;
        extraOffset = 0f;
        invalidate();
    }

    public void setTextSlotPadding(float textSlotPadding) {
        this.textSlotPadding = textSlotPadding;
    }

    public void setTextSlotVerticalPadding(float textSlotVerticalPadding) {
        this.textSlotVerticalPadding = textSlotVerticalPadding;
    }

    public void setTextTotalHeight(float totalHeight) {
        this.totalHeight = totalHeight;
    }

    public void setTrimForMultiline(boolean trimForMultiline) {
        this.trimForMultiline = trimForMultiline;
    }

    public void setWdFont(FontConfig wdFont) {
        this.wdFont = wdFont;
        if (wdFont != null) {
            sampleText = wdFont.getSampleText();
            // Real-script fonts leave the current typeface in place, while clearing the font
            // restores the fallback sample and the default typeface.
            if (!wdFont.isRealScript()) {
                typeface = wdFont.getTypeface();
            }
        } else {
            sampleText = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789你";
            typeface = null;
        }
        extraOffset = 0f;

        invalidate();
    }

    /**
     * Maps enum ordinals 0 to 2 onto the horizontal and vertical bits. Example: align ordinal 1
     * with valign ordinal 2 gives 0x1000 | 0x100000 = 0x101000. Any other ordinal adds no bit.
     */
    public final void applyAlignment(MDBaseCaption.BaseCaptionAlign align, MDBaseCaption.BaseCaptionType valign) {
        int textAlign = 0;
        if (align != null) {
            switch (align.ordinal()) {
                case 0:
                    textAlign = 1;
                    break;
                case 1:
                    textAlign = 0x1000;
                    break;
                case 2:
                    textAlign = 0x10;
                    break;
            }
            // The horizontal value is applied first, then applied again with the vertical bit
            // added; when align is null, no horizontal bit is set.
            setTextAlign(textAlign);
        }
        if (valign != null) {
            switch (valign.ordinal()) {
                case 0:
                    textAlign |= 0x10000;
                    break;
                case 1:
                    textAlign |= 0x100;
                    break;
                case 2:
                    textAlign |= 0x100000;
                    break;
            }
        }
        setTextAlign(textAlign);
    }
}
