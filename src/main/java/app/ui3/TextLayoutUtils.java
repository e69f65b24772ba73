/*
 * Splits text into the lines a TextView would draw by copying the view's layout settings into an
 * immutable TextLayoutParams and rebuilding a StaticLayout from them. Builder.from reads width,
 * spacing, padding, breaking, hyphenation and justification from the view, and reads paint and
 * alignment from its current layout when one exists. getTextLines applies those settings, adding
 * fallback line spacing on Android P and up and text direction on Q and up. It then returns each
 * line as a subsequence of the layout's text.
 */
package app.ui3;

import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;


public final class TextLayoutUtils {

    /**
     * Snapshot of the settings: all fields are final and copied from a Builder, so later changes
     * to the Builder's fields do not affect it.
     */
    public static final class TextLayoutParams {

        public final Layout.Alignment alignment;
        public final int breakStrategy;
        public final boolean fallbackLineSpacing;
        public final boolean includePad;
        public final int hyphenationFrequency;
        public final float lineSpacingExtra;
        public final float lineSpacingMultiplier;
        public final TextPaint paint;
        /**
         * Holds the view's TextDirectionHeuristic when read on Android Q or later, otherwise null;
         * getTextLines casts it back only on Q and up.
         */
        public final Object textDirection;
        public final int justificationMode;
        /**
         * Wrap width in pixels: the view width minus left and right compound padding, e.g. 300
         * with 16 on each side gives 268.
         */
        public final int width;

        public TextLayoutParams(Builder builder) {
            this.paint = builder.paint;
            this.alignment = builder.alignment;
            this.lineSpacingExtra = builder.lineSpacingExtra;
            this.lineSpacingMultiplier = builder.lineSpacingMultiplier;
            this.includePad = builder.includePad;
            this.breakStrategy = builder.breakStrategy;
            this.hyphenationFrequency = builder.hyphenationFrequency;
            this.justificationMode = builder.justificationMode;
            this.fallbackLineSpacing = builder.fallbackLineSpacing;
            this.textDirection = builder.textDirection;
            this.width = builder.width;
        }

        public static final class Builder {
            public Layout.Alignment alignment;
            public int breakStrategy;
            public boolean fallbackLineSpacing;
            /**
             * Defaults used when a Builder is filled by hand: font padding on, spacing multiplier
             * 1.0 and no extra spacing.
             */
            public boolean includePad = true;
            public int hyphenationFrequency;
            public float lineSpacingExtra;
            public float lineSpacingMultiplier = 1.0f;
            public TextPaint paint;
            public Object textDirection;
            public int justificationMode;
            public int width;

            /**
             * The view should already be laid out: before that getWidth() returns 0, so the
             * computed width is zero or less.
             */
            public static Builder from(TextView view) {
                Layout layout = view.getLayout();
                Builder builder = new Builder();
                builder.width = (view.getWidth() - view.getCompoundPaddingLeft()) - view.getCompoundPaddingRight();
                builder.lineSpacingExtra = view.getLineSpacingExtra();
                builder.lineSpacingMultiplier = view.getLineSpacingMultiplier();
                builder.includePad = view.getIncludeFontPadding();
                builder.breakStrategy = view.getBreakStrategy();
                builder.hyphenationFrequency = view.getHyphenationFrequency();
                builder.justificationMode = view.getJustificationMode();
                // With no layout yet, a default TextPaint is used, so text size and typeface may
                // not match the view.
                if (layout != null) {
                    builder.paint = layout.getPaint();
                    builder.alignment = layout.getAlignment();
                } else {
                    builder.paint = new TextPaint();
                    builder.alignment = Layout.Alignment.ALIGN_NORMAL;
                }
                // On older versions fallbackLineSpacing stays false and textDirection stays null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    builder.fallbackLineSpacing = view.isFallbackLineSpacing();
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    builder.textDirection = view.getTextDirectionHeuristic();
                }
                return builder;
            }
        }
    }

    /**
     * Each line runs from getLineStart to getLineEnd, so it keeps trailing spaces and the newline
     * that ends it, and empty text yields one empty line.
     */
    public static List<CharSequence> getTextLines(CharSequence text, TextLayoutParams params) {
        StaticLayout.Builder builder = StaticLayout.Builder.obtain(text, 0, text.length(), params.paint, params.width)
                .setAlignment(params.alignment)
                .setLineSpacing(params.lineSpacingExtra, params.lineSpacingMultiplier)
                .setIncludePad(params.includePad)
                .setBreakStrategy(params.breakStrategy)
                .setHyphenationFrequency(params.hyphenationFrequency)
                .setJustificationMode(params.justificationMode);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            builder.setUseLineSpacingFromFallbacks(params.fallbackLineSpacing);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Builder.from stores a TextDirectionHeuristic here only on Q and up; a Builder filled
            // by hand needs a value of that type for this cast.
            builder.setTextDirection((TextDirectionHeuristic) params.textDirection);
        }


        StaticLayout staticLayout = builder.build();

        List<CharSequence> lines = new ArrayList<>();
        for (int i = 0; i < staticLayout.getLineCount(); i++) {
            lines.add(staticLayout.getText().subSequence(
                    staticLayout.getLineStart(i),
                    staticLayout.getLineEnd(i)
            ));
        }
        return lines;
    }
}
