package app.attentive;

public final class UserIdentifierManager {
    public static UserIdentifierManager instance;

    public IdentifierStore identifierStore;

    /**
     * Gets an instance of {@link UserIdentifierManager}
     *
     * @return An instance of {@link UserIdentifierManager}
     */
    public static UserIdentifierManager getInstance() {
        // Locking on the class means concurrent first calls still create only one instance.
        synchronized (UserIdentifierManager.class) {
            if (instance == null) {
                instance = new UserIdentifierManager();
            }
            return instance;
        }
    }
}
