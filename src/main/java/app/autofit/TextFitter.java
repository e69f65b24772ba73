/*
 * Picks a font size and line breaks so that a string fits a template slot's box, measuring with
 * Android Paint. The caller fills the public fields and then calls computeFit, which can first
 * rebuild bounds and baseSize from containerSize and refHeight. A multi-line slot is laid out with
 * DynamicLayout, and each pass tries a smaller size, or a smaller configured ratio, until the
 * whole text fits the box height. A single-line slot instead shrinks the size or drops trailing
 * chars until the text fits the box width. fitTextSize and setupPaint are shared by both paths,
 * and computeFit can leave text, letterSpacing and the scale fields changed on the instance.
 */
package app.autofit;

import app.ui.SpecialEffectsUtils;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.template.TextSlot;
import app.font2.FontConfig;
import app.log.Logger;
import app.text.TextHelper;
import app.colors.EmojiUtils;
import text.MessageBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

/**
 * Its state lives in public fields that computeFit reads. When spec is set, bounds must be
 * non-null unless the useScale branch builds it. The single-line path also needs a non-null text,
 * because it measures text.length().
 */
public final class TextFitter {
    /**
     * Target line height for multi-line fitting, set by the caller or by the useScale branch of
     * computeFit.
     */
    public float baseSize;
    public RectF bounds;
    public TextSlot spec;
    public FontConfig font;
    public String text;
    /**
     * On a single-line slot this trims trailing chars instead of shrinking. On a multi-line slot
     * whose font has a non-empty sizeScaleMap, it turns on stepping through the configured ratios.
     */
    public boolean trimText;

    /**
     * Given to Paint.setLetterSpacing by setupPaint. In ratio-stepping mode computeFit overwrites
     * it for each ratio tried and can leave it at the last one.
     */
    public float letterSpacing = 0.0F;
    /**
     * When true, plain multi-line shrinking may go down to a tenth of the fitted size instead of
     * stopping at it.
     */
    public boolean reduceMargin = false;
    /**
     * Written only by the useScale branch, as containerSize / refHeight * 1080.
     */
    public float scaledHeight;
    public float lineSpacing = 0.0F;
    public float refHeight;
    public boolean useScale = false;
    /**
     * Used together with refHeight only when useScale is true and refHeight is positive.
     */
    public float containerSize;
    public float scaleRatio = 1.0F;

    // Leading/trailing spaces are padded with "i" so that getTextBounds counts them,
    // then the width of the padding is subtracted again.
    public static float measureWidth(Paint paint, String str) {
        // Example: for " ab " both sides are padded, giving "i ab i" with i = 2, so twice the
        // width of a lone "i" is subtracted. The int result is returned as a float.
        Rect dst = new Rect();
        if (!TextUtils.isEmpty(str) && (str.endsWith(" ") || str.startsWith(" "))) {
            int d = 0;
            if (str.startsWith(" ")) {
                str = SpecialEffectsUtils.concatStrings("i", str);
                ++d;
            }

            int i;
            if (str.endsWith(" ")) {
                i = d + 1;
                str = SpecialEffectsUtils.concatStrings(str, "i");
            } else {
                i = d;
            }

            paint.getTextBounds(str, 0, str.length(), dst);
            int w = dst.width();
            paint.getTextBounds("i", 0, 1, dst);
            return w - dst.width() * i;
        } else {
            paint.getTextBounds(str, 0, str.length(), dst);
            return dst.width();
        }
    }

    /**
     * Returns the ink height of the given glyphs, so it depends on which characters are passed in.
     * This is why callers measure a fixed sample and not the user's text.
     */
    public static float measureHeight(Paint paint, String str) {
        Rect dst = new Rect();
        paint.getTextBounds(str, 0, str.length(), dst);
        return dst.height();
    }

