package session;

/**
 * The app's session key as the photo selection knows it. The select-photo view stores the current
 * key each time it shows the galleries; null while no one is signed in.
 */
public final class SessionHolder {
    private static volatile String sessionKey;

    private SessionHolder() {
    }

    public static void setSessionKey(String key) {
        sessionKey = key;
    }
}
