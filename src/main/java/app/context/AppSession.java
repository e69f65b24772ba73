package app.context;

/**
 * Session-wide state of the running app. upsellActive mirrors UpsellManager's upsell mode flag.
 */
public final class AppSession {
    public static AppSession instance;
    public boolean upsellActive;

    public static AppSession getInstance() {
        if (instance == null) {
            instance = new AppSession();
        }
        return instance;
    }
}
