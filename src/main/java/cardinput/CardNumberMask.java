/*
 * Changes how a card number field is displayed. An input of eight or more characters shows as a
 * mask and a space, followed by its last four characters. Shorter input passes through unchanged.
 */
package cardinput;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;


import java.util.Arrays;

public final class CardNumberMask implements TransformationMethod {
    @Override
    public final CharSequence getTransformation(CharSequence source, View directInputView) {
        if (source.length() >= 8) {
            // show only the last four characters behind a mask
            StringBuilder displayMasked = new StringBuilder().append("••••").append(" ");
            displayMasked.append(source.subSequence(source.length() - 4, source.length()));
            // For a 16-character source, the masked text is 9 characters long ("••••", a space and
            // four digits). Seven NUL characters are prepended, so the displayed text is also 16
            // characters.
            if (source.length() > displayMasked.length()) {
                char[] padding = new char[source.length() - displayMasked.length()];
                Arrays.fill(padding, '\0');
                displayMasked.insert(0, padding);
            }
            return displayMasked.toString();
        } else {
            return source;
        }
    }

    @Override
    public final void onFocusChanged(View directInputView, CharSequence source, boolean focused, int direction, Rect previouslyFocusedRect) {
        // Do nothing.
    }
}
