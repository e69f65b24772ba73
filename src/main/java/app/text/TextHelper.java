/*
 * Static text helpers for Android views, with no shared state, so they can be called in any order.
 * One sizes a TextView's line limit and auto-size range by text length, and one copies spans from
 * a source onto a copy of part of it. The rest do case conversion for words, sentences and titles,
 * plus lenient number parsing that falls back to zero.
 */
package app.text;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import app.display.ScreenUtils;

public final class TextHelper {
    
    /**
     * Characters other than spaces are counted to pick a line limit. Over 21 gives three lines
     * plus uniform auto-size, 15 to 21 gives two lines, and 14 or fewer gives one. For example,
     * "hello world" counts 10 and gets one line. A non-null tv needs a non-null text.
     */
    public static void adjustMaxLine(TextView tv, String text, boolean removeSpace) {
        if (tv != null) {
            if (removeSpace) {
                // Newlines are turned into spaces first, so they are also left out of the length
                // count below.
                text = text.replace("\n"," ");
            }
            int length = text.replace(" ","").length();
            if (length > 21) {
                tv.setMaxLines(3);
                // The auto-size minimum keeps any positive minimum the view already has, otherwise
                // sp2px(1). The maximum is sp2px(12) and the step is sp2px(1), all given in
                // pixels.
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                        tv,
                        tv.getAutoSizeMinTextSize() > 0 ? tv.getAutoSizeMinTextSize() : ScreenUtils.sp2px(1.0F),
                        ScreenUtils.sp2px(12.0F),
                        ScreenUtils.sp2px(1.0F), TypedValue.COMPLEX_UNIT_PX);
            } else if (length > 14) {
                tv.setMaxLines(2);
            } else {
                tv.setMaxLines(1);
            }
            // The text shown is the one with newlines replaced whenever removeSpace is true.
            tv.setText(text);
        }
    }

    public static CharSequence copySpanFromSource(CharSequence source, String target, int sourceStart) {
        // Spans of source in the range sourceStart to sourceStart + target.length() are placed on
        // target from offset 0. Input that is not Spanned returns target without spans.
        if (source instanceof Spanned) {
            SpannableString spannableString = new SpannableString(target);
            // A null kind copies spans of every type. If source "Hello World" has bold on "World",
            // then target "World" with sourceStart 6 gets bold over 0 to 5. The range end must not
            // pass the source's length.
            TextUtils.copySpansFrom((Spanned)source,sourceStart,sourceStart + target.length(),null,spannableString,0);
            return spannableString;
        }
        return target;
    }

    /**
     * The whole string is lowercased, then only an ASCII a to z first character is raised by
     * subtracting 32. So "hELLO" becomes "Hello", while "élan" stays lowercase. Null or empty
     * input gives "".
     */
    public static String getStringWithFirstCharUpper(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        name = name.toLowerCase();
        int i = name.charAt(0);
        //a--z
        if (i >= 97 && i <= 122) {
            i -= 32;
            StringBuilder sb = new StringBuilder(name);
            return sb.replace(0, 1, String.valueOf((char)i)).toString();
        }
        return name;
    }

    /**
     * 句子大小写转换
     */
    public static String sentenceCasingConversion(String sentence) {
        try {
            if (TextUtils.isEmpty(sentence)) {
                return sentence;
            }
            // One character is simply uppercased. Longer input is lowercased, its first original
            // character uppercased, then trimmed, so " aB" becomes "ab". Null or empty input comes
            // back unchanged.
            if (sentence.length() == 1) {
                sentence = sentence.toUpperCase();
            } else {
                StringBuilder sentences = new StringBuilder(sentence.toLowerCase());
                sentences.setCharAt(0, Character.toUpperCase(sentence.charAt(0)));
                sentence = sentences.toString().trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sentence;
    }

    /**
     * The input is trimmed before parsing, and null, empty or unparsable input gives 0, so a real
     * zero looks the same as a failure. For example, " 2.5 " gives 2.5 and "abc" gives 0.
     */
    public static double stringToDouble(String str) {
        double number = 0;
        if (!TextUtils.isEmpty(str)) {
            try {
                number = Double.parseDouble(str.trim());
            } catch (Exception ex) {
                number = 0;
            }
        }
        return number;
    }

    /**
     * This follows the same rules as stringToDouble but parses a float.
     */
    public static float stringToFloat(String str) {
        float number = 0;
        if (!TextUtils.isEmpty(str)) {
            try {
                number = Float.parseFloat(str.trim());
            } catch (Exception ex) {
                number = 0;
            }
        }
        return number;
    }

    /**
     * Integer.parseInt rejects decimals and values outside int range, so "3.7" and "3000000000"
     * both give 0.
     */
    public static int stringToInt(String str) {
        int number = 0;
        if (!TextUtils.isEmpty(str)) {
            try {
                number = Integer.parseInt(str.trim());
            } catch (Exception ex) {
                number = 0;
            }
        }
        return number;
    }

    /**
     * The same fallback applies here, with the long range limiting what parses.
     */
    public static long stringToLong(String str) {
        long number = 0;
        if (!TextUtils.isEmpty(str)) {
            try {
                number = Long.parseLong(str.trim());
            } catch (Exception ex) {
                number = 0;
            }
        }
        return number;
    }

    /**
     * 标题大小写转换
     */
    public static String titleCaseConversion(String title) {
        // Null stays null, and any exception during conversion also yields null rather than the
        // input.
        if (title == null){
            return null;
        }
        try {
            if ("".equals(title)) {
                return "";
            }
            if (title.length() == 1) {
                title = title.toUpperCase();
            } else {
                // The title is split on single spaces, so a double space leaves an empty word that
                // still adds a space. "hELLO  wORLD" becomes "Hello  World", and a leading space
                // is removed by trim.
                String[] split = title.split(" ");
                StringBuilder sb = new StringBuilder();
                for (String s : split) {
                    if (s.length() > 1) {
                        sb.append(s.substring(0, 1).toUpperCase());
                        sb.append(s.substring(1).toLowerCase());
                    } else {
                        sb.append(s.toUpperCase());
                    }
                    sb.append(" ");
                }
                title = sb.toString().trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
            title = null;
        }
        return title;
    }

}
