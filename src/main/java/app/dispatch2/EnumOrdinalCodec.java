package app.dispatch2;

/**
 * Enum constants kept as int codes: code 1 stands for the first constant, 2 for the second, and 0
 * for null.
 */
public final class EnumOrdinalCodec {

    private EnumOrdinalCodec() {
    }

    /**
     * The codes of an enum with the given number of constants: values(3) gives {1, 2, 3}.
     */
    public static int[] values(int count) {
        int[] codes = new int[count];
        for (int i = 0; i < count; i++) {
            codes[i] = i + 1;
        }
        return codes;
    }

    /**
     * The ordinal of a code: ordinal(1) gives 0. Code 0 is null and throws.
     */
    public static int ordinal(int code) {
        if (code == 0) {
            throw new NullPointerException();
        }
        return code - 1;
    }
}
