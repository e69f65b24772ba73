package app.cart.events;

/**
 * Equal only to itself. Because hashCode always throws, instances cannot go into hash-based
 * collections.
 */
public final class SentinelToken {
    public SentinelToken() {
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj instanceof SentinelToken) {
            // another instance is never equal
            return false;
        }
        return false;
    }

    @Override
    public int hashCode() {
        throw new NullPointerException();
    }
}
