/*
 * Button that changes the case of its text on each setText while capWords is on. It uses title
 * case when CountryCheck.isIE, isUK or isUS is true, and sentence case otherwise, both through
 * TextHelper. The flag comes from the first TextCapWordsButton styleable attribute and defaults to
 * true.
 */
package com.zalrolix.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.zalrolix.fpuk.R;

import app.text.TextHelper;
import pricing.CountryCheck;

public class TextCapWordsButton extends AppCompatButton {

    public boolean capWords;

    public TextCapWordsButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray attrsArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TextCapWordsButton, 0, 0);

        // The superclass constructor sets the XML text while capWords is still false, so the text
        // is set again here to apply the conversion.
        capWords = attrsArray.getBoolean(0, true);
        if (capWords) {
            setText(getText());
        }
        attrsArray.recycle();
    }

    @Override
    public final void setText(CharSequence text, BufferType type) {
        if (capWords) {
            String converted;
            boolean titleCase = CountryCheck.isIE() || CountryCheck.isUK() || CountryCheck.isUS();

            if (titleCase) {
                // Null or empty text is converted as an empty string.
                converted = TextHelper.titleCaseConversion(!TextUtils.isEmpty(text) ? text.toString() : "");
            } else {
                converted = TextHelper.sentenceCasingConversion(!TextUtils.isEmpty(text) ? text.toString() : "");
            }

            String displayText;
            // If the conversion returns null, the original text is shown.
            if (converted == null) {
                displayText = text.toString();
            } else {
                // use the converted text
                displayText = converted;
            }
            super.setText(displayText, type);
        } else {
            super.setText(text, type);
        }
    }

    /**
     * Does not convert the current text again. The change applies from the next setText.
     */
    public void setTextCapWords(boolean capWords) {
        this.capWords = capWords;
        invalidate();
    }

}
