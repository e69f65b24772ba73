package text;

/**
 * Joins of three strings that callers use to build urls, keys and file names.
 */
public final class Strings {

    private Strings() {
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    public static String join(String first, String second, String third) {
        return concat(first, second, third);
    }

    /** The text, the separator, then the part to add: "a?b" for ("a", "?", "b"). */
    public static String appendWithSeparator(String text, String separator, String part) {
        return concat(text, separator, part);
    }

    public static String appendParams(String url, String separator, String params) {
        return concat(url, separator, params);
    }
}
