package helpers;

/**
 * Whether the current order came from a deeplink, once that is known. Until it is known
 * (deeplink is null) the cart decides from its items.
 */
public final class DeeplinkState {

    public static Boolean deeplink;

    public static boolean isResolved() {
        return deeplink != null;
    }

    public static boolean isDeeplink() {
        return deeplink != null && deeplink;
    }
}
