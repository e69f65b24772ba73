package com.zalrolix.calendar.workflow.pages.designphotobook.editpage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Size;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.alnoro.wrenda.commonlibrary.data.BaseApplication;
import com.alnoro.wrenda.commonlibrary.model.SizeF;
import com.zalrolix.calendar.mode.CALCaption;
import com.zalrolix.calendar.mode.CALCaptionModel;
import com.zalrolix.calendar.mode.CALCoverSpine;
import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.view.CALPageView;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.CALEditMenuView;

import app.calendar.CalendarSku;
import app.calendar.CalendarConfig;
import app.calendar2.CalendarSlot;
import app.calendar2.FontManager2;
import app.colors.EmojiUtils;
import app.config.PreferencesManager;
import app.config.ViewUtils;
import app.core3.AppState;
import app.display.ScreenUtils;
import app.font2.FontConfig;
import app.log.Logger;
import app.media.DimensionsRepository;

import java.util.ArrayList;

/**
 * A helper class for testing caption font size and layout
 */
public final class CaptionTextFitter {

    /**
     * Instances hold state: fitCaption and fitSpineText overwrite textContent with the trimmed
     * text, and fitCaption, fitMultiLine and fitSpineText may replace or change boundingRect. Set
     * the fields again before reusing an instance.
     */
    public String textContent; // text content for the test
    public String slotKey; // slot key, to get slot rect for fitting
    public RectF frameRect; // page frame rect, used when the pageView gives no page width
    public RectF boundingRect; // bounding rect of the caption slot
    public SizeF pageSize; // page size, for WYSIWYG display
    public boolean useScreenBaseline; // use the screen size instead of pageSize as the baseline
    public float designWidth = 0; // design sizes used for the spine text
    public float designHeight = 0;

    public Activity activity;
    public CALPageView pageView; // page view, used to get the page and its width
    public CALPage page;

    /**
     * FitResult is the result calculated from CaptionTextFitter.
     * You could use .text and .fontSize directly to update views.
     */
    public static final class FitResult {
        /**
         * This may be shorter than the input after width trimming.
         */
        public String text; // text for views, trimmed to fit the slot width
        public float fontSize; // fontSize for textView
        public float fontScale;
    }

    /**
     * SingleLineResult is the result for validateSingleLine()
     * You could use .text directly to update views.
     */
    public static final class SingleLineResult {
        public String text = ""; // first line of the text
    }

    /**
     * MultiLineFontParam is the result for multi line text test and calculation
     */
    public final static class MultiLineFontParam {
        public String validString = ""; // return str that is valid
        /**
         * Character offsets where each laid-out line ends, excluding the last line.
         */
        public ArrayList<Integer> lineBreaks = new ArrayList<>();
        public int maxLineCount = 0;
        /**
         * Covers the full layout width and height.
         */
        public Rect bounds; // total bounds
        public float fontSize; // return fontSize
        public float lineHeight; // line height for view
        public float lineSpace; // line space for view
        /**
         * True when some line passed the height limit and later lines were left out.
         */
        public boolean exceedsMaxLineCount = false; // true if the text exceeds the max height
        public String stringWithWhiteBlank = "";
        public String maxLengthLine = "";

        @NonNull
        @Override
        public final String toString() {
            return "MultiLineFontParam{" +
                    "fontSize=" + fontSize +
                    ", validString='" + validString + '\'' +
                    ", maxLineCount=" + maxLineCount +
                    ", lineHeight=" + lineHeight +
                    ", lineSpace=" + lineSpace +
                    ", stringWithWhiteBlank='" + stringWithWhiteBlank + '\'' +
                    ", maxLengthLine='" + maxLengthLine + '\'' +
                    ", lineBreaks=" + lineBreaks +
                    ", exceedsMaxLineCount=" + exceedsMaxLineCount +
                    '}';
        }
    }

    public static final class TextLayoutConfig {
        /**
         * Passed as extra spacing added to each line. When positive, the overflow check also
         * allows twice this value.
         */
        public float lineSpacing = 0.0f; // line space, both top and bottom, default 0
        public float fontSize = 0.0f; // font size, default 0
        public float maxWidth = 0.0f; // caption maximum width
        public float maxHeight = 0.0f; // caption maximum height
        public TextPaint paint = null; // default null
    }

    /**
     * measureCaptionHeight in CaptionTextFitter
     *
     * @param fontSize test fontSize for the height calculation
     * @param color caption whose font is used
     * @return font height for the given fontSize
     */
    public final float measureCaptionHeight(float fontSize, CALCaption color) {
        Paint measure = new Paint();
        measure.setTextSize(fontSize);
        if (color != null) {
            measure.setTypeface(color.getFont().getTypeface());
        } else {
            Logger.e("c", "getFontHeight--->captionInfo==null!");
        }
        measure.setAntiAlias(true);
        measure.setStyle(Paint.Style.STROKE);
        // Tracking is in thousandths of an em. For example, 50 becomes a letter spacing of 0.05.
        measure.setLetterSpacing(initCaptionTracking(page, slotKey)/ 1000.0f);
        Paint.FontMetrics fontMetrics = measure.getFontMetrics();
        // Height depends only on the font and size, never on the text.
        return fontMetrics.descent - fontMetrics.ascent;
    }

