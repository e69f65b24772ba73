/*
 * Static helpers that turn small integer codes into strings and back, compare URIs, classify image
 * scale types, and shorten arithmetic and string building. The label methods f, q, r and g take
 * 1-based codes. d and e go the other way: they scan codes(21) or codes(4) and call f or g for
 * each code. Those tables and the counts passed to codes must therefore stay in step.
 */
package androidx.activity;

import android.net.Uri;
import android.widget.ImageView;

import java.util.HashMap;

public final class h_2 {
    /**
     * Supplies the 21 codes that d checks against f's labels.
     */
    public static int[] _values() {
        return codes(21);
    }

    // Fails for any value other than null.
    public static void o(Object value) {
        if (value != null) {
            throw new ClassCastException();
        }
    }

    /**
     * Compares scheme, then authority, then path, and returns the first nonzero compareTo result.
     * If both parts at one position are null, the comparison ends at 0 there without looking at
     * later parts. A null on only one side throws NullPointerException from compareTo.
     */
    public static int a(Uri first, Uri second) {
        String[] firstParts = new String[]{first.getScheme(), first.getAuthority(), first.getPath()};
        String[] secondParts = new String[]{second.getScheme(), second.getAuthority(), second.getPath()};
        for (int i = 0; i < 3; ++i) {
            String part = firstParts[i];
            if (part == null && secondParts[i] == null) {
                return 0;
            }
            int result = part.compareTo(secondParts[i]);
            if (result == 0) continue;
            return result;
        }
        return 0;
    }

    /**
     * Codes outside 1 to 3 return the four-letter text "null", not a null reference.
     */
    public static String r(int code) {
        if (code == 1) {
            return "COLOR";
        }
        if (code == 2) {
            return "PATTERN";
        }
        if (code == 3) {
            return "THEME";
        }
        return "null";
    }

    // Readable label for a reason code; codes run from 1 to 21.
    public static String f(int code) {
        if (code == 1) {
            return "New Cart";
        }
        if (code == 2) {
            return "Order Purchased";
        }
        if (code == 3) {
            return "Session Key expired";
        }
        if (code == 4) {
            return "Duplicated Order";
        }
        if (code == 5) {
            return "Upsell Split Order";
        }
        if (code == 6) {
            return "Upsell Holiday Gifting";
        }
        if (code == 7) {
            return "Deeplink Jump From Order Summary";
        }
        if (code == 8) {
            return "Reorder";
        }
        if (code == 9) {
            return "Copyorder";
        }
        if (code == 10) {
            return "FP Start Over";
        }
        if (code == 11) {
            return "FP Logout";
        }
        if (code == 12) {
            return "FP Upsell Clear Unfinished Order";
        }
        if (code == 13) {
            return "FP Mug Purchased";
        }
        if (code == 14) {
            return "FP My Deals Purchased";
        }
        if (code == 15) {
            return "FP My Deals NoThanks";
        }
        if (code == 16) {
            return "FP Enable Face Detection";
        }
        if (code == 17) {
            return "FP SelfService Force to Home";
        }
        if (code == 18) {
            return "FP SelfService Done";
        }
        if (code == 19) {
            return "FP SelfService Reprint";
        }
        if (code == 20) {
            return "FP InviteEarn Back to Home";
        }
        if (code == 21) {
            return "FP Logout by Locale Changed";
        }
        // Any code outside 1 to 21 throws a NullPointerException here.
        throw null;
    }

    /**
     * Constant-style names for the same 21 codes as f. Unlike f, an unknown code returns the
     * string "null".
     */
    public static String q(int code) {
        if (code == 1) {
            return "REASON_NEW_CART";
        }
        if (code == 2) {
            return "REASON_PURCHASED";
        }
        if (code == 3) {
            return "REASON_SESSIONEXPIRED";
        }
        if (code == 4) {
            return "REASON_DUPLICATED";
        }
        if (code == 5) {
            return "REASON_UPSELL_SPLITORDER";
        }
        if (code == 6) {
            return "REASON_UPSELL_HOLIDAYGIFTING";
        }
        if (code == 7) {
            return "REASON_DEEPLINK_JUMPFROM_ORDERSUMMARY";
        }
        if (code == 8) {
            return "REASON_REORDER";
        }
        if (code == 9) {
            return "REASON_COPYORDER";
        }
        if (code == 10) {
            return "REASON_FP_STARTOVER";
        }
        if (code == 11) {
            return "REASON_FP_LOGOUT";
        }
        if (code == 12) {
            return "REASON_FP_UPSELL_CLEAR_UNFINISHED_ORDER";
        }
        if (code == 13) {
            return "REASON_FP_MUG_PURCHASED";
        }
        if (code == 14) {
            return "REASON_FP_MYDEAL_PURCHASED";
        }
        if (code == 15) {
            return "REASON_FP_MYDEAL_NOTHANKS";
        }
        if (code == 16) {
            return "REASON_FP_ENABLE_FACEDETECTION";
        }
        if (code == 17) {
            return "REASON_FP_SELFSERVICE_FORCE_TO_HOME";
        }
        if (code == 18) {
            return "REASON_FP_SELFSERVICE_DONE";
        }
        if (code == 19) {
            return "REASON_FP_SELFSERVICE_REPRINT";
        }
        if (code == 20) {
            return "REASON_FP_INVITEEARN_BACK_TO_HOME";
        }
        if (code != 21) {
            return "null";
        }
        return "REASON_FP_LOGOUT_LOCALE";
    }

