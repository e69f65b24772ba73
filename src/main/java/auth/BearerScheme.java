/*
 * Token scheme fixed to the name "Bearer"; it adds no fields, so two instances are always equal.
 */
package auth;

/**
 * Use for Bearer tokens.
 */
@SuppressWarnings("unused")
public final class BearerScheme extends TokenScheme {

    private static final long serialVersionUID = 823164758655077118L;

    /**
     * Constructor.
     */
    public BearerScheme() {
        super("Bearer");
    }
}
