/*
 * Object equal only to itself; its hashCode always throws, so it cannot serve as a key in
 * hash-based collections.
 */
package app.cart.events;

public final class SentinelToken {
    public SentinelToken() {
    }

    @Override
    public boolean equals(Object obj) {
        // another instance is never equal
        return this == obj;
    }

    @Override
    public int hashCode() {
        throw new NullPointerException();
    }
}
