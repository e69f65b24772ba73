package app.designer;

/**
 * Flags of the dynamic designer's free offer: whether the offer exists (hasFree), whether the free
 * item is in use (active) and whether the designer's items were synced to the cart.
 */
public final class DesignerFlags {

    private static final DesignerFlags instance = new DesignerFlags();

    public boolean active;
    public boolean hasFree;
    public boolean synced;

    public static DesignerFlags getInstance() {
        return instance;
    }

    /** True when the designer's product comes with a free offer. */
    public boolean isEnabled() {
        return hasFree;
    }
}
