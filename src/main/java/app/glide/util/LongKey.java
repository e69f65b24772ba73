/*
 * A CacheKey that wraps a single long and compares by value, so two instances holding the same
 * number are equal and produce the same hash.
 */
package app.glide.util;

import java.util.Objects;

public final class LongKey extends CacheKey {
	public long key;

	public LongKey(long key) {
		this.key = key;
	}

	@Override
	public final boolean equals(Object obj) {
		if(this == obj) {
			return true;
		}
		// An exact class match is required rather than instanceof, so only LongKey objects can be
		// equal to each other.
		if(obj == null || LongKey.class
			!= obj.getClass()) {
			return false;
		} else {
			LongKey key = (LongKey) obj;
			return this.key == key.key;
		}
	}

	@Override
	public final int hashCode() {
		return Objects.hash(this.key);
	}
}