    /**
     * measureCaptionWidth in CaptionTextFitter
     *
     * @param fontSize test fontSize for the width calculation
     * @param color caption whose font is used
     * @return text width for the given fontSize
     */
    public final float measureCaptionWidth(float fontSize, CALCaption color) {
        Paint measure = new Paint();
        measure.setTextSize(fontSize);
        if (color != null) {
            measure.setTypeface(color.getFont().getTypeface());
        } else {
            Logger.e("c", "getFontWidth--->captionInfo==null!");
        }
        measure.setAntiAlias(true);
        measure.setStyle(Paint.Style.STROKE);
        measure.setLetterSpacing(initCaptionTracking(page, slotKey)/ 1000.0f);
        Rect targetRect = new Rect();
        measure.setTextSize(fontSize);
        if (!TextUtils.isEmpty(textContent)) {
            measure.measureText(textContent);
            // getTextBounds gives ink bounds of the textContent field, not of a parameter. Empty
            // text measures 0.
            measure.getTextBounds(textContent, 0, textContent.length(), targetRect);
        }
        return targetRect.width();
    }

    /**
     * measureSpineHeight in CaptionTextFitter
     *
     * @param fontSize test fontSize for the height calculation
     * @param color spine whose font is used
     * @return font height for the given fontSize
     */
    public static float measureSpineHeight(float fontSize, CALCoverSpine color) {
        Paint measure = new Paint();
        measure.setTextSize(fontSize);
        if (color != null) {
            measure.setTypeface(color.font.getTypeface());
        } else {
            Logger.e("c", "getFontHeight--->captionInfo==null!");
        }
        measure.setAntiAlias(true);
        measure.setStyle(Paint.Style.STROKE);
        // Spine measurement sets no letter spacing, unlike the caption measurements.
        Paint.FontMetrics fontMetrics = measure.getFontMetrics();
        return (fontMetrics.descent - fontMetrics.ascent);
    }

    /**
     * measureSpineWidth in CaptionTextFitter
     *
     * @param fontSize test fontSize for the width calculation
     * @param color spine whose font is used
     * @return text width for the given fontSize, interpolated for fractional sizes
     */
    public final float measureSpineWidth(float fontSize, CALCoverSpine color) {
        Paint measure = new Paint();
        measure.setTextSize(fontSize);
        if (color != null) {
            measure.setTypeface(color.font.getTypeface());
        } else {
            Logger.e("c", "getFontWidth--->captionInfo==null!");
        }
        measure.setAntiAlias(true);
        measure.setStyle(Paint.Style.STROKE);
        float textWidth = measure.measureText(textContent);
        measure.setTextSize(fontSize + 1);
        float newTextWidth = measure.measureText(textContent);
        float diff = newTextWidth - textWidth;
        // Adds a share of the width gained by one more point of size, using the fractional part of
        // fontSize. For example, fontSize 12.4 with 100 px at 12.4 and 108 px at 13.4 gives 100 +
        // 8 * 0.4 = 103.2. Whole sizes return the plain measurement.
        float fPart = fontSize - (int) fontSize;
        return (textWidth + diff * fPart);
    }

    /**
     * Returns the screen size stored as the text calculation baseline, storing the current screen size on first use.
     *
     * @param context context to get the window manager
     * @return baseline screen size
     */
    public static SizeF getScreenBaseLineSize(Context context) {
        int screenWidth = PreferencesManager.instance().getInt("textcalc_screen_width_baseline", 0);
        int screenHeight = PreferencesManager.instance().getInt("textcalc_screen_height_baseline", 0);
        // The baseline is measured only once, while both stored values are unset. Later calls
        // return the stored size regardless of rotation or display changes.
        if (screenWidth <= 0 && screenHeight <= 0) {
            WindowManager windowManager = (WindowManager) context.getSystemService("window");
            screenWidth = windowManager.getDefaultDisplay().getWidth();
            screenHeight = windowManager.getDefaultDisplay().getHeight();
            // The value comes first and the key second in these putInt calls.
            PreferencesManager.instance().putInt(screenWidth, "textcalc_screen_width_baseline");
            PreferencesManager.instance().putInt(screenHeight, "textcalc_screen_height_baseline");
        }
        return new SizeF(screenWidth, screenHeight);
    }

    /**
     * Returns the tracking value for the caption in the given slot, or 0 if it is not available.
     *
     * @param page CALPage
     * @param slotKey slotKey to find the slot and its caption
     * @return tracking value
     */
    public static int initCaptionTracking(CALPage page, String slotKey) {
        // Books below version 1.6 always get tracking 0.
        if (ViewUtils.compareBookVersion(BookManager.getBookVersion(page), "1.6") < 0 || page == null) {
            return 0;
        }
        if (TextUtils.isEmpty(slotKey)) {
            return 0;
        }
        CALCaptionModel model = page.findTemplateItem(slotKey);
        CALCaption subPlanetCaption = page.findCaptionBySlot(slotKey);

        if (model == null || subPlanetCaption == null) {
            return 0;
        }

        int weightFromFont = subPlanetCaption.getFont().fontWeight;
        String fontFaceFromFont = subPlanetCaption.getFont().fontFamily;

        String fontFaceFromModel = model.fontFace;

        // When the font families match case-insensitively and the slot's fontSize is zero or more,
        // that value is the tracking. Otherwise the font's fontWeight is used.
        if (!TextUtils.isEmpty(fontFaceFromFont) && !TextUtils.isEmpty(fontFaceFromModel)
                && fontFaceFromFont.equalsIgnoreCase(fontFaceFromModel) && model.fontSize >= 0) {
            Logger.d("c", "initCaptionTracking--->from captionslot, tracking = " + model.fontSize);
            return (int) model.fontSize;
        } else {
            Logger.d("c", "initCaptionTracking--->from fontlist, tracking = " + weightFromFont);
            return weightFromFont;
        }
    }