    /**
     * Labels for codes 1 to 4, which e matches keys against. Any other code throws a
     * NullPointerException.
     */
    public static String g(int code) {
        if (code == 1) {
            return "dynamic_v1";
        }
        if (code == 2) {
            return "dynamic_v2";
        }
        if (code == 3) {
            return "utd";
        }
        if (code != 4) {
            throw null;
        }
        return "gift";
    }

    /**
     * Uses long arithmetic, which wraps on overflow. For example, i(3, 4, 5, 6) gives 12 + 5 + 6 =
     * 23.
     */
    public static long i(long base, long multiplier, long offset, long extra) {
        return base * multiplier + offset + extra;
    }

    // 1 for scale types that fit the whole image inside the view, 2 otherwise.
    public static int c(ImageView imageView) {
        switch (imageView.getScaleType()) {
            case FIT_CENTER:
            case FIT_XY:
            case FIT_START:
            case FIT_END:
            case CENTER_INSIDE:
                return 1;
            default:
                return 2;
        }
    }

    /**
     * Puts both entries and returns the boxed second key so the caller can reuse that Integer. An
     * equal second key replaces the first entry's value.
     */
    public static Integer m(HashMap map, Integer firstKey, String firstValue, int secondKey, String secondValue) {
        map.put(firstKey, firstValue);
        Integer boxedKey = secondKey;
        map.put(boxedKey, secondValue);
        return boxedKey;
    }

    public static String n(String text, char suffix) {
        return text + suffix;
    }

    /**
     * Appends first, then separator, then second.
     */
    public static void p(StringBuilder builder, String first, char separator, String second) {
        builder.append(first);
        builder.append(separator);
        builder.append(second);
    }

    /**
     * Shifts 0 to 5 up by one, so 3 gives 4. Any other value, including a negative one, gives 0.
     */
    public static int b(int value) {
        if (value != 0) {
            if (value != 1) {
                if (value != 2) {
                    if (value != 3) {
                        if (value != 4) {
                            if (value != 5) {
                                return 0;
                            }
                            return 6;
                        }
                        return 5;
                    }
                    return 4;
                }
                return 3;
            }
            return 2;
        }
        return 1;
    }

    /**
     * Reverse of f: returns the first code whose label equals the text ignoring case, so "reorder"
     * gives 8. Null or an unknown label gives 0.
     */
    public static int d(String label) {
        if (label != null) {
            for (int code : h_2._values()) {
                if (!label.equalsIgnoreCase(h_2.f(code))) continue;
                return code;
            }
        }
        return 0;
    }

    /**
     * A key matches a g label if it equals the label ignoring case, or starts with it
     * case-sensitively. For example, "utd_eu" matches the "utd" code. The first match in codes(4)
     * order wins, and 0 means null or no match.
     */
    public static int e(String key) {
        if (key != null) {
            for (int code : codes(4)) {
                if (!key.equalsIgnoreCase(h_2.g(code))) {
                    if (!key.startsWith(h_2.g(code))) continue;
                }
                return code;
            }
        }
        return 0;
    }

    /**
     * Offsets the string's hashCode, then scales it, in int arithmetic that wraps on overflow. For
     * "a" (hash 97) with offset 3 and multiplier 31, the result is 100 * 31 = 3100.
     */
    public static int h(String text, int offset, int multiplier) {
        return (text.hashCode() + offset) * multiplier;
    }

    /** The codes 1 to count, in order: the values of an enum kept as its codes. */
    private static int[] codes(int count) {
        int[] codes = new int[count];
        for (int i = 0; i < count; i++) {
            codes[i] = i + 1;
        }
        return codes;
    }
}
