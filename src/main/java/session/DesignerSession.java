package session;

/**
 * State of the product designer that outlives one screen: an edit that waits for the next photo.
 * Adding a photo to a design drops the pending edit.
 */
public final class DesignerSession {
    private static final DesignerSession instance = new DesignerSession();

    public Object pendingEdit;

    public static DesignerSession getInstance() {
        return instance;
    }

    public boolean hasPendingEdit() {
        return pendingEdit != null;
    }
}
