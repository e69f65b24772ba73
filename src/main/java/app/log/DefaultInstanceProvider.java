/*
 * Returns one shared DefaultInstanceProvider, built when the nested holder class is first
 * initialized by getInstance or by direct access to the field.
 */
package app.log;

public final class DefaultInstanceProvider {
    public static final class DefaultInstanceHolder {
        public static final DefaultInstanceProvider INSTANCE = new DefaultInstanceProvider();
    }

    public static DefaultInstanceProvider getInstance() {
        return DefaultInstanceHolder.INSTANCE;
    }
}
