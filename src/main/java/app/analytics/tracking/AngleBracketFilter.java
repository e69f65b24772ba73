/*
 * Rejects any edit whose source text contains a '<' or '>' by returning an empty replacement;
 * otherwise it returns null so the input is kept unchanged.
 */
package app.analytics.tracking;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AngleBracketFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        Matcher matcher = Pattern.compile("[<>]").matcher(source.toString());
        if (matcher.find()) {
            return "";
        } else {
            return null;
        }
    }
}