    // Keeps emoji and the code points that fall inside one of the given start/end intervals.
    public static String getRefText(String text, ArrayList<HashMap<String, Integer>> fontIntervals) {
        // A null text is returned as null. An empty text, a text that is all emoji or an empty
        // interval list returns the text unchanged. If an exception occurs, whatever was collected
        // so far is returned.
        StringBuilder sb = new StringBuilder();
        if (text != null) {
            try {
                if (text.isEmpty()) {
                    return text;
                }
                if (EmojiUtils.isEmojiString(text)) {
                    return text;
                }
                if (fontIntervals == null || fontIntervals.size() == 0) {
                    return text;
                }
                int textLen = text.codePointCount(0, text.length());

                // Walks by code point, so a surrogate pair is tested and kept as one unit.
                for(int i = 0; i < textLen; ++i) {
                    int codePoint = text.codePointAt(text.offsetByCodePoints(0, i));
                    String word = new String(Character.toChars(codePoint));
                    if (EmojiUtils.isEmojiString(word)) {
                        sb.append(word);
                    } else {
                        Iterator<HashMap<String, Integer>> iterator = fontIntervals.iterator();

                        while(iterator.hasNext()) {
                            HashMap<String, Integer> item = iterator.next();
                            Integer chaStart = item.get("start");
                            Integer chaEnd = item.get("end");
                            // Both interval ends are inclusive, and entries missing either key are
                            // skipped. Example: with {start 97, end 122}, the string "a1" keeps
                            // only "a".
                            if (chaEnd != null && codePoint <= chaEnd && chaStart != null && codePoint >= chaStart) {
                                sb.append(word);
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            text = sb.toString();
        }
        return text;
    }

    // Finds the text size whose sample height is closest to the expected height.
    public final float fitTextSize(float expectedHeight, Typeface typeface, String sample) {
        Paint paint = new Paint();
        this.setupPaint(paint, typeface, 10.0F);
        // Makes a first guess by proportion. If the sample is 7 px tall at size 10 and the target
        // is 35, the guess is 10 / 7 * 35 = 50.
        float size = 10.0F / measureHeight(paint, sample) * expectedHeight;
        paint.setTextSize(size);
        // Heights are rounded up to whole pixels before comparing, so a match means the ceiled
        // height equals the target.
        int h = (int)Math.ceil(measureHeight(paint, sample));
        float hf = h;
        int count = 0;
        if (hf < expectedHeight) {
            while (h < expectedHeight) {
                // The count allows at most 16 adjustments of 1 percent before the current size is
                // returned as is.
                if (count++ > 15) {
                    return size;
                }

                // Growing stops at the first size whose ceiled height reaches or passes the
                // target, so it may overshoot by one step.
                size = size * 1.01F;
                paint.setTextSize(size);
                h = (int)Math.ceil(measureHeight(paint, sample));
            }
        } else if (hf > expectedHeight) {
            while (h > expectedHeight) {
                if (count++ > 15) {
                    return size;
                }

                // Shrinking stops at the first size whose ceiled height is at or below the target.
                size = size * 0.99F;
                paint.setTextSize(size);
                h = (int)Math.ceil(measureHeight(paint, sample));
            }
        }
        return size;
    }

    public final void setupPaint(Paint p, Typeface tf, float textSize) {
        p.setTextSize(textSize);
        if (tf != null) {
            p.setTypeface(tf);
        }

        p.setAntiAlias(true);
        p.setStyle(Paint.Style.FILL);
        // Order of precedence: a font with ratios always uses the field, even when it is 0.
        // Otherwise a non-zero field wins, then the font's defaultSpacing, then 0.
        boolean hasFontLetterSpacing = this.font != null && this.font.sizeScaleMap != null && !this.font.sizeScaleMap.isEmpty();
        if (hasFontLetterSpacing) {
            p.setLetterSpacing(this.letterSpacing);
        } else if (this.letterSpacing != 0.0F) {
            p.setLetterSpacing(this.letterSpacing);
        } else if (this.font != null) {
            p.setLetterSpacing(this.font.defaultSpacing);
        } else {
            p.setLetterSpacing(0.0F);
        }

    }

    public final FitResult computeFit() {
        if (this.spec == null) {
            // No slot spec means there is nothing to fit, so null is returned.
            return null;
        } else {
            if (this.useScale && this.refHeight > 0.0F) {
                // Example: containerSize 1920 and refHeight 1920 give scaledHeight 1080. Then
                // spec.y 0.5 with height 0.1 gives top 540, bottom 648 and baseSize 108 *
                // textScale. X is always scaled by 1080, and scaleRatio becomes 1080 / 1920 =
                // 0.5625.
                this.scaledHeight = this.containerSize / this.refHeight * 1080.0F;
                this.bounds = new RectF(this.spec.x * 1080.0F, this.scaledHeight * this.spec.y, (this.spec.x + this.spec.width) * 1080.0F, this.scaledHeight * (this.spec.y + this.spec.height));
                this.baseSize = this.scaledHeight * this.spec.height * this.spec.textScale;
                this.lineSpacing = this.baseSize * this.spec.lineSpacing;
                this.scaleRatio = Float.compare(1080.0F / this.refHeight, 0.0F) > 0 ? 1080.0F / this.refHeight : 1.0F;
            }

            Typeface typeface = null;
            if (this.font != null) {
                typeface = this.font.getTypeface();
            }

            if (this.spec.isMultiLine()) {
                float base = this.baseSize;
                float fitSize;
                if (this.spec.fixedFontSize) {
                    // A fixed size uses the target line height directly as the font size, with no
                    // measuring.
                    fitSize = base;
                } else {
                    String sample = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789你";
                    if (this.font != null) {
                        sample = this.font.getSampleText();
                    }

                    fitSize = this.fitTextSize(base, typeface, sample);
                }

                boolean scaleable = this.font != null && this.font.sizeScaleMap != null && !this.font.sizeScaleMap.isEmpty();
                // Ratio-stepping mode needs both a font with sizeScaleMap entries and trimText.
                // The map keys are ratio strings parsed by TextHelper.stringToFloat.
                boolean zero = scaleable && this.trimText;
                // fitMin is the floor for plain 1 percent shrinking. zeroMin takes that value
                // unless ratio mode replaces it.
                float fitMin = this.reduceMargin ? fitSize * 0.1F : fitSize;
                float zeroMin = fitMin;
                float savedLetterSpacing;
                if (zero) {
                    // The smallest configured ratio gives the lower bound of the font size.
                    savedLetterSpacing = this.letterSpacing;
                    // Starting at 1.0 means no ratio above 1 can become the minimum. If every key
                    // is above 1 or empty, the floor stays at the size for the full base.
                    float localMinRatio = 1.0F;

                    for (String key : this.font.sizeScaleMap.keySet()) {
                        if (!TextUtils.isEmpty(key)) {
                            float ratio = TextHelper.stringToFloat(key);
                            if (ratio < localMinRatio) {
                                localMinRatio = ratio;
                            }
                        }
                    }

                    if (this.font != null) {
                        // The spacing for the minimum ratio is applied while measuring the floor
                        // size, because setupPaint reads this field. It is restored right after.
                        this.letterSpacing = this.font.getLetterSpacing(localMinRatio);
                    }

                    String sample = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789你";
                    if (this.font != null) {
                        sample = this.font.getSampleText();
                    }

                    zeroMin = this.fitTextSize(localMinRatio * base, typeface, sample);
                    this.letterSpacing = savedLetterSpacing;
                }

                FitResult result = new FitResult();
                float curFontSize = fitSize;
                float curLineHeight = base;
                result.scale = 1.0F;
                int i = 0;
                float lineWidth = 0.0F;
                float lineHeight = 0.0F;

                // The first pass (i == 0) lays out at fitSize and base. Each later pass tries a
                // smaller size, and the loop ends when everything fits or the floor is reached.
                while(true) {
                    if (i > 0) {
                        if (zero) {
                            // Step down to the next smaller configured ratio.
                            float maxRatio = 0.0F;
                            for (String key : this.font.sizeScaleMap.keySet()) {
                                if (!TextUtils.isEmpty(key)) {
                                    float val = TextHelper.stringToFloat(key);
                                    // Chooses the largest ratio whose line height is strictly
                                    // below the current one. Example: ratios {1.0, 0.8, 0.6} with
                                    // base 100 move the line height 100 → 80 → 60 over the passes.
                                    if (val * base < curLineHeight && val * base > maxRatio * base) {
                                        maxRatio = val;
                                    }
                                }
                            }

                            // When no smaller ratio exists, r falls back to 1.0.
                            float r = maxRatio > 0.0F ? maxRatio : 1.0F;
                            result.scale = r;
                            curLineHeight = r * base;
                            if (this.font != null) {
                                this.letterSpacing = this.font.getLetterSpacing(r);
                            }

                            String sample = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789你";
                            if (this.font != null) {
                                sample = this.font.getSampleText();
                            }

                            curFontSize = this.fitTextSize(curLineHeight, typeface, sample);
                        } else {
                            // Plain mode shrinks the size by 1 percent per pass.
                            curFontSize *= 0.99F;
                        }

                        // A size under the floor is never laid out, so the result keeps the values
                        // from the previous pass.
                        if (curFontSize < zeroMin) {
                            break;
                        }

                        if (!zero) {
                            // The line height scales with the font. Example: fitSize 50, base 60
                            // and curFontSize 49.5 give 59.4.
                            curLineHeight = curFontSize / fitSize * base;
                        }
                    }

                    ++i;
                    result.fontSize = curFontSize;
                    result.lineHeight = curLineHeight;
                    if (zero) {
                        // In ratio mode the gap between lines follows the current line height.
                        // Otherwise it stays at the lineSpacing field.
                        result.lineSpace = this.spec.lineSpacing * curLineHeight;
                    } else {
                        result.lineSpace = this.lineSpacing;
                    }

                    LineLayout llayout = null;
                    String valid = this.text;
                    TextPaint pTest = new TextPaint();
                    this.setupPaint(pTest, typeface, curFontSize * 1.0F);
                    String lineEndRegex = "\n";
                    float lineSpacing = result.lineSpace * 1.0F;
                    float w = this.bounds.width() * 1.0F;
                    float h = this.bounds.height() * 1.0F;
                    float rowHeight = 1.0F * curLineHeight;
                    if (!TextUtils.isEmpty(valid)) {
                        float lineEndWidth = pTest.measureText(lineEndRegex);
                        llayout = new LineLayout();
                        // DynamicLayout only decides the line breaks, with the extra spacing given
                        // as spacingAdd. The fitted height is computed by hand from rowHeight
                        // below.
                        DynamicLayout dynamicLayout = new DynamicLayout(valid, pTest, Math.round(w), Layout.Alignment.ALIGN_NORMAL, 1.0F, lineSpacing, false);
                        int linesCount = dynamicLayout.getLineCount();
                        int lineEndIndex = 0;
                        lineHeight = 0.0F;

                        for(lineWidth = 0.0F; lineEndIndex < linesCount; ++lineEndIndex) {
                            float curTotalHeight = lineEndIndex * lineSpacing + (lineEndIndex + 1) * rowHeight;
                            if (curTotalHeight > h) {
                                llayout.overflow = true;
                                break;
                            }

                            llayout.lineCount = lineEndIndex + 1;
                            float actualLineWidth = dynamicLayout.getLineWidth(lineEndIndex);
                            int lineStartOffset = dynamicLayout.getLineStart(lineEndIndex);
                            int lineEndOffset = dynamicLayout.getLineEnd(lineEndIndex);
                            String lineText = valid.substring(lineStartOffset, lineEndOffset);
                            // A line ending in a newline does not count the newline's measured
                            // width.
                            if (lineText.endsWith(lineEndRegex)) {
                                actualLineWidth -= lineEndWidth;
                            }

                            if (actualLineWidth > lineWidth) {
                                lineWidth = actualLineWidth;
                            }

                            // Only lines that fit are added, so on overflow result.text is a
                            // prefix of text. lineEnds records the end offset of each kept line
                            // except the layout's last line.
                            llayout.text += valid.substring(lineStartOffset, lineEndOffset);
                            if (lineEndIndex < linesCount - 1) {
                                llayout.lineEnds.add(lineEndOffset);
                            }

                            lineHeight = curTotalHeight;
                        }

                        llayout.maxLineWidth = lineWidth;
                        llayout.bounds = new RectF(0.0F, 0.0F, lineWidth, lineHeight);
                    }

                    // With a null or empty text no layout is made, so result.text stays null and
                    // the counts keep their defaults.
                    if (llayout != null) {
                        result.lineCount = llayout.lineCount;
                        result.text = llayout.text;
                        result.lineEnds = llayout.lineEnds;
                        // truncated is set from the count of lines kept, true whenever more than
                        // one fits.
                        result.truncated = result.lineCount > 1;
                        result.overflow = llayout.overflow;
                        result.width = llayout.maxLineWidth / 1.0F;
                        result.height = llayout.bounds.height() / 1.0F;
                        result.scaleRatio = this.scaleRatio;
                    }

                    // Exits when every character was kept without overflow, or when the size has
                    // come down to the floor.
                    if (TextUtils.equals(result.text, this.text) && !result.overflow || !(curFontSize > zeroMin)) {
                        break;
                    }
                }

                if (this.text != null && result.text != null) {
                    int originalLen = this.text.length();
                    int validLen = result.text.length();
                    // Logs the original and kept lengths, the widest line and the result's
                    // toString.
                    Logger.d("test_font", MessageBuilder.start("original content size = ").append(originalLen).append(" valid content size = ").append(validLen).append(" text total Width = ").append(result.width).append(" param = ").append(result).toString());
                } else {
                    Logger.d("test_font", "original content size = 0 valid content size = 0 param = " + result);
                }

                return result;
            } else {
                FitResult result = new FitResult();
                result.text = this.text;
                // The line height here is the fraction textScale of the box height.
                float expectedHeight = this.spec.textScale;
                String originalContent;
                if (Math.abs(expectedHeight - 0.0F) < 0.01F) {
                    // A textScale within 0.01 of zero is replaced by this fixed fraction.
                    expectedHeight = 0.73394495F;
                }

                float baseHeight = this.bounds.height() * expectedHeight;
                originalContent = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789你";
                if (this.font != null) {
                    originalContent = this.font.getSampleText();
                }

                float finalSize = baseHeight;
                // A fixed size takes the box-derived height directly as the font size.
                if (!this.spec.fixedFontSize) {
                    finalSize = this.fitTextSize(baseHeight, typeface, originalContent);
                }

                Paint paint = new Paint();
                this.setupPaint(paint, typeface, finalSize);
                // The height comes from the sample, not from text, so it stays the same as chars
                // are dropped.
                RectF textRect = new RectF(0.0F, 0.0F, measureWidth(paint, this.text), measureHeight(paint, originalContent));
                float width = this.bounds.width();
                int loopCount = 0;
                boolean firstLoop = true;

                // Single line: either drop trailing characters or shrink the size until the text fits.
                do {
                    // The first pass only measures. The loop runs at most 1001 measurements and
                    // stops once the width is within the box width plus 0.01.
                    if (!firstLoop) {
                        if (this.text.length() <= 0) {
                            break;
                        }

                        if (this.trimText) {
                            String lastChars = null;
                            if (this.text.length() > 1) {
                                try {
                                    // The last two chars are checked together so an emoji made of
                                    // a surrogate pair is removed whole. A text of length 1 loses
                                    // just its one char.
                                    lastChars = String.valueOf(new char[]{this.text.charAt(this.text.length() - 2), this.text.charAt(this.text.length() - 1)});
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    lastChars = null;
                                }
                            }

                            if (!TextUtils.isEmpty(lastChars) && EmojiUtils.isEmojiString(lastChars)) {
                                this.text = this.text.substring(0, this.text.length() - 2);
                            } else {
                                this.text = this.text.substring(0, this.text.length() - 1);
                            }

                            // truncated stays true only while some text remains, and text itself
                            // is overwritten with the shortened string.
                            result.truncated = !this.text.isEmpty();
                        } else {
                            // Without trimming, the size shrinks 1 percent per pass with no floor
                            // other than the loop limit.
                            finalSize *= 0.99F;
                        }
                    } else {
                        firstLoop = false;
                    }

                    paint.setTextSize(finalSize);
                    textRect = new RectF(0.0F, 0.0F, measureWidth(paint, this.text), measureHeight(paint, originalContent));
                } while (++loopCount <= 1000 && textRect.width() > width + 0.01F);

                result.text = this.text;
                result.fontSize = finalSize;
                // Width and height are rounded up to whole pixels.
                result.width = (float) Math.ceil(textRect.width());
                result.height = (float) Math.ceil(textRect.height());
                result.scaleRatio = this.scaleRatio;
                return result;
            }
        }
    }

    /**
     * Summary of one multi-line layout pass. text starts as "" so that kept lines can be appended
     * to it.
     */
    public static final class LineLayout {
        public ArrayList<Integer> lineEnds;
        public boolean overflow;
        public String text;
        public int lineCount;
        public float maxLineWidth;
        public RectF bounds;

        public LineLayout() {
            this.lineEnds = new ArrayList<>();
            this.overflow = false;
            this.text = "";
            this.lineEnds.clear();
            this.lineCount = 0;
            this.maxLineWidth = 0.0F;
            this.bounds = null;
        }
    }

    /**
     * Output of computeFit. scale, lineHeight, lineSpace, lineCount, lineEnds and overflow are
     * filled only by the multi-line path. lineEnds holds char offsets into the kept text.
     */
    public static final class FitResult {
        public float width;
        public float height;
        public float fontSize;
        public float lineHeight;
        public float scale;
        public float lineSpace;
        public int lineCount = 0;
        public ArrayList<Integer> lineEnds;
        public boolean truncated = false;
        public String text;
        public boolean overflow = false;
        public float scaleRatio = 1.0F;

        @Override
        @NonNull
        public final String toString() {
            // Shows only fontSize, lineHeight and lineSpace, then the lineEnds list with no
            // separator when it is present.
            StringBuilder sb = new StringBuilder();
            sb.append(String.format(Locale.US, "fontSize = %.2f lineHeight = %.2f lineSpace = %.2f", this.fontSize, this.lineHeight, this.lineSpace));
            if (this.lineEnds != null) {
                sb.append(this.lineEnds.toString());
            }

            return sb.toString();
        }
    }
}
