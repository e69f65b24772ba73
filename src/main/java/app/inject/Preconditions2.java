/*
 * Static guards that throw on null, giving NullPointerException from checkNotNull and
 * IllegalStateException from checkBuilderRequirement.
 */
package app.inject;

public final class Preconditions2 {
	public static <T> T checkNotNull(T obj) {
		if (obj == null) {
			throw new NullPointerException();
		}
		return obj;
	}

	public static <T> void checkBuilderRequirement(T object, Class<T> clazz) {
		if (object == null) {
			// The message is the class's canonical name followed by "must be set".
			throw new IllegalStateException(clazz.getCanonicalName() + " must be set");
		}
	}

	public static <T extends Object> T checkNotNull(T reference, String errorMessage) {
		if (reference == null) {
			throw new NullPointerException(errorMessage);
		}
		return reference;
	}
}
