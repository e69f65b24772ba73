package app.validation;

import android.text.TextUtils;
import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * Checks an e-mail address against a pattern: the platform's address pattern by default, or the
 * one given. The Polish shop passes PL_EMAIL_PATTERN, which also accepts letters outside ASCII.
 */
public final class EmailValidator {

    public static final String PL_EMAIL_PATTERN = "[\\p{L}0-9._%+\\-]+@[\\p{L}0-9.\\-]+\\.\\p{L}{2,}";

    private EmailValidator() {
    }

    /** The whole trimmed text must match; a null pattern means the platform's address pattern. */
    public static boolean isValidEmailPattern(CharSequence email, String pattern) {
        if (TextUtils.isEmpty(email)) {
            return false;
        }
        String text = email.toString().trim();
        Pattern matcher = pattern != null ? Pattern.compile(pattern) : Patterns.EMAIL_ADDRESS;
        return matcher.matcher(text).matches();
    }
}
