package app.text;

import java.util.Collection;

/**
 * Null-safe checks on collections and int arrays.
 */
public final class ArrayUtils {

    private ArrayUtils() {
    }

    /** True for null or empty. */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean arrayContains(int[] array, int value) {
        if (array == null) {
            return false;
        }
        for (int item : array) {
            if (item == value) {
                return true;
            }
        }
        return false;
    }
}
