/*
 * Returns one shared LazyInstanceProvider, created when LazyInstanceHolder is first initialized.
 */
package app.log;

public final class LazyInstanceProvider {
    public static final class LazyInstanceHolder {
        public static final LazyInstanceProvider INSTANCE = new LazyInstanceProvider();
    }

    public static LazyInstanceProvider getInstance() {
        return LazyInstanceHolder.INSTANCE;
    }
}
