/*
 * Works out the font size in pixels at which the text fits the inner width on one line.
 * maxTextSize holds the ceiling, read back from getTextSize in the constructors and in every
 * setTextSize call. refitText counts down from that ceiling one pixel at a time. It runs when the
 * text changes, when the width changes and when a size is set, so the text can also grow back when
 * it gets shorter.
 */
package com.alnoro.wrenda.commonlibrary.view;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view whose text shrinks until one line of it fits the view's width, down to 8sp. The size
 * set with setTextSize is the largest it uses.
 */
public class AutofitTextView extends AppCompatTextView {
    public static final float MIN_TEXT_SIZE_SP = 8f;
    /**
     * In pixels. refitText writes through super.setTextSize, so shrinking never lowers this
     * ceiling.
     */
    public float maxTextSize;

    public AutofitTextView(Context context) {
        super(context);
        maxTextSize = getTextSize();
    }

    public AutofitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        maxTextSize = getTextSize();
        refitText();
    }

    public final void refitText() {
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        CharSequence text = getText();
        // TextView's constructor already fires onTextChanged while maxTextSize is still 0, and the
        // width is 0 before layout. onSizeChanged refits once a width exists.
        if (width <= 0 || maxTextSize <= 0 || text == null) {
            return;
        }
        // For example, a scaledDensity of 2.0 gives a floor of 16px.
        float minSize = MIN_TEXT_SIZE_SP * getResources().getDisplayMetrics().scaledDensity;
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        paint.setTextSize(size);
        // If the text is still too wide at the floor, it keeps that last size and may not fit.
        while (size > minSize && paint.measureText(text, 0, text.length()) > width) {
            size -= 1f;
            paint.setTextSize(size);
        }
        if (size != getTextSize()) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refitText();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A change in height alone leaves the one-line fit as it was.
        if (w != oldw) {
            refitText();
        }
    }
}