    /**
     * A null font leaves the default typeface.
     */
    public static TextPaint initTextPaint(FontConfig font, float fontSize, int trackingValue) {
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        if (font != null) {
            textPaint.setTypeface(font.getTypeface());
        }
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextSize(fontSize);
        textPaint.setLetterSpacing(trackingValue / 1000.0f);
        return textPaint;
    }

    public static TextPaint initCommentsTextPaint(float fontSize, int trackingValue) {
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        // Always uses the Hind Medium font, whatever the caption's font.
        FontConfig destFont = FontManager2.getInstance().findFontByName("Hind Medium");
        textPaint.setTypeface(destFont.getTypeface());
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextSize(fontSize);
        textPaint.setLetterSpacing(trackingValue / 1000.0f);
        return textPaint;
    }

    /**
     * This method will validate that the string can wrap with given params, return the valid result string that can
     * fit into the textView as normal,
     * and then real user input string will be shown
     *
     * @param str input string
     * @param multiLineParam multiLineParam
     * @return the layout result, or null on invalid input
     * 1. It should be a very tip method to run fastly, on error it will return null directly
     * 2. Please make sure the multiLineParam.paint have the correct stroke style and textSize, and fontStyle
     */
    public static MultiLineFontParam validateComments(String str, TextLayoutConfig multiLineParam) {
        // Empty text or a missing config returns null, and fitMultiLine then keeps the previous
        // values.
        if (TextUtils.isEmpty(str) || multiLineParam == null) {
            Logger.e("c", "validateComments--->str==null! or multiLineParam == null");
            return null;
        }

        MultiLineFontParam result = new MultiLineFontParam();

        // lay out the text, stop at the first line that exceeds the max height
        DynamicLayout layout = new DynamicLayout(str, multiLineParam.paint, (int) multiLineParam.maxWidth, Layout.Alignment.ALIGN_NORMAL,
                1.0f, multiLineParam.lineSpacing, false);
        int total_line = layout.getLineCount();
        Logger.d("c", "validateComments total str = " + str);

        float maxLineWidth = 0;

        // The newline's measured width is removed from lines ending in "\n" so that maxLengthLine
        // is chosen by the visible width.
        float whiteBlankWidth = multiLineParam.paint.measureText("\n");

        for (int i = 0; i < total_line; ++i) {
            int lineTop = layout.getLineBaseline(i);
            // Uses the smaller of this line's descent and the last line's descent.
            int lineDescent = Math.min(layout.getLineDescent(total_line - 1), layout.getLineDescent(i));
            float leading = 0;
            if (multiLineParam.lineSpacing > 0) {
                leading = multiLineParam.lineSpacing * 2;
            }
            // A line overflows when baseline plus descent passes maxHeight plus twice the positive
            // lineSpacing plus 2 px of slack. For example, with maxHeight 100 and lineSpacing 4,
            // the limit is 110.
            if (lineTop + lineDescent > multiLineParam.maxHeight + leading + 2) {
                result.exceedsMaxLineCount = true;
                Logger.d("test font", "content line number exceeds max line number");
                break;
            }
            int lineStart = layout.getLineStart(i);
            int lineEnd = layout.getLineEnd(i);
            int lastChar = layout.getLineVisibleEnd(i);
            String subStr = str.substring(lineStart, lineEnd);
            result.validString += subStr;
            Logger.d("c", "validateComments " + "  i = " + i + ", [" + lineStart + ", " + lineEnd + "], str = " + subStr);
            // Stores the end offset of every line except the layout's last, including lines past
            // an overflow break.
            if (i != total_line - 1) {
                result.lineBreaks.add(lineEnd);
            }
            float currentLineWidth = layout.getLineWidth(i);
            if (subStr.endsWith("\n")) {
                currentLineWidth -= whiteBlankWidth;
            }
            if (currentLineWidth > maxLineWidth) {
                maxLineWidth = currentLineWidth;
                result.maxLengthLine = subStr;
            }
        }

        // This counts every layout line, including those after the overflow break.
        result.maxLineCount = total_line;
        // The bounds cover the whole layout, not just the lines that fit.
        result.bounds = new Rect(0, 0, layout.getWidth(), layout.getHeight());
        return result;
    }

