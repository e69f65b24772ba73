package screen;

/**
 * The screens that the market collect tracker reports, by their int code: the code is the
 * screen's ordinal plus one (see EnumOrdinalCodec). Code 1 is no screen yet and code 2 the
 * shopping cart, which ShoppingCartActivity tracks. The screen id that is stored and sent is the
 * screen's name.
 */
public final class ScreenIndexes {
    private static final String[] NAMES = {"none", "shopping_cart"};

    private ScreenIndexes() {
    }

    public static String nameOf(int code) {
        return code >= 1 && code <= NAMES.length ? NAMES[code - 1] : "screen_" + code;
    }

    public static String toScreenId(int code) {
        return nameOf(code);
    }

    /** The code of a stored screen id; an id that names no screen gives 1. */
    public static int parse(String screenId) {
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(screenId)) {
                return i + 1;
            }
        }
        if (screenId != null && screenId.startsWith("screen_")) {
            try {
                return Integer.parseInt(screenId.substring("screen_".length()));
            } catch (NumberFormatException e) {
                return 1;
            }
        }
        return 1;
    }

    public static String toLogString(int code) {
        return nameOf(code) + "(" + code + ")";
    }
}
