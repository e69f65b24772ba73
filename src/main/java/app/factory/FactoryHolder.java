/*
 * Hands out one shared ObjectFactory: getFactory returns the same raw-typed DEFAULT_FACTORY
 * instance whatever R the caller asks for.
 */
package app.factory;

public final class FactoryHolder<R> {
    public static final DefaultFactory DEFAULT_FACTORY = new DefaultFactory<>();

    public static <R> ObjectFactory<R> getFactory() {
        return DEFAULT_FACTORY;
    }

    public static final class DefaultFactory<R> implements ObjectFactory<R> {}
}