    /**
     * Lays out the content and returns its first line.
     *
     * @param content The string for caption
     * @param textPaint paint for the layout
     * @param maxWidth layout width
     * @param maxHeight extra line spacing for the layout
     * @return SingleLineResult struct, or null if content is empty
     */
    public static SingleLineResult validateSingleLine(String content, TextPaint textPaint, int maxWidth, float maxHeight) {
        if (TextUtils.isEmpty(content)) {
            Logger.e("c", "validateComments--->str==null!");
            return null;
        }

        SingleLineResult result = new SingleLineResult();

        // maxHeight is passed as the layout's extra line spacing, not as a height limit.
        DynamicLayout layout = new DynamicLayout(content, textPaint, maxWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, maxHeight, false);
        int lineStart = layout.getLineStart(0);
        int lineEnd = layout.getLineEnd(0);
        int lastChar = layout.getLineVisibleEnd(0);
        // getLineEnd includes any trailing spaces or newline at the break.
        String subStr = content.substring(lineStart, lineEnd);
        result.text += subStr;
        new Rect(0, 0, layout.getWidth(), layout.getHeight());
        return result;
    }

    /**
     * Fits the caption text of the slot on multiple lines, shrinking the font size until the text fits.
     *
     * @param shouldHandleLineSpacing whether the line height is derived from the caption size and font
     * @return MultiLineFontParam struct
     */
    public final MultiLineFontParam fitMultiLine(boolean shouldHandleLineSpacing) {
        // These checks only log and never return, so execution continues with whatever values are
        // set.
        if (TextUtils.isEmpty(textContent)) {
            Logger.e("c", "run--->textContent = null!");
        }
        if (TextUtils.isEmpty(slotKey)) {
            Logger.e("c", "run--->slotKey = null!");
        }
        if (pageView == null) {
            Logger.e("c", "run--->pageView = null!");
        }
        // page is taken from pageView only when page is unset. The slot lookup below requires a
        // page.
        if (page == null) {
            Logger.e("c", "run--->page = null!");
            if (pageView != null) {
                page = pageView.getWDPage();
            }
        }
        CALCaptionModel captionSlot = page.findTemplateItem(slotKey);
        float frameWidth = 0.0f;
        float frameHeight = 0.0f;

        if (pageView != null) {
            frameWidth = pageView.getPageWidth();
            frameHeight = frameWidth * DimensionsRepository.getInstance().getPageAspectRatio();
        }
        // frameRect is read only when pageView gives no positive width, and it must then be set.
        if (frameWidth <= 0 || frameHeight <= 0) {
            frameWidth = frameRect.width();
            frameHeight = frameWidth * DimensionsRepository.getInstance().getPageAspectRatio();
        }

        float frameBoundingRectWidth = frameWidth * captionSlot.width;
        float frameBoundingRectHeight = frameHeight * captionSlot.height;

        // A caller-supplied non-empty boundingRect is kept as is.
        if (boundingRect == null || boundingRect.isEmpty()) {
            boundingRect = new RectF(0, 0, frameBoundingRectWidth, frameBoundingRectHeight);
        }

        // If the given rect's width differs from the template slot width by more than 5 px, the
        // frame size is derived back from that rect. For example, rect width 300 with widthRatio
        // 0.5 gives frame width 600.
        if (Math.abs(frameBoundingRectWidth - boundingRect.width()) > 5) {
            frameWidth = boundingRect.width() / captionSlot.width;
            frameHeight = frameWidth * DimensionsRepository.getInstance().getPageAspectRatio();
            frameBoundingRectWidth = frameWidth * captionSlot.width;
            frameBoundingRectHeight = frameHeight * captionSlot.height;
        }

        // kMaxLineHeightFactor is the max line height ratio of the caption box
        float kMaxLineHeightFactor = captionSlot.maxHeight;
        // A slot maxHeight below 0.01 is treated as unset and replaced by the fixed factor.
        if (Math.abs(kMaxLineHeightFactor - 0.0f) < 0.01f) {
            kMaxLineHeightFactor = 0.73394495f;
        }
        float kMaxLineHeight = boundingRect.height() * kMaxLineHeightFactor; // caption real line height

        float kSubPlanetLineHeightFactor = 1;
        CALCaption subPlanetCaption = page.findCaptionBySlot(slotKey);
        // The caption line-height factor applies only to flagged slots, and such a slot must have
        // a caption.
        if (page.isFlaggedSlot(slotKey)) {
            kSubPlanetLineHeightFactor = subPlanetCaption.getLineHeightFactor(subPlanetCaption.getFont());
            kMaxLineHeight *= kSubPlanetLineHeightFactor;
        }

        float fontScaleX = 1.0f;
        FontConfig font = null; // if null use sdk built-in default font
        if (subPlanetCaption != null) {
            // Flagged slots use the caption's own font, others the Hind font.
            font = page.isFlaggedSlot(slotKey) ? subPlanetCaption.getFont() : FontManager2.getInstance().findFontByName("Hind");
            if (font != null) {
                FontConfig fontNeeded = CALCaption.fontNameByNameString(captionSlot.fontFace);
                fontScaleX = font.scaleX;
                // Adjusts line height by the chosen font's scaleY relative to the template font.
                // For example, 1.2 / 1.0 makes it 20% taller.
                float ratio = font.scaleY / fontNeeded.scaleY;
                kMaxLineHeight = kMaxLineHeight * ratio;
            }
        } else {
            Logger.e("c", "run--->captionInfo==null!");
        }

        // Here scaleX is applied only to the derived height, while fitCaption folds it into
        // kMaxLineHeight itself.
        float scaledHeight = kMaxLineHeight * fontScaleX;
        float kMinLineHeightFactor = 0.714285714285f;

        float keepFontSize = 10;
        // Height at size 10 scales linearly. For example, height 13 at size 10 and scaledHeight 39
        // give 10 / 13 * 39 = 30 as the first size tried.
        float maxHeight = keepFontSize / measureCaptionHeight(keepFontSize, subPlanetCaption) * scaledHeight; // largest font size to try
        // The floor is a fixed fraction of the largest size.
        float minHeight = kMinLineHeightFactor * maxHeight; // smallest font size to try

        // iterate to find a range for valid font size
        int count = 0;
        MultiLineFontParam param = new MultiLineFontParam();
        float realHeight = kMaxLineHeight;
        float nextTrySize = maxHeight;
        while (true) {
            if (count > 0) {
                // Each retry is 1% smaller. Reaching the floor from the top takes about 34 tries
                // (0.99^34 is about 0.71).
                nextTrySize *= 0.99f;
                if (nextTrySize < minHeight) {
                    break;
                }
                // line height scaled along with the font size
                realHeight = nextTrySize / maxHeight * kMaxLineHeight;
                // Line height follows the size ratio. For example, at 99% of maxHeight it is 99%
                // of kMaxLineHeight.
                scaledHeight = realHeight * fontScaleX;
            }
            ++count;
            param.fontSize = nextTrySize;

            // This branch dereferences subPlanetCaption, so the slot must have a caption.
            if (shouldHandleLineSpacing) {
                // update lineSpacing or lineHeight to fit lineScale, for expand line
                FontConfig captionFont = subPlanetCaption.getFont();
                CALCaption.CaptionSize captionSize = subPlanetCaption.getSize();
                float baseLineHeight = realHeight;
                if (captionSize != null) {
                    if (captionFont.useSystemDefault) {
                        if (captionSize == CALCaption.CaptionSize.BIG) {
                            param.lineHeight = baseLineHeight * 1.6f;
                        } else if (captionSize == CALCaption.CaptionSize.MEDIUM || captionSize == CALCaption.CaptionSize.SMALL) {
                            param.lineHeight = baseLineHeight * 1.55f;
                        } else {
                            // default
                            param.lineHeight = baseLineHeight * 1.5f;
                        }
                    } else if (captionFont.fontCategory.equalsIgnoreCase("Hind Medium")) {
                        param.lineHeight = baseLineHeight * 1.6200001f;
                    } else {
                        param.lineHeight = baseLineHeight * 1.5f;
                    }
                } else {
                    // default
                    param.lineHeight = baseLineHeight * 1.5f;
                }
                // On the front cover, line height is further multiplied by the font's lineSpacing
                // and the slot's weight, each only when nonzero. For example, 30 * 1.2 * 1.1 =
                // 39.6.
                boolean isFrontCover = page.isFrontCover();
                if (isFrontCover) {
                    float lineHeightToMultiply = param.lineHeight;
                    FontConfig fontNeeded2 = subPlanetCaption.getFont();
                    float tmpCurFactor = 1;
                    if (fontNeeded2 != null) {
                        tmpCurFactor = fontNeeded2.lineSpacing != 0 ? 1 * fontNeeded2.lineSpacing : 1;
                    }
                    if (captionSlot.weight != 0) {
                        tmpCurFactor = (float) (tmpCurFactor * captionSlot.weight);
                    }
                    lineHeightToMultiply = lineHeightToMultiply * tmpCurFactor;
                    param.lineHeight = lineHeightToMultiply;
                }
                // lineSpace is the gap left over after the glyph height, and goes negative when
                // the glyphs are taller than lineHeight.
                param.lineSpace = param.lineHeight - scaledHeight;
            } else {
                // multiline box scale
                param.lineHeight = nextTrySize / maxHeight * (float) (frameBoundingRectHeight * (float) captionSlot.angle
                        + captionSlot.maxHeight * frameBoundingRectHeight);
                // At full size, a box height of 100 with lineSpacingRatio 0.2 and maxHeight 0.7
                // gives lineHeight 90. Smaller tries scale this by nextTrySize / maxHeight.
                param.lineSpace = param.lineHeight - scaledHeight;
            }

            TextLayoutConfig layoutConfig = new TextLayoutConfig();
            layoutConfig.lineSpacing = param.lineSpace * 1;
            float scaledFont = nextTrySize * 1;
            layoutConfig.fontSize = scaledFont;
            layoutConfig.paint = initTextPaint(font, scaledFont, initCaptionTracking(page, slotKey));
            layoutConfig.maxWidth = frameBoundingRectWidth * 1;
            layoutConfig.maxHeight = frameBoundingRectHeight * 1;

            MultiLineFontParam tmp = validateComments(textContent, layoutConfig);
            if (tmp != null) {
                param.maxLineCount = tmp.maxLineCount;
                param.validString = tmp.validString;
                param.lineBreaks = tmp.lineBreaks;
                param.maxLengthLine = tmp.maxLengthLine;
                param.exceedsMaxLineCount = tmp.exceedsMaxLineCount;
            }

            // Any text dropped by validateComments means overflow, even when no line passed the
            // height limit.
            boolean hasExceededMaxLineCount = !TextUtils.equals(param.validString, textContent) || param.exceedsMaxLineCount;
            // Only cover pages retry at a smaller size. Other pages keep the first, largest size
            // even when the text overflows.
            if (hasExceededMaxLineCount && nextTrySize > minHeight && page.isCoverPage()) {
                continue;
            } else {
                break;
            }
        }

        if (textContent == null || param.validString == null) {
            Logger.d("test font", "font size = " + param.fontSize + " original content size = " + 0 + " valid content size = " + 0 + " param = " + param);
        } else {
            Logger.d("test font", "font size = " + param.fontSize + " original content size = " + textContent.length() + " valid content size = " + param.validString.length() + " param = " + param);
        }
        return param;
    }

