/*
 * Computes a font size and a shortened text for a slot. The size is derived once from the bounds'
 * height and the font's height at size 10. The text then loses trailing characters until the
 * summed width of its laid out lines fits the bounds' width. Both measure methods read the text,
 * bounds and style fields, so fitText mutates text and bounds while it runs and returns the final
 * text in a FitResult.
 */
package text.fit;

import android.graphics.Paint;
import android.graphics.RectF;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.zalrolix.screens.garlevel.upsell.base.basetemplate.BaseTemplateSlot;

import app.upsell3.FontLoader;

import app.log.Logger;

import app.colors.EmojiUtils;

/**
 * Fits a text into its bounds: the font size follows from the bounds' height and the text
 * is shortened from its end until it fits the bounds' width.
 */
public final class TextFitter {

    public String text;
    public String slotKey;
    public RectF bounds;
    public BaseTemplateSlot style;

    /**
     * Returns descent minus ascent for the slot's typeface at the given size. Letter spacing comes
     * from the style field, not the slot argument.
     */
    public final float measureFontHeight(float fontSize, BaseTemplateSlot slot) {
        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        if (style != null) {
            paint.setLetterSpacing(style.letterSpacing);
        }
        paint.setTypeface(FontLoader.getInstance().loadTypefaceFromFile(slot.faceUrl));
        Paint.FontMetrics fm = paint.getFontMetrics();
        float descent = fm.descent;
        return descent - fm.ascent;
    }

    public final float measureTextWidth(float fontSize, BaseTemplateSlot slot) {
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(fontSize);

        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.STROKE);

        if (style != null) {
            textPaint.setLetterSpacing(style.letterSpacing);
        }
        textPaint.setTypeface(FontLoader.getInstance().loadTypefaceFromFile(slot.faceUrl));

        // Lines are laid out at the bounds' width truncated to int and their widths are added up.
        // Two lines of 80 give 160, as if the text stood on one line. Empty or blank text gives 0.
        float maxLineWidth = 0;
        float lineWidth;
        String str = text.trim();
        int maxWidth = (int) bounds.width();
        if (TextUtils.isEmpty(str)) {
            Logger.e("a", "doGetFontWidth--->str==null!");
        } else {
            DynamicLayout alayout = new DynamicLayout(str, textPaint, maxWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
            int lineCount = alayout.getLineCount();

            // Sum of the widths of all laid out lines
            for (int i = 0; i < lineCount; i++) {
                lineWidth = alayout.getLineWidth(i);
                maxLineWidth += lineWidth;
            }
        }
        return maxLineWidth;
    }

    public final FitResult fitText() {
        if (TextUtils.isEmpty(this.text)) {
            Logger.e("a", "run--->textContent = null!");
        }

        if (TextUtils.isEmpty(this.slotKey)) {
            Logger.e("a", "run--->slotKey = null!");
        }

        FitResult fitResult = new FitResult();
        fitResult.text = this.text;
        final float defaultFontSize = 10;

        final BaseTemplateSlot slot = style;

        // The bounds field itself grows by 2 and 8 on each call, so calling fitText twice enlarges
        // it twice.
        this.bounds.right += 2.0F;
        this.bounds.bottom += 8.0F;

        // Width the text has to fit into
        final float boxWidth = bounds.width();

        // style must be set here, unlike in the measure methods. A textScale within 0.01 of zero
        // falls back to the default ratio. With height 100, ratio 0.5 and a font height of 12.5 at
        // size 10, the size below is 100 × 0.5 × 10 / 12.5 = 40, assuming font height grows in
        // proportion to size.
        float lineRatio = slot.textScale;
        if (Math.abs(lineRatio - 0) < 0.01f) {
            lineRatio = 0.73394495F;
        }
        // Proposed font size: fit to max height, but might be bigger on measured width
        float fontSize = bounds.height() * lineRatio * defaultFontSize / measureFontHeight(defaultFontSize, slot);

        // Check if the width is valid
        float fontHeight = measureFontHeight(fontSize, slot);
        float fontWidth = measureTextWidth(fontSize, slot);
        RectF textSize = new RectF(0, 0, fontWidth, fontHeight);
        // The loop runs at most 1000 passes. The first pass only measures, each later pass removes
        // one or two chars, and the font size stays fixed throughout.
        int maxTriedRemovingCharacters = 1000;
        int onstartTimes = 0;
        final float diffScale = 0.01f;

        // And by remove last character until it is the right with.
        do {
            if (onstartTimes != 0) {
                if (text.length() <= 0) {
                    break;
                }
                // For a one-char text, charAt(-1) throws, the exception is caught and lastTwoChars
                // stays null, so a single char is removed.
                String lastTwoChars = null;
                try {
                    lastTwoChars = String.valueOf(new char[]{text.charAt(this.text.length() - 2), text.charAt(this.text.length() - 1)});
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // An emoji takes two chars, remove both of them
                if (!TextUtils.isEmpty(lastTwoChars) && EmojiUtils.isEmojiString(lastTwoChars)) {
                    this.text = this.text.substring(0, this.text.length() - 2);
                } else {
                    text = this.text.substring(0, this.text.length() - 1);
                }
            }

            // measureTextWidth trims the text, so removing a trailing space leaves the width
            // unchanged and only costs a pass.
            fontHeight = measureFontHeight(fontSize, slot);
            fontWidth = measureTextWidth(fontSize, slot);
            textSize = new RectF(0.0F, 0.0F, fontWidth, fontHeight);

            ++onstartTimes;
            // Past the cap the loop stops with a text that may still be too wide.
            if (onstartTimes > maxTriedRemovingCharacters) {
                Logger.d("a", "break 2!");
                break;
            }
        } while (textSize.width() > boxWidth + diffScale);

        fitResult.text = this.text;
        fitResult.fontSize = fontSize;
        // scale is always 1, since only the text is shortened.
        fitResult.scale = 1.0F;
        Logger.d("a", "fontSize = " + fitResult.fontSize + ", text = " + text);
        Logger.d("a", "textSize = " + textSize);
        return fitResult;
    }

    /**
     * Result of the text fitting process
     */
    public static final class FitResult {
        public String text;
        public float fontSize;
        public float scale;

    }
}
