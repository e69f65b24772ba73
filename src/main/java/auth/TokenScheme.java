/*
 * Abstract middle layer shared by the bearer and proof-of-possession schemes. It adds no fields,
 * so its equality and hash reduce to the base class's name comparison.
 */
package auth;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import lombok.NonNull;

/**
 * Base class for Proof Of Possession and Bearer schemes.
 */
@SuppressFBWarnings(justification = "Lombok inserts redundant null checks into the code",
    value = "RCN_REDUNDANT_NULLCHECK_WOULD_HAVE_BEEN_A_NPE")
public abstract class TokenScheme extends AbstractAuthScheme {

    @SuppressWarnings({"unused","RedundantSuppression"})
    private static final long serialVersionUID = 8007073391895830795L;

    public TokenScheme(@NonNull final String name) {
        super(name);
    }

    /**
     * Accepting any TokenScheme lets subclasses without their own canEqual, such as BearerScheme,
     * compare by name alone.
     */
    @Override
    public boolean canEqual(final Object other) {
        return other instanceof TokenScheme;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof TokenScheme)) return false;
        final TokenScheme other = (TokenScheme) o;
        // Fails when the other side is a subclass with a narrower canEqual, as PopScheme has.
        if (!other.canEqual(this)) return false;
        if (!super.equals(o)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