    /**
     * Fits the caption text of the slot on a single line, trimming the text if it is too wide.
     *
     * @return FitResult struct
     */
    public final FitResult fitCaption() {
        if (TextUtils.isEmpty(textContent)) {
            Logger.e("c", "run--->textContent = null!");
        }
        if (TextUtils.isEmpty(slotKey)) {
            Logger.e("c", "run--->slotKey = null!");
        }
        if (pageView == null) {
            Logger.e("c", "run--->pageView = null!");
        }
        FitResult result = new FitResult();
        result.text = textContent;
        CALCaptionModel captionSlot = page.findTemplateItem(slotKey);

        float frameBoundingWidth = 0;
        float frameBoundingHeight = 0;
        if (useScreenBaseline) {
            // use screenSize as the baseline to decide fontSize
            Size sz = ScreenUtils.getScreenSize(AppState.getApplication());
            // Normalizes to portrait, with the shorter side as width, so orientation does not
            // change the result.
            Size screenSize = new Size(Math.min(sz.getWidth(), sz.getHeight()), Math.max(sz.getWidth(), sz.getHeight()));

            int barHeight = activity != null ? ScreenUtils.getStatusHeight(activity) : 0;
            int screenHeight = screenSize.getHeight();
            BaseApplication application = AppState.getApplication();
            int menuIndex = CALEditMenuView.textMenuIndex;
            // The screen height minus two 60 dp bars, a 48 dp bar and the status bar.
            int keyBoardHeight = screenHeight - ScreenUtils.dipToPixels(application, 60) * 2
                    - ScreenUtils.dipToPixels(AppState.getApplication(), 48.0f) - barHeight;
            // The side margins are that height times sideMarginRatio, applied on each side.
            float screenWidthWithEdge = screenSize.getWidth() - keyBoardHeight * CALEditPageFragment.PAGE_MARGIN_RATIO * 2;
            // Without a ixriTra, the "1.3" dimension version and the default SKUs are used.
            String dimensionVersion = page.ixriTra != null ? page.ixriTra.dimensionVersion : "1.3";
            // note: this measureProductOption is just for get dimension , not used for the logic check
            CalendarSku measureProductOption = page.ixriTra != null ? page.ixriTra.productOption : CalendarConfig.getDefaultSkus();
            DimensionsRepository.Dimensions2 dmstruct = DimensionsRepository.getInstance().getDimensions(measureProductOption, dimensionVersion);
            // Page height follows the product's height-to-width ratio.
            float screenHeightWithEdge = screenWidthWithEdge * (dmstruct.height / dmstruct.width);

            // don't use pageSize here
            frameBoundingWidth = screenWidthWithEdge * captionSlot.width;
            frameBoundingHeight = screenHeightWithEdge * captionSlot.height;

            // Unlike fitMultiLine, any caller boundingRect is always replaced here.
            boundingRect = new RectF(0, 0, frameBoundingWidth, frameBoundingHeight);
        } else {
            // pageSize must be set when useScreenBaseline is false.
            frameBoundingWidth = pageSize.width * captionSlot.width;
            frameBoundingHeight = pageSize.height * captionSlot.height;

            boundingRect = new RectF(0, 0, frameBoundingWidth, frameBoundingHeight);
        }

        // kMaxLineHeightFactor is the max line height ratio of the caption box
        float kMaxLineHeightFactor = captionSlot.maxHeight;
        if (Math.abs(kMaxLineHeightFactor - 0.0f) < 0.01f) {
            kMaxLineHeightFactor = 0.73394495f;
        }
        float kMaxLineHeight = boundingRect.height() * kMaxLineHeightFactor; // caption real line height

        float kSubPlanetLineHeightFactor = 1;
        CALCaption subPlanetCaption = page.findCaptionBySlot(slotKey);
        if (subPlanetCaption != null) {
            kSubPlanetLineHeightFactor = subPlanetCaption.getLineHeightFactor(subPlanetCaption.getFont());
            kMaxLineHeight *= kSubPlanetLineHeightFactor;
        }

        float fontScaleX = 1.0f;
        if (subPlanetCaption != null) {
            FontConfig font = subPlanetCaption.getFont();
            if (font != null) {
                FontConfig fontNeeded = CALCaption.fontNameByNameString(captionSlot.fontFace);
                fontScaleX = font.scaleX;
                float ratio = font.scaleY / fontNeeded.scaleY;
                // scaleX is folded into the line height here, so later size checks already include
                // it.
                kMaxLineHeight = kMaxLineHeight * fontScaleX * ratio;
            }
        } else {
            Logger.e("c", "run--->captionInfo==null!");
        }

        float keepFontSize = 10;
        float maxSize = keepFontSize / measureCaptionHeight(keepFontSize, subPlanetCaption) * kMaxLineHeight;

        RectF targetRect = new RectF(0, 0, measureCaptionWidth(maxSize, subPlanetCaption), measureCaptionHeight(maxSize, subPlanetCaption));
        float kMinLineHeightFactor = 0.714285714285f;
        // The lower height bound is a fixed fraction of the upper one.
        float kMinLineHeight = kMaxLineHeight * kMinLineHeightFactor;// caption min line height

        float minSize = keepFontSize / measureCaptionHeight(keepFontSize, subPlanetCaption) * kMinLineHeight;

        // iterate to find a range for valid font size
        int count = 0;
        float validWidthRangeValue = 0.01f;

        float targetWidth = boundingRect.width();
        // step1: set fontSize to make sure height less than boundingRect's height
        float nextSize = 0.0f;
        nextSize = maxSize;
        // Shrinks by 1% per pass, at most 11 times. count is not reset after this loop, so steps 1
        // and 4 share that budget.
        while (targetRect.height() > kMaxLineHeight + validWidthRangeValue) {
            nextSize *= 0.99f;
            targetRect = new RectF(0, 0, measureCaptionWidth(nextSize, subPlanetCaption), measureCaptionHeight(nextSize, subPlanetCaption));
            ++count;
            if (count > 10) {
                Logger.d("c", "break 0!");
                break;
            }
        }

        // step2: Set the fontSize to make sure it fit width
        if (targetRect.width() > targetWidth + validWidthRangeValue) {
            // Scales the size in proportion to the overflow. For example, width 250 at size 30
            // against a target of 200 gives 30 * 200 / 250 = 24. Up to 11 further 1% shrinks
            // follow.
            nextSize = targetWidth * nextSize / targetRect.width();
            float newWidth = measureCaptionWidth(nextSize, subPlanetCaption);
            int countInner = 0;
            while (newWidth > targetWidth + validWidthRangeValue) {
                nextSize *= 0.99f;
                if (countInner > 10) {
                    break;
                }
                ++countInner;
                newWidth = measureCaptionWidth(nextSize, subPlanetCaption);
            }
            targetRect = new RectF(0, 0, measureCaptionWidth(nextSize, subPlanetCaption), measureCaptionHeight(nextSize, subPlanetCaption));
        }

        // step3: if too small, use the min font size
        if (targetRect.height() < kMinLineHeight - validWidthRangeValue || nextSize < minSize) {
            // Raising to minSize can make the text wider than the slot again. Step 5 then trims
            // characters instead of shrinking the font.
            nextSize = minSize;
            targetRect = new RectF(0, 0, measureCaptionWidth(nextSize, subPlanetCaption), measureCaptionHeight(nextSize, subPlanetCaption));
        }

        // step4: while still below the min line height, increase font slightly
        while (targetRect.height() < kMinLineHeight - validWidthRangeValue) {
            nextSize *= 1.01f;
            targetRect = new RectF(0, 0, measureCaptionWidth(nextSize, subPlanetCaption), measureCaptionHeight(nextSize, subPlanetCaption));

            // count still holds step 1's passes here, so this loop may get fewer than 11
            // increases.
            ++count;
            if (count > 10) {
                Logger.d("c", "break 1!");
                break;
            }
        }

        // step5: trim final string while it is wider than the slot
        boolean rmEn = true;
        count = 0;

        // Get the last emoji
        String lastEmojiStr;
        // The first pass only measures the untrimmed text. Each later pass drops one trailing
        // character, or two when the last two chars form an emoji. The loop stops when the text
        // fits, the text is empty, or after 1000 passes.
        do {
            if (!rmEn) {
                if (textContent.length() > 0) {
                    lastEmojiStr = null;
                    try {
                        // For a one-char text, charAt(length - 2) throws. The catch leaves
                        // lastEmojiStr null, so only the single char is removed.
                        char highChar = textContent.charAt(textContent.length() - 2);
                        char lowChar = textContent.charAt(textContent.length() - 1);
                        lastEmojiStr = String.valueOf(new char[] { highChar, lowChar });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!TextUtils.isEmpty(lastEmojiStr) && EmojiUtils.isEmojiString(lastEmojiStr)) {
                        // erase last unicode
                        textContent = textContent.substring(0, textContent.length() - 2);
                    } else {
                        // erase last char
                        textContent = textContent.substring(0, textContent.length() - 1);
                    }
                } else {
                    break;
                }
            } else {
                rmEn = false;
            }

            // The measurement reads the textContent field, so it reflects the trimming done just
            // above.
            targetRect = new RectF(0, 0, measureCaptionWidth(nextSize, subPlanetCaption), measureCaptionHeight(nextSize, subPlanetCaption));
            ++count;
            if (count > 1000) {
                Logger.d("c", "break 2!");
                break;
            }
        } while (targetRect.width() > targetWidth + validWidthRangeValue);

        // This can be shorter than the caller's input, and the textContent field now holds the
        // same trimmed value.
        result.text = textContent;

        // If the page has two or more captions and pageSize is set, any caption using the Niconne
        // category shrinks this result to 82%, whichever caption this is. For example, 20 becomes
        // 16.4.
        if (page.getSortedCaptions().size() >= 2 && pageSize != null) {
            float adjustedSize = nextSize;
            for (CALCaption subFontInfo : page.getSortedCaptions()) {
                if (subFontInfo.getFont().fontCategory.equalsIgnoreCase("Niconne")) {
                    adjustedSize = 0.82f * nextSize;
                }
            }
            nextSize = adjustedSize;
        }
        result.fontSize = nextSize;
        // The caller stretches by the inverse of scaleX. For example, scaleX 1.25 gives 0.8.
        result.fontScale = 1.0f / fontScaleX;
        Logger.d("c", "kMaxLineHeight = " + kMaxLineHeight + ", kMinLineHeight = " + kMinLineHeight);
        Logger.d("c", "maxFontSize = " + maxSize + ", minFontSize = " + minSize);
        Logger.d("c", "fontSize = " + result.fontSize + ", text = " + textContent);
        Logger.d("c", "textSize = " + targetRect);
        return result;
    }

