package app.glide.util;

/**
 * An image-cache signature: two keys name the same cached image when they are equal, so each
 * kind of key defines equals and hashCode over its own values.
 */
public abstract class CacheKey {

    @Override
    public abstract boolean equals(Object obj);

    @Override
    public abstract int hashCode();
}
