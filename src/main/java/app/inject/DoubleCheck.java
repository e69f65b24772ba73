package app.inject;

import javax.inject.Provider;

public final class DoubleCheck<T> implements Provider<T> {
	public static final Object UNINITIALIZED = new Object();
	public volatile Object instance = UNINITIALIZED;
	public volatile Provider<T> delegate;

	public DoubleCheck(Provider<T> delegate) {
		this.delegate = delegate;
	}

	/** Returns a provider that caches the value from the given delegate provider. */
	public static <P extends Provider<T>, T> Provider<T> provider(P delegate) {
		Preconditions2.checkNotNull(delegate);
		// Keeps a caching provider from being wrapped a second time.
		return (delegate instanceof DoubleCheck) ?
			(DoubleCheck<T>) delegate : new DoubleCheck<T>(delegate);
	}

	public static Object reentrantCheck(Object currentInstance, Object newInstance) {
		// If delegate.get() already set instance through recursion, both results must be the same
		// object.
		boolean isReentrant = currentInstance != UNINITIALIZED;
		if (isReentrant && currentInstance != newInstance) {
			throw new IllegalStateException("Scoped provider was invoked recursively returning "
				+ "different results: " + currentInstance + " & " + newInstance + ". This "
				+ "is likely due to a circular dependency.");
		}
		return newInstance;
	}

	/** Returns the cached value, obtaining it from the delegate on the first call. */
	@Override
	public T get() {
		Object result = instance;
		// The volatile read skips the lock once set, and the second read inside the lock stops two
		// threads from both calling the delegate.
		if (result == UNINITIALIZED) {
			synchronized (this) {
				result = instance;
				if (result == UNINITIALIZED) {
					result = delegate.get();
					instance = reentrantCheck(instance, result);

					/* Null out the reference to the provider; it is not used again. */
					delegate = null;
				}
			}
		}
		return (T) result;
	}
}
