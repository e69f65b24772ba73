package editmessage;

import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.style.LineHeightSpan;
import android.text.style.MetricAffectingSpan;
import android.widget.EditText;

import androidx.annotation.NonNull;

import app.font2.FontConfig;

import com.zalrolix.screens.garlevel.upsell.product.custommessage.CustomEditText;

/**
 * A Span which used for (try to) tweak default {@link android.widget.EditText} line height attribute to produce a compact render bounds.
 */
public final class FontMetricsSpan extends MetricAffectingSpan implements LineHeightSpan {
    public EditText editor;
    public int ascentOffset;
    public String sample;

    public FontMetricsSpan(CustomEditText editor, int ascentOffset, FontConfig font) {
        this.editor = editor;
        this.ascentOffset = ascentOffset;
        // Without a font, the sample has Latin letters, digits and one CJK character, so its
        // bounds cover both scripts.
        if (font != null) {
            sample = font.getSampleText();
        } else {
            sample = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789你";
        }
    }

    @Override
    public final void chooseHeight(CharSequence text, int start, int end, int spanStartV, int v, Paint.FontMetricsInt fm) {
        // line height taken from the bounds of the sample text
        Paint paint = editor.getPaint();
        Rect bound = new Rect();
        paint.getTextBounds(sample, 0, sample.length(), bound);
        // Example: bounds bottom 10 and ascentOffset 60 give descent 10 and ascent -50.
        fm.descent = bound.bottom;
        fm.ascent = fm.descent - ascentOffset;
    }

    /**
     * Drawing and measuring state stay untouched; this span only changes line height.
     */
    @Override
    public final void updateDrawState(TextPaint ds) {
        // do nothing
    }

    @Override
    public final void updateMeasureState(@NonNull TextPaint p) {
        // do nothing
    }
}
