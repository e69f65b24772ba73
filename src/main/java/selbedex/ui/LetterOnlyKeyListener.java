/*
 * Key listener for the initials field that accepts only the 26 ASCII letters in either case, and
 * reports plain text input with word capitals.
 */
package selbedex.ui;

import android.text.InputType;
import android.text.method.DigitsKeyListener;

import androidx.annotation.NonNull;

import java.util.Locale;

public final class LetterOnlyKeyListener extends DigitsKeyListener {

    public LetterOnlyKeyListener(Locale locale) {
        super(locale);
    }

    @NonNull
    @Override
    public final char[] getAcceptedChars() {
        // Replaces DigitsKeyListener's accepted set, so digits and signs are rejected.
        return "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
    }

    @Override
    public final int getInputType() {
        return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS;
    }
}
