package smallphoto;

import java.util.HashMap;

/**
 * Remembers, per cart item id, whether its photo was last found too small for the print size.
 */
public final class SmallPhotoRegistry {
    public static final HashMap<String, Boolean> results = new HashMap<>();

    public static void record(String itemId, boolean tooSmall) {
        results.put(itemId, tooSmall);
    }
}