    public final FitResult fitSpineText() {
        if (TextUtils.isEmpty(textContent)) {
            Logger.e("c", "run--->textContent = null!");
        }

        // Spine sizes come from designWidth and designHeight, which default to 0.
        CalendarSlot captionSlot = DimensionsRepository.getInstance().getSpineSlot();
        // param
        float frameBoundingWidth = designWidth * captionSlot.width;
        float frameBoundingHeight = designHeight * captionSlot.height;

        if (boundingRect == null || boundingRect.isEmpty()) {
            boundingRect = new RectF(0, 0, frameBoundingWidth, frameBoundingHeight);
        }

        // Changes the boundingRect field itself, so every call on the same instance widens it by
        // another 2.
        boundingRect.right += 2;

        // step1: get the caption line height
        float kMaxLineHeightFactor = captionSlot.maxHeight;
        if (Math.abs(kMaxLineHeightFactor - 0.0f) < 0.01f) {
            kMaxLineHeightFactor = 0.73394495f;
        }
        float kMaxLineHeight = boundingRect.height() * kMaxLineHeightFactor; // caption real line height

        float fontScaleX = 1.0f;
        // Requires a current book. A null coverSpine only logs and falls back to the default
        // typeface and scaleX 1.
        CALCoverSpine spineInfo = BookManager.getInstance().currentBook.coverSpine;
        if (spineInfo != null) {
            FontConfig font = spineInfo.font;
            if (font != null) {
                fontScaleX = font.scaleX;
                FontConfig fontNeeded = CALCaption.fontNameByNameString(captionSlot.fontFace);
                float ratio = font.scaleY / fontNeeded.scaleY;
                kMaxLineHeight = kMaxLineHeight * fontScaleX * ratio;
            }
        } else {
            Logger.e("c", "run--->captionInfo==null!");
        }

        float keepFontSize = 10;
        // Glyph height grows linearly with text size, so size = line height * 10 / height at 10.
        // For example, 26 * 10 / 13 = 20.
        float maxSize = kMaxLineHeight * keepFontSize / measureSpineHeight(keepFontSize, spineInfo);

        int count = 0;
        RectF targetRect = new RectF(0, 0, measureSpineWidth(maxSize, spineInfo), measureSpineHeight(maxSize, spineInfo));

        float targetWidth = boundingRect.width();

        // step2: trim final string while it is wider than the slot
        boolean rmEn = true;
        count = 0;
        String lastEmojiStr;
        do {
            if (!rmEn) {
                if (textContent.length() > 0) {
                    lastEmojiStr = null;
                    try {
                        char highChar = textContent.charAt(textContent.length() - 2);
                        char lowChar = textContent.charAt(textContent.length() - 1);
                        lastEmojiStr = String.valueOf(new char[] { highChar, lowChar });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!TextUtils.isEmpty(lastEmojiStr) && EmojiUtils.isEmojiString(lastEmojiStr)) {
                        // erase last unicode
                        textContent = textContent.substring(0, textContent.length() - 2);
                    } else {
                        textContent = textContent.substring(0, textContent.length() - 1);
                    }
                } else {
                    break;
                }
            } else {
                rmEn = false;
            }

            // The spine size stays at maxSize. Only the text is trimmed, never the font.
            targetRect = new RectF(0, 0, measureSpineWidth(maxSize, spineInfo), measureSpineHeight(maxSize, spineInfo));
            ++count;
            if (count > 1000) {
                Logger.d("c", "break 2!");
                break;
            }
        } while (targetRect.width() > targetWidth + 0.01f);

        FitResult result = new FitResult();
        result.text = textContent;
        result.fontSize = maxSize;
        result.fontScale = 1.0f / fontScaleX;
        return result;
    }

}
